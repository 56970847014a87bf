package standin;

import com.solvitor.modules.IPAddressInformationModule.IPAddressInformationModule;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.BarcodeLookupResponse;
import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModule;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundCallHB;
import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.pos.aaaMainMethods.Main;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayConstants;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Not a server of anyone's: starts the stand-ins of the outside servers (this folder) on local
 * ports in this JVM and points the program's settings (SMoKEProperties) at them where they are
 * unset, or still name a stand-in of an earlier start on this machine (and, where the store set no
 * internet check, lets the program assume a connection). {@link #start()} is the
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
	public static LocalS3 storage;
	public static LocalWooCommerce onlineStore;
	public static LocalSmtp mail;
	public static LocalTinyUrl tinyUrl;
	public static LocalGrammarCheck grammarCheck;
	public static LocalBarcodeLookup barcodeLookup;
	public static LocalRemoveBackground removeBackground;
	public static LocalIpInformation ipInformation;
	public static LocalMailChimp mailChimp;

	private static boolean started = false;

	private LocalServers() {
	}

	/** Starts every stand-in once (one line each). */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		// unset, the internet check probes a public site (method 3), finds no connection here and
		// the program runs offline, reaching none of the stand-ins: 0 assumes a connection
		if (SMoKEProperties.getStringValueNullIfMissingOrEmpty("internet_connection_check_method") == null) {
			SMoKEProperties.setValue("internet_connection_check_method", 0);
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
		mailChimp = startMailChimp();
		started = true;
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

	public static LocalMailChimp startMailChimp() throws IOException {
		LocalMailChimp s = new LocalMailChimp(new LocalService());
		point(MailChimp.PROPERTY_URL_MAILCHIMP, s.url());
		return s;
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
