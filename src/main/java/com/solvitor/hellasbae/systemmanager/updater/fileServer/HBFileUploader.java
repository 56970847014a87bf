/*
 * Moves files between the local disk and an SFTP server through JSch, with every remote path
 * rooted at "/files/". It can upload a local file and return its HTTP address, download one file,
 * list a remote folder, and delete a remote file or folder. It can also mirror a remote folder
 * tree into a local folder. getConnection builds a session from stored properties and hands back
 * an SFTP channel that is not yet connected, so each caller calls connect() itself. Methods that
 * accept a channel reuse it and leave it open; when given null they open their own channel and
 * close it before returning, which lets sync share one connection across its listing, downloads
 * and recursion.
 */
package com.solvitor.hellasbae.systemmanager.updater.fileServer;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.common.SharePathFactory;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBFileUploader {

    private final static Logger LOGGER = LogManager.getLogger();

    /**
     * Runs one upload of a fixed local icon file and prints the returned address, or the stack
     * trace if it fails.
     */
    public static void main(String... strings) {

        String folder = "C:\\HellasBAE\\data\\images\\misc";

        File f = new File(folder + "\\TORO-ICON-2.ico");

        try {
            System.out.println(uploadImageToMiscFolder(f));
        } catch (ExceptionSmokeBasic e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entries of /files/<folder>, with directories as folders and everything else as
     * files. A failure is printed rather than thrown, so the caller gets only the entries added
     * before the error, for example an empty list when the connection fails.
     */
    private static HBFileList getFiles(ChannelSftp channelSftp, String folder, boolean printToConsole) {

        final HBFileList fileList = new HBFileList();

        final String remoteDir = "/files/" + folder;

        try {

            // True only when this call opened the channel itself; a channel passed in by sync must
            // stay open for the downloads that follow.
            boolean doExit = false;
            if (channelSftp == null) {

                channelSftp = getConnection();
                if (channelSftp != null) {
                    channelSftp.connect();
                    doExit = true;
                }
            }

            if (channelSftp != null) {

                // the directory may already exist; failures are ignored
                try {
                    channelSftp.mkdir(remoteDir);
                } catch (Exception e) {

                }

                try {

                    channelSftp.cd(remoteDir);

                    // The listing includes the "." and ".." directory entries, which the name
                    // check below leaves out of the folder list.
                    final Vector<ChannelSftp.LsEntry> serverFileListVector = channelSftp.ls(remoteDir);

                    for (ChannelSftp.LsEntry entry : serverFileListVector) {

                        SftpATTRS attribs = entry.getAttrs();
                        if (attribs.isDir()) {

                            if (!entry.getFilename().equals("..") && !entry.getFilename().equals(".")) {
                                fileList.addFolder(entry.getFilename());
                            }

                        } else {
                            fileList.addFile(entry.getFilename());
                        }

                        if (printToConsole) {
                            LOGGER.info(entry.toString());
                        }

                    }
                    // Only a channel this call opened is closed here; on the error path the catch
                    // below does the same.
                    if (doExit) {
                        disconnect(channelSftp);
                    }

                    if (printToConsole) {
                        LOGGER.info(fileList.getFolders().size() + " FOLDERS");
                        LOGGER.info(fileList.getFiles().size() + " FILES");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (doExit) {
                        disconnect(channelSftp);
                    }
                }
            }

        } catch (JSchException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * Removes /files/<folder> on the server over a connection of its own. Connection and removal
     * errors are printed, not thrown.
     */
    private static void removeDirectory(String folder) {

        final String remoteDir = "/files/" + folder;

        LOGGER.info("REMOVING DIRECTORY.");

        ChannelSftp channelSftp = null;

        try {

            if (channelSftp == null) {

                channelSftp = getConnection();
                if (channelSftp != null) {
                    channelSftp.connect();
                }
            }

            if (channelSftp != null) {

                try {
                    channelSftp.rmdir(remoteDir);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (JSchException e) {
            e.printStackTrace();
        }
        // Sits after the try/catch so the connection is closed whether or not rmdir succeeded.
        if (channelSftp != null) {
            disconnect(channelSftp);
        }
    }

    /**
     * Returns true only when the remote file /files/<folder>/<filename> was removed. It returns
     * false when the server address property is missing, when connecting fails or when rm fails.
     */
    private static boolean deleteFromFolder(String folder, String filename) {

        boolean success = false;

        final String remoteDir = "/files/" + folder;

        try {

            ChannelSftp channelSftp = null;
            if (channelSftp == null) {

                channelSftp = getConnection();
                if (channelSftp != null) {
                    channelSftp.connect();
                }
            }

            if (channelSftp != null) {

                try {

                    channelSftp.rm(remoteDir + "/" + filename);

                    disconnect(channelSftp);

                    success = true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    disconnect(channelSftp);
                }
            }

        } catch (JSchException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns null when the server address property is missing; getProperty yields null in that
     * case. Otherwise the session is already connected, and an authentication or host key failure
     * is thrown as JSchException.
     */
    private static ChannelSftp getConnection() throws JSchException {

        String url = getProperty("file_server_url");

        if (url != null) {

            JSch jsch = new JSch();
            Properties config = new Properties();
            String userName = getProperty("file_server_username");
            String password = getProperty("file_server_password");

            // Connection details are logged only on a dev station, and the password is masked even
            // there.
            if (Utils.isThisStationDev()) {
                LOGGER.info("FILE SERVER URL: " + url);
                LOGGER.info("FILE SERVER USERNAME: " + userName);
                LOGGER.info("FILE SERVER PASSWORD: ********");
            }

            // the server's host key must be in the current user's known_hosts file
            jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
            Session jschSession = jsch.getSession(userName, url);
            // With "yes", JSch refuses a host whose key is not already listed, instead of adding
            // it.
            config.put("StrictHostKeyChecking", "yes");
            jschSession.setConfig(config);
            jschSession.setPassword(password);

            LOGGER.info("Connecting to file server...");

            jschSession.connect();
            LOGGER.info("Connected to file server!");

            // The SFTP channel is opened but not connected, so every caller must call connect()
            // before use.
            return (ChannelSftp) jschSession.openChannel("sftp");
        }

        return null;
    }

    public static String uploadImageToMiscFolder(File file) throws ExceptionSmokeBasic {
        return upload("data/images/misc", file);
    }

    public static String uploadImageToFontFolder(File file) throws ExceptionSmokeBasic {
        return upload("data/font", file);
    }

    public static String upload(String folder, File file) throws ExceptionSmokeBasic {

        String url = null;
        ChannelSftp channelSftp = null;
        try {

            if (channelSftp == null) {

                channelSftp = getConnection();
                if (channelSftp != null) {
                    channelSftp.connect();
                }
            }

            if (channelSftp != null) {

                String localFile = file.getAbsolutePath();
                String remoteDir = "/files/" + folder + "/" + file.getName();

                LOGGER.info("localFile: " + file.getAbsolutePath());
                LOGGER.info("remoteDir: " + remoteDir);

                // JSch's default put mode overwrites, so a remote file with the same name is
                // replaced.
                channelSftp.put(localFile, remoteDir);

                disconnect(channelSftp);

                url = "http://" + getProperty("file_server_url") + "/" + folder + "/" + file.getName();
            }

        } catch (JSchException | SftpException e) {
            // The channel may still be null if getConnection failed; disconnect checks for null
            // before using it.
            disconnect(channelSftp);
            throw new ExceptionSmokeBasic(e.getMessage());
        }

        LOGGER.info("File uploaded: " + file.getAbsolutePath());
        LOGGER.info("File uploaded to: " + url);

        return url;
    }

    /**
     * Returns the stored value, or null after printing the error when the property is missing.
     */
    private static String getProperty(String propertyName) {

        String propertyValue = null;

        try {
            propertyValue = SMoKEProperties.getStringValue(propertyName);
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }

        return propertyValue;
    }

    /**
     * Copies /files/<serverDir>/<filename> to <localDir>/<filename>. The finally block closes a
     * connection this call opened even when get throws, and the exception still reaches the
     * caller.
     */
    public static void download(ChannelSftp channelSftp, String serverDir, String localDir, String filename) throws JSchException, SftpException {

        boolean doExit = false;
        if (channelSftp == null) {

            channelSftp = getConnection();
            if (channelSftp != null) {
                channelSftp.connect();
                doExit = true;
            }
        }

        if (channelSftp != null) {

            String remoteFile = "/files/" + serverDir + "/" + filename;
            String localFile = localDir + "/" + filename;

            try {
                channelSftp.get(remoteFile, localFile);
            } finally {
                if (doExit) {
                    disconnect(channelSftp);
                }
            }
        }
    }

    /**
     * Entry point that lets sync open and close its own connection.
     */
    public static void sync(TaskForProgressBar task, String customerFolder, String fileServerFolder, boolean syncSubDirectories) {
        sync(task, null, customerFolder, fileServerFolder, syncSubDirectories);
    }

    /**
     * One-way copy from server to local. Only server files whose names are absent locally are
     * downloaded; existing local files are never compared or replaced, and local-only files stay.
     * Recursive calls receive the open channel, so their doExit stays false and only the outermost
     * call disconnects.
     */
    public static void sync(TaskForProgressBar task, ChannelSftp channelSftp, String customerFolder, String fileServerFolder, boolean syncSubDirectories) {

        try {

            boolean doExit = false;
            if (channelSftp == null) {

                channelSftp = getConnection();
                if (channelSftp != null) {
                    channelSftp.connect();
                    doExit = true;
                }
            }

            if (channelSftp != null) {

                File f = SharePathFactory.getFolder(customerFolder);
                HashSet<String> filesLocal = new HashSet<>();

                // The exists() check after mkdirs catches a local folder that could not be
                // created.
                if (!f.exists()) {
                    f.mkdirs();
                }

                if (f.exists()) {

                    // Names of local subfolders are collected too, so a server file that shares a
                    // name with a local folder is skipped.
                    for (File file : f.listFiles()) {
                        filesLocal.add(file.getName());
                    }

                    LOGGER.info("SYNCING FOLDERS...");
                    LOGGER.info("    FILE SERVER: " + fileServerFolder);
                    LOGGER.info("          LOCAL: " + f.getAbsolutePath());

                    if (task != null) {
                        task.setMinorTaskDescription("Syncing " + fileServerFolder);
                    }

                    final HBFileList serverFileList = getFiles(channelSftp, fileServerFolder, false);

                    // only files missing locally are downloaded
                    for (String fileOnServer : serverFileList.getFiles()) {

                        if (!filesLocal.contains(fileOnServer)) {

                            LOGGER.info("-------- > DOWNLOADING FILE FROM FILESERVER: " + fileOnServer);

                            try {
                                download(channelSftp, fileServerFolder, f.getAbsolutePath(), fileOnServer);
                            } catch (JSchException e) {
                                e.printStackTrace();
                                // Removes any partial local copy; otherwise the name check would
                                // treat it as already synced on the next run.
                                new File(f, fileOnServer).delete();
                            } catch (SftpException e) {
                                e.printStackTrace();
                                new File(f, fileOnServer).delete();
                            }
                        }
                    }

                    if (syncSubDirectories) {
                        for (String folderOnServer : serverFileList.getFolders()) {
                            // Mirrors the same relative subfolder on both sides. For example,
                            // customer "img" and server "data/images" with server folder "misc"
                            // recurse into "img/misc" and "data/images/misc".
                            sync(task, channelSftp, customerFolder + "/" + folderOnServer, fileServerFolder + "/" + folderOnServer, syncSubDirectories);
                        }
                    }

                } else {
                    LOGGER.error("COULD NOT FIND LOCAL FOLDER: " + f.getAbsolutePath());
                }

                if (doExit) {
                    disconnect(channelSftp);
                }
            }

        } catch (JSchException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Closes the channel, then its session. A JSchException from getSession is only printed, and
     * the log line is written even when the channel is null.
     */
    private static void disconnect(ChannelSftp channelSftp) {
        if (channelSftp != null) {

            channelSftp.disconnect();
            channelSftp.exit();

            try {
                channelSftp.getSession().disconnect();
            } catch (JSchException e) {
                e.printStackTrace();
            }

            channelSftp = null;
        }
        LOGGER.info("Disconnected from file server!");
    }
}
