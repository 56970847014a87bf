package com.solvitor.modules.smsModule.billing;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Saves a downloaded billing report (MDR) under ./data/mdr and, when it is a zip, unpacks it next
 * to the download.
 */
public class ZipDownload
{
	private static final Logger LOGGER = LogManager.getLogger(ZipDownload.class);

	public static final String FOLDER_MDR = "./data/mdr/";

	/**
	 * Writes the body to ./data/mdr/[filename] (the filename may hold a sub folder such as
	 * "2024-03/r.zip"). A zip is unpacked into the same folder and the path of its first file is
	 * returned, since that is the report to load; any other file is returned as written. Returns
	 * null when nothing could be written, for example when the file is open elsewhere.
	 */
	public static String writeResponseBodyToDiskUseThis(String filename, ResponseBody body)
	{
		String fileToUse = null;
		File file = new File(FOLDER_MDR + filename);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists())
		{
			folder.mkdirs();
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			byte[] fileReader = new byte[4096];
			inputStream = body.byteStream();
			outputStream = new FileOutputStream(file);
			int read;
			while ((read = inputStream.read(fileReader)) != -1)
			{
				outputStream.write(fileReader, 0, read);
			}
			outputStream.flush();
			fileToUse = file.getAbsolutePath();
		}
		catch (IOException e)
		{
			LOGGER.error("FAILED TO WRITE " + file.getAbsolutePath(), e);
		}
		finally
		{
			close(inputStream);
			close(outputStream);
		}

		// The zip is read only after both streams are closed, so it is complete on disk. A failed
		// write leaves fileToUse null and skips unpacking. The ".zip" check ignores case.
		if (fileToUse != null && file.getName().toLowerCase().endsWith(".zip"))
		{
			fileToUse = unzip(file, folder);
		}
		return fileToUse;
	}

	/**
	 * Unpacks every file of the zip into the folder and returns the path of the first one, or null
	 * when the zip holds no file or cannot be read.
	 */
	private static String unzip(File zip, File folder)
	{
		String first = null;
		ZipInputStream zis = null;
		try
		{
			zis = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry = zis.getNextEntry();
			byte[] buffer = new byte[4096];
			while (entry != null)
			{
				if (!entry.isDirectory())
				{
					// Only the entry's own name is used, so a path inside the zip cannot point
					// outside the folder.
					File out = new File(folder, new File(entry.getName()).getName());
					OutputStream os = null;
					try
					{
						os = new FileOutputStream(out);
						int len;
						// ZipInputStream.read returns -1 at the end of the current entry, so this
						// loop copies one entry only; getNextEntry then moves to the next.
						while ((len = zis.read(buffer)) > 0)
						{
							os.write(buffer, 0, len);
						}
					}
					finally
					{
						close(os);
					}
					// First means first in zip order, with directories skipped. Entries with the
					// same name in different zip folders end up in one file, and the later entry
					// wins.
					if (first == null)
					{
						first = out.getAbsolutePath();
					}
				}
				entry = zis.getNextEntry();
			}
		}
		catch (IOException e)
		{
			LOGGER.error("FAILED TO UNZIP " + zip.getAbsolutePath(), e);
			// A failure partway through returns null even when some files were already unpacked.
			first = null;
		}
		finally
		{
			close(zis);
		}
		return first;
	}

	/**
	 * Close errors are logged, not thrown, so a failing first close still lets the second one run.
	 */
	private static void close(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				LOGGER.error(e);
			}
		}
	}
}
