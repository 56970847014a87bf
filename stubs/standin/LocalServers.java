package standin;

import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundCallHB;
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
	public static LocalRemoveBackground removeBackground;

	private LocalServers() {
	}

	public static void start() throws IOException {
		storage = startStorage();
		removeBackground = startRemoveBackground();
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

	public static LocalRemoveBackground startRemoveBackground() throws IOException {
		LocalRemoveBackground s = new LocalRemoveBackground(new LocalService());
		setWhereUnset(RemoveBackgroundCallHB.PROPERTY_URL_REMOVE_BACKGROUND, s.url());
		return s;
	}

	private static void setWhereUnset(String name, String value) {
		if (SMoKEProperties.getStringValueNullIfMissingOrEmpty(name) == null) {
			SMoKEProperties.setValue(name, value);
		}
	}
}
