/*
 * Lets the user pick one punchcard from those the local database returns for a start/end date
 * range, shown in a single-selection list. The constructor lays out the date panels, list and
 * buttons, then loads the list once; each date panel calls datesWereChanged, which reloads the
 * list from both panels' current dates. Select stores the chosen punchcard and hides the dialog,
 * while Close clears it, so the caller reads getPunchcard after the dialog is hidden and gets null
 * when nothing was chosen.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogPunchcardSelect extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * Taken once when the dialog is built and used by every reload.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelDateComponent datePanelStart = new PanelDateComponent("Start Date", null, true, false, false);
	private PanelDateComponent datePanelEnd = new PanelDateComponent("End Date", null, true, false, true);
	private DefaultListModel<Punchcard> modelPunchcards = new DefaultListModel<Punchcard>(); 
	private JList<Punchcard> listPunchcards = new JList<Punchcard>(modelPunchcards);
	
	
	/**
	 * Result handed to the caller: set only by selectPunchcard and reset to null by close.
	 */
	private Punchcard punchcard=null;
	/**
	 * Create the dialog.
	 */
	public DialogPunchcardSelect(HBUser user) {
		// Both ends of the range default to the reporting day.
		this(user, SmokeUtils.getDayForReporting(), SmokeUtils.getDayForReporting());
	}
	
	public DialogPunchcardSelect(HBUser user, DateTime dateStart, DateTime dateEnd) {
		super(user);
		setTitle("Punchcards");
		
		
		// A null start or end falls back to the current time, so the date panels always hold a
		// date before the first load.
		if (null == dateStart) {
			dateStart = new DateTime();
		}
		
		if (null == dateEnd) {
			dateEnd = new DateTime();
		}
		datePanelStart.setDate(dateStart);
		datePanelEnd.setDate(dateEnd);
		
		
		
		setBounds(100, 100, 720, 709);
		// Null layout: every component is placed by the absolute setBounds calls below.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 30));
		cancelButton.setBounds(17, 601, 338, 60);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		
		
		datePanelStart.setBounds(10, 11, 347, 60);
		contentPanel.add(datePanelStart);
		datePanelStart.setCallback(this);
		
		JScrollPane scrollPaneList = new JScrollPane();
		scrollPaneList.setBounds(16, 76, 680, 514);
		contentPanel.add(scrollPaneList);
		
		listPunchcards.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listPunchcards.setFont(new Font("Tahoma", Font.PLAIN, 12));
		scrollPaneList.setViewportView(listPunchcards);
		
		datePanelEnd.setBounds(358, 11, 347, 60);
		contentPanel.add(datePanelEnd);
		datePanelEnd.setCallback(this);
		
		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				selectPunchcard();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnSelect.setActionCommand("Cancel");
		btnSelect.setBounds(365, 601, 331, 60);
		contentPanel.add(btnSelect);
		
		
		
		// A failed or empty initial load is only reported; the dialog still opens with an empty
		// list.
		try {
			updatePunchcards();
		} catch (final Exception e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}
	}

	protected void selectPunchcard() {
		// getSelectedIndex is -1 when no row is selected, which keeps the dialog open with a
		// message instead of returning.
		int i = listPunchcards.getSelectedIndex();
		
		if (i > -1) {
			punchcard = modelPunchcards.getElementAt(i);
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		
	}

	@Override
	protected void close() {
		// Clearing the result here means a closed dialog reports no selection even if a row was
		// highlighted.
		this.punchcard = null;
		setVisible(false);
	}
	
	public Punchcard getPunchcard() {
		return this.punchcard;
	}

	private void search() {
		// The cursor reset is reached after any Exception because the load's exception is caught
		// inside.
		Utils.setWaitCursor(this);
		
		try {
			updatePunchcards();
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		Utils.setDefaultCursor(this);
	}
	
	private void updatePunchcards() throws Exception {
		// Cleared first, so if the load throws the list stays empty rather than showing the
		// previous range.
		modelPunchcards.clear();
		
		final ArrayList<Punchcard> pcs = db.punchcardsLoad(datePanelStart.getDateTime(), datePanelEnd.getDateTime(), false);
		for (final Punchcard pc: pcs) {
			modelPunchcards.addElement(pc);
		}
		
		// An empty result is turned into an exception whose message the callers display.
		if (modelPunchcards.size() == 0) {
			throw new Exception("Could not find any punchcards that were valid in the selected date range.");
		}
	}
	
	@Override
	public void datesWereChanged(final int id, final DateTime newDateTime) {
		// The id and new date are ignored; the reload reads both panels. On an empty range the
		// first call throws, skipping search, so the message appears once.
		try {
			updatePunchcards();
			search();
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
	}
}
