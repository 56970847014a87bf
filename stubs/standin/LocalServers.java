package standin;

import com.solvitor.modules.IPAddressInformationModule.IPAddressInformationModule;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.BarcodeLookupResponse;
import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModule;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundCallHB;
import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the stand-ins of the outside servers (this folder) on local ports and points the
 * program's settings (SMoKEProperties) at them where they are unset (or name a stand-in of an
 * earlier start). Each one can be started on its own; {@link #start()} starts them all.
 */
public final class LocalServers {

	private static final Logger LOGGER = LogManager.getLogger(LocalServers.class);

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
		LOGGER.info("STAND-IN online store site (an online store's website address) -> " + onlineStore.websiteAddress());
		mail = startMail();
		LOGGER.info("STAND-IN mail server (an e-mail session's host and port) -> 127.0.0.1:" + mail.getPort());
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
		point("s3_url_" + n, s3.url());
		point("s3_region_" + n, "us-east-1");
		point("s3_bucket_" + n, "store-files");
		point("s3_key_" + n, "local-key");
		point("s3_secret_" + n, "local-secret");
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
		point(TinyURL.PROPERTY_URL_TINYURL, s.url());
		return s;
	}

	public static LocalGrammarCheck startGrammarCheck() throws IOException {
		LocalGrammarCheck s = new LocalGrammarCheck(new LocalService());
		point(GrammarSpellCheckModule.PROPERTY_URL_GRAMMAR_SPELL_CHECK, s.url());
		return s;
	}

	public static LocalBarcodeLookup startBarcodeLookup() throws IOException {
		LocalBarcodeLookup s = new LocalBarcodeLookup(new LocalService());
		point(BarcodeLookupResponse.PROPERTY_URL_BARCODE_LOOKUP, s.url());
		return s;
	}

	public static LocalRemoveBackground startRemoveBackground() throws IOException {
		LocalRemoveBackground s = new LocalRemoveBackground(new LocalService());
		point(RemoveBackgroundCallHB.PROPERTY_URL_REMOVE_BACKGROUND, s.url());
		return s;
	}

	public static LocalIpInformation startIpInformation() throws IOException {
		LocalIpInformation s = new LocalIpInformation(new LocalService());
		point(IPAddressInformationModule.PROPERTY_URL_IP_ADDRESS_INFORMATION, s.url());
		return s;
	}

	/**
	 * Points a setting at a stand-in where the setting is unset or names a stand-in of an earlier
	 * start (an address on 127.0.0.1, whose port is gone).
	 */
	static void point(String setting, String value) {
		String held = SMoKEProperties.getStringValueNullIfMissingOrEmpty(setting);
		if (held == null || held.matches("https?://127\\.0\\.0\\.1:[0-9]+/.*")) {
			SMoKEProperties.setValue(setting, value);
		}
		LOGGER.info("STAND-IN " + setting + " -> " + SMoKEProperties.getStringValueNullIfMissingOrEmpty(setting));
	}
}
