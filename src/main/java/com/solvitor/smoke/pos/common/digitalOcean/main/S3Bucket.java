package com.solvitor.smoke.pos.common.digitalOcean.main;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.solvitor.smoke.pos.common.digitalOcean.download.DownloadProfile;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;

import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Reads and rearranges the files in the bucket of the storage service in use (see
 * S3ConnectionFactory). Paths are "folder/file" keys within the bucket.
 */
public class S3Bucket {

	private static final Logger LOGGER = LogManager.getLogger(S3Bucket.class);

	/**
	 * Stays null when the storage settings are unset; every public method checks it first and
	 * answers as if the storage were unreachable.
	 */
	private AmazonS3 s3 = null;
	private S3ConnectionParameters params = null;

	/**
	 * With the storage's settings unset, no client is built and every call answers as when the
	 * storage cannot be reached.
	 */
	public S3Bucket() {
		try {
			params = S3ConnectionFactory.getParamsToUse();
			AWSCredentials creds = new BasicAWSCredentials(params.getKey(), params.getSecret());
			// The endpoint is set explicitly so the client reaches the configured S3 compatible
			// service and not the default AWS endpoint.
			s3 = AmazonS3ClientBuilder.standard().withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(params.getUrl(), params.getRegion()))
					.withCredentials(new AWSStaticCredentialsProvider(creds)).build();
		} catch (ExceptionSmokeBasic e) {
			// Swallowed so the object is still built, with a null client.
			LOGGER.error(e.getMessageWithOutHTML());
		}
	}

	private static String key(String folder, String fileName) {
		// E.g. "updates" and "a.jar" give "updates/a.jar"; a null or empty folder gives just
		// "a.jar".
		return folder == null || folder.length() == 0 ? fileName : folder + "/" + fileName;
	}

	public boolean doesObjectExist(String folder, String fileName) {
		if (s3 == null) {
			return false;
		}
		try {
			return s3.doesObjectExist(params.getBucketName(), key(folder, fileName));
		} catch (SdkClientException e) {
			// A failed check reads as absent, the same as a missing file.
			LOGGER.error("Could not check " + key(folder, fileName) + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * When the file was last written, or null when it is not in the bucket.
	 */
	public DateTime getDateOfFile(String folder, String fileName) {
		DateTime dt = null;
		try {
			// This also guards the metadata call, since doesObjectExist is false whenever s3 is
			// null; it costs one request before the metadata read.
			if (doesObjectExist(folder, fileName)) {
				ObjectMetadata metadata = s3.getObjectMetadata(params.getBucketName(), key(folder, fileName));
				if (metadata.getLastModified() != null) {
					dt = new DateTime(metadata.getLastModified());
				}
			}
		} catch (SdkClientException e) {
			LOGGER.error("Could not read " + key(folder, fileName) + ": " + e.getMessage());
		}
		return dt;
	}

	/**
	 * When the program file of the version (where DownloadProfile fetches it) was uploaded, or
	 * null when it is not there yet.
	 */
	public DateTime doesVersionExist(Integer versionId) {
		DownloadProfile profile = DownloadProfile.buildProfile(DownloadProfile.PROFILE_SolvitorBAE, versionId);
		return getDateOfFile(profile.getDigitalOceanFolder(), profile.getDigitalOceanFile());
	}

	/**
	 * Moves a file to another key in the bucket: copied, then the original deleted.
	 */
	public void fileMove(String fromKey, String toKey) {
		if (s3 == null) {
			return;
		}
		try {
			// Copy before delete: if the copy fails, the delete is skipped and the original stays;
			// if only the delete fails, the file is at both keys.
			s3.copyObject(params.getBucketName(), fromKey, params.getBucketName(), toKey);
			s3.deleteObject(params.getBucketName(), fromKey);
		} catch (SdkClientException e) {
			LOGGER.error("Could not move " + fromKey + " to " + toKey + ": " + e.getMessage());
		}
	}

	/**
	 * The keys of every file under the prefix, in listing order; folder entries (keys ending in
	 * "/") only when includeFolders. Each key is logged when logKeys.
	 */
	public LinkedHashSet<String> loopThruBucket(String prefix, boolean includeFolders, boolean logKeys) {
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		if (s3 == null) {
			return keys;
		}
		try {
			ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(params.getBucketName()).withPrefix(prefix);
			ListObjectsV2Result result;
			do {
				result = s3.listObjectsV2(request);
				for (S3ObjectSummary summary : result.getObjectSummaries()) {
					String k = summary.getKey();
					// Keys ending in "/" are folder placeholder entries.
					if (includeFolders || !k.endsWith("/")) {
						keys.add(k);
						if (logKeys) {
							LOGGER.info(k + " (" + summary.getSize() + " bytes)");
						}
					}
				}
				// Each listing returns one page; the token fetches the next one until the result
				// is no longer truncated.
				request.setContinuationToken(result.getNextContinuationToken());
			} while (result.isTruncated());
		} catch (SdkClientException e) {
			// Keys gathered from earlier pages are still returned, so a failure can give a partial
			// list.
			LOGGER.error("Could not list " + prefix + ": " + e.getMessage());
		}
		return keys;
	}
}
