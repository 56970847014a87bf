/*
 * Shows the station's credit card devices as one button each and records which one the user picks.
 * Clicking a device button looks the device up by the id stored in the button's action command,
 * keeps it and closes the dialog. Cancel closes the dialog with the selection cleared, so the
 * caller reads getCreditCardDevice after the dialog is closed and treats null as no choice.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddCreditCardDescriptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class DialogPayaCreditCardDeviceSelector extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -1904575986832000192L;

	/**
	 * Uses an absolute layout, so every child is placed with explicit bounds.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelCards = new HBPanel();
	private final HBButton btnCancel = new HBButton("Cancel");
	
	/**
	 * Stays null unless a device button resolved to a known device.
	 */
	private CreditCardDevice creditCardDevice = null;
	/**
	 * Keyed by device id, the same id that each button carries as its action command; a duplicate
	 * id overwrites the earlier entry, so both buttons select the later device.
	 */
	private HashMap<Integer, CreditCardDevice> creditCardDevices = new HashMap<Integer, CreditCardDevice>();
	private Station station = null;

	/**
	 * The station must be non-null, because loadCards reads its device list.
	 */
	public DialogPayaCreditCardDeviceSelector(HBUser user, Station station) {
		super(user);
		this.station = station;
		buildGUI();
		loadCards();
	}
	
	private void buildGUI() {
		setTitle("Credit Card Device Selector");
		setBounds(100, 100, 1261, 450);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		btnCancel.setBounds(21, 286, 1201, 101);
		contentPanel.add(btnCancel);
		
		HBLabel lblwhoIsBuilding = new HBLabel("Which Credit Card Device do you want to use?");
		lblwhoIsBuilding.setFont(new Font("Tahoma", Font.PLAIN, 26));
		lblwhoIsBuilding.setHorizontalAlignment(SwingConstants.CENTER);
		lblwhoIsBuilding.setBounds(21, 11, 1150, 48);
		contentPanel.add(lblwhoIsBuilding);
		
		panelCards.setBounds(22, 55, 1200, 220);
		contentPanel.add(panelCards);
	}
	
	/**
	 * Opens the card description editor; the buttons here are built only once, so edits appear
	 * only when the dialog is opened again.
	 */
	protected void setup() {
		DialogAddCreditCardDescriptions d = new DialogAddCreditCardDescriptions(user);
		d.setLocationRelativeTo(DialogPayaCreditCardDeviceSelector.this);
		d.setVisible(true);
		JOptionPane.showMessageDialog(DialogPayaCreditCardDeviceSelector.this, "Next time you load this window you will see your changes.");
	}
	
	private void loadCards() {
		LineBorder lineBorder = new LineBorder(Color.GREEN, 4);
		boolean firstDevice = true;
		LinkedList<CreditCardDevice> devices = station.getCreditCardDevices();
		for (CreditCardDevice ccd : devices) {
			// Null entries are skipped and do not take the green highlight, which goes to the
			// first non-null device.
			if (ccd != null) {
				Color c = null;
				if (firstDevice) {
					c = Constants.GREEN;
					firstDevice = false;
				}
				HBButton button = new HBButton("<html><center>" + ccd.getName() + "</html>", c);
				// White text is used only when the button background is the system base color;
				// every other background gets black text.
				if (button.getBackground() == HBLNFSettings.SYSTEM_COLOR_BASE) {
					button.setForeground(Color.WHITE);
				} else {
					button.setForeground(Color.BLACK);
				}
				button.setBorderWidth(1);
				button.setActionCommand(String.valueOf(ccd.getId()));
				creditCardDevices.put(ccd.getId(), ccd);
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cardClicked(e.getActionCommand());
					}
				});
				button.setPreferredSize(new Dimension(387, 187));
				panelCards.add(button);
			}
		}
	}

	protected void cardClicked(String actionCommand) {
		// An id that is not in the map leaves the selection null and the dialog stays open.
		creditCardDevice = creditCardDevices.get(Integer.parseInt(actionCommand));
		if (creditCardDevice != null) {
			// Calls the superclass close directly, because the overridden close would clear the
			// selection just made.
			super.close();
		}
	}

	@Override
	protected void close() {
		// Clearing the selection is what makes Cancel return null to the caller.
		creditCardDevice = null;
		super.close();
	}
	
	public CreditCardDevice getCreditCardDevice() {
		return creditCardDevice;
	}

}
