/*
 * Downloads one S3 object to a local file as a Runnable, so it can run on its own thread while
 * other code polls it. The constructor takes the folder, name and target directory, reads the
 * chunk size, and builds an S3 client from the connection parameters. run fetches the object,
 * streams it in fixed-size chunks into the file and updates a byte counter. It sets complete when
 * it finishes or when a missing file or S3 error is caught. Pollers use isComplete, isSuccess,
 * isProcessing and getPercentComplete to follow progress and outcome.
 */
package com.solvitor.smoke.pos.common.digitalOcean.download;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionParameters;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runnable that downloads a single file from S3 to the local filesystem.
 *
 */
public class ThreadS3DownloaderS3Inside implements Runnable {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Both counters stay null until the object's metadata has been read; getPercentComplete
     * returns 0 while they are null.
     */
    private Long bytesExpected = null;
    private Long bytesDownloaded = null;
    private String folder = null;
    private String filename = null;
    private boolean outputToConsole = false;
    private String folderToDownloadTo = null;
    /**
     * Resolved when the field is initialized, which happens before the constructor body runs, so
     * the client built there can use it.
     */
    private S3ConnectionParameters params = S3ConnectionFactory.getParamsToUse();
    private int bufferSize = 1024;
    AmazonS3 s3 = null;
    private boolean complete = false;
    /**
     * Starts true and is switched to false by any read, write, file or S3 failure. isProcessing
     * therefore reads true before run starts.
     */
    private boolean success = true;

    /**
     * Constructor
     *
     * @param folder             the location within the selected S3 bucket of the file to download
     * @param filename           the filename for the file the user needs
     * @param folderToDownloadTo the filesystem path to download the file to
     * @param outputToConsole    toggle console print logging
     */
    public ThreadS3DownloaderS3Inside(String folder, String filename, String folderToDownloadTo, boolean outputToConsole) throws ExceptionSmokeBasic {
        this.folder = folder;
        this.filename = filename;
        this.folderToDownloadTo = folderToDownloadTo;
        this.outputToConsole = outputToConsole;

        try {
            // If the property is missing, the 1024-byte default is kept.
            this.bufferSize = SMoKEProperties.getIntegerValue("download_packet_size");
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }

        AWSCredentials creds = new BasicAWSCredentials(params.getKey(), params.getSecret());
        s3 = AmazonS3ClientBuilder.standard().withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(params.getUrl(), params.getRegion())).withCredentials(new AWSStaticCredentialsProvider(creds)).build();

        LOGGER.info("S3 URL = " + params.getUrl());
        LOGGER.info("S3 REGION = " + params.getRegion());
        LOGGER.info("S3 BUCKET = " + params.getBucketName());
    }

    @Override
    public void run() {
        try {
            String s3PathToFile = filename;
            if (folder != null) {
                // A null folder means the object sits at the bucket root under its filename.
                s3PathToFile = folder + "/" + s3PathToFile;
            }

            S3Object s3Object = s3.getObject(new GetObjectRequest(params.getBucketName(), s3PathToFile));
            LOGGER.info("S3 PATH = " + s3PathToFile);

            if (s3Object == null) {
                throw new FileNotFoundException("Download Failed!");
            }

            bytesExpected = s3Object.getObjectMetadata().getContentLength();
            bytesDownloaded = 0l;
            if (outputToConsole) {
                LOGGER.info("  " + s3Object.getKey() + " " + bytesExpected + " bytes");
            }

            S3ObjectInputStream s3is = s3Object.getObjectContent();
            if (outputToConsole) {
                LOGGER.info("Retrieved Object Content");
            }

            FileOutputStream fos = null;
            // Defaults to a path relative to the working directory; a non-null folderToDownloadTo
            // is prefixed inside the try.
            File outputFile = new File(filename);
            LOGGER.info("Output File: " + outputFile.getAbsolutePath());
            try {
                if (outputToConsole) {
                    LOGGER.info("Opening File Output Stream");
                }
                if (folderToDownloadTo != null) {
                    outputFile = new File(folderToDownloadTo + "/" + filename);
                }
                if (outputToConsole) {
                    LOGGER.info("Location: " + outputFile.getAbsolutePath());
                }

                fos = new FileOutputStream(outputFile);
                if (outputToConsole) {
                    LOGGER.info("File Output Stream Opened");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Aborting drops the S3 connection without reading the rest of the body. The
                // rethrow reaches the outer catch, which marks failure.
                s3is.abort();
                throw e;
            }

            LOGGER.info("Output File: " + outputFile.getAbsolutePath());

            //Start System clock
            long start = System.currentTimeMillis();

            byte[] read_buf = new byte[bufferSize];
            int read_len = 0;
            int i = 0;
            while (true) {
                try {
                    // A return of -1 at end of stream ends the loop normally.
                    if ((read_len = s3is.read(read_buf)) <= 0) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Breaking here still closes both streams below.
                    success = false;
                    break;
                }

                try {
                    bytesDownloaded += read_len;
                    i++;

                    // Logs once every 1000 chunks; with the 1024-byte default that is about every
                    // 1 MB.
                    if (outputToConsole && (i == 1000)) {
                        i = 0;
                        LOGGER.info(Constants.PERCENTAGE.format((bytesDownloaded.doubleValue() / bytesExpected.doubleValue())) + " -> " + Utils.formatNumberWithCommas(bytesDownloaded) + " / " + Utils.formatNumberWithCommas(bytesExpected) + " [Remaining: " + Utils.formatNumberWithCommas(bytesExpected - bytesDownloaded) + "]");
                    }

                    fos.write(read_buf, 0, read_len);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                    break;
                }

            }

            try {
                if (outputToConsole) {
                    LOGGER.info("Closing Object Connection...");
                }
                s3is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (outputToConsole) {
                    LOGGER.info("Closing File Output Stream...");
                }
                // Runs even after a failed read or write, so a partial file is left on disk.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            LOGGER.info("S3 URL = " + params.getUrl());
            LOGGER.info("S3 REGION = " + params.getRegion());
            LOGGER.info("S3 BUCKET = " + params.getBucketName());
            LOGGER.info("S3 PATH = " + s3PathToFile);
            LOGGER.info("Download of " + filename + " is complete!");
            if (outputToConsole) {
                LOGGER.info("Location: " + outputFile.getAbsolutePath());
            }

            LOGGER.info("Output File: " + outputFile.getAbsolutePath());
            LOGGER.info("Output File: " + outputFile.getAbsolutePath());

            //End system clock
            long end = System.currentTimeMillis();
            LOGGER.info((end - start) + "ms");
        } catch (FileNotFoundException | AmazonS3Exception e) {
            LOGGER.error(e.getMessage());
            // Covers a missing object reported by S3 as well as an output file that cannot be
            // opened.
            success = false;
        }

        // Set after normal completion or after a caught failure, so pollers waiting on isComplete
        // stop in both cases.
        this.complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isProcessing() {
        // True only while run has not finished and nothing has failed yet.
        return (!isComplete() && isSuccess());
    }

    public Long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public Long getBytesExpected() {
        return bytesExpected;
    }

    public double getPercentComplete() {
        if (bytesDownloaded == null || bytesExpected == null) return 0;
        // Example: 750 of 1000 bytes gives 75.0. The result is capped at 100.
        double percent = (bytesDownloaded.doubleValue() / bytesExpected.doubleValue()) * 100;
        if (percent >= 100) percent = 100;

        return percent;
    }
}
