/*
 * Connects to an S3-compatible storage endpoint and uploads local files into a bucket. Each
 * constructor picks an S3ConnectionParameters set from S3ConnectionFactory and then calls build,
 * which creates the client from that set's key, secret, URL and region. Both upload methods then
 * share the client and the bucket name from those parameters. An optional sub-path is appended to
 * the bucket name, and the object key is always the file's bare name.
 */
package com.solvitor.common.digitalOcean.upload;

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

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class S3BucketUploader
{
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Stays null until build runs; both constructors call build, so it is set once construction
     * finishes.
     */
    private AmazonS3 s3 = null;
    private S3ConnectionParameters params = null;

    /**
     * Uses the connection parameters registered for the given service id instead of the factory's
     * default set.
     */
    public S3BucketUploader(Integer serviceId)
    {
        params = S3ConnectionFactory.getSpecificParams(serviceId);

        build();
    }

    public S3BucketUploader()
    {
        params = S3ConnectionFactory.getParamsToUse();

        build();
    }

    /**
     * Needs params to be assigned first. Both constructors assign it before calling this method.
     */
    private void build()
    {
        AWSCredentials creds = new BasicAWSCredentials(params.getKey(), params.getSecret());

        // This is a JVM-wide system property read by HttpsURLConnection, so setting it here
        // affects every HTTPS connection in the process, not just this client.
        System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");

        s3 = AmazonS3ClientBuilder
                .standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(params.getUrl(), params.getRegion()))
                .withCredentials(new AWSStaticCredentialsProvider(creds))
                .build();

        LOGGER.info("S3 URL = " + params.getUrl());
        LOGGER.info("S3 REGION = " + params.getRegion());
        LOGGER.info("S3 BUCKET = " + params.getBucketName());
    }

    /**
     * Returns true when the client gives back a result. Client or service errors surface as the
     * SDK's unchecked exceptions, not as false.
     */
    public boolean upload(String bucketPathWithNoStartingOrEndingSlash, String pathToFile)
            throws FileNotFoundException
    {
        File file = new File(pathToFile);

        if(file.exists() == false)
        {
            throw new FileNotFoundException("Could not file file at this path: " + pathToFile);
        }

        String fullBucketPath = params.getBucketName();

        // Example: bucket "media", path "stores/12", file "/tmp/a.xml" gives bucket argument
        // "media/stores/12" and key "a.xml". A null path leaves just "media".
        if(bucketPathWithNoStartingOrEndingSlash != null)
        {
            fullBucketPath += "/" + bucketPathWithNoStartingOrEndingSlash;
        }

        LOGGER.info("S3 FULL BUCKET PATH = " + fullBucketPath);

        LOGGER.info("S3 FILE NAME = " + file.getName());

        LOGGER.info("UPLOADING FILE...");

        PutObjectResult por = s3.putObject(fullBucketPath, file.getName(), file);

        boolean success = por != null;

        LOGGER.info("UPLOAD COMPLETE. SUCCESS = " + success);

        return success;
    }
    /**
     * Content type that callers can pass as the type argument of uploadNew.
     */
    public static final String TYPE_APPLICATION_XML = "application/xml";

    /**
     * Uses the same existence check and bucket-path joining as upload, and skips upload's logging.
     * It can also set a content type (when type is non-null) and a public-read canned ACL (when
     * setPublic is true).
     */
    public boolean uploadNew(String bucketPathWithNoStartingOrEndingSlash, String pathToFile, boolean setPublic, String type)
        throws FileNotFoundException
    {
        File file = new File(pathToFile);

        if(file.exists() == false)
        {
            throw new FileNotFoundException("Could not file file at this path: " + pathToFile);
        }

        String fullBucketPath = params.getBucketName();

        if(bucketPathWithNoStartingOrEndingSlash != null)
        {
            fullBucketPath += "/" + bucketPathWithNoStartingOrEndingSlash;
        }

        PutObjectRequest request = new PutObjectRequest(fullBucketPath, file.getName(), file);
        ObjectMetadata metadata = new ObjectMetadata();
        if(type != null)
        {
            metadata.setContentType(type);
        }
        // Metadata is attached even when it stays empty because type was null.
        request.setMetadata(metadata);
        if(setPublic) {
            request.withCannedAcl(CannedAccessControlList.PublicRead);
        }
        PutObjectResult por = s3.putObject(request);

        return por != null;
    }
}
