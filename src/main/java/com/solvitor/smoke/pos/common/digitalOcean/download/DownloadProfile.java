package com.solvitor.smoke.pos.common.digitalOcean.download;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;

import java.io.File;

/**
 * Describes a file to retrieve from an S3-based system like Digital Ocean.
 *
 */
public class DownloadProfile {
    /**
     * Profile for the Solvitor BAE update jar
     */
    public static final int PROFILE_SolvitorBAE = 0;

    /**
     * Profile for the dashboard; builds the same update jar profile as PROFILE_SolvitorBAE
     */
    public static final int PROFILE_SolvitorBAEDashboard = 1;

    /**
     * A file for SMoKE's Cash Drawer Integration
     */
    private static final int PROFILE_APG55432bitJavaJNIDLL = 3;

    /**
     * The name of the file as the user sees it
     */
    private String fileTitle = null;

    /**
     * The path pointing to the folder within the appropriate S3 bucket that houses the download file
     */
    private String digitalOceanFolder = null;

    /**
     * The filename of the file to be downloaded or updated
     */
    private String digitalOceanFile = null;

    /**
     * The filesystem location path for the downloaded file
     */
    private File whereToDownloadFileTo = null;

    /**
     * Whether this S3 file will always be downloaded, or if only it will be downloaded if there is not a pre-existing
     * version in the download location
     */
    private boolean deleteIfAlreadyExists = true;

    /**
     * An (optional) batch file to initiate once the new download is complete
     */
    private String batchFileToRunWhenDoneDownloading = null;

    /**
     * Constructor
     *
     * @param fileTitle                         the name of the file as the user sees it
     * @param digitalOceanFolder                the folder location within the selected S3 bucket of the file to download
     * @param digitalOceanFile                  the filename for the file the user needs
     * @param whereToDownloadFileTo             the filesystem path to download the file to
     * @param deleteIfAlreadyExists             whether this S3 file will always be downloaded, or only if there isn't a pre-existing version in the download location
     * @param batchFileToRunWhenDoneDownloading name.bat file to be initiated once all necessary files are downloaded
     */
    public DownloadProfile(String fileTitle, String digitalOceanFolder, String digitalOceanFile, File whereToDownloadFileTo, boolean deleteIfAlreadyExists, String batchFileToRunWhenDoneDownloading) {
        this.fileTitle = fileTitle;
        this.digitalOceanFolder = digitalOceanFolder;
        this.digitalOceanFile = digitalOceanFile;
        this.whereToDownloadFileTo = whereToDownloadFileTo;
        this.deleteIfAlreadyExists = deleteIfAlreadyExists;
        this.batchFileToRunWhenDoneDownloading = batchFileToRunWhenDoneDownloading;
    }

    // Getters

    public String getFileTitle() {
        return fileTitle;
    }

    public String getDigitalOceanFolder() {
        return digitalOceanFolder;
    }

    public String getDigitalOceanFile() {
        return digitalOceanFile;
    }

    public File getWhereToDownloadFileTo() {
        return whereToDownloadFileTo;
    }

    public boolean isDeleteIfAlreadyExists() {
        return deleteIfAlreadyExists;
    }

    /**
     * Build a download profile based on a StationUpdateSchedule object
     *
     * @param sus StationUpdateSchedule
     * @return built class
     */
    public static DownloadProfile buildProfileWithSUS(StationUpdateSchedule sus) {
        // A schedule with no version passes a null versionId to buildProfile.
        Version v = sus.getVersion();
        Integer versionId = null;
        if (v != null) {
            versionId = v.getId();
        }

        return buildProfile(PROFILE_SolvitorBAE, versionId);
    }

    /**
     * Build an S3-based download mapping
     *
     * @param profileId code for the usecase of this download
     * @param versionId For case of updates, the id of the version being retrieved.
     * @return profile created, or null for an unknown profile id
     */
    public static DownloadProfile buildProfile(int profileId, Integer versionId) {
        // Ids 0 and 1 produce the same update jar profile. Id 3 is private, so only code in this
        // class can request it. Any other id returns null.
        DownloadProfile toReturn = null;

        if (profileId == PROFILE_APG55432bitJavaJNIDLL) {
            toReturn = new DownloadProfile("Cash Drawer Library", "dependencies/APG55432bitJavaJNIDLL", "USB554JNI.dll", null, true, null);
        } else if (profileId == PROFILE_SolvitorBAE || profileId == PROFILE_SolvitorBAEDashboard) {
            // The update key becomes "versions/hellasbae-<versionId>.jar", for example
            // "versions/hellasbae-42.jar" for version 42.
            toReturn = new DownloadProfile(SMoKEMetaData.getSystemName(), "versions", "hellasbae-" + versionId + ".jar", null, true, "./UPDATE_SOLVITOR_BAE.bat");
        }

        return toReturn;
    }
}
