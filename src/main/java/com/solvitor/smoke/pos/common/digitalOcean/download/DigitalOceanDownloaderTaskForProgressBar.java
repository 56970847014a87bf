/*
 * Downloads one S3 object into a local file while reporting progress through the inherited
 * progress-bar task. The constructor reads connection parameters and two download properties, then
 * builds the S3 client. doInBackground picks the local path and then does one of three things:
 * waits for a manually placed file, skips an existing file, or streams the object. The stream is
 * written either in buffer-sized chunks with percentage updates or in one bulk copy.
 * setTotalToProcess must run before setAmountProcessed can show progress, because the latter does
 * nothing visible until the total is known. Callers read isSuccessful and
 * originalFileCouldNotBeDeleted once setComplete has run.
 */
package com.solvitor.smoke.pos.common.digitalOcean.download;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionParameters;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Progress bar task that downloads a file from an S3-compatible store such as DigitalOcean. Typical downloads are for
 * updates and for driver files.
 *
 */
public class DigitalOceanDownloaderTaskForProgressBar extends TaskForProgressBar {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Stays null until setTotalToProcess runs; until then setAmountProcessed only stores the
     * downloaded count.
     */
    private Double bytesTotalForFile = null;
    private Double bytesDownloadedForFile = null;
    /**
     * True means a download should go ahead. It becomes false when an existing file is kept or
     * cannot be deleted.
     */
    private boolean originalFileCouldNotBeDeleted = true;
    private boolean success = false;
    private AmazonS3 s3 = null;
    private S3ConnectionParameters params = null;
    /**
     * Bytes read per chunk in incremental mode; the constructor replaces it with the
     * download_packet_size property when that property exists.
     */
    private int bufferSize = 1024;
    /**
     * Chooses chunked reads with a percentage bar (true) or a single bulk copy with only a size
     * message (false).
     */
    private boolean incrementDownload = true;
    private DownloadProfile downloadProfile = null;

    /**
     * Constructor
     *
     * @param downloadProfile model for a DigitalOcean/S3 file download
     */
    public DigitalOceanDownloaderTaskForProgressBar(DownloadProfile downloadProfile) throws ExceptionSmokeBasic {
        super("Retrieving " + downloadProfile.getFileTitle(), "Establishing Connection...");

        if (params == null) {
            // Endpoint, region, bucket, key and secret all come from these parameters.
            params = S3ConnectionFactory.getParamsToUse();
        }

        LOGGER.info(params.getUrl());
        LOGGER.info(params.getRegion());
        LOGGER.info(params.getBucketName());

        this.downloadProfile = downloadProfile;
        try {
            // If the property is missing, the stack trace is printed and the 1024 default is kept.
            // download_increments below behaves the same way with its default of true.
            bufferSize = SMoKEProperties.getIntegerValue("download_packet_size");
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }

        try {
            incrementDownload = SMoKEProperties.getBooleanValue("download_increments");
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }

        AWSCredentials creds = new BasicAWSCredentials(params.getKey(), params.getSecret());
        // The client targets the configured endpoint URL and region and signs requests with the
        // static key pair, so it can reach any S3-compatible service.
        s3 = AmazonS3ClientBuilder.standard().withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(params.getUrl(), params.getRegion())).withCredentials(new AWSStaticCredentialsProvider(creds)).build();
    }

    /**
     * (Optional Manual Downloads) -> If update_manually is set, wait for the profile's file to be manually placed into
     * the download location.
     * <p>
     * If the update_manually boolean is set to false, the application will attempt to use S3 to download the file.
     */
    @Override
    public Void doInBackground() {
        try {
            // The total is still null here, so this call only resets the stored count to zero.
            this.setAmountProcessed(0d);
            File outputFile = null;
            // With no target folder, the file goes into the working directory under the same name
            // it has in the bucket.
            if (downloadProfile.getWhereToDownloadFileTo() == null) {
                outputFile = new File("./" + downloadProfile.getDigitalOceanFile());
            } else {
                outputFile = new File(downloadProfile.getWhereToDownloadFileTo() + "/" + downloadProfile.getDigitalOceanFile());
            }

            boolean updateManually = false;
            try {
                // If the property is missing, the error is logged and automatic download is used.
                updateManually = SMoKEProperties.getBooleanValue("update_manually");
            } catch (ExceptionPropertyMissing e2) {
                LOGGER.error(e2.getMessage());
            }

            if (updateManually) {
                setMinorTaskDescription("Waiting for " + outputFile.getAbsolutePath());
                // Polls every 3 seconds with no time limit. An interrupt is printed and polling
                // simply continues.
                while (!outputFile.exists()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                setMinorTaskDescription("Update Located! Please wait 15 seconds...");
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Success is declared as soon as the file exists and the pause is over; its
                // contents are never checked.
                success = true;
            } else {
                if (downloadProfile.isDeleteIfAlreadyExists()) {
                    if (outputFile.exists()) {
                        originalFileCouldNotBeDeleted = false;
                        // If the delete fails, the flag ends up false and the download is skipped,
                        // so the old file stays in place.
                        originalFileCouldNotBeDeleted = outputFile.delete();
                    }
                } else {
                    if (outputFile.exists()) {
                        // The existing file is kept as is. If no file exists in either branch, the
                        // flag keeps its initial true.
                        originalFileCouldNotBeDeleted = false;
                        setMinorTaskDescription("Downloaded already! Good to go!");
                    }
                }

                if (originalFileCouldNotBeDeleted) {
                    try {
                        String s3PathToFile = downloadProfile.getDigitalOceanFile();
                        if (downloadProfile.getDigitalOceanFolder() != null) {
                            // Builds the object key by joining folder and name; for example,
                            // folder "versions" and file "hellasbae-12.jar" give
                            // "versions/hellasbae-12.jar".
                            s3PathToFile = downloadProfile.getDigitalOceanFolder() + "/" + s3PathToFile;
                        }

                        S3Object s3Object = s3.getObject(new GetObjectRequest(params.getBucketName(), s3PathToFile));

                        if (s3Object == null) {
                            throw new FileNotFoundException("Download Failed!");
                        }

                        // Start System clock
                        long start = System.currentTimeMillis();

                        Long bytesExpected = s3Object.getObjectMetadata().getContentLength();

                        // The total must be set before any progress update, because
                        // setAmountProcessed shows nothing while the total is null.
                        this.setTotalToProcess((double) bytesExpected);
                        // Starts the count at 1 rather than 0. Each chunk then adds to it, so the
                        // final count is one more than the bytes written.
                        this.setAmountProcessed(1d);
                        S3ObjectInputStream s3is = s3Object.getObjectContent();

                        if (incrementDownload) {
                            this.setProgressBarValue(1);
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(outputFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            byte[] read_buf = new byte[bufferSize];
                            int read_len = 0;

                            boolean downloading = true;

                            //Read bufferSize bytes at a time until done or failed
                            while (true) {
                                try {
                                    // A return of -1 at end of stream ends the loop. After a read
                                    // or write failure, downloading is false and the short-circuit
                                    // exits without reading again.
                                    if (!downloading || (read_len = s3is.read(read_buf)) <= 0) {
                                        break;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    downloading = false;
                                }

                                //Write to the file using the output stream
                                if (downloading) {
                                    try {
                                        // Updates the count and the bar before the write. A failed
                                        // write therefore still counts that chunk.
                                        bytesDownloadedForFile += read_len;
                                        this.setAmountProcessed(bytesDownloadedForFile);
                                        fos.write(read_buf, 0, read_len);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        downloading = false;
                                    }
                                }
                            }

                            //Wrap up
                            try {
                                // Both streams are closed whether the loop ended normally or by
                                // failure.
                                s3is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // End System Clock
                            long end = System.currentTimeMillis();

                            // If the download did not fail,
                            if (downloading) {
                                // Success here only means no read or write threw; the byte count
                                // is not compared with the expected length.
                                success = true;
                                LOGGER.info("Download of " + outputFile.getAbsolutePath() + " is complete!");
                                LOGGER.info((end - start) + "ms");
                            } else {
                                success = false;
                                LOGGER.error("Download of " + outputFile.getAbsolutePath() + " failed!");
                                LOGGER.error((end - start) + "ms");
                            }
                        } else {
                            // In bulk mode this only refreshes the message to "Downloading N MB",
                            // since the total is already known.
                            this.setAmountProcessed(0d);
                            boolean downloading = false;
                            try {
                                downloading = true;

                                // Copies the whole object in one call, so there are no updates
                                // until it finishes.
                                FileUtils.copyInputStreamToFile(s3is, outputFile);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                downloading = false;
                            }

                            // End System Clock
                            long end = System.currentTimeMillis();

                            // If the download did not fail,
                            if (downloading) {
                                success = true;
                                LOGGER.info("Download of " + outputFile.getAbsolutePath() + " is complete!");
                                LOGGER.info((end - start) + "ms");
                            } else {
                                success = false;
                                LOGGER.error("Download of " + outputFile.getAbsolutePath() + " failed!");
                                LOGGER.error((end - start) + "ms");
                            }

                            // Sets the count to the size of the file on disk; in bulk mode this
                            // only refreshes the size message.
                            this.setAmountProcessed(new Long(outputFile.length()).doubleValue());
                        }
                    } catch (FileNotFoundException e) {
                        // Only the message is logged, and success stays false.
                        LOGGER.error(e.getMessage());
                    }
                } else {
                    try {
                        // Pauses one second before completing when the download was skipped.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure, such as an S3 service error, is printed here and leaves success
            // false. Execution still reaches setComplete.
            ex.printStackTrace();
        }

        this.setComplete();
        return null;
    }

    @Override
    public boolean getShowPercentage() {
        // The percentage is shown only in chunked mode, because only that mode moves the bar.
        return incrementDownload;
    }

    private void setAmountProcessed(Double bytesDownloadedForFile) {
        this.bytesDownloadedForFile = bytesDownloadedForFile;
        if (bytesTotalForFile != null) {
            if (incrementDownload) {
                String downloadedString = Utils.padRightDouble(bytesDownloadedForFile / 1000000, 2, "0");
                setMinorTaskDescription(downloadedString + "/" + bytesTotalForFileString + " MB");

                // Example: 512,000 of 2,000,000 bytes gives 25.6, which is truncated to 25. The
                // bar is held between 1 and 99, so it never reads 100 before setComplete.
                int progress = (int) ((bytesDownloadedForFile / bytesTotalForFile) * 100);
                if (progress < 1)
                    progress = 1;
                else if (progress > 99) progress = 99;
                setProgressBarValue(progress);
            } else {
                // Bulk mode shows only the total size and leaves the bar alone.
                setMinorTaskDescription("Downloading " + bytesTotalForFileString + " MB");
            }
        }
    }

    private String bytesTotalForFileString = "000.00";
    private static final int numberOfCharactersForFilesizeDisplay = 7;

    private void setTotalToProcess(Double bytesTotalForFile) {
        this.bytesTotalForFile = bytesTotalForFile;
        // Converts bytes to megabytes with divisor 1,000,000 and passes two decimal places to
        // Utils.round; for example, 2,500,000 bytes gives "2.5".
        bytesTotalForFileString = String.valueOf(Utils.round(bytesTotalForFile / 1000000, 2));
    }

    /**
     * Update details
     *
     * @return false if an existing file was kept or could not be deleted, so no download was attempted
     */
    public boolean originalFileCouldNotBeDeleted() {
        // Also true in manual mode and when no local file existed, because neither path changes
        // the flag.
        return originalFileCouldNotBeDeleted;
    }

    /**
     * Download status
     *
     * @return returns true if completed successfully
     */
    public boolean isSuccessful() {
        // False until a download or manual wait finishes without failure.
        return success;
    }
}
