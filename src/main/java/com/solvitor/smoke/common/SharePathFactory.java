/*
 * Resolves folders and images against a share path read once from the station. It falls back to
 * folders relative to the working directory when no share is set or the share does not exist.
 */
package com.solvitor.smoke.common;

import com.solvitor.smoke.pos.common.SmokeUtils;

import java.io.File;

import javax.swing.ImageIcon;

public class SharePathFactory
{
	private static String share = null;

	private static void load()
	{
		if(share == null)
		{
			share = SmokeUtils.getStation().getSharePath();
		}
	}

	public static File getFolder(String folder)
	{
		load();
		File exportFolder = new File("./" + folder);
		if(share != null && new File(share).exists())
		{
			// The folder is appended with no separator added, so "images" under the share
			// "/srv/share/" gives "/srv/share/images".
			exportFolder = new File(share + folder);
		}
		return exportFolder;
	}

	public static String getSharePath()
	{
		load();
		return share;
	}

	public static ImageIcon getImageIcon(String imagePath)
	{
		return new ImageIcon(getFolder(imagePath).getAbsolutePath());
	}

	public static boolean checkConnection()
	{
		boolean success = false;
		String path = getSharePath();
		if(path != null)
		{
			success = new File(getSharePath()).exists();
		}

		return success;
	}

}
