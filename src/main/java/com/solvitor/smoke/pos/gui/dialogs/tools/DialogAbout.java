/*
 * Shows an undecorated about box with the system name, version and update dates, store
 * registration, license expiry and the store's modules. Everything is filled once from the
 * constructor, after the labels are placed. The about step first calls the version step, which
 * reads the global database only when a station configuration exists and the machine is online,
 * and then reads the store and the license date. The license date is static, so it must be set
 * through the static setter before the dialog is built, and it is shared by every instance.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleForStore;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogAbout extends SMoKEDialogWithEscape  {

	private static final long serialVersionUID = 1811472235616712760L;
	/**
	 * Null means no expiry was set, which the dialog reports as an invalid license.
	 */
	private static DateTime licExp = null;
	private final HBLabel lblRegisteredTo = new HBLabel();
	private final HBLabel lblLicense = new HBLabel();
	private final HBLabel lblVersion = new HBLabel();
	private final HBLabel lblDate = new HBLabel();

	public DialogAbout(HBUser u) {
		super(u);
		setUndecorated(true);
		final int width = 710;
		final int height = 148;
		
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// The position centres a 710 by 148 area: on a 1920 by 1080 screen, x = (1920 - 710) / 2 =
		// 605 and y = (1080 - 148) / 2 = 466.
		final int x = (screen.width - width) / 2;
		final int y = (screen.height - height) / 2;

		setBounds(x, y, 704, 434);

		getContentPane().setLayout(null);

		HBPanel panel = new HBPanel(new Object());

		panel.setBounds(0, 0, 704, 434);
		getContentPane().add(panel);
		panel.setLayout(null);
		
		HBLabel lblMain = new HBLabel(SMoKEMetaData.getSystemName());

		lblMain.setBounds(10, 7, 679, 105);
		panel.add(lblMain);
		
		lblMain.setHorizontalAlignment(SwingConstants.CENTER);
		lblMain.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(99f));
		
		lblRegisteredTo.setVerticalAlignment(SwingConstants.TOP);
		lblRegisteredTo.setBounds(10, 170, 326, 151);
		panel.add(lblRegisteredTo);
		lblRegisteredTo.setHorizontalAlignment(SwingConstants.CENTER);
	
		HBLabel lblCopyrightSolvitor = new HBLabel();
		lblCopyrightSolvitor.setText("Copyright 2013 - Sample Vendor Inc - All rights reserved.");
		lblCopyrightSolvitor.setHorizontalAlignment(SwingConstants.CENTER);
		lblCopyrightSolvitor.setForeground(Color.WHITE);
		lblCopyrightSolvitor.setFont(new Font("Tahoma", Font.PLAIN, 16));

		lblCopyrightSolvitor.setBounds(10, 396, 679, 27);
		panel.add(lblCopyrightSolvitor);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(22, 344, 659, 45);
		panel.add(btnClose);
		
		lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
		lblVersion.setForeground(Color.WHITE);
		lblVersion.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblVersion.setBounds(10, 99, 679, 27);
		panel.add(lblVersion);
		
		lblDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblDate.setForeground(Color.WHITE);
		lblDate.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblDate.setBounds(10, 123, 679, 27);
		panel.add(lblDate);
		
		lblLicense.setVerticalAlignment(SwingConstants.TOP);
		lblLicense.setHorizontalAlignment(SwingConstants.CENTER);
		lblLicense.setForeground(Color.WHITE);
		lblLicense.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblLicense.setBounds(363, 170, 326, 151);
		panel.add(lblLicense);
		
		setupAbout();
	}
	
	private void setupAbout() {
		setupVersion();
		String rb = SmokeUtils.getStore().getDisplayString();
		// JLabel HTML ignores newline characters, so each line break in the store's display text
		// is turned into a br tag.
		lblRegisteredTo.setText("<html>Registered To:<br>" + rb.replace("\n","<br>") +"</html>");
		String lic = "License Invalid!";
		// An expiry still in the future reads "Expires on"; a past or current one reads "Expired
		// on". Both are followed by the formatted date and time.
		if(licExp != null) {
			if(licExp.isAfter(System.currentTimeMillis())) {
				lic = "License Expires on ";
			} else {
				lic = "License Expired on ";
			}
			lic += Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(licExp.getMillis());
		}
		String message = "<html>License Information:<br>"+lic;
		
		// Modules are listed one per line in the map's iteration order; with none, only the
		// heading appears.
		Collection<ModuleForStore> modules = ModuleFactory.getModulesForStore().values();
		message += "<br><br>Modules:";
		for(ModuleForStore m : modules) {
			message += "<br>"+m.getName();
		}
		
		message += "</html>";
		lblLicense.setText(message);
	}
	
	private void setupVersion() {
		final Station station = SmokeUtils.getStation();
		final StationConfig stationConfig = SmokeUtils.getDatabaseGlobal().stationConfigGet(station);
		
		// Offline or without a station configuration, nothing is looked up and the version and
		// date labels stay empty. The same happens when the version id finds no version.
		if((stationConfig != null) && SmokeUtils.isConnectedToInternet()) {
			Version version = SmokeUtils.getDatabaseGlobal().versionGet(stationConfig.getCurrentVersionId());
			if(version != null) {
				// The schedule entry ties this station to its current version; when it is present
				// and has an update time, that time is appended to the release date.
				StationUpdateSchedule updateSchedule = SmokeUtils.getDatabaseGlobal().stationUpdateScheduleGet(stationConfig, version.getId());
				String dates = "Release Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(version.getReleaseDate().getMillis());
				if(updateSchedule != null) {
					if(updateSchedule.getUpdatedOn() != null) {
						dates += " | Updated On: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(updateSchedule.getUpdatedOn().getMillis());
					}
				} else {
					/* Station runs a system version without an update schedule; notify support */
					LinkedHashSet<String> to = new LinkedHashSet<String>(); to.add(Constants.KOSTA_CELL_EMAIL_LONG);
					
					// A missing schedule triggers a support message carrying the store and station
					// names and ids, the computer name and the description. This happens on every
					// construction of the dialog for as long as the schedule stays missing.
					MessageExternal email = new MessageExternal(false, to, null, null, "NO UPDATE SCHEDULE", "Station has system update, but not via update schedule?!\n\n"
							+ "Store: "+station.getStore().getName() + " [id="+station.getStore().getId()+"]\n"
							+ "Station: "+station.getStationName() + " [id="+station.getStationId()+"]\n"
							+ "Computer Name: "+station.getComputerName()+"\n"
							+ "Description: "+station.getStationDescription());
				
					SmokeUtils.sendTextMessageToSupport(email);
				}
				// Both labels are set only after a version was found, so the version text and its
				// dates always appear together.
				lblVersion.setText("Version: "+version.getVersion());
				lblDate.setText(dates);
			}
		}
	}
	
	/**
	 * Stores the expiry for all later about boxes; a null argument brings back the invalid-license
	 * text.
	 */
	public static void setExpiration(DateTime validUntil) {
		licExp = validUntil;
	}
	
	/**
	 * Ends the whole process with exit status 0 and shows nothing first.
	 */
	public void showSplashAndExit() {
		System.exit(0);
	}	
}
