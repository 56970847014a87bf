package standin;

import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayConstants;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;

/**
 * Starts the stand-ins of the outside servers (this folder) on local ports and points the
 * program's settings (SMoKEProperties) at them where they are unset.
 */
public final class LocalServers {

	private LocalServers() {
	}

	public static synchronized void start() throws IOException {
		String usaepay = USAePayGateway.start().url();
		setWhereUnset(USAePayConstants.SETTING_URL_PRODUCTION, usaepay);
		setWhereUnset(USAePayConstants.SETTING_URL_SANDBOX, usaepay);
		String paya = PayaGateway.start().url();
		setWhereUnset(PayaConstants.SETTING_URL_PRODUCTION, paya);
		setWhereUnset(PayaConstants.SETTING_URL_SANDBOX, paya);
	}

	private static void setWhereUnset(String setting, String url) {
		if (SMoKEProperties.getStringValueNullIfMissingOrEmpty(setting) == null) {
			SMoKEProperties.setValue(setting, url);
		}
	}
}
