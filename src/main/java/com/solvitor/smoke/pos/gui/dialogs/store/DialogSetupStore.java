/*
 * Lets a user create or edit the store record through a Swing dialog whose fields cover name,
 * short name, address, phones, web links, coordinates, industry and the business-day start hour.
 * The constructor builds the widgets first. When a user is given, it then applies field limits and
 * loads the store; a null store first goes through checkStore's registration, which messages
 * support, checks a license code and inserts a new row, or ends the program. Buttons fill fields
 * from pasted or clipboard text, read coordinates from the clipboard and show the current
 * temperature. Save validates the form, writes a new Store built from it plus the loaded store's
 * unshown values, and hides the dialog; callers then read getStore, which Cancel clears to null.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.modules.IPAddressInformationModule.IPAddressInformation;
import com.solvitor.modules.IPAddressInformationModule.IPAddressInformationModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLongInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPasswordInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Form fields and the store are instance state shared by every handler. Handlers run from button
 * clicks on the Swing event thread, so anything slow they call, such as the weather lookup or the
 * registration prompts, holds the dialog until it returns.
 */
public class DialogSetupStore extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -4171066323247373700L;
	
	/**
	 * Labelled Save; its listener, added in buildGUI, runs saveStore.
	 */
	private HBButton btnSelect = new HBButton("Save");
	/**
	 * Null until loadStore accepts a store, replaced by the Store that saveStore writes, and reset
	 * to null by close; getStore hands this to the caller once the dialog is hidden.
	 */
	private Store store = null;
	
	/**
	 * Null after Cancel or when no user was given; after a successful save it is the Store just
	 * written.
	 */
	public Store getStore() {
		return store;
	}
	
	private HBTextField txtStoreName = new HBTextField(null, "Store Name", 1,true, false, true);
	private HBTextField txtStreetAddress = new HBTextField(null, "Street Address", 1,true, false, true);
	private HBTextField txtCity = new HBTextField(null, "City", 1,true, false, true);
	private HBTextField txtState = new HBTextField(null, "State", 1,true, false, true);
	private HBTextField txtZip = new HBTextField(null, "Zip Code", 2,true, false, true);
	
	
	private HBTextField txtPhoneNumber = new HBTextField(null, "Store Phone Number", 5,true, false, true);
	private HBTextField txtCellNumber = new HBTextField(null, "Store Cell Number", 5,true, false, true);
	private JTextField txtWebsite;
	private JTextField txtFacebook;
	private JTextField txtInstagram;
	private JTextField txtTwitter;
	private JTextArea txtStoreDescription = new JTextArea();
	private JTextField txtStoreId;
	/**
	 * Holds the hour the business day starts. Its value is kept as the
	 * hour_to_start_new_business_day property, not in the Store, and the field stays hidden unless
	 * developer mode is on or the property is missing.
	 */
	private HBTextField txtStartOfNewDay = new HBTextField(null, "Start of New Day",
			2,
			true, false, true);
	
	/**
	 * Latitude and longitude are read-only; they change only through parseLatLong, loadStore or
	 * updateLatLongForAddress, and saveStore reads them through validateString.
	 */
	private HBTextField txtLat;
	private HBTextField txtLong;
	private JTextField txtWeather;
	/**
	 * The selected index, not the name, is what saveStore stores as the industry and what
	 * loadStore selects from Store.getIndustry.
	 */
	private JComboBox<String> cboIndustry = new JComboBox<String>();
	private HBPanel panel_1;
	/**
	 * This instance is replaced by a new one in buildGUI, so only the replacement is on screen and
	 * receives setupGUI's limits.
	 */
	private HBTextField txtSuffix = new HBTextField(null, "Store Short Name", 1,true, false, true);
	private HBButton btnParseFromGoogle = new HBButton("Parse From Copying Google");
	private HBButton btnParseFromPasting = new HBButton("Parse From Pasting Custom");
	private HBButton btnParseLatLong = new HBButton("Apply Latitude & Longitude");
	private HBButton btnGetWeather = new HBButton("Get Weather");
	/**
	 * Shares the strip at y 24 with the two parse buttons: it spans x 396 to 798, where they sit
	 * side by side. Developer mode hides it and shows them in its place.
	 */
	private HBButton btnToroDevMode = new HBButton("TORO Dev Mode");
	private HBLabel lblStartHourOf = new HBLabel("Start hour of new business day");
	
	/**
	 * buildGUI always runs, but limits and loading run only with a non-null user. With a null user
	 * the fields have no limits and store stays null. Passing a null store together with a user
	 * starts registration in checkStore.
	 */
	public DialogSetupStore(HBUser user, Store store) {
		super(user);
		buildGUI();
		if(user != null) {
			setupGUI();
			loadStore(store);
		}
	}
	
	/**
	 * Runs after buildGUI, so its limits land on the txtSuffix instance made there: the minimum of
	 * 4 set there becomes 5 here, with a maximum of 10.
	 */
	private void setupGUI() {
		// The index order of INDUSTRY_NAMES is the stored industry code; index 0 is the default
		// for a new form.
		for(String s : Store.INDUSTRY_NAMES)
			cboIndustry.addItem(s);
		cboIndustry.setSelectedIndex(0);
		// Industry can be changed only after toroDevMode succeeds.
		cboIndustry.setEnabled(false);
		
		txtState.setMin(2);
		txtState.setMax(2);
		txtStoreName.setMin(5);
		txtSuffix.setMin(5);
		txtSuffix.setMax(10);
		
		// The zip must be exactly five characters; saveStore also requires it to parse as an
		// integer.
		txtZip.setRequiredLengthAsString(5);
		txtStartOfNewDay.setMin(0);
		txtStartOfNewDay.setMax(23);
		
		txtPhoneNumber.setRequireDashes();
		txtCellNumber.setRequireDashes();
		// The temperature is refreshed from parseLatLong and loadStore instead, so this button
		// stays hidden.
		btnGetWeather.setVisible(false);
		btnToroDevMode.setSmallButton();
		btnParseFromGoogle.setVisible(false);
		btnParseFromPasting.setVisible(false);
		// The start-hour field and its label reappear in developer mode or when loadStore cannot
		// find the property.
		txtStartOfNewDay.setVisible(false);
		lblStartHourOf.setVisible(false);
	}
	
	/**
	 * Uses a null layout, so every component sits at fixed pixel bounds inside a 1208 by 669
	 * window, and moving or resizing one field means editing its bounds by hand. Only components
	 * and listeners are created here; limits and values come later from setupGUI and loadStore.
	 */
	private void buildGUI() {
		setTitle("Store Management");
		
		setBounds(100, 100, 1208, 669);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		
		HBButton btnClose = new HBButton("Cancel");
		// Cancel goes through close, so the store is cleared and getStore returns null.
		btnClose.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(808, 550, 173, 60);
		contentPane.add(btnClose);
		
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(991, 550, 179, 60);
		contentPane.add(btnSelect);
		
		txtStoreId = new JTextField();
		txtStoreId.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStoreId.setColumns(10);
		txtStoreId.setBounds(118, 24, 85, 32);
		contentPane.add(txtStoreId);
		
		txtStartOfNewDay.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStartOfNewDay.setColumns(10);
		txtStartOfNewDay.setBounds(1048, 24, 85, 32);
		contentPane.add(txtStartOfNewDay);
		
		HBLabel lblStoreId = new HBLabel(true, true, "Store ID");
		lblStoreId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreId.setBounds(33, 27, 74, 16);
		contentPane.add(lblStoreId);
		
		lblStartHourOf.setVerticalAlignment(SwingConstants.TOP);
		lblStartHourOf.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartHourOf.setBounds(820, 27, 217, 28);
		contentPane.add(lblStartHourOf);
		
		HBLabel lblStoreDescription = new HBLabel(true, true, "Store<br>Description");
		lblStoreDescription.setVerticalAlignment(SwingConstants.TOP);
		lblStoreDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreDescription.setBounds(32, 159, 74, 60);
		contentPane.add(lblStoreDescription);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(118, 155, 680, 99);
		contentPane.add(scrollPane);
		
		scrollPane.setViewportView(txtStoreDescription);
		
		HBLabel lblStoreName = new HBLabel("Store Name");
		lblStoreName.setBounds(33, 69, 74, 16);
		contentPane.add(lblStoreName);
	
		txtStoreName.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStoreName.setBounds(118, 66, 680, 32);
		contentPane.add(txtStoreName);
		txtStoreName.setColumns(10);
		HBLabel lblstreetaddress = new HBLabel(true, true, "Street<br>Address");
		lblstreetaddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblstreetaddress.setVerticalAlignment(SwingConstants.TOP);
		lblstreetaddress.setBounds(33, 270, 74, 32);
		contentPane.add(lblstreetaddress);
		
		txtStreetAddress.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtStreetAddress.setColumns(10);
		txtStreetAddress.setBounds(118, 267, 680, 32);
		contentPane.add(txtStreetAddress);
		
		HBLabel lblcityStatezip = new HBLabel(true, true, "City, State<br>Zip");
		lblcityStatezip.setHorizontalAlignment(SwingConstants.RIGHT);
		lblcityStatezip.setVerticalAlignment(SwingConstants.TOP);
		lblcityStatezip.setBounds(33, 312, 74, 45);
		contentPane.add(lblcityStatezip);
		
		txtCity.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtCity.setColumns(10);
		txtCity.setBounds(118, 312, 457, 32);
		contentPane.add(txtCity);
		
		txtState.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtState.setColumns(10);
		txtState.setBounds(587, 313, 54, 32);
		contentPane.add(txtState);
		
		txtZip.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtZip.setColumns(10);
		txtZip.setBounds(653, 312, 145, 33);
		contentPane.add(txtZip);
		
		txtPhoneNumber.setFont(new Font("Consolas", Font.PLAIN, 21));
		txtPhoneNumber.setColumns(10);
		txtPhoneNumber.setBounds(118, 355, 150, 32);
		contentPane.add(txtPhoneNumber);
		
		txtCellNumber.setFont(new Font("Consolas", Font.PLAIN, 21));
		txtCellNumber.setColumns(10);
		txtCellNumber.setBounds(118, 400, 150, 32);
		contentPane.add(txtCellNumber);

		txtWebsite = new JTextField();
		txtWebsite.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtWebsite.setColumns(10);
		txtWebsite.setBounds(118, 445, 680, 32);
		contentPane.add(txtWebsite);
		
		txtFacebook = new JTextField();
		txtFacebook.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtFacebook.setColumns(10);
		txtFacebook.setBounds(118, 490, 680, 32);
		contentPane.add(txtFacebook);
		
		txtInstagram = new JTextField();
		txtInstagram.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtInstagram.setColumns(10);
		txtInstagram.setBounds(118, 535, 680, 32);
		contentPane.add(txtInstagram);
		
		txtTwitter = new JTextField();
		txtTwitter.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtTwitter.setColumns(10);
		txtTwitter.setBounds(118, 578, 680, 32);
		contentPane.add(txtTwitter);
		
		HBLabel lblPhoneNumber = new HBLabel(true, true, "Store<br>Phone Number");
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneNumber.setBounds(10, 355, 97, 33);
		contentPane.add(lblPhoneNumber);
		
		HBLabel lblCellNumber = new HBLabel(true, true, "Owner Cell<br>Phone Number");
		lblCellNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCellNumber.setBounds(10, 400, 96, 32);
		contentPane.add(lblCellNumber);
		
		HBLabel lblWebsite = new HBLabel("Website");
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(32, 445, 74, 16);
		contentPane.add(lblWebsite);
		
		HBLabel lblFacebook = new HBLabel("Facebook");
		lblFacebook.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFacebook.setBounds(32, 490, 74, 16);
		contentPane.add(lblFacebook);
		
		HBLabel lblInstagram = new HBLabel("Instagram");
		lblInstagram.setVerticalAlignment(SwingConstants.TOP);
		lblInstagram.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInstagram.setBounds(32, 535, 74, 25);
		contentPane.add(lblInstagram);
		
		HBLabel lblTwitter = new HBLabel("Twitter");
		lblTwitter.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTwitter.setBounds(32, 578, 74, 16);
		contentPane.add(lblTwitter);
		
		// The weather panel holds three numbered steps: open the map, copy the coordinates to the
		// clipboard and apply them, then check the temperature shown.
		HBPanel panel = new HBPanel("Weather", true);
		panel.setLayout(null);
		panel.setBounds(808, 66, 362, 360);
		contentPane.add(panel);
		
		HBLabel lblLatlong = new HBLabel("Latitude");
		lblLatlong.setBounds(43, 205, 80, 32);
		panel.add(lblLatlong);
		lblLatlong.setVerticalAlignment(SwingConstants.TOP);
		lblLatlong.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtLat = new HBTextField("Latitude", true, null, null,false, true);
		txtLat.setEditable(false);
		txtLat.setBounds(133, 205, 162, 32);
		panel.add(txtLat);
		txtLat.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtLat.setColumns(10);
		
		txtLong = new HBTextField("Longitude", true, null, null,false, true);
		txtLong.setEditable(false);
		txtLong.setBounds(133, 248, 162, 32);
		panel.add(txtLong);
		txtLong.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtLong.setColumns(10);
		
		HBLabel label = new HBLabel("Longitude");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(43, 248, 80, 32);
		panel.add(label);
		
		// Opens the map for the typed address so the user can copy its coordinates for
		// btnParseLatLong.
		HBButton button = new HBButton("Get Latitude & Longitude");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				launchGoogleMaps();
			}
		});
		button.setFontSize(14);
		button.setBorderWidth(2);
		button.setBounds(10, 95, 336, 32);
		panel.add(button);
		
		HBLabel lblCurrentWeatherFor = new HBLabel(true, true, "Current Weather for<br>Verification of Lat/Long");
		lblCurrentWeatherFor.setBounds(53, 313, 145, 40);
		panel.add(lblCurrentWeatherFor);
		lblCurrentWeatherFor.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentWeatherFor.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		txtWeather = new JTextField();
		txtWeather.setBounds(210, 313, 85, 32);
		panel.add(txtWeather);
		txtWeather.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtWeather.setEditable(false);
		txtWeather.setColumns(10);
		btnParseLatLong.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				parseLatLong();
			}
		});
		btnParseLatLong.setFontSize(14);
		btnParseLatLong.setBorderWidth(2);
		
		btnParseLatLong.setBounds(10, 162, 336, 32);
		panel.add(btnParseLatLong);
		
		HBLabel lblCurrentWeatherFor_1 = new HBLabel(true, "Step 1) Click 'Get Latitude & Longitude' button. When it loads your location, right click on it and then click the first item in the menu. This is your latitude and longitude at that address.");
		lblCurrentWeatherFor_1.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentWeatherFor_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentWeatherFor_1.setBounds(10, 22, 336, 75);
		panel.add(lblCurrentWeatherFor_1);
		
		HBLabel lblCurrentWeatherFor_1_1 = new HBLabel(true, "Step 2) Click 'Apply Latitude & Longitude'.");
		lblCurrentWeatherFor_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentWeatherFor_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentWeatherFor_1_1.setBounds(10, 138, 336, 24);
		panel.add(lblCurrentWeatherFor_1_1);
		
		HBLabel lblCurrentWeatherFor_1_1_1 = new HBLabel(true, "Step 3) Verify Temperature is correct for your location.");
		lblCurrentWeatherFor_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblCurrentWeatherFor_1_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblCurrentWeatherFor_1_1_1.setBounds(10, 291, 336, 24);
		panel.add(lblCurrentWeatherFor_1_1_1);
		
		panel_1 = new HBPanel("Store Industry", true);
		panel_1.setLayout(null);
		panel_1.setBounds(808, 448, 362, 91);
		contentPane.add(panel_1);
		
		HBLabel lblPhoneNumber_1 = new HBLabel(true, true, "Store<br>Short Name");
		lblPhoneNumber_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneNumber_1.setBounds(28, 109, 80, 33);
		contentPane.add(lblPhoneNumber_1);
		
		// Replaces the field-initializer instance; only this one is added to the pane.
		txtSuffix = new HBTextField(null, "Store Short Name",
				1,
				true, false, true);
		txtSuffix.setMax(10);
		txtSuffix.setMin(4);
		txtSuffix.setFont(new Font("Consolas", Font.PLAIN, 21));
		txtSuffix.setColumns(10);
		txtSuffix.setBounds(118, 109, 150, 32);
		contentPane.add(txtSuffix);
		
		// Save runs saveStore, which hides the dialog only when every check passes.
		btnSelect.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				saveStore();
			}
		});
		cboIndustry.setBounds(21, 25, 320, 45);
		panel_1.add(cboIndustry);
		btnParseFromGoogle.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				parseFromGoogle();
			}
		});
		btnParseFromGoogle.setFontSize(14);
		btnParseFromGoogle.setBorderWidth(2);
		
		btnParseFromGoogle.setBounds(602, 24, 196, 32);
		contentPane.add(btnParseFromGoogle);
		btnParseFromPasting.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				parseFromPasting();
			}
		});
		btnParseFromPasting.setFontSize(14);
		btnParseFromPasting.setBorderWidth(2);
		
		btnParseFromPasting.setBounds(396, 24, 196, 32);
		contentPane.add(btnParseFromPasting);
		btnGetWeather.setBounds(526, 397, 162, 32);
		contentPane.add(btnGetWeather);
		btnGetWeather.setFontSize(14);
		btnGetWeather.setBorderWidth(2);
		btnToroDevMode.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				toroDevMode();
			}
			
		});
		btnToroDevMode.setBounds(396, 24, 402, 32);
		contentPane.add(btnToroDevMode);
		
		
		btnGetWeather.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				checkWeather();
			}
		});
	}
	
	// Unlocks the developer-only controls when the override password matches.
	protected void toroDevMode() {
		DialogPasswordInput d = new DialogPasswordInput(user, 
				"INPUT DEV OVERRIDE PASSWORD");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Integer number = d.getPassword();
		HBUser kosta = SystemAccess.getKosta();
		// The stored password is parsed as a number so it can be compared with the numeric entry;
		// a non-numeric stored password makes parseInt throw NumberFormatException.
		Integer kostaPW = Integer.parseInt(kosta.getPassword());
		
		// A null entry unlocks nothing; otherwise the entered number must equal the override
		// user's stored password.
		if(number != null && number.equals(kostaPW)) {
			btnParseFromGoogle.setVisible(true);
			btnParseFromPasting.setVisible(true);
			txtStartOfNewDay.setVisible(true);
			lblStartHourOf.setVisible(true);
			// Hiding this button frees its strip for the two parse buttons that share that space.
			btnToroDevMode.setVisible(false);
			cboIndustry.setEnabled(true);
		}
		
	}

	/**
	 * Fills the name, short name, street, city, state, zip and phone fields from a text block laid
	 * out as a place listing: the name on the first line, then "Address: " and the address, with "
	 * Hours: " ending the useful part. Example: "N\nAddress: S, C, ST Z\nPhone: P Hours: ..."
	 * gives name N, street S, city C, state ST and zip Z. The fields are set only after every
	 * split has succeeded.
	 */
	private void parse(String str) {
		
		if(str != null) {
			String name = null;
			String suffix = null;
			String adddress = null;
			String city = null;
			String state = null;
			String zip = null;
			String phone = null;
			
			try {
				// Text from " Hours: " onward is dropped, so the phone must appear before it to be
				// found.
				String[] addressAndRemainer = str.split(" Hours: ");
				String[] nameAndAddress = addressAndRemainer[0].split("Address: ");
				// Only the first line before "Address: " is taken as the store name.
				String[] nameSplit = nameAndAddress[0].split("\n");
				name = nameSplit[0];
				// A cleaned name shorter than 5 characters is passed to padRight with 5 and X to
				// reach the minimum, and one of 14 is cut to its first 10, matching the 5 to 10
				// limits setupGUI puts on txtSuffix.
				suffix = Store.cleanSuffix(name);
				if(suffix.length() < 5) {
					suffix = Utils.padRight(5, suffix, "X");
				}
				if(suffix.length() > 10) 
					suffix = suffix.substring(0, 10);
				
				String address = nameAndAddress[1];
				// The address part needs at least three comma-space pieces: the street, the city,
				// then "STATE ZIP". With fewer pieces, the index error is caught below.
				String[] addressSplit = address.split(", ");
				address = addressSplit[0];
				city = addressSplit[1];
				String[] stateAndZip = addressSplit[2].split(" ");
				state = stateAndZip[0];
				// The zip ends at the first newline, so a following "Phone: " line is not
				// included.
				zip = stateAndZip[1].split("\n")[0];
				
				// The phone is searched for across the whole address part, so it is found on any
				// line before " Hours: ".
				int indexForPhone = nameAndAddress[1].indexOf("Phone: ");
				phone = nameAndAddress[1].substring(indexForPhone);
				phone.replaceAll("Phone: ", "");
				phone = Utils.numericOnly(phone,"");
				phone = Utils.formatPhoneNumber(phone);
				
				txtStoreName.setText(name);
				txtSuffix.setText(suffix);
				txtStreetAddress.setText(address);
				txtCity.setText(city);
				txtState.setText(state);
				txtZip.setText(zip);
				txtPhoneNumber.setText(phone);
				
			} catch (ArrayIndexOutOfBoundsException ex) {
				LOGGER.info("name = " + name);
				LOGGER.info("suffix = " + suffix);
				LOGGER.info("address = " + adddress);
				LOGGER.info("city = " + city);
				LOGGER.info("state = " + state);
				LOGGER.info("zip = " + zip);
				LOGGER.info("phone = " + phone);
				Utils.showMessageError("Unable to parse");
			}
			
		}
		else {
			// Null input, which parseFromGoogle uses for an empty clipboard, ends here without
			// touching the fields.
			Utils.showMessageError("There is nothing to parse. If you are pasting from Google, go back and make sure you copied it.");
		}
		
	}
	
	/**
	 * Lets the user paste listing text into a prompt; the reply goes to parse unchanged.
	 */
	protected void parseFromPasting() {
		
		String str = Utils.getUserResponseText(SmokeUtils.getActiveWindow(), "CTRL + V to paste in the Address & Phone from Google.", "");
		parse(str);
	}
	
	protected void parseFromGoogle() {
		
		String s = Utils.getStringFromClipboard();
		// An empty clipboard string becomes null, so parse shows its "nothing to parse" message
		// instead of reporting a failed parse.
		if(s.length() == 0)
			s = null;
		parse(s);
	}
	
	/**
	 * Expects the clipboard to hold "lat, lon" as copied from the map's right-click menu, with a
	 * dot in each number.
	 */
	protected void parseLatLong() {
		
		String str = Utils.getStringFromClipboard();
		// Worked example: "12.3456789012, -98.7654321098" gives lat "12.345678" and lon
		// "-98.76543". Both are nine characters, so the minus sign costs the longitude one decimal
		// place.
		String[] latLong = str.split(", ");
		String lat = latLong[0];
		String lon = latLong[1];
		
		int latDecimal = lat.indexOf(".");
		int lonDecimal = lon.indexOf(".");
		
		// Cut each coordinate down to at most 9 characters
		lat = lat.substring(0, latDecimal) + lat.substring(latDecimal, Math.min(9, lat.length()));
		lon = lon.substring(0, lonDecimal) + lon.substring(lonDecimal, Math.min(9, lon.length()));
		txtLat.setText(lat);
		txtLong.setText(lon);
		// Refreshing the temperature lets the user do step 3 right after applying.
		checkWeather();
	}

	/**
	 * Locks the id field and shows "NEW STORE" until a real id is known, then copies each Store
	 * value into the form; the start hour comes from the properties instead. The incoming store
	 * passes through checkStore first, which for null registers a new store or exits.
	 */
	private void loadStore(Store store) {
		
		txtStoreId.setEnabled(false);
		
		txtStoreId.setText("NEW STORE");
		store = checkStore(store);
		if(store != null) {
			txtLat.setText(store.getLat());
			txtLong.setText(store.getLon());
			// The weather is looked up only when both coordinates exist, so a store without them
			// opens without checkWeather's coordinate prompt.
			if(store.getLat() != null && store.getLon() != null)
				checkWeather();
			
			
			if(store.getId() != null) {
				txtStoreId.setText(String.valueOf(store.getId()));
			}
			txtStoreName.setText(store.getName());
			txtStoreDescription.setText(store.getDescription());
			
			txtStreetAddress.setText(store.getStreetAddress());
			txtCity.setText(store.getCity());
			txtState.setText(store.getState());
			txtZip.setText(store.getZip());
			try {
				SMoKEProperty spStartOfNewDay = SMoKEProperties.getProperty(
						"hour_to_start_new_business_day");
				if(spStartOfNewDay != null)
					txtStartOfNewDay.setText(spStartOfNewDay.getValue());
			} catch (ExceptionPropertyMissing e) {
				e.printStackTrace();
				// A missing property reveals the hidden start-hour field so it can be filled
				// before saving, since saveStore requires an integer there.
				txtStartOfNewDay.setVisible(true);
				lblStartHourOf.setVisible(true);
			}
			txtPhoneNumber.setText(store.getStorePhoneNumber());
			txtCellNumber.setText(store.getStoreCellNumber());
			txtWebsite.setText(store.getWebsite());
			// Social links are copied only when present; otherwise those fields keep whatever they
			// held.
			if(store.getFacebook() != null)
				txtFacebook.setText(store.getFacebook());
			if(store.getInstagram() != null)
				txtInstagram.setText(store.getInstagram());
			if(store.getTwitter() != null)
				txtTwitter.setText(store.getTwitter());
			
			// The industry code is used directly as the combo index, so it must lie within
			// INDUSTRY_NAMES.
			cboIndustry.setSelectedIndex(store.getIndustry());
			txtSuffix.setText(store.getSuffix());
			
			// Kept only for a non-null store; saveStore reads the values the form does not show
			// from it.
			this.store = store;
		}
		
    }

	/**
	 * Returns a non-null store unchanged. For null it runs first-time registration: it sends
	 * support a diagnostic text, asks for the store name, owner name and cell number, and sends
	 * support a generated license code that the user must type back. On a match it deletes any row
	 * with id -1 and inserts a new Store. On any ExceptionSaveProblem it shows the error, waits
	 * ten seconds and ends the program, so a null input never comes back as null.
	 */
	private Store checkStore(Store store) {
		LOGGER.info("CHECKING STORE...");
		
		if(store == null) 
			LOGGER.info("STORE IS NULL.");
		else {
			LOGGER.info("CHECKING STORE ID : " + store.getId());
			LOGGER.info("STORE IS VALID = " + store.isValid());
		}
		
		if(store == null) {
			
			String s = "";
			// Stays true until the license code has been entered, so failures before that resend
			// the collected details as a failed attempt. A wrong code sends its own message
			// instead.
			boolean sendTextIfErrOccurs = true;
			
			try {		
				
				String ipAddress = Utils.getIPAddressPublic();
				s += "IP Address: " + ipAddress + "\r\n";
				
				try {
					IPAddressInformation ipAddressInfo = IPAddressInformationModule.systemLevelCheckOnly(ipAddress);
					s += "Estimated Location: " + ipAddressInfo.toString() + "\r\n";
				} catch (ExceptionSmokeBasic e1) { e1.printStackTrace(); }
				s += "CPU Name: " + Utils.getComputerName() + "\r\n";
				s += "CPU Model: " + Utils.getComputerModel() + "\r\n";
				s += "CPU Serial Number: " + Utils.getSerialNumber() + "\r\n";
				
				
				SmokeUtils.sendTextMessageToSupport("NEW STORE ATTEMPT", s);
				
				
				DialogTextInput d = new DialogTextInput(user, "Store Name?", "What is the name of your store?", null, true, false, false, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				String storeName = d.getText();
				if(storeName == null) {
					s += "\r\nERR: No store name provided!";
					throw new ExceptionSaveProblem("Must provide store name.");
				}
				s += "Store Name: " + storeName + "\r\n";
				
				DialogTextInput d2 = new DialogTextInput(user, "Owner Name?", "What is your name?", null, true, false, false, null);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
				String userName = d2.getText();
				if(userName == null) {
					s += "\r\nERR: No user name provided!";
					throw new ExceptionSaveProblem("Must provide your name.");
				}
				s += "User Name: " + userName + "\r\n";
				
				// The bounds 1000000000 to 9999999999 admit only ten-digit numbers, so a number
				// with a leading zero cannot be entered.
				DialogLongInput d3 = new DialogLongInput(user, "User Cell Number", "What is your cell number?", 10, 1000000000L, 9999999999L, null);
				d3.setLocationRelativeTo(this);
				d3.setVisible(true);

				Long cell = d3.getInputtedLong();
				if(cell == null) {
					s += "\r\nERR: No cell provided!";
					throw new ExceptionSaveProblem("Must provide your cell number.");
				}
				s += "User Cell: " + cell + "\r\n";

				// The code is sent only to support and never shown, so the user must get it from
				// support to continue.
				String code = Utils.generateLicenseCode();
				SmokeUtils.sendTextMessageToSupport("NEW STORE ID", "LICENSE CODE: " + code + "\r\n\r\n" + "Store Name:" + storeName + "\r\nUser Name: " + userName + "\r\nUser Cell: " + cell);
				
				Utils.showMessageInformation("Support will send you a new license code. Have your cell phone ready.");
				DialogTextInput dLicCode = new DialogTextInput(user, "License Code?", "What is your license code?", null, true, false, false, null);
				dLicCode.setLocationRelativeTo(this);
				dLicCode.setVisible(true);
				

				boolean proceed = false;
				String codeFromCustomer = dLicCode.getText();
				if(codeFromCustomer == null)
					throw new ExceptionSaveProblem("No License Code Provided.");
				
				// Both sides are upper-cased and trimmed, so an entry of "ab12 " matches a
				// generated "AB12".
				codeFromCustomer = codeFromCustomer.toUpperCase().trim();
				code = code.toUpperCase().trim();
				
				proceed = code.equals(codeFromCustomer);
				
				sendTextIfErrOccurs = false;
				if(!proceed) {
					SmokeUtils.sendTextMessageToSupport("WRONG LICENSE CODE USED", "USER INPUT: " + codeFromCustomer + "\r\n" + "LICENSE CODE: " + code + "\r\n\r\n" + "Store Name:" + storeName + "\r\nUser Name: " + userName + "\r\nUser Cell: " + cell);
					throw new ExceptionSaveProblem("Incorrect License Code!");
				}
				
				DatabaseAccessLocal db = SmokeUtils.getDB();
				// Removes any row with id -1 before the new store is inserted.
				db.executeUpdateOrDelete("delete from store where id = -1");
				
				String suffix = Store.cleanSuffix(txtSuffix.validateString());
				store = new Store(
						storeName, suffix,
						Store.getDatabaseUpdatedTo(store),
						cell.toString(), SmokeUtils.generateToroApiKey());
				store.updateOrInsert(db);
				
				
			}
			catch(ExceptionSaveProblem ex) {
				
				if(sendTextIfErrOccurs) {
					SmokeUtils.sendTextMessageToSupport("NEW STORE ATTEMPT FAILED", s);
				}
				Utils.showMessageError(ex);
				try {
					// Waits ten seconds, then exits with status 0 whatever the failure was.
					Thread.sleep(10*1000);
				} catch (InterruptedException e) { e.printStackTrace(); }
				System.exit(0);
			}
			
		}
		return store;
	}
	
	/**
	 * Reads both coordinates through validateString and shows the temperature. It runs after
	 * coordinates are applied, when a store with coordinates loads, and from the hidden Get
	 * Weather button.
	 */
	private void checkWeather() {
		try {
			String lat = txtLat.validateString();
			String lon = txtLong.validateString();			
			Weather weather = Utils.getWeatherOfLatLong(lat, lon);
			// A missing or invalid coordinate shows a prompt instead of a lookup; no weather
			// service (offline) leaves the temperature empty.
			txtWeather.setText(weather == null ? "" : String.valueOf(weather.getTemp()));
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, "Input Latitude and Longitude first.");
		}
	}

	/**
	 * Runs only when the street, city, state and zip are all non-empty. "Loading..." is set in
	 * both coordinate fields before the lookup. A found location fills both coordinates and the
	 * temperature, and a null result clears the fields.
	 */
	protected void updateLatLongForAddress() {
		if(txtStreetAddress.getText().length() > 0 && 
				txtCity.getText().length() > 0 &&
				txtState.getText().length() > 0 &&
				txtZip.getText().length() > 0)
		{
			
			txtLat.setText("Loading...");
			txtLong.setText("Loading...");
			txtLat.updateUI();
			txtLong.updateUI();
			
			LatLong ll = Utils.getLatLongFromAddress(
					txtStreetAddress.getText(),
					txtCity.getText(),
					txtState.getText(),
					txtZip.getText());
			
			if(null != ll) {
				txtLat.setText(ll.getLat());
				txtLong.setText(ll.getLon());
				Weather weather = Utils.getWeatherOfLatLong(ll.getLat(), ll.getLon());
				txtWeather.setText(String.valueOf(weather.getTemp()));
			}
			else {
				txtLat.setText("");
				txtLong.setText("");
				txtLat.updateUI();
				txtLong.updateUI();
			}
			
		}
	}
	
	/**
	 * Reads and checks the form, builds a new Store, writes it and hides the dialog. A failed
	 * check shows its message and keeps the dialog open.
	 */
	protected void saveStore() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		try {
			String name = txtStoreName.getText();
			String description = txtStoreDescription.getText();
			String streetAddress = txtStreetAddress.getText();
			String city = txtCity.getText();
			String state = txtState.getText();
			String zip = txtZip.getText();
			
			try{
				// "12345" passes, "1234" parses but fails the length check, and "12a45" fails
				// parsing.
				Integer.parseInt(zip);
				if(zip.length() != 5) 
					throw new ExceptionSaveProblem("Zip must be 5 digits.");
			} catch(NumberFormatException ex) {
				throw new ExceptionSaveProblem("Zip must be an integer.");
			}
			
			try{
				// Only parseability is checked here; the 0 to 23 range is the field's own limit
				// from setupGUI.
				Integer.parseInt(txtStartOfNewDay.getText());
			} catch(NumberFormatException ex) {
				throw new ExceptionSaveProblem("Start of new business day must be an integer.");
			}
			
			String businessPhoneNumber = txtPhoneNumber.getText();
			// Requires 12 characters with exactly 10 digits among them, so "123-456-7890" and
			// "123.456.7890" pass while "1234567890" fails the length check.
			if(businessPhoneNumber.length() != 12) {
				throw new ExceptionSaveProblem(
						"Your business phone number must be 10 digits "
						+ "and in this format ###-###-#### or ###.###.####");
			}
			String temp = Utils.numericOnly(businessPhoneNumber, "");
			if(temp.length() != 10) {
				throw new ExceptionSaveProblem("Your business phone number must be 10 digits "
						+ "and in this format ###-###-#### or ###.###.####");
			}
			
			String cellPhoneNumber = txtCellNumber.getText();
			
			String website = txtWebsite.getText();
			String facebook = txtFacebook.getText();
			// Empty social links are stored as null rather than as empty text.
			if(facebook.length() == 0)
				facebook = null;
			String instagram = txtInstagram.getText();
			if(instagram.length() == 0)
				instagram = null;
			String twitter = txtTwitter.getText();
			if(twitter.length() == 0)
				twitter = null;
			String latitude = txtLat.validateString();
			String longitude = txtLong.validateString();
			
			
			
			Integer storeId = null;
			int databaseUpdatedTo = 0;
			boolean active = true;
			Integer openOrClosed = null;
			// The email signature, logo, floorplan and weather tracking come from the loaded store
			// because the form has no fields for them. The id, update level, active flag, open
			// state and API key are carried over below, so the rewrite keeps them too.
			String emailSignature = store.getEmailSignature();
			String logoForEmail = store.getLogoForEmail();
            String floorplan = store.getFloorplanClass();
			boolean trackWeather = store.isTrackingWeather();
			String suffix = Store.cleanSuffix(txtSuffix.validateString());
			String toroApiKey = null;
			if(null != store) {
				storeId = store.getId();		
				databaseUpdatedTo = Store.getDatabaseUpdatedTo(store);
				active = store.isActive();
				openOrClosed = store.getOpenOrClosedNullIsOkay();
				toroApiKey = store.getToroApiKey();
			}
			
			// The Store is rebuilt from scratch and replaces the field, so getStore afterwards
			// returns this object.
			store = new Store(
					storeId, name, description, streetAddress, city, state, zip, 
					businessPhoneNumber, cellPhoneNumber, 
					website, "" , facebook, instagram, twitter,
					emailSignature, logoForEmail, 
					latitude, longitude,
					cboIndustry.getSelectedIndex(),
					trackWeather,
					floorplan,
					databaseUpdatedTo, 
					null, openOrClosed, active, suffix, toroApiKey);
			
			store.updateOrInsert(db);
			
			// resetStore runs after the write, before the start hour is saved and the dialog is
			// hidden.
			SmokeUtils.resetStore();
			
			
			SMoKEProperties.setValue("hour_to_start_new_business_day", txtStartOfNewDay.getText());
			// Hiding rather than closing keeps store set, so the caller reads the saved store from
			// getStore.
			setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * Builds a map place URL from the street, city, state and zip and opens it. Example: street "1
	 * A", city "B C", state "D" and zip "E" give ".../maps/place/1+A,B+C,D+E", with every space
	 * turned into a plus.
	 */
	private void launchGoogleMaps() {
		
		String name = txtStoreName.getText();
		String streetAddress = txtStreetAddress.getText();
		String city = txtCity.getText();
		String state = txtState.getText();
		String zip = txtZip.getText();
		
		if(name.length() > 0) {
			name += " near ";
		}
		
		String url = "https://www.google.com/maps/place/" + 
				streetAddress + "," +
				city + "," + 
				state + " " + 
				zip;
		
		url = url.replaceAll(" ", "+");
		Utils.launchWebsite(this, url);
	}
	
	@Override
	protected void close() {
		// Clearing store first makes getStore report null to a caller after Cancel, so nothing is
		// taken as saved.
		store = null;
		super.close();
	}
}
