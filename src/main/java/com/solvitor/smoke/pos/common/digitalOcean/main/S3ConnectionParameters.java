package com.solvitor.smoke.pos.common.digitalOcean.main;

/**
 * Where and how to reach one S3 compatible storage service: its endpoint URL, region, bucket and
 * access key with secret.
 */
public class S3ConnectionParameters {

	/**
	 * Set only by the constructor, since the class has no setters.
	 */
	private String url = null;
	private String region = null;
	private String bucketName = null;
	private String key = null;
	private String secret = null;

	public S3ConnectionParameters(String url, String region, String bucketName, String key, String secret) {
		this.url = url;
		this.region = region;
		this.bucketName = bucketName;
		this.key = key;
		this.secret = secret;
	}

	public String getUrl() {
		return url;
	}

	public String getRegion() {
		return region;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	public String toString() {
		// Key and secret are left out so the value can be logged.
		return url + " [" + region + "] " + bucketName;
	}
}
