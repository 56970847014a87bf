/*
 * Uploads one HBWebImage to the named online store as a progress-bar task, but only when
 * ModuleFactory allows the module with id 8.
 */
package com.solvitor.modules.onlineStoreModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

public class TaskUploadOnlineStoreImage extends TaskForProgressBar 
{
	private HBWebImage webImage		= null;
	private String onlineStoreName	= null;
	
	public TaskUploadOnlineStoreImage(HBWebImage webImage, String onlineStoreName)
	{
		super("Uploading Image...", "Connecting to Online Store...");
		
		this.webImage 			= webImage;
		this.onlineStoreName	= onlineStoreName;
	}

	@Override public Void doInBackground() 
	{
		try
		{
			if (ModuleFactory.allowModuleToBeUsed(Integer.valueOf(8)))
			{
				boolean success = webImage.upload(onlineStoreName);
				
				if (success)
				{
					Utils.showMessageInformation("Image Uploaded Successfully!");
				}
				else
				{
					// Callers read the result through getWebImage, which returns null after a
					// failed upload; an exception or a disallowed module leaves the image
					// unchanged.
					webImage = null;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Reached on every path, including after a caught exception.
		this.setProgressBarValue(100);
		
		return null;
	}
	
	public HBWebImage getWebImage()
	{
		return webImage;
	}
}
