package standin;

import com.solvitor.modules.IPAddressInformationModule.IPAddressInformationModule;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.BarcodeLookupResponse;
import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModule;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundCallHB;
import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;

/**
 * Starts the stand-ins of the outside servers (this folder) on local ports and points the
 * program's settings (SMoKEProperties) at them where they are unset. Each one can be started on
 * its own; {@link #start()} starts them all.
 */
public final class LocalServers {

	public static LocalS3 storage;
	public static LocalWooCommerce onlineStore;
	public static LocalSmtp mail;
	public static LocalTinyUrl tinyUrl;
	public static LocalGrammarCheck grammarCheck;
	public static LocalBarcodeLookup barcodeLookup;
	public static LocalRemoveBackground removeBackground;
	public static LocalIpInformation ipInformation;

	private LocalServers() {
	}

	public static void start() throws IOException {
		storage = startStorage();
		onlineStore = startOnlineStore();
		mail = startMail();
		tinyUrl = startTinyUrl();
		grammarCheck = startGrammarCheck();
		barcodeLookup = startBarcodeLookup();
		removeBackground = startRemoveBackground();
		ipInformation = startIpInformation();
	}

	/** The file storage, as the storage service in use (updater_download_site): s3_url_N, s3_region_N, s3_bucket_N, s3_key_N, s3_secret_N. */
	public static LocalS3 startStorage() throws IOException {
		LocalS3 s3 = new LocalS3(new LocalService());
		int n = S3ConnectionFactory.getServiceIdToUse();
		setWhereUnset("s3_url_" + n, s3.url());
		setWhereUnset("s3_region_" + n, "us-east-1");
		setWhereUnset("s3_bucket_" + n, "store-files");
		setWhereUnset("s3_key_" + n, "local-key");
		setWhereUnset("s3_secret_" + n, "local-secret");
		return s3;
	}

	/** The online store site (https): the store's online store settings are the user's; see websiteAddress(). */
	public static LocalWooCommerce startOnlineStore() throws IOException {
		return new LocalWooCommerce(new LocalService(true));
	}

	/** The mail server: the store's e-mail session is the user's; see getPort(). */
	public static LocalSmtp startMail() throws IOException {
		return LocalSmtp.start();
	}

	public static LocalTinyUrl startTinyUrl() throws IOException {
		LocalTinyUrl s = new LocalTinyUrl(new LocalService());
		setWhereUnset(TinyURL.PROPERTY_URL_TINYURL, s.url());
		return s;
	}

	public static LocalGrammarCheck startGrammarCheck() throws IOException {
		LocalGrammarCheck s = new LocalGrammarCheck(new LocalService());
		setWhereUnset(GrammarSpellCheckModule.PROPERTY_URL_GRAMMAR_SPELL_CHECK, s.url());
		return s;
	}

	public static LocalBarcodeLookup startBarcodeLookup() throws IOException {
		LocalBarcodeLookup s = new LocalBarcodeLookup(new LocalService());
		setWhereUnset(BarcodeLookupResponse.PROPERTY_URL_BARCODE_LOOKUP, s.url());
		return s;
	}

	public static LocalRemoveBackground startRemoveBackground() throws IOException {
		LocalRemoveBackground s = new LocalRemoveBackground(new LocalService());
		setWhereUnset(RemoveBackgroundCallHB.PROPERTY_URL_REMOVE_BACKGROUND, s.url());
		return s;
	}

	public static LocalIpInformation startIpInformation() throws IOException {
		LocalIpInformation s = new LocalIpInformation(new LocalService());
		setWhereUnset(IPAddressInformationModule.PROPERTY_URL_IP_ADDRESS_INFORMATION, s.url());
		return s;
	}

	private static void setWhereUnset(String name, String value) {
		if (SMoKEProperties.getStringValueNullIfMissingOrEmpty(name) == null) {
			SMoKEProperties.setValue(name, value);
		}
	}
}
