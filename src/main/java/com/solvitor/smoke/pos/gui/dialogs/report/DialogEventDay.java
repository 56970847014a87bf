/*
 * Records one event occurrence for the date handed to the constructor. The user picks an event
 * type from a combo filled from the database and can add a new type with the plus button. A tag,
 * notes and a company chosen through the company management dialog are optional. OK builds an
 * EventOccurrence from these inputs, saves it with updateOrInsert and hides the dialog, after
 * which the caller reads it through getEventOccurance. Cancel closes without creating one, so the
 * getter then returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.joda.time.DateTime;

public class DialogEventDay extends SMoKEDialogWithEscape{

	private static final long serialVersionUID = -968761562972554681L;
	/**
	 * Fetched once per dialog and used to load event types, insert new ones and save the
	 * occurrence.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JComboBox<KeyValuePair> cboEventType = new JComboBox<KeyValuePair>();
	private JTextField txtTag;
	private JTextArea txtNotes = new JTextArea();
	private HBLabel lblNotes = new HBLabel("Notes");
	private HBLabel lblCompany = new HBLabel("Company");
	private JTextField txtCompany = new JTextField();
	/**
	 * Null means no company. It is set only by addCompany, cleared by clearCompany, and becomes a
	 * null company id on save.
	 */
	private Company company = null;
	/**
	 * Stored unchanged into the occurrence; the dialog offers no field to edit it.
	 */
	private DateTime dateTime = null;

	/**
	 * Stays null until OK is pressed.
	 */
	private EventOccurrence eo = null;

	/**
	 * Create the dialog.
	 */
	public DialogEventDay(HBUser user, DateTime dateTime) {
		super(user);
		this.dateTime = dateTime;
		setBounds(10, 10, 668, 745);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		cboEventType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboEventType.setBounds(81, 11, 507, 53);
		contentPanel.add(cboEventType);

		HBLabel lblEvent = new HBLabel("Event");
		lblEvent.setBounds(10, 11, 60, 19);
		contentPanel.add(lblEvent);

		HBLabel lblTag = new HBLabel("Tag");
		lblTag.setBounds(10, 76, 60, 19);
		contentPanel.add(lblTag);

		txtTag = new JTextField();
		txtTag.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtTag.setBounds(81, 75, 570, 44);
		contentPanel.add(txtTag);
		txtTag.setColumns(10);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(81, 130, 570, 315);
		contentPanel.add(scrollPane);

		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		scrollPane.setViewportView(txtNotes);

		lblNotes.setBounds(10, 130, 60, 19);
		contentPanel.add(lblNotes);

		lblCompany.setBounds(10, 455, 60, 19);
		contentPanel.add(lblCompany);

		txtCompany.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtCompany.setColumns(10);
		txtCompany.setBounds(81, 456, 570, 44);
		// Read-only because the company can only be set through the company dialog. This keeps the
		// text and the company field in step.
		txtCompany.setEditable(false);
		contentPanel.add(txtCompany);

		HBButton btnAddCompany = new HBButton("Add Company");
		btnAddCompany.setFontSize(14);
		btnAddCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogEventDay.this.addCompany();
			}
		});
		btnAddCompany.setBounds(494, 511, 158, 38);
		contentPanel.add(btnAddCompany);

		HBButton btnClearcompany = new HBButton("Clear Company");
		btnClearcompany.setFontSize(14);
		btnClearcompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogEventDay.this.clearCompany();
			}
		});
		btnClearcompany.setBounds(326, 511, 158, 38);
		contentPanel.add(btnClearcompany);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogEventDay.this.close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(325, 617, 158, 88);
		contentPanel.add(btnCancel);

		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogEventDay.this.saveOccurance();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.setBounds(493, 617, 158, 88);
		contentPanel.add(btnOk);

		// Each entry's key is the event id and its value is the name; saveOccurance casts the key
		// back to Integer. Types appear in the order the map returns them.
		LinkedHashMap<Integer, String> events = db.eventDayGetAll();
		for (Map.Entry<Integer, String> e : events.entrySet()) {
			cboEventType.addItem(new KeyValuePair(e.getKey(), e.getValue()));
		}
		
		HBButton btnNewButton = new HBButton("+");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogEventDay.this.newEvent();
			}
		});
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 22));
		btnNewButton.setBounds(598, 11, 53, 53);
		contentPanel.add(btnNewButton);

	}

	protected void newEvent() {
		String s = JOptionPane.showInputDialog("What is the new event?");
		// A null string means the input prompt was cancelled. The new pair is appended and then
		// selected, since it is now the last item.
		if (s != null){
			KeyValuePair kvp = db.insertEventDay(s.trim());
			cboEventType.addItem(kvp);
			cboEventType.setSelectedIndex(cboEventType.getItemCount() - 1);
		}
	}

	protected void saveOccurance() {
		KeyValuePair event = (KeyValuePair)cboEventType.getSelectedItem();
		String tag = txtTag.getText().trim();
		// Blank input is stored as null. For example, a tag of three spaces trims to an empty
		// string and becomes null. Notes follow the same rule.
		if (tag.length() == 0){
			tag = null;
		}
		String notes = txtNotes.getText().trim();
		if (notes.length() == 0){
			notes = null;
		}
		Integer companyId = null;
		if (company != null){
			companyId = company.getId();
		}
			
		// The first argument is null because each press of OK builds a new occurrence rather than
		// one loaded from storage.
		eo = new EventOccurrence(null, dateTime, (Integer)event.getKey(), tag, notes, companyId);
		eo.updateOrInsert(db);
		
		
		// Hides the dialog rather than calling close as Cancel does, leaving eo for the caller to
		// read.
		setVisible(false);
	}

	private void clearCompany() {
		company = null;
		txtCompany.setText("");
	}

	protected void addCompany() {
		DialogCompanyManagement d = new DialogCompanyManagement(user, null, true);
		d.setLocationRelativeTo(this);
		// The chosen company is read right after setVisible returns.
		d.setVisible(true);
		// Keeps the previous company if the company dialog returns no company.
		Company c = d.getCompany();
		if (c != null){
			company = c;
			txtCompany.setText(company.toString());
		}
	}

	/**
	 * @return the eo
	 */
	public EventOccurrence getEventOccurance() {
		return eo;
	}

}
