package com.solvitor.smoke.pos.common.digitalOcean.main;

import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

/**
 * The storage services updates, dependencies and backups are kept on. The service used is the
 * setting "updater_download_site" (an index into S3_SERVICE_NAMES); each service's endpoint,
 * region, bucket and access key come from the settings s3_url_N, s3_region_N, s3_bucket_N,
 * s3_key_N and s3_secret_N, N being its index.
 */
public class S3ConnectionFactory {

	/**
	 * The position here is the N in the s3_*_N settings, so reordering changes which settings each
	 * service reads.
	 */
	public static final String[] S3_SERVICE_NAMES = { "DigitalOcean Spaces", "Wasabi" };

	/**
	 * The index of the service chosen in the updater settings, the first one when none is set.
	 */
	public static Integer getServiceIdToUse() {
		Integer serviceId = SMoKEProperties.getIntegerValueZeroIfMissing("updater_download_site");
		// A missing setting reads as 0; out of range values such as 5 or -1 also fall back to 0.
		if (serviceId == null || serviceId < 0 || serviceId >= S3_SERVICE_NAMES.length) {
			serviceId = 0;
		}
		return serviceId;
	}

	public static S3ConnectionParameters getParamsToUse() throws ExceptionSmokeBasic {
		return getSpecificParams(getServiceIdToUse());
	}

	/**
	 * Throws when one of the service's settings is unset: the storage is then not called.
	 */
	public static S3ConnectionParameters getSpecificParams(Integer serviceId) throws ExceptionSmokeBasic {
		int id = serviceId == null ? getServiceIdToUse() : serviceId;
		String[] values = new String[5];
		String[] names = { "s3_url_", "s3_region_", "s3_bucket_", "s3_key_", "s3_secret_" };
		// Empty counts as unset; only the first missing setting is named, e.g. "s3_bucket_1" for
		// Wasabi.
		for (int i = 0; i < names.length; i++) {
			values[i] = SMoKEProperties.getStringValueNullIfMissingOrEmpty(names[i] + id);
			if (values[i] == null) {
				throw new ExceptionSmokeBasic("The file storage is not set up (" + names[i] + id + ").");
			}
		}
		return new S3ConnectionParameters(values[0], values[1], values[2], values[3], values[4]);
	}
}
