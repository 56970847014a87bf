/*
 * Shows a form for creating or editing an access function: a group picked from a combo box, an id,
 * a name, a system name and a description. The constructor builds an absolutely positioned layout,
 * fills the group combo, and only then copies the given function into the fields, because picking
 * its group needs the combo items. OK runs save, which checks the fields in order, marks the first
 * bad one red and reports it, or writes the function to the database and hides the dialog. Cancel
 * runs close, which clears the held function, so getAccessFunction returns null afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessFunctionGroup;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogAccessFunctionEdit extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 7577658128122359887L;
	private HBButton btnOk = new HBButton("OK");
	private JComboBox<AccessFunctionGroup> cboAccessGroup = new JComboBox<AccessFunctionGroup>();
	private JTextField txtFunctionName;
	private JTextField txtFunctionSystemName;
	private JTextArea txtDescription = new JTextArea();
	/**
	 * Null means a new entry. Otherwise the object passed in is edited in place by its setters
	 * during save, and it is the value getAccessFunction hands back.
	 */
	private AccessFunction accessFunction = null;
	/**
	 * Read-only by default. setAccessFunction makes it editable only for a passed function that
	 * has no id yet.
	 */
	private JTextField txtFunctionId;
	private HBCheckBox cbUpdateDescription = new HBCheckBox("Update Description from Name");

	/**
	 * accessFunction may be null to create a new function.
	 */
	public DialogAccessFunctionEdit(HBUser user, AccessFunction accessFunction)
	{
		super(user);
		this.accessFunction = accessFunction;
		buildGUI();
		
		cbUpdateDescription.setSelected(true);
		cbUpdateDescription.setProperty("PROPERTY_ACCESS_FUNCTION_AUTO_UPDATE_DESCRIPTION");
		
		Utils.highlightContentsWhenGainingFocusListener(txtFunctionName);

		// Must run before setAccessFunction, which searches these combo items for the function's
		// group.
		loadGroups();
		setAccessFunction();
		
		Utils.setFocusForWindowOnOpen(this, txtFunctionName);
	
		
		Utils.requestFocus(txtFunctionName);
	}

	private void buildGUI()
	{
		setTitle("Access Function Editor");
		setBounds(100, 100, 1195, 844);
		HBPanel contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		// With a null layout each component appears only where its setBounds puts it. A component
		// added without bounds has zero size.
		contentPanel.setLayout(null);
		{
			HBLabel lblName = new HBLabel("Access Function Name");
			lblName.setBounds(22, 165, 254, 16);
			contentPanel.add(lblName);
		}
		{
			txtFunctionName = new JTextField();
			txtFunctionName.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					// The description is replaced on each key release while cbUpdateDescription
					// is selected.
					if (cbUpdateDescription.isSelected())
						updateDescription();
				}
			});
			txtFunctionName.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtFunctionName.setBounds(22, 184, 1145, 42);
			contentPanel.add(txtFunctionName);
			txtFunctionName.setColumns(10);
		}
		
		
		{
			txtFunctionSystemName = new JTextField();
			txtFunctionSystemName.setFont(new Font("Tahoma", Font.PLAIN, 24));
			txtFunctionSystemName.setBounds(22, 256, 1145, 42);
			contentPanel.add(txtFunctionSystemName);
			txtFunctionSystemName.setColumns(10);
		}
				btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnOk.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{						
						save();
					}
				});
		
				HBLabel lblDesc = new HBLabel("Description");
				lblDesc.setBounds(24, 309, 84, 16);
				contentPanel.add(lblDesc);
		
				JScrollPane spNotes = new JScrollPane();
				spNotes.setBounds(22, 328, 1147, 334);
				contentPanel.add(spNotes);
				txtDescription.setWrapStyleWord(true);
				txtDescription.setFont(new Font("Monospaced", Font.PLAIN, 22));
				txtDescription.setLineWrap(true);
				spNotes.setViewportView(txtDescription);
		btnOk.setBounds(970, 673, 197, 75);
		contentPanel.add(btnOk);
		// Enter in a single-line field fires the default button, so it triggers save just like
		// clicking OK.
		rootPane.setDefaultButton(btnOk);

		HBButton btnCloseButton = new HBButton("Cancel");
		btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnCloseButton.setBounds(763, 673, 197, 75);
		contentPanel.add(btnCloseButton);
		
				txtFunctionId = new JTextField();
				txtFunctionId.setEditable(false);
				txtFunctionId.setFont(new Font("Tahoma", Font.PLAIN, 24));
				txtFunctionId.setColumns(10);
				txtFunctionId.setBounds(20, 112, 319, 42);
				contentPanel.add(txtFunctionId);
		{
			HBLabel lblId = new HBLabel("Access Function Id");
			lblId.setBounds(20, 93, 254, 16);
			contentPanel.add(lblId);
		}
		{
			HBLabel lblAccessGroup = new HBLabel("Access Function Id");
			lblAccessGroup.setVerticalAlignment(SwingConstants.TOP);
			lblAccessGroup.setText("Access Group");
			lblAccessGroup.setBounds(20, 15, 254, 23);
			contentPanel.add(lblAccessGroup);
		}
		{
			
			cboAccessGroup.setBounds(20, 40, 796, 42);
			contentPanel.add(cboAccessGroup);
		}
		{
			HBLabel lblSystemName = new HBLabel("Access Function System Name");
			lblSystemName.setBounds(22, 237, 254, 16);
			contentPanel.add(lblSystemName);
			
			
		}
		
		cbUpdateDescription.setBounds(916, 40, 251, 23);
		contentPanel.add(cbUpdateDescription);

	}

	/**
	 * Copies the name text as it is, untrimmed, over the whole description. Any hand edits to the
	 * description are lost on the next key release in the name field.
	 */
	protected void updateDescription()
	{
		txtDescription.setText(txtFunctionName.getText());
	}

	private void loadGroups()
	{
		// Items are added in the map's iteration order, which for a LinkedHashMap is the order the
		// database call put them in.
		LinkedHashMap<Integer, AccessFunctionGroup> groups = SmokeUtils.getDatabaseGlobal().accessFunctionGroupGetAllIncludeSystem();
		for (AccessFunctionGroup group : groups.values())
		{
			cboAccessGroup.addItem(group);
		}
	}
	
	protected void save()
	{
		try
		{
			DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
			// Backgrounds are reset first so that a field marked red by an earlier attempt clears
			// once it passes. Because each check throws, only the first failing field is marked
			// per attempt.
			txtFunctionSystemName.setBackground(Color.WHITE);
			txtFunctionName.setBackground(Color.WHITE);
			txtDescription.setBackground(Color.WHITE);
			txtFunctionId.setBackground(Color.WHITE);
			
			int accessFunctionId = -1;
			// The id is parsed whenever the field is enabled and an existing function is edited.
			// Editability, which setAccessFunction toggles, does not affect this check. A value of
			// -1 stays for a new function or if the field is disabled.
			if (txtFunctionId.isEnabled() && accessFunction != null)
			{
				try
				{
					// An existing function with id 7 shows "7", which parses to 7. A passed
					// function with no id gets an empty editable field, so it needs a typed
					// number, since blank text fails to parse.
					accessFunctionId = Integer.parseInt(txtFunctionId.getText().trim());
				}
				catch (NumberFormatException ex)
				{
					txtFunctionId.setBackground(Constants.RED);
					throw new ExceptionSaveProblem("Function Id must be a valid number.");
				}
			}
			
			String name = txtFunctionName.getText().trim();
			if (name.length() == 0)
			{
				txtFunctionName.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Must provide a name.");
			}

			// The duplicate check excludes the row whose id is in the id field, so an edited
			// function can keep its own name. The id parsed above is used here.
			boolean doesAccessFunctionNameExist = db.getIntegerResult("select id from accessfunctions where name = ? and id != ?", name, accessFunctionId) != null;
			if (doesAccessFunctionNameExist)
			{
				txtFunctionName.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("An Access Function already exists with the name '" + name + "'.");
			}
			
			String systemName = txtFunctionSystemName.getText().trim();
			if (systemName.length() == 0)
			{
				txtFunctionSystemName.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Must provide a system name.");
			}

			// Same rule as for the name: with id 7, a row with this system name and id 7 is
			// ignored, and any other matching row blocks the save.
			boolean doesAccessFunctionSystemNameExist = db.getIntegerResult("select id from accessfunctions where systemname = ? and id != ?", systemName, accessFunctionId) != null;
			if (doesAccessFunctionSystemNameExist)
			{
				txtFunctionSystemName.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("An Access Function already exists with the system name '" + systemName + "'.");
			}

			String desc = txtDescription.getText().trim();
			if (desc.length() == 0)
			{
				txtDescription.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Must provide a description.");
			}
						
			// The cast relies on the combo holding only the groups added by loadGroups.
			int accessFunctionGroupId = ((AccessFunctionGroup) cboAccessGroup.getSelectedItem()).getId();

			// A new object gets a null id, so the branch below inserts it.
			if (accessFunction == null)
				accessFunction = new AccessFunction(null, accessFunctionGroupId, name, systemName, desc, 0);
			else
			{
				// The parsed id is written back. For a passed function that had no id, this gives
				// it the typed id, so it goes to update rather than insert.
				accessFunction.setId(accessFunctionId);
				accessFunction.setName(name);
				accessFunction.setSystemName(systemName);
				accessFunction.setDescription(desc);
				accessFunction.setAccessFunctionGroupId(accessFunctionGroupId);
			}
			
			// The dialog hides only after the write returns; a new entry, still without an id, is
			// inserted. A validation failure keeps it open with the offending field marked red.
			if (accessFunction.getId() == null)
				db.accessFunctionInsert(accessFunction);
			else
				db.accessFunctionUpdate(accessFunction);
			// Hiding instead of calling close keeps accessFunction set, so the caller can read the
			// saved object.
			setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			// Each validation failure is reported by its message, and every field keeps its input
			// for correction.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Copies the held function into the form. With a null function all text fields are cleared and
	 * the combo is left as loadGroups set it.
	 */
	private void setAccessFunction()
	{
		if (accessFunction != null)
		{
			if (accessFunction.getId() == null)
			{
				txtFunctionId.setEditable(true);
			}
			else
			{
				txtFunctionId.setEditable(false);
				txtFunctionId.setText(String.valueOf(accessFunction.getId()));
			}
			
			txtFunctionName.setText(accessFunction.getName());
			txtFunctionSystemName.setText(accessFunction.getSystemName());
			txtDescription.setText(accessFunction.getDescription());
			// Falls back to index 0, the first group, when no item's id equals the function's
			// group id. For example, group ids 1, 4, 9 with stored group 4 select index 1.
			int indexToSelect = 0;
			for (int index = 0; index < cboAccessGroup.getItemCount(); index++)
			{
				AccessFunctionGroup afg = cboAccessGroup.getItemAt(index);
				if (afg.getId().equals(accessFunction.getAccessFunctionGroupId()))
				{
					indexToSelect = index;
					break;
				}
			}
			cboAccessGroup.setSelectedIndex(indexToSelect);
		}
		else
		{
			txtFunctionId.setText("");
			txtFunctionName.setText("");
			txtFunctionSystemName.setText("");
			txtDescription.setText("");
		}
	}

	/**
	 * Returns the saved function after a successful OK, the passed-in one while the dialog is
	 * open, or null after close.
	 */
	public AccessFunction getAccessFunction()
	{
		return accessFunction;
	}

	@Override
	public void close()
	{
		// Clearing the field before closing makes getAccessFunction report null after Cancel, even
		// when a function was passed in.
		accessFunction = null;
		super.close();
	}

}
