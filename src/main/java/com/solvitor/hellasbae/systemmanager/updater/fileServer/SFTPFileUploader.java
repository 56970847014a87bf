/*
 * Moves files to and from an SFTP server whose host, user name and password come from application
 * properties, with every remote path rooted under /files/. getConnection opens an authenticated
 * JSch session and returns an unconnected sftp channel, which each operation connects, uses and
 * then closes through disconnect. getFiles and download accept an already open channel from the
 * caller and close only channels they opened themselves. upload returns an http URL built from the
 * same host property plus folder and file name.
 */
package com.solvitor.hellasbae.systemmanager.updater.fileServer;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SFTPFileUploader {
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Folder names placed under /files/ to form remote paths.
	 */
	private static final String ROOT_HELLASBAE = "hellasbae";
	private static final String ROOT_TWILIO = "twilio";

	public static void main(String... strings) {
		String fileLocation = "C:\\Users\\sample user\\Desktop\\delete me\\";
		String fileName = "mms.txt";
		File file = new File(fileLocation + fileName);
	}

	/**
	 * Lists /files/<folder> into an HBFileList, creating the directory first if needed; on any
	 * failure it prints the error and returns whatever was gathered, possibly an empty list.
	 */
	private static HBFileList getFiles(ChannelSftp channelSftp, String folder, boolean printToConsole) {
		HBFileList fileList = new HBFileList();
		String remoteDir = "/files/" + folder;
		try {
			boolean doExit = false;
			// A null channel means one is opened here, and doExit records that so only a
			// self-opened channel gets closed.
			if (channelSftp == null) {
				channelSftp = getConnection();
				if (channelSftp != null) {
					channelSftp.connect();
					doExit = true;
				}
			}
			if (channelSftp != null) {
				try {
					// mkdir fails when the directory already exists, so its error is ignored and
					// cd and ls go ahead; any real problem surfaces there instead.
					channelSftp.mkdir(remoteDir);
				} catch (Exception ex) {
					//DIR already existed
				}
				try {
					channelSftp.cd(remoteDir);
					Vector<ChannelSftp.LsEntry> serverFileListVector = channelSftp.ls(remoteDir);
					//SPLIT THE SERVER LISTING INTO FOLDERS AND FILES
					for (ChannelSftp.LsEntry entry : serverFileListVector) {
						SftpATTRS attribs = entry.getAttrs();
						// SFTP listings include "." and ".." for the directory and its parent;
						// they are dropped so folders holds only real subfolders.
						if (attribs.isDir()) {
							//DIR, SKIPPING "." AND ".."
							if (!entry.getFilename().equals("..") && !entry.getFilename().equals(".")) {
								fileList.addFolder(entry.getFilename());
							}
						} else {
							//NOT FOLDER:
							fileList.addFile(entry.getFilename());
						}
						if (printToConsole) {
							LOGGER.info(entry.toString());
						}
					}
					if (doExit) {
						disconnect(channelSftp);
					}
					if (printToConsole) {
						LOGGER.info(fileList.getFolders().size() + " FOLDERS");
						LOGGER.info(fileList.getFiles().size() + " FILES");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A self-opened channel is still closed on failure, and the partially filled
					// list is returned.
					if (doExit) {
						disconnect(channelSftp);
					}
				}
			}
		} catch (JSchException e) {
			// Connection failures end here and yield an empty list.
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * Removes /files/<folder> over a connection of its own; errors are printed, not thrown, so
	 * callers cannot tell whether removal happened.
	 */
	private static void removeDirectory(String folder) {
		String remoteDir = "/files/" + folder;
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
		// Closing sits outside both try blocks so the channel is released whether rmdir succeeded,
		// failed, or connect threw.
		if (channelSftp != null) {
			disconnect(channelSftp);
		}
	}

	/**
	 * Returns true only when rm succeeded; the connection is closed either way.
	 */
	private static boolean deleteFromFolder(String folder, String filename) {
		boolean success = false;
		String remoteDir = "/files/" + folder;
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
					// Path example: folder twilio and file mms.txt give /files/twilio/mms.txt.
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
	 * Returns null without contacting the server when file_server_url is missing; otherwise that
	 * value is the SSH host, and connect errors propagate as JSchException.
	 */
	private static ChannelSftp getConnection() throws JSchException {
		String url = getProperty("file_server_url");
		if (url != null) {
			JSch jsch = new JSch();
			// The Properties object stays empty, so the session keeps JSch's default settings.
			Properties config = new Properties();
			String userName = getProperty("file_server_username");
			String password = getProperty("file_server_password");
			// Connection details are logged only on development stations, and the password is
			// always masked.
			if (Utils.isThisStationDev()) {
			LOGGER.info("FILE SERVER URL: " + url);
			LOGGER.info("FILE SERVER USERNAME: " + userName);
			LOGGER.info("FILE SERVER PASSWORD: " + (password != null ? "********" : null));
			}

			jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
			Session jschSession = jsch.getSession(userName,url);
			jschSession.setConfig(config);
			jschSession.setPassword(password);
			LOGGER.info("Connecting to file server...");
			jschSession.connect();
			LOGGER.info("Connected to file server!");
			// The channel is returned unconnected; every caller must call connect() before using
			// it.
			return (ChannelSftp)jschSession.openChannel("sftp");
		} else {
			return null;
		}
	}

	private static String uploadSolvitorBAERootFolder(File file) throws ExceptionSmokeBasic {
		return upload(ROOT_HELLASBAE, file);
	}

	/**
	 * Uploads into /files/twilio and returns the file's http URL.
	 */
	public static String uploadToTwilioFolder(File file) throws ExceptionSmokeBasic {
		return upload(ROOT_TWILIO, file);
	}

	private static String upload(String folder, File file) throws ExceptionSmokeBasic {
		ChannelSftp channelSftp = null;
		String url = null;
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
				// put uses JSch's default overwrite mode, so an existing remote file with the same
				// name is replaced.
				channelSftp.put(localFile, remoteDir);

				disconnect(channelSftp);

				url = "http://" + getProperty("file_server_url") + "/" + folder + "/" + file.getName();
			}
		} catch (JSchException | SftpException e) {
			// Connection or transfer errors close the channel and are rethrown as
			// ExceptionSmokeBasic carrying only the original message.
			disconnect(channelSftp);
			throw new ExceptionSmokeBasic(e.getMessage());
		}
		LOGGER.info("File uploaded: " + file.getAbsolutePath());
		LOGGER.info("File uploaded to: " + url);
		return url;
	}

	/**
	 * Returns null when the property is missing, after printing the stack trace; only the url
	 * property is checked for null by callers.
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
	 * Same rule as getFiles: a caller-supplied channel stays open and a self-opened one is closed.
	 * Errors propagate, and a self-opened channel is closed even if get fails.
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
			// Joined with "/" whatever the local platform's separator is.
			String localFile = localDir + "/" + filename;
			LOGGER.info("REMOTE FILE: " + remoteFile);
			LOGGER.info("LOCAL FILE: " + localFile);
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
	 * Closes the channel and then its session, so the underlying SSH connection is released too;
	 * the final log line is written even when given null.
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
			// This clears only the parameter; callers keep their reference to the now closed
			// channel.
			channelSftp = null;
		}
		LOGGER.info("Disconnected from file server!");
	}
}
