package com.solvitor.smoke.pos.common.digitalOcean.upload;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionParameters;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Uploads files to s3.
 * </p>
 */
public class S3BucketUploader {
	private static final Logger LOGGER = LogManager.getLogger();
	private AmazonS3 s3 = null;
	private S3ConnectionParameters params = null;
	
	public static final String TYPE_APPLICATION_XML = "application/xml";
	public static final String TWILIO = "twilio";

	private static final String TWILIO_STORES = TWILIO + "/stores";
	public static final String S3_URL = "https://s3.us-east-2.wasabisys.com/example-bucket/";
	
	public S3BucketUploader(Integer serviceId) throws ExceptionSmokeBasic {
		params = S3ConnectionFactory.getSpecificParams(serviceId);
		build();
	}

	/**
	 * Set up the builder params.
	 */
	public S3BucketUploader() throws ExceptionSmokeBasic {
		params = S3ConnectionFactory.getParamsToUse();
		build();
	}

	/**
	 * Builds the client from whichever params the constructor chose; params must be set first.
	 */
	private void build() {
		AWSCredentials creds = new BasicAWSCredentials(params.getKey(), params.getSecret());
		
		// This sets a JVM-wide system property, affecting every HTTPS connection in the process,
		// and it runs on every construction.
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");

		s3 = AmazonS3ClientBuilder.standard()
				.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(params.getUrl(), params.getRegion()))
				.withCredentials(new AWSStaticCredentialsProvider(creds)).build();
		
		LOGGER.info("S3 URL = " + params.getUrl() );
		LOGGER.info("S3 REGION = " + params.getRegion());
		LOGGER.info("S3 BUCKET = " + params.getBucketName());

	}

	/**
	 * Upload a file to s3
	 * 
	 * @param bucketPathWithNoStartingOrEndingSlash the folder within the bucket
	 *            without pre and post '/'
	 * @param pathToFile the file to upload
	 * @return true if successfully uploaded
	 * @throws ExceptionSmokeBasic 
	 */
	public boolean upload(final String bucketPathWithNoStartingOrEndingSlash, final String pathToFile) throws ExceptionSmokeBasic {
		boolean success = false;
		try {
			File file = new File(pathToFile);
			if (!file.exists()) {
				throw new ExceptionSmokeBasic("Could not file file at this path: " + pathToFile);
			}

			String fullBucketPath = params.getBucketName();
			// A null folder uploads straight to the bucket root; an empty string would leave a
			// trailing slash.
			if (bucketPathWithNoStartingOrEndingSlash != null) {
				fullBucketPath += "/" + bucketPathWithNoStartingOrEndingSlash;
			}

			LOGGER.info("S3 FULL BUCKET PATH = " + fullBucketPath);
			LOGGER.info("S3 FILE NAME = " + file.getName());
			LOGGER.info("UPLOADING FILE...");

			// The bucket name plus the folder is passed as the bucket argument, so the folder acts
			// as a key prefix; the file name alone is the key.
			PutObjectResult por = s3.putObject(fullBucketPath, file.getName(), file);
			// putObject returns a result or throws, so a false result is not expected here.
			success = (por != null);

			LOGGER.info("UPLOAD COMPLETE. SUCCESS = " + success);

		} catch (SdkClientException ex) {
			throw new ExceptionSmokeBasic("Backup Upload Failed");
		}

		return success;
	}
	
	

	/**
	 * Upload a file to s3 and get the URL back
	 * 
	 * @param bucketPathWithNoStartingOrEndingSlash the folder within the bucket
	 *            without pre and post '/'
	 * @param pathToFile the file to upload
	 * @return null if fail, url on s3 if successful
	 * @throws ExceptionSmokeBasic 
	 */
	public String uploadNew(String bucketPathWithNoStartingOrEndingSlash, String pathToFile, boolean setPublic, String type) throws ExceptionSmokeBasic {

		// Unlike upload, SDK exceptions here are not wrapped and propagate to the caller
		// unchanged.
		File file = new File(pathToFile);
		if (!file.exists()) {
			throw new ExceptionSmokeBasic("Could not file file at this path: " + pathToFile);
		}

		String fullBucketPath = params.getBucketName();
		if (bucketPathWithNoStartingOrEndingSlash != null) {
			fullBucketPath += "/" + bucketPathWithNoStartingOrEndingSlash;
		}

		PutObjectRequest request = new PutObjectRequest(fullBucketPath, file.getName(), file);
		ObjectMetadata metadata = new ObjectMetadata();
		// With no type given, the content type is left to the SDK to decide.
		if (type != null) {
			metadata.setContentType(type);
		}

		request.setMetadata(metadata);
		if (setPublic) {
			// Public read lets the returned URL be fetched without credentials.
			request.withCannedAcl(CannedAccessControlList.PublicRead);
		}

		PutObjectResult por = s3.putObject(request);
		if (por != null) {
			// The URL is built from the fixed S3_URL, not from the configured endpoint or bucket,
			// so it only matches when those agree. A null folder yields "null/" in the URL.
			return getURL(bucketPathWithNoStartingOrEndingSlash, file.getName());
		} else {
			return null;
		}
	}
	
	private static String getURL(String bucketPathWithNoStartingOrEndingSlash, String name) {
		String url = S3_URL + bucketPathWithNoStartingOrEndingSlash + "/" + name;
		LOGGER.info("URL OF FILE: " + url);
		return url;
	}

	/**
	 * Upload the specified twiml file to s3 for the specified store.
	 * 
	 * @param storeTag the store tag to upload this file
	 * @param tempFile the twiml file itself
	 * @return null if upload failed or the URL if successful
	 * @throws ExceptionSmokeBasic 
	 */
	public String uploadToTwilio(String storeTag, File tempFile) throws ExceptionSmokeBasic {
		// Example: store tag "abc" gives the folder "twilio/stores/abc".
		String bucketPathWithNoStartingOrEndingSlash = TWILIO_STORES + "/" + storeTag;
		
		LOGGER.info("UPLOADING TWIML -> " + bucketPathWithNoStartingOrEndingSlash  + " | FILE: " + tempFile.getAbsolutePath());
		
		// Uploaded as public with no content type so the returned URL can be fetched directly.
		return uploadNew(bucketPathWithNoStartingOrEndingSlash, tempFile.getAbsolutePath(), true, null);
	}
}
