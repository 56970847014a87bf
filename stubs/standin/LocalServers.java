package standin;

import com.solvitor.smoke.pos.aaaMainMethods.Main;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayConstants;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Not a server of anyone's: starts the stand-ins of the outside servers (this folder) on local
 * ports in this JVM and points the program's settings (SMoKEProperties) at them where they are
 * unset, or still name a stand-in of an earlier start on this machine. {@link #start()} is the
 * static call for the tests (after the store's database exists); {@link #main} is the command for
 * a person trying the program: it reads ./data/hb.properties as Main does, starts the stand-ins
 * and then runs Main in the same JVM (the voice carrier's hook lives in the Twilio library of this
 * JVM). start.sh --stand-ins runs it.
 */
public final class LocalServers {

	private static final Logger LOGGER = LogManager.getLogger(LocalServers.class);

	public static PropertiesService properties;
	public static SmsMessageServer smsMessageServer;
	public static SmsCarrier smsCarrier;
	public static TwilioService twilio;
	public static USAePayGateway usaepay;
	public static PayaGateway paya;

	private static boolean started = false;

	private LocalServers() {
	}

	/** Starts every stand-in once (one line each). */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		properties = PropertiesService.start();
		smsMessageServer = SmsMessageServer.start();
		smsCarrier = SmsCarrier.start(smsMessageServer);
		twilio = TwilioService.start();
		usaepay = USAePayGateway.start();
		point(USAePayConstants.SETTING_URL_PRODUCTION, usaepay.url());
		point(USAePayConstants.SETTING_URL_SANDBOX, usaepay.url());
		paya = PayaGateway.start();
		point(PayaConstants.SETTING_URL_PRODUCTION, paya.url());
		point(PayaConstants.SETTING_URL_SANDBOX, paya.url());
		started = true;
	}

	/**
	 * Points a setting at a stand-in's address where the setting is unset or names a stand-in of an
	 * earlier start (an address on 127.0.0.1, whose port is gone).
	 */
	static void point(String setting, String url) {
		String value = SMoKEProperties.getStringValueNullIfMissingOrEmpty(setting);
		if (value == null || value.matches("https?://127\\.0\\.0\\.1:[0-9]+/.*")) {
			SMoKEProperties.setValue(setting, url);
		}
		LOGGER.info("STAND-IN " + setting + " -> " + SMoKEProperties.getStringValueNullIfMissingOrEmpty(setting));
	}

	public static void main(String[] args) throws IOException {
		DatabaseProperties.load(null);
		start();
		Main.main(args);
	}
}
