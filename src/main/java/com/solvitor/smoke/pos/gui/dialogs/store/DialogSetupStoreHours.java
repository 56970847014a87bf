/*
 * Builds and runs a dialog for editing a store's weekly opening and closing times, its list of
 * special store hours, the website banner choice with custom text, and how store hours are
 * displayed. The constructor lays out the controls. When a user is given, setupGUI tags each time
 * button with an action command and fills the buttons map. init then reads one property per button
 * into that button's text, loads the special-hours table and restores the banner and display
 * options. The button texts are the working copy of the weekly hours: OK's complete writes each
 * one back to its property, saves the banner settings and reloads the stored hours.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.store.notes.SpecialStoreHours;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectTime;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.LocalTime;

/**
 * Implements CallbackHBTable because the special-hours table is created with this dialog as its
 * callback, so selection and clicks on that table come back to the methods at the end of the
 * class.
 */
public class DialogSetupStoreHours extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 8467696639649978148L;

	/**
	 * Opens the dialog on its own, using the user that SystemAccess.getKosta() returns.
	 */
	public static void main(String... args) {
		DialogSetupStoreHours d = new DialogSetupStoreHours(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private final HBPanel panel = new HBPanel(new Object());
	private final HBLabel lblSunday = new HBLabel("Sunday");
	private final HBLabel lblMonday = new HBLabel("Monday");
	private final HBLabel lblTuesday = new HBLabel("Tuesday");
	private final HBLabel lblWednesday = new HBLabel("Wednesday");
	private final HBLabel lblThursday = new HBLabel("Thursday");
	private final HBLabel lblFriday = new HBLabel("Friday");
	private final HBLabel lblSaturday = new HBLabel("Saturday");

	private final HBButton btnOk = new HBButton("OK");
	private final HBButton btnCancel = new HBButton("Cancel");

	/**
	 * Maps an action command such as "Monday Open" to its button. Insertion order is the seven
	 * Open buttons from Sunday to Saturday, then the seven Close buttons. init and complete walk
	 * the map in that order, and setClosed finds a day's pair by adding " Open" and " Close" to
	 * the day name.
	 */
	private LinkedHashMap<String, HBButton> buttons = new LinkedHashMap<>();

	/**
	 * The text of each Open and Close button is the value itself: either a time in
	 * Constants.TIME_FORMAT_TIME_OBJECT's format or "CLOSED". complete saves that text unchanged.
	 */
	private HBButton btnOpenSunday = new HBButton("CLOSED");

	private HBButton btnOpenMonday = new HBButton("CLOSED");

	private HBButton btnOpenTuesday = new HBButton("CLOSED");

	private HBButton btnOpenWednesday = new HBButton("CLOSED");

	private HBButton btnOpenThursday = new HBButton("CLOSED");

	private HBButton btnOpenFriday = new HBButton("CLOSED");

	private HBButton btnOpenSaturday = new HBButton("CLOSED");
	private HBButton btnCloseMonday = new HBButton("CLOSED");
	private HBButton btnCloseTuesday = new HBButton("CLOSED");
	private HBButton btnCloseWednesday = new HBButton("CLOSED");
	private HBButton btnCloseThursday = new HBButton("CLOSED");
	private HBButton btnCloseFriday = new HBButton("CLOSED");
	private HBButton btnCloseSaturday = new HBButton("CLOSED");
	private HBButton btnCloseSunday = new HBButton("CLOSED");

	/**
	 * Dash separators placed between a day's Open and Close buttons: label sits on Saturday's row
	 * and label_1 to label_5 on Monday to Friday. Sunday's dash is a local label made in buildGUI.
	 */
	private final HBLabel label = new HBLabel("-");
	private final HBLabel label_1 = new HBLabel("-");
	private final HBLabel label_2 = new HBLabel("-");
	private final HBLabel label_3 = new HBLabel("-");
	private final HBLabel label_4 = new HBLabel("-");
	private final HBLabel label_5 = new HBLabel("-");

	/**
	 * Each of these gets the bare day name as its action command, for example "Tuesday", which
	 * setClosed turns into the keys of that day's two time buttons.
	 */
	private HBButton btnSetClosedSunday = new HBButton("Set Closed");
	private HBButton btnSetClosedMonday = new HBButton("Set Closed");
	private HBButton btnSetClosedTuesday = new HBButton("Set Closed");
	private HBButton btnSetClosedWednesday = new HBButton("Set Closed");
	private HBButton btnSetClosedThursday = new HBButton("Set Closed");
	private HBButton btnSetClosedFriday = new HBButton("Set Closed");
	private HBButton btnSetClosedSaturday = new HBButton("Set Closed");
	/**
	 * Lists SpecialStoreHours rows. The selection callback enables Edit and Remove only while a
	 * row is selected.
	 */
	private HBTable table;
	private HBButton btnSpecialHoursEdit = new HBButton("*");
	private HBButton btnSpecialHoursRemove = new HBButton("-");

	/**
	 * When selected, the database query returns only future special hours. Toggling it reloads the
	 * table and keeps the same entry selected if it is still listed.
	 */
	private HBCheckBox cbOnlyShowFutureHours = new HBCheckBox("Only show future Special Store Hours");
	/**
	 * The three banner radios get ids 0, 1 and 2, and that id is stored as the
	 * "hours_banner_option" property. rbBannerHB and rbBannerCustom get their ids in setupGUI,
	 * rbBannerHBAndCustom at the end of buildGUI.
	 */
	private HBRadioButton rbBannerHB = new HBRadioButton("Use " + SMoKEMetaData.getSystemName() + " Dynamic Customer Banner");
	private HBRadioButton rbBannerCustom = new HBRadioButton("Provide custom banner");
	private HBRadioButton rbBannerHBAndCustom = new HBRadioButton(true, "Use " + SMoKEMetaData.getSystemName() + " Dynamic Customer Banner and append your own custom banner to it.");
	private HBButtonGroupForRadioButton bgBanner = new HBButtonGroupForRadioButton();
	private JScrollPane scrollPane_1 = new JScrollPane();
	private JTextArea txtBannerCustom = new JTextArea();
	private HBLabel lblBanner = new HBLabel();
	private HBPanel panel_2_1_1;
	/**
	 * Display-method radios with ids 0 and 1, stored as "hours_appearance". init falls back to 1
	 * when no value is stored.
	 */
	private HBRadioButton cbStoreHourAppearanceNextXDays = new HBRadioButton(
			"Next 7 Days EX: Start with today then the following six days");
	private HBRadioButton cbStoreHourAppearanceMondayThruSunday = new HBRadioButton(
			"Monday thru Sunday EX: Always show Monday, then Tuesday...");
	private HBButtonGroupForRadioButton bgStoreHourAppearance = new HBButtonGroupForRadioButton();

	/**
	 * buildGUI always runs, so a null user still gets the full layout. Reading properties, filling
	 * the table and wiring the checkbox happen only when a user is present. setupGUI must come
	 * before init, because init iterates the buttons map that setupGUI fills.
	 */
	public DialogSetupStoreHours(HBUser user) {
		super(user);
		buildGUI();
		if (user != null) {
			setupGUI();
			init();
			addListeners();
		}
	}

	/**
	 * Wires the future-only checkbox to reload the special-hours table.
	 */
	private void addListeners() {
		cbOnlyShowFutureHours.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				checkBoxClicked();
			}
		});
	}

	/**
	 * Takes the id of the selected row before the reload. For example, if the entry with id 9 is
	 * selected and is still in the filtered list, it stays selected. If it is gone, or nothing was
	 * selected, row 0 is selected.
	 */
	protected void checkBoxClicked() {
		Integer idToSelect = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			idToSelect = hbo.getId();
		}
		loadSpecialStoreHours(idToSelect);
	}

	/**
	 * The action commands set here are the strings that the buildGUI listeners pass to setTime and
	 * setClosed, and they are also the keys of the buttons map. A command and its map key must
	 * stay identical, or the lookups return null.
	 */
	private void setupGUI() {
		// Banner
		rbBannerHB.setId(0);
		rbBannerCustom.setId(1);

		bgBanner.add(rbBannerHB);
		bgBanner.add(rbBannerCustom);
		bgBanner.add(rbBannerHBAndCustom);

		// Every banner radio change calls updateBanner(true). That writes the banner option, the
		// custom text and the display method to properties at once, even if the dialog is later
		// cancelled, and then refreshes the preview.
		bgBanner.addActionListenerToAll(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateBanner(true);
			}
		});

		// Store Hour Appearance
		cbStoreHourAppearanceNextXDays.setId(0);
		cbStoreHourAppearanceMondayThruSunday.setId(1);

		bgStoreHourAppearance.add(cbStoreHourAppearanceNextXDays);
		bgStoreHourAppearance.add(cbStoreHourAppearanceMondayThruSunday);

		// This is ALWAYS checked first.
		cbOnlyShowFutureHours.setSelected(true);

		// Stay disabled until doSomethingWhenTableIsSelected reports a selected row.
		btnSpecialHoursEdit.setEnabled(false);
		btnSpecialHoursRemove.setEnabled(false);

		btnOpenSunday.setActionCommand("Sunday Open");
		btnOpenMonday.setActionCommand("Monday Open");
		btnOpenTuesday.setActionCommand("Tuesday Open");
		btnOpenWednesday.setActionCommand("Wednesday Open");
		btnOpenThursday.setActionCommand("Thursday Open");
		btnOpenFriday.setActionCommand("Friday Open");
		btnOpenSaturday.setActionCommand("Saturday Open");

		btnCloseSunday.setActionCommand("Sunday Close");
		btnCloseMonday.setActionCommand("Monday Close");
		btnCloseTuesday.setActionCommand("Tuesday Close");
		btnCloseWednesday.setActionCommand("Wednesday Close");
		btnCloseThursday.setActionCommand("Thursday Close");
		btnCloseFriday.setActionCommand("Friday Close");
		btnCloseSaturday.setActionCommand("Saturday Close");

		buttons.put(btnOpenSunday.getActionCommand(), btnOpenSunday);
		buttons.put(btnOpenMonday.getActionCommand(), btnOpenMonday);
		buttons.put(btnOpenTuesday.getActionCommand(), btnOpenTuesday);
		buttons.put(btnOpenWednesday.getActionCommand(), btnOpenWednesday);
		buttons.put(btnOpenThursday.getActionCommand(), btnOpenThursday);
		buttons.put(btnOpenFriday.getActionCommand(), btnOpenFriday);
		buttons.put(btnOpenSaturday.getActionCommand(), btnOpenSaturday);

		buttons.put(btnCloseSunday.getActionCommand(), btnCloseSunday);
		buttons.put(btnCloseMonday.getActionCommand(), btnCloseMonday);
		buttons.put(btnCloseTuesday.getActionCommand(), btnCloseTuesday);
		buttons.put(btnCloseWednesday.getActionCommand(), btnCloseWednesday);
		buttons.put(btnCloseThursday.getActionCommand(), btnCloseThursday);
		buttons.put(btnCloseFriday.getActionCommand(), btnCloseFriday);
		buttons.put(btnCloseSaturday.getActionCommand(), btnCloseSaturday);

		btnSetClosedSunday.setActionCommand("Sunday");
		btnSetClosedMonday.setActionCommand("Monday");
		btnSetClosedTuesday.setActionCommand("Tuesday");
		btnSetClosedWednesday.setActionCommand("Wednesday");
		btnSetClosedThursday.setActionCommand("Thursday");
		btnSetClosedFriday.setActionCommand("Friday");
		btnSetClosedSaturday.setActionCommand("Saturday");
	}

	private void buildGUI() {
		setTitle("Set Store Hours");
		// The frame and all panels below use absolute bounds with null layouts, so every control
		// is positioned by pixel coordinates.
		setBounds(100, 100, 1262, 852);

		panel.setLayout(null);
		setContentPane(panel);

		HBPanel panel_1 = new HBPanel("Regular Store Hours", true);
		panel_1.setBounds(25, 28, 576, 399);
		panel.add(panel_1);

		HBPanel panel_2 = new HBPanel("Special Store Hours", true);
		panel_2.setBounds(25, 438, 576, 362);
		panel.add(panel_2);
		panel_2.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 21, 476, 299);
		panel_2.add(scrollPane);

		// Passing this as the callback routes the table's selection and click events to this
		// dialog.
		table = new HBTable(SpecialStoreHours.getMetaData(user, this, SpecialStoreHours.MDI_BASIC));
		scrollPane.setViewportView(table);

		HBButton btnSpecialHoursAdd = new HBButton("+");
		btnSpecialHoursAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				specialStoreHoursAdd();
			}
		});
		btnSpecialHoursAdd.setBounds(507, 21, 59, 56);
		panel_2.add(btnSpecialHoursAdd);

		btnSpecialHoursRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				specialStoreHoursRemove();
			}
		});
		btnSpecialHoursRemove.setBounds(507, 155, 59, 56);
		panel_2.add(btnSpecialHoursRemove);

		cbOnlyShowFutureHours.setBounds(21, 327, 286, 23);
		panel_2.add(cbOnlyShowFutureHours);

		btnSpecialHoursEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				specialStoreHoursEdit();
			}
		});
		btnSpecialHoursEdit.setBounds(507, 88, 59, 56);
		panel_2.add(btnSpecialHoursEdit);
		panel_1.setLayout(null);
		lblSunday.setBounds(10, 24, 79, 41);
		panel_1.add(lblSunday);
		lblSunday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblSunday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonday.setBounds(10, 76, 79, 41);
		panel_1.add(lblMonday);
		lblMonday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblMonday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTuesday.setBounds(10, 128, 79, 41);
		panel_1.add(lblTuesday);
		lblTuesday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblTuesday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWednesday.setBounds(10, 180, 79, 41);
		panel_1.add(lblWednesday);
		lblWednesday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblWednesday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblThursday.setBounds(10, 232, 79, 41);
		panel_1.add(lblThursday);
		lblThursday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblThursday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFriday.setBounds(10, 284, 79, 41);
		panel_1.add(lblFriday);
		lblFriday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblFriday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSaturday.setBounds(10, 336, 79, 41);
		panel_1.add(lblSaturday);
		lblSaturday.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblSaturday.setHorizontalAlignment(SwingConstants.RIGHT);
		// This local shadows the lblSunday field and is Sunday's dash separator, not the day name
		// label.
		HBLabel lblSunday = new HBLabel("-");
		lblSunday.setBounds(219, 24, 30, 41);
		panel_1.add(lblSunday);
		lblSunday.setFontSize(22);
		lblSunday.setHorizontalAlignment(SwingConstants.CENTER);
		btnOpenSunday.setBounds(99, 24, 120, 41);
		panel_1.add(btnOpenSunday);
		// Each Open and Close listener passes the button's own action command, so one setTime
		// method serves all fourteen buttons.
		btnOpenSunday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnOpenMonday.setBounds(99, 76, 120, 41);
		panel_1.add(btnOpenMonday);
		btnOpenMonday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnOpenTuesday.setBounds(99, 128, 120, 41);
		panel_1.add(btnOpenTuesday);
		btnOpenTuesday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnOpenWednesday.setBounds(99, 180, 120, 41);
		panel_1.add(btnOpenWednesday);
		btnOpenWednesday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnOpenThursday.setBounds(99, 232, 120, 41);
		panel_1.add(btnOpenThursday);
		btnOpenThursday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnOpenFriday.setBounds(99, 284, 120, 41);
		panel_1.add(btnOpenFriday);
		btnOpenFriday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnOpenSaturday.setBounds(99, 336, 120, 41);
		panel_1.add(btnOpenSaturday);
		btnOpenSaturday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseSunday.setBounds(250, 24, 120, 41);
		panel_1.add(btnCloseSunday);
		btnCloseSunday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseMonday.setBounds(250, 76, 120, 41);
		panel_1.add(btnCloseMonday);
		btnCloseMonday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseTuesday.setBounds(250, 128, 120, 41);
		panel_1.add(btnCloseTuesday);
		btnCloseTuesday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseWednesday.setBounds(250, 180, 120, 41);
		panel_1.add(btnCloseWednesday);
		btnCloseWednesday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseThursday.setBounds(250, 232, 120, 41);
		panel_1.add(btnCloseThursday);
		btnCloseThursday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseFriday.setBounds(250, 284, 120, 41);
		panel_1.add(btnCloseFriday);
		btnCloseFriday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});
		btnCloseSaturday.setBounds(250, 336, 120, 41);
		panel_1.add(btnCloseSaturday);
		btnCloseSaturday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTime(e.getActionCommand());
			}
		});

		label.setBounds(219, 336, 30, 41);
		panel_1.add(label);
		label.setFontSize(22);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setBounds(219, 76, 30, 41);
		panel_1.add(label_1);
		label_1.setFontSize(22);
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(219, 128, 30, 41);
		panel_1.add(label_2);
		label_2.setFontSize(22);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_3.setBounds(219, 180, 30, 41);
		panel_1.add(label_3);
		label_3.setFontSize(22);
		label_3.setHorizontalAlignment(SwingConstants.CENTER);
		label_4.setBounds(219, 232, 30, 41);
		panel_1.add(label_4);
		label_4.setFontSize(22);
		label_4.setHorizontalAlignment(SwingConstants.CENTER);
		label_5.setBounds(219, 284, 30, 41);
		panel_1.add(label_5);
		label_5.setFontSize(22);
		label_5.setHorizontalAlignment(SwingConstants.CENTER);

		btnSetClosedSunday.setBounds(405, 24, 150, 41);
		panel_1.add(btnSetClosedSunday);
		// Each Set Closed listener passes the bare day name, which setClosed expands into the Open
		// and Close keys.
		btnSetClosedSunday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});
		btnSetClosedMonday.setBounds(405, 76, 150, 41);
		panel_1.add(btnSetClosedMonday);
		btnSetClosedMonday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});
		btnSetClosedTuesday.setBounds(405, 128, 150, 41);
		panel_1.add(btnSetClosedTuesday);
		btnSetClosedTuesday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});
		btnSetClosedWednesday.setBounds(405, 180, 150, 41);
		panel_1.add(btnSetClosedWednesday);
		btnSetClosedWednesday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});
		btnSetClosedThursday.setBounds(405, 232, 150, 41);
		panel_1.add(btnSetClosedThursday);
		btnSetClosedThursday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});
		btnSetClosedFriday.setBounds(405, 284, 150, 41);
		panel_1.add(btnSetClosedFriday);
		btnSetClosedFriday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});
		btnSetClosedSaturday.setBounds(405, 336, 150, 41);
		panel_1.add(btnSetClosedSaturday);
		btnSetClosedSaturday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setClosed(e.getActionCommand());
			}
		});

		btnOk.setBounds(1074, 743, 158, 50);
		panel.add(btnOk);
		btnCancel.setBounds(909, 743, 158, 50);
		panel.add(btnCancel);

		HBPanel panel_2_1 = new HBPanel("Website Banner Options", true);
		panel_2_1.setLayout(null);
		panel_2_1.setBounds(611, 28, 621, 399);
		panel.add(panel_2_1);

		rbBannerHB.setBounds(20, 28, 305, 23);
		panel_2_1.add(rbBannerHB);

		rbBannerCustom.setBounds(20, 54, 305, 23);
		panel_2_1.add(rbBannerCustom);
		rbBannerHBAndCustom.setBounds(20, 80, 305, 41);
		panel_2_1.add(rbBannerHBAndCustom);

		HBLabel lblMonday_1 = new HBLabel("Custom Banner");
		lblMonday_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMonday_1.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblMonday_1.setBounds(331, 25, 280, 23);
		panel_2_1.add(lblMonday_1);
		scrollPane_1.setBounds(341, 45, 270, 76);
		panel_2_1.add(scrollPane_1);
		txtBannerCustom.setLineWrap(true);
		txtBannerCustom.setWrapStyleWord(true);
		// After each key release, the custom text is saved and the preview refreshed unless option
		// 0 (the dynamic banner alone) is selected, since that option does not use the typed text.
		txtBannerCustom.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent arg0) {
				if (!bgBanner.getSelectedButtonId().equals(0)) {
					updateBanner(true);
				}
			}
		});

		scrollPane_1.setViewportView(txtBannerCustom);

		panel_2_1_1 = new HBPanel("Current Website Banner", true, true);
		panel_2_1_1.setBounds(20, 128, 580, 249);
		panel_2_1.add(panel_2_1_1);
		panel_2_1_1.setLayout(null);

		// Cancel closes without writing the weekly hours. Banner settings already saved through
		// updateBanner(true) are not rolled back.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSetupStoreHours.this.close();
			}
		});

		// OK hands off to complete, which saves everything and closes.
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DialogSetupStoreHours.this.complete();
			}
		});
		lblBanner.setFontSize(18);
		lblBanner.setVerticalAlignment(SwingConstants.TOP);
		lblBanner.setBounds(10, 24, 560, 214);
		panel_2_1_1.add(lblBanner);

		HBPanel panel_2_1_2 = new HBPanel("Store Hour Display Method", true);
		panel_2_1_2.setLayout(null);
		panel_2_1_2.setBounds(611, 438, 621, 90);
		panel.add(panel_2_1_2);

		cbStoreHourAppearanceNextXDays.setBounds(21, 26, 445, 23);
		panel_2_1_2.add(cbStoreHourAppearanceNextXDays);
		cbStoreHourAppearanceMondayThruSunday.setBounds(21, 52, 445, 23);
		panel_2_1_2.add(cbStoreHourAppearanceMondayThruSunday);
		// This third radio gets its id here rather than in setupGUI, so it has its id even when
		// the constructor skips setupGUI.
		rbBannerHBAndCustom.setVerticalAlignment(SwingConstants.TOP);
		rbBannerHBAndCustom.setId(2);
	}

	/**
	 * Asks for confirmation, then deletes the selected entry from the database and drops its row
	 * from the table without reloading. The preview is refreshed but nothing is saved.
	 */
	protected void specialStoreHoursRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else {
			int answer = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to remove these special hours?", "Remove?", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				SpecialStoreHours ssh = (SpecialStoreHours)hbo;
				ssh.delete(SmokeUtils.getDB());
				table.removeSelectedRow();

				updateBanner(false);
			}
		}
	}

	/**
	 * Opens the special-hours editor with no entry and reads the result as soon as setVisible
	 * returns. A non-null result reloads the table and selects the returned id. A null result
	 * leaves the table as it is.
	 */
	protected void specialStoreHoursAdd() {
		DialogSpecialStoreHours d = new DialogSpecialStoreHours(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		SpecialStoreHours ssh = d.getSpecialStoreHours();
		if (null != ssh) {
			loadSpecialStoreHours(ssh.getId());
		}
	}

	/**
	 * Same flow as adding, but the editor is seeded with the selected entry. Double-clicking a row
	 * also reaches this method.
	 */
	protected void specialStoreHoursEdit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else {
			DialogSpecialStoreHours d = new DialogSpecialStoreHours(user, (SpecialStoreHours)hbo);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			SpecialStoreHours ssh = d.getSpecialStoreHours();
			if (null != ssh) {
				loadSpecialStoreHours(ssh.getId());
			}
		}
	}

	/**
	 * Turns each map key into a property name and puts the stored text on its button. A missing
	 * property is created with "CLOSED", so the button shows CLOSED. It then fills the table with
	 * no id to select, restores the two radio groups and refreshes the preview without saving.
	 */
	private void init() {

		for (String buttonName : buttons.keySet()) {
			// Example: "Monday Open" becomes "hours_Monday_Open" and then "hours_monday_open".
			// complete builds the same name the same way.
			String pName = "hours_" + buttonName.replace(" ", "_");
			pName = pName.toLowerCase();

			String hours = "CLOSED";
			try {
				hours = SMoKEProperties.getStringValue(pName);
			}
			catch (ExceptionPropertyMissing e) {
				SMoKEProperties.setValue(pName, hours);
			}

			HBButton button = buttons.get(buttonName);
			button.setText(hours);
		}

		loadSpecialStoreHours(null);

		// Banner
		Integer bannerOption = null;
		// A missing banner option falls back to 0 in the dialog but, unlike the hours and
		// display-method properties, is not written back here.
		try {
			bannerOption = SMoKEProperties.getIntegerValue("hours_banner_option");
		}
		catch (ExceptionPropertyMissing missing) {
		}
		if (bannerOption == null) {
			bannerOption = 0;
		}
		bgBanner.setSelectedButtonId(bannerOption);

		txtBannerCustom
				.setText(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("hours_banner_custom"));

		// Store Hour Appearance
		Integer storeHourAppearanceOption = null;
		try {
			storeHourAppearanceOption = SMoKEProperties.getIntegerValue("hours_appearance");
		}
		catch (ExceptionPropertyMissing e) {
			// A missing display method is stored as 1 right away. The local value stays null and
			// is set to 1 just below.
			SMoKEProperties.setValue("hours_appearance", Integer.valueOf(1));
		}
		if (storeHourAppearanceOption == null) {
			storeHourAppearanceOption = 1;
		}
		bgStoreHourAppearance.setSelectedButtonId(storeHourAppearanceOption);

		updateBanner(false);
	}

	/**
	 * Writes the selected banner id, the custom text and the selected display-method id. The day
	 * times are not written here; only complete saves them.
	 */
	private void saveBanner() {
		// Banner
		SMoKEProperties.setValue("hours_banner_option", bgBanner.getSelectedButtonId());
		SMoKEProperties.setValue("hours_banner_custom", txtBannerCustom.getText());

		// Store Hour Appearance
		SMoKEProperties.setValue("hours_appearance", bgStoreHourAppearance.getSelectedButtonId());
	}

	/**
	 * With saveBanner true, the settings are written first. The preview text always comes from
	 * StoreHoursLoader.load(), not from this dialog's controls, so unsaved button times do not
	 * appear in it.
	 */
	private void updateBanner(boolean saveBanner) {
		if (saveBanner) {
			saveBanner();
		}
		lblBanner.setText(true, StoreHoursLoader.load().getCustomBanner());
	}

	/**
	 * Clears the table, fetches the special hours (future only while the checkbox is set) and adds
	 * the rows in the map's order, remembering the position of idToSelect. Example: rows with ids
	 * 5, 9 and 12 and idToSelect 9 give index 1. A null or missing id selects index 0.
	 */
	private void loadSpecialStoreHours(Integer idToSelect) {
		table.clear();

		LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours = SmokeUtils.getDB().specialStoreHoursGet(
				cbOnlyShowFutureHours.isSelected());
		Integer indexToSelect = null;

		int count = 0;
		for (SpecialStoreHours ssh : specialStoreHours.values()) {
			table.addRow(ssh);

			if ((idToSelect != null) && idToSelect.equals(ssh.getId())) {
				indexToSelect = count;
			}
			count++;
		}
		if (indexToSelect == null) {
			indexToSelect = 0;
		}
		Utils.selectRow(table, indexToSelect);

		updateBanner(false);
	}

	/**
	 * For "Tuesday", sets both "Tuesday Open" and "Tuesday Close" to "CLOSED". Only the button
	 * texts change; the properties are written in complete.
	 */
	protected void setClosed(String actionCommand) {
		HBButton buttonOpen = buttons.get(actionCommand + " Open");
		buttonOpen.setText("CLOSED");
		HBButton buttonClose = buttons.get(actionCommand + " Close");
		buttonClose.setText("CLOSED");
		updateBanner(false);
	}

	/**
	 * Parses the button's current text to seed the time picker. "CLOSED" or any other text that
	 * does not parse is logged and leaves the seed null. A chosen time is printed back onto the
	 * button in the same format, so complete saves it and a later parse can read it.
	 */
	protected void setTime(String actionCommand) {
		HBButton button = buttons.get(actionCommand);
		LocalTime t = null;
		try {
			t = Constants.TIME_FORMAT_TIME_OBJECT.parseLocalTime(button.getText());
		}
		catch (IllegalArgumentException e) {
			LOGGER.info("Could not parse '" + button.getText() + "' into a time.");
		}

		DialogSelectTime d = new DialogSelectTime(user, t, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		t = d.getTime();
		// A cancelled picker gives null, and the day is left as it was.
		if (null != t) {
			button.setText(Constants.TIME_FORMAT_TIME_OBJECT.print(t));
		}
		updateBanner(false);
	}

	/**
	 * Writes every button's text to its property and then saves the banner settings.
	 * SMoKEMetaData.reload and StoreHoursLoader.updateHours run only after all of these writes,
	 * and then the dialog closes.
	 */
	protected void complete() {
		Utils.setWaitCursor(this);

		// Display order for properties that must be created. It starts at 20 and goes up by one
		// only for each property created in the catch.
		int count = 20;
		for (String buttonName : buttons.keySet()) {
			String pName = "hours_" + buttonName.replace(" ", "_");
			pName = pName.toLowerCase();

			SMoKEProperty p;
			try {
				p = SMoKEProperties.getProperty(pName);
				HBButton button = buttons.get(buttonName);
				p.setValue(button.getText());
			}
			catch (Exception e) {
				// If getProperty or setValue throws, a new property is built in the "Store" group
				// with the value "CLOSED" and a description naming the button, and that property
				// is what gets updated or inserted.
				p = new SMoKEProperty("Store", pName, "CLOSED", "Hours for store - " + buttonName, count++, true);
			}
			SMoKEProperties.updateOrInsertProperty(p);
		}

		saveBanner();

		SMoKEMetaData.reload();

		StoreHoursLoader.updateHours();

		Utils.setDefaultCursor(this);
		close();
	}

	/**
	 * Enables Remove and Edit exactly when a row is selected, and disables both when the selection
	 * becomes empty.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

		btnSpecialHoursRemove.setEnabled(selectedObject != null);
		btnSpecialHoursEdit.setEnabled(selectedObject != null);
	}

	/**
	 * Single clicks need no action, but the callback interface requires this method.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * A double-click on a row opens the same editor as the Edit button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		specialStoreHoursEdit();
	}

	/**
	 * Drag and drop needs no handling here, but the callback interface requires this method.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
