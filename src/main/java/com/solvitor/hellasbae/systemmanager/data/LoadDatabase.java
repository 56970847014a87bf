/*
 * Downloads and installs the latest system-manager backup for one store on whatever thread runs
 * it, then reports the outcome in a message dialog that names the store. On success it also gives
 * the store's API key to the SMS authorization interceptor. complete() turns true once run has
 * ended, whether the download succeeded or failed.
 */
package com.solvitor.hellasbae.systemmanager.data;

import com.solvitor.modules.backupModule.Backup;
import com.solvitor.modules.smsModule.api.interceptors.TOROSMSInterceptorAuthorization;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.Store;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoadDatabase implements Runnable
{
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "DATABASE LOADER";
	private boolean go = true;
	private boolean complete = false;
	
	private Store store = null;
	
	public LoadDatabase(Store store)
	{
		this.store = store;
	}
	
	@Override
	public void run() 
	{
		String error = Backup.systemManagerDownloadAndInstallLatest(store);
		
		if(error == null)
		{
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>" + store.getName() + "<br><br>DOWNLOAD SUCCESS!<br><br>Starting import!");
			TOROSMSInterceptorAuthorization.setToroApiKey(store.getToroApiKey());
		}
		else
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>" + store.getName() + "<br><br>DOWNLOAD FAILED!<br><br>" + error);
		
		// Set only after the modal dialog is closed, so complete() stays false while the user is
		// still reading the result.
		complete = true;
	}
	
	public void stop()
	{
		go = false;
	}

	public boolean complete() 
	{
		return complete;
	}
}
