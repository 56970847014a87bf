package com.solvitor.smoke.pos.common.digitalOcean.main;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

/**
 * The storage services updates, dependencies and backups are kept on. The service used is the
 * setting "updater_download_site" (an index into S3_SERVICE_NAMES); each service's endpoint,
 * region, bucket and access key come from the settings s3_url_N, s3_region_N, s3_bucket_N,
 * s3_key_N and s3_secret_N, N being its index.
 */
public class S3ConnectionFactory {

	public static final String[] S3_SERVICE_NAMES = { "DigitalOcean Spaces", "Wasabi" };

	/**
	 * The index of the service chosen in the updater settings, the first one when none is set.
	 */
	public static Integer getServiceIdToUse() {
		Integer serviceId = SMoKEProperties.getIntegerValueZeroIfMissing("updater_download_site");
		if (serviceId == null || serviceId < 0 || serviceId >= S3_SERVICE_NAMES.length) {
			serviceId = 0;
		}
		return serviceId;
	}

	public static S3ConnectionParameters getParamsToUse() {
		return getSpecificParams(getServiceIdToUse());
	}

	public static S3ConnectionParameters getSpecificParams(Integer serviceId) {
		int id = serviceId == null ? getServiceIdToUse() : serviceId;
		return new S3ConnectionParameters(
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("s3_url_" + id),
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("s3_region_" + id),
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("s3_bucket_" + id),
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("s3_key_" + id),
				SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("s3_secret_" + id));
	}
}
