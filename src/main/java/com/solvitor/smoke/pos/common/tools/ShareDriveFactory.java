/*
 * Resolves a shared folder that several stations can reach, and maps relative data paths, fonts
 * and images onto it. load() caches the root in a static field. Every lookup calls it first, and
 * it keeps showing setup dialogs until the path exists on disk. getFolder joins share onto any
 * path that does not already start with it. addImageToSharedPath copies an image the user picks
 * into the shared store folder and returns its path relative to share.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupShareDrive;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShareDriveFactory {

	protected static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Cached share root; null until load() first runs, then reused by later calls.
	 */
	private static String share = null;
	
	
	public static final String IMAGE_CREDIT_CARD_TAP                           = "./data/images/misc/tapCreditCard.png";
	public static final String IMAGE_CREDIT_USA_EPAY_TRAN_KEY                  = "./data/images/misc/usaepaytrankey.png";
	public static final String IMAGE_TORO_LOGIN_BUTTON                         = "./data/images/misc/toroLogin.png";
	public static final String IMAGE_RECEIPT_TIP                               = "./data/images/receipt/tipReceipt.jpg";
	public static final String IMAGE_RECEIPT_OPEN_TAB                          = "./data/images/receipt/openTab.jpg";
	public static final String IMAGE_SMALL_LOCK                                = "./data/images/misc/lockSmall.png";
	public static final String IMAGE_INPUT_KEYBOARD                            = "./data/images/misc/keyboard.png";
	public static final String IMAGE_INPUT_NUMBER_PAD                          = "./data/images/misc/numberPad.png";
	public static final String IMAGE_BUTTON_SETTINGS                           = "./data/images/misc/settings.png";
	public static final String IMAGE_BUTTON_PRINT_RECEIPT                      = "./data/images/misc/printer.png";
	public static final String IMAGE_BUTTON_CLIPBOARD_COPY                     = "./data/images/misc/clipboard_copy.png";
	public static final String IMAGE_BUTTON_PRINT_PACKING_LIST                 = "./data/images/misc/printerPackingList.png";

	
	/**
	 * Uses the station's share path, or the working directory plus a separator when there is no
	 * station; a dev station is forced to a fixed path on every call.
	 */
	private static void load(){

		if(share == null){
			if(SmokeUtils.getStation() != null){
				share = SmokeUtils.getStation().getSharePath();
			}else	
				share = new File("").getAbsolutePath() + File.separator;
		}
		if(SystemAccess.isThisStationDev()){
			share = "c:\\toro\\";
		}

		// Keeps reopening the setup dialog until the station reports a non-null share path.
		while(share == null){
			Utils.showMessageInformation("Your share drive is not setup.<br><br>Please select a folder that all of your "+SMoKEMetaData.getSystemName()+" computer can access.");
			DialogSetupShareDrive d = new DialogSetupShareDrive(null);
			d.setVisible(true);
			share = SmokeUtils.getStation().getSharePath();
		}
		
		File f = new File(share);
		// Likewise loops until the chosen path exists, so load() returns only once the share
		// folder is found.
		while(!f.exists()){
			Utils.showMessageInformation("Your share drive is set but not able to be located. Please change the path or reconnect.<br><br>If you use "+SMoKEMetaData.getSystemName()+" on more than one computer, ensure all computers can access this location.<br><br>Current Shared Path: "+share);
			DialogSetupShareDrive d = new DialogSetupShareDrive(null);
			d.setVisible(true);
			share = SmokeUtils.getStation().getSharePath();
			f = new File(share);
		}
	}


	public static File getFolder(String folder){
		load();

		File sharedFolder = new File(folder);
		// Paths already under share are used as given; others are joined to share by plain
		// concatenation, e.g. share C:\pos\ and data/font/a.ttf give C:\pos\data/font/a.ttf, so
		// share needs a trailing separator.
		if(!folder.startsWith(share)){
			sharedFolder = new File("./"+folder);
			// Falls back to a path relative to the working directory when the share folder cannot
			// be found at this moment.
			boolean exists = share != null && new File(share).exists();

			if(exists){
				sharedFolder = new File(share+folder);
			}else{
				Utils.showMessageError("Your share path is offline. The file you are selecting will only be available on this computer.");
			}
		}

		boolean sharedFolderExists = sharedFolder.exists();
		// The returned File may not exist; callers such as getImageIcon check this themselves.
		LOGGER.info("SHARED: "+sharedFolder+" [exists="+sharedFolderExists+"]");
		return sharedFolder;
	}
	
	
	public static File getFont(String fontName){
		return getFolder("./data/font/"+fontName);
	}
	
	
	public static String getSharePath() {
		load();
		return share;
	}
	
	

	/**
	 * Returns null for a null path or a missing file, and logs the missing case.
	 */
	public static ImageIcon getImageIcon(String imagePath){
		ImageIcon ii = null;

		if(imagePath != null){
			File file = ShareDriveFactory.getFolder(imagePath);
			if(file.exists()){
				ii = new ImageIcon(file.getAbsolutePath());
			} else{
				LOGGER.error("FILE DOES NOT EXISTS: "+file.getAbsolutePath());
			}
		}

		return ii;
	}
	
	
	
	public static boolean checkConnection() {
		boolean success = false;
		String path = getSharePath();
		if(path != null){
			success = new File(getSharePath()).exists();
		}
		return success;
	}
	
	

	public static String attemptToMakePathRelative(String path){
		// The parent of the absolute form of "." is the working directory itself; e.g. with that
		// at C:\pos, C:\pos\data\x.png becomes .\data\x.png.
		File relativePath = new File(new File(".").getAbsolutePath());
		String startupFolder = relativePath.getParentFile().getAbsolutePath();
		LOGGER.info(startupFolder);
		LOGGER.info(path);
		path = path.replace(startupFolder, ".");
		LOGGER.info(path);

		return path;
	}
	
	
	

	/**
	 * Returns null when the dialog is cancelled or the file type is rejected; a null c is replaced
	 * by the active window as the dialog owner.
	 */
	public static String addImageToSharedPath(Dialog c){

		File newFile = null;
		if(c == null)
			c = (Dialog) SmokeUtils.getActiveWindow();

		File folder  = getFolder("data/images/store/");
		String path  = folder.getAbsolutePath();
		// Collapses any \.\ segment in the absolute path before the folder and its parents are
		// created.
		path = path.replace("\\.\\", "/");
		folder       = new File(path);
		folder.mkdirs();

		LOGGER.info("folder to save files into -> " + folder.getAbsolutePath());

		File lastUsedImageFolder = new File(folder.getAbsolutePath());

		FileDialog fd = new FileDialog(c, "Select Image", FileDialog.LOAD);
		fd.setDirectory(lastUsedImageFolder.getAbsolutePath());
		fd.setVisible(true);
		String fileSelected = fd.getFile();
		String directorySelected = fd.getDirectory();

		LOGGER.info("Directory Selected -> " + directorySelected);
		LOGGER.info("File Selected -> " +fileSelected);

		File f = null;
		if (fileSelected == null  || directorySelected == null){
		} else {
			f = new File(directorySelected + fileSelected);
		}

		if (null == f) {
			LOGGER.info("NO FILE SELECTED");
		}else if(!fileSelected.toLowerCase().endsWith("png")&&!fileSelected.toLowerCase().endsWith("jpeg")&&!fileSelected.toLowerCase().endsWith("jpg")){
			JOptionPane.showMessageDialog(c,"Must be a PNG, JPG, or JPEG filetype.");
		} else {
			LOGGER.info("FILE LOCATED = " + f.getAbsolutePath());
			lastUsedImageFolder = f.getParentFile();

			String ext = Utils.getFileExtension(f);
			// replaceAll treats ext as a regular expression and strips every match from the name;
			// ext is appended again below.
			String filename = fileSelected.replaceAll(ext, "");
			newFile = new File(folder.getAbsolutePath() + "\\"+filename+ext);
			int count = 1;
			// pick a name that is not taken yet by appending a counter
			while(newFile.exists()){
				// e.g. photo.png, then photo-1.png, then photo-2.png.
				newFile = new File(folder.getAbsolutePath() + "\\"+filename+"-"+(count++)+ext);
			}
			LOGGER.info("COPYING FILE");
			try {
				FileUtils.copyFile(f,newFile);
			} catch (IOException e) {
				// A failed copy is only printed, and newFile is still returned.
				e.printStackTrace();
			}
		}
		Utils.setDefaultCursor(c);

		if(newFile == null)
			return null;
		String newFileAP = newFile.getAbsolutePath();
		// Cuts the length of share from the front and prefixes .\, e.g. share C:\pos\ and
		// C:\pos\data\images\store\a.png give .\data\images\store\a.png; this relies on the file
		// lying under share.
		newFileAP = ".\\"+newFileAP.substring(share.length());
		return newFileAP;
	}
}
