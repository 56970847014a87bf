/*
 * Lets a user create or edit one special-hours entry: a name, a date, open and close times (or
 * both marked closed), a customer banner and notes. The constructor builds the fixed-position
 * layout first and then fills it from the passed entry, so setupGUI can rely on the text fields
 * that buildGUI creates. The time buttons hold their value as button text: setTime and setClosed
 * write that text, and save reads it back, validates it with the other fields, asks the user to
 * confirm the banner and writes the entry to the database. getSpecialStoreHours returns null after
 * Cancel and the saved entry after OK.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.store.notes.SpecialStoreHours;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class DialogSpecialStoreHours extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = -3112308614744633276L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Placeholder text for a time button with no time yet; save treats this exact text as "not
	 * set", so one constant drives both sides.
	 */
	private static final String SET_TIME = "Set Time";
	/**
	 * Entry being edited, or null for a new one; save creates it on demand and close clears it.
	 */
	private SpecialStoreHours ssh = null;

	private final HBPanel panel = new HBPanel(new Object());

	private final HBButton btnOk = new HBButton("OK");
	private final HBButton btnCancel = new HBButton("Cancel");
	private HBButton btnOpenTime = new HBButton();
	private HBButton btnCloseTime = new HBButton();
	private HBButton btnSetClosed = new HBButton("Set As Closed");
	private PanelDateComponent panelDate = new PanelDateComponent("Date", new DateTime(), true, true, false);
	/**
	 * Maps button id 0 (open) and 1 (close) to their buttons so setTime and save can find a button
	 * by id; setupGUI assigns the ids and fills the map.
	 */
	private HashMap<Integer, HBButton> buttons = new HashMap<Integer, HBButton>();
	private JTextField txtName;
	private JTextField txtCustomerBanner;
	private JTextArea txtNotes = new JTextArea();

	public DialogSpecialStoreHours(HBUser user, SpecialStoreHours ssh)
	{
		super(user);
		this.ssh = ssh;
		this.buildGUI();
		this.setupGUI();
	}

	/**
	 * Setups up the GUI according to the inputs.
	 */
	private void setupGUI()
	{
		this.panelDate.setAllowFutureDateTimes();
		this.btnOpenTime.setButtonId(0);
		this.btnCloseTime.setButtonId(1);
		this.btnOpenTime.setText(SET_TIME);
		this.btnCloseTime.setText(SET_TIME);
		// The keys must match the ids set just above, because setTime looks a button up by the id
		// read back from that same button.
		this.buttons.put(0, this.btnOpenTime);
		this.buttons.put(1, this.btnCloseTime);

		// Stored open and close strings go straight onto the buttons, so a stored "CLOSED" shows
		// as CLOSED and a stored time shows in its saved form.
		if(this.ssh != null)
		{
			this.panelDate.setDate(this.ssh.getDt());
			this.btnOpenTime.setText(this.ssh.getOpen());
			this.btnCloseTime.setText(this.ssh.getClose());
			this.txtName.setText(this.ssh.getName());
			this.txtCustomerBanner.setText(this.ssh.getCustomerBanner());
			this.txtNotes.setText(this.ssh.getNotes());
		}
	}

	/**
	 * Builds the GUI.
	 */
	private void buildGUI()
	{
		this.setTitle("Special Store Hours");
		this.setBounds(100, 100, 741, 608);
		// Absolute layout: every component below is placed with setBounds, and nothing resizes
		// with the dialog.
		this.panel.setLayout(null);
		this.setContentPane(this.panel);

		this.btnOk.setBounds(611, 500, 100, 50);
		this.panel.add(this.btnOk);

		this.btnCancel.setBounds(490, 500, 111, 50);
		this.panel.add(this.btnCancel);

		this.btnSetClosed.setBounds(284, 210, 427, 41);
		this.panel.add(this.btnSetClosed);

		this.btnSetClosed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setClosed();
			}
		});
		this.btnCloseTime.setBounds(591, 158, 120, 41);
		this.panel.add(this.btnCloseTime);

		this.btnCloseTime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setTime(btnCloseTime.getButtonId());
			}
		});
		this.btnOpenTime.setBounds(360, 158, 120, 41);
		this.panel.add(this.btnOpenTime);

		this.btnOpenTime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setTime(btnOpenTime.getButtonId());
			}
		});
		this.btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		this.btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});

		this.panelDate.setBounds(28, 144, 221, 55);
		this.panel.add(this.panelDate);

		HBLabel lblTimeOpen = new HBLabel(true, true, "Open Time");
		lblTimeOpen.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTimeOpen.setBounds(259, 157, 91, 42);
		this.panel.add(lblTimeOpen);

		HBLabel lblTimeClose = new HBLabel(true, true, "Close Time");
		lblTimeClose.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTimeClose.setBounds(490, 158, 91, 41);
		this.panel.add(lblTimeClose);

		HBLabel lblClosetime_1 = new HBLabel(true, true, "Customer Banner");
		lblClosetime_1.setBounds(28, 76, 91, 41);
		this.panel.add(lblClosetime_1);
		lblClosetime_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblNewLabel_1 = new HBLabel(true, true, "Name");
		lblNewLabel_1.setBounds(28, 23, 91, 42);
		this.panel.add(lblNewLabel_1);
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblNewLabel_2 = new HBLabel(true, true, "Notes");
		lblNewLabel_2.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_2.setBounds(28, 264, 91, 25);
		this.panel.add(lblNewLabel_2);
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtName = new JTextField();
		this.txtName.setBounds(129, 21, 582, 44);
		this.panel.add(this.txtName);
		this.txtName.setColumns(10);

		this.txtCustomerBanner = new JTextField();
		this.txtCustomerBanner.setColumns(10);
		this.txtCustomerBanner.setBounds(129, 79, 582, 44);
		this.panel.add(this.txtCustomerBanner);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(129, 264, 582, 225);
		this.panel.add(scrollPane);
		this.txtNotes.setWrapStyleWord(true);
		this.txtNotes.setLineWrap(true);
		scrollPane.setViewportView(this.txtNotes);
	}

	@Override
	protected void close()
	{
		// Clearing the entry makes getSpecialStoreHours return null after Cancel; save closes
		// through super.close() instead, so a saved entry stays available to the caller.
		this.ssh = null;
		super.close();
	}

	/**
	 * Sets closed.
	 */
	protected void setClosed()
	{
		// Writes the same marker to both buttons, which is the only mixed-free closed pair save
		// accepts.
		this.btnOpenTime.setText("CLOSED");
		this.btnCloseTime.setText("CLOSED");
	}

	/**
	 * Sets a time for a button that was pushed.
	 * 
	 * @param buttonId
	 *            Button Id, open or closed.
	 */
	protected void setTime(int buttonId)
	{
		HBButton button = this.buttons.get(buttonId);
		LocalTime t = null;
		try
		{
			// The button's current text seeds the picker; "Set Time" and "CLOSED" don't parse,
			// which is only logged, so the picker then opens with no preset time.
			t = Constants.TIME_FORMAT_TIME_OBJECT.parseLocalTime(button.getText());
		}
		catch(IllegalArgumentException e)
		{
			LOGGER.info("Could not parse '" + button.getText() + "' into a time.");
		}
		DialogSelectTime d = new DialogSelectTime(this.user, t, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		t = d.getTime();

		// When the picker yields no time, the button falls back to the placeholder, clearing any
		// earlier time or CLOSED, and save will reject the entry until a time is set again.
		if(t != null)
		{
			button.setText(Constants.TIME_FORMAT_TIME_OBJECT.print(t));
		}
		else
		{
			button.setText(SET_TIME);
		}
	}

	/**
	 * Each validation step throws ExceptionSaveProblem; its message is shown and the dialog stays
	 * open for correction, and the wait cursor is reset after both outcomes.
	 */
	protected void save()
	{
		Utils.setWaitCursor(this);
		try
		{
			if(this.ssh == null)
			{
				// A new entry starts with every field null; all of them are set below before it is
				// written.
				this.ssh = new SpecialStoreHours(null, null, null, null, null, null, null, null);
			}

			DateTime dt = this.panelDate.getDateTime();
			if(dt == null)
			{
				throw new ExceptionSaveProblem("Must select a date.");
			}

			String open = this.buttons.get(0).getText();
			String close = this.buttons.get(1).getText();
			// Accepted pairs are two times or two CLOSED markers. For example, open CLOSED with
			// close set to a time fails the second check, and either button still on "Set Time"
			// fails the first.
			if(open.equals(DialogSpecialStoreHours.SET_TIME) || close.equals(DialogSpecialStoreHours.SET_TIME))
			{
				throw new ExceptionSaveProblem("Must provide times for both open and closed, or set both to closed.");
			}
			else if(open.equals("CLOSED") && !close.equals("CLOSED"))
			{
				throw new ExceptionSaveProblem("Must provide an open time, or set both to closed.");
			}
			else if(!open.equals("CLOSED") && close.equals("CLOSED"))
			{
				throw new ExceptionSaveProblem("Must provide a closed time, or set both to open.");
			}

			String name = this.txtName.getText();
			String customerBanner = this.txtCustomerBanner.getText();
			Integer userId = this.user.getId();
			String notes = this.txtNotes.getText();

			// Names and banners shorter than three characters are rejected: "Ab" fails and "Abc"
			// passes, with spaces counting toward the length.
			if(name.length() < 3)
			{
				throw new ExceptionSaveProblem("Must provide a name.");
			}
			else if(customerBanner.length() < 3)
			{
				throw new ExceptionSaveProblem("Must provide something to show to the customer for the special hours.<br><br>Be sure this is appropriate because it will go out to your website.");
			}
			else
			{
				int fb = JOptionPane.showConfirmDialog(this, "<html>Is the customer banner something that is appropriate?<br><br>This will be displayed on your website.", "Appropriate?", JOptionPane.YES_NO_OPTION);
				// Any answer other than Yes writes nothing and leaves the dialog open with its
				// current input.
				if(fb == JOptionPane.YES_OPTION)
				{
					this.ssh.setName(name);
					this.ssh.setDt(dt);
					this.ssh.setOpen(open);
					this.ssh.setClose(close);
					this.ssh.setCustomerBanner(customerBanner);
					this.ssh.setUserId(userId);
					this.ssh.setNotes(notes);
					// Closing through super.close() bypasses this class's close, so ssh keeps the
					// saved entry for the caller.
					this.ssh.updateOrInsert(SmokeUtils.getDB());
					super.close();
				}
			}
		}
		catch(ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		Utils.setDefaultCursor(this);
	}

	public SpecialStoreHours getSpecialStoreHours()
	{
		return this.ssh;
	}
}
