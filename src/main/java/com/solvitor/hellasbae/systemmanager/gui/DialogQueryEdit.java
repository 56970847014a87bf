/*
 * Dialog for creating or editing one QueryToRunForUpdate, laid out with absolute positions. The
 * constructor builds the controls and then calls loadQuery, which fills them from the given query
 * or, when none is given, asks whether the new entry is an update/insert query and creates a blank
 * one. Save cleans the query text, copies it and the description onto the object, rejects an empty
 * query and writes it with updateOrInsert before hiding. Cancel or escape clears the field first,
 * so getQuery tells the caller whether anything was saved.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogQueryEdit extends SMoKEDialogWithEscape
{

	private static final long serialVersionUID = -3376621267403033394L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Database handle fetched once when the dialog is built and used by every save.
	 */
	private DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal();

	/**
	 * Holds the caller's query or the one loadQuery creates; it is null again only after close.
	 */
	private QueryToRunForUpdate query = null;

	private JPanel contentPane;

	private JLabel lblVersionId;

	private JTextField txtVersionId;

	private JLabel lblPreviousVersionName;

	private JButton btnSave;

	private JButton btnCancel;

	private JTextArea txtQuery = new JTextArea();

	private JTextArea txtDescription = new JTextArea();

	public DialogQueryEdit(final HBUser user, final QueryToRunForUpdate query)
	{
		super(user);
		this.query = query;
		setTitle("Query Editor");
		setBounds(100, 100, 1045, 473);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means every component is placed by its setBounds call below.
		contentPane.setLayout(null);

		lblVersionId = new JLabel("<html><P ALIGN=\\\"right\\\">Version<br>ID</html>");
		lblVersionId.setVerticalAlignment(SwingConstants.TOP);
		lblVersionId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersionId.setBounds(10, 11, 78, 28);
		contentPane.add(lblVersionId);

		txtVersionId = new JTextField();
		txtVersionId.setEditable(false);
		txtVersionId.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtVersionId.setBounds(98, 11, 163, 37);
		contentPane.add(txtVersionId);
		txtVersionId.setColumns(10);

		final JLabel lblDescription = new JLabel("Description");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(10, 346, 78, 14);
		contentPane.add(lblDescription);

		lblPreviousVersionName = new JLabel("Query");
		lblPreviousVersionName.setVerticalAlignment(SwingConstants.TOP);
		lblPreviousVersionName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreviousVersionName.setBounds(10, 62, 78, 37);
		contentPane.add(lblPreviousVersionName);

		btnSave = new JButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				save();
			}
		});

		btnSave.setBounds(868, 301, 160, 59);
		contentPane.add(btnSave);

		btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				close();
			}

		});
		btnCancel.setBounds(868, 373, 160, 59);
		contentPane.add(btnCancel);

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(98, 59, 760, 181);
		contentPane.add(scrollPane);

		// Overriding addNotify requests focus as soon as the area joins a displayable hierarchy,
		// so the query text gets the keyboard when the dialog appears.
		txtQuery = new JTextArea() {

			private static final long serialVersionUID = 3628519532587695718L;

			@Override
			public void addNotify()
			{
				super.addNotify();
				requestFocus();
			}
		};

		scrollPane.setViewportView(txtQuery);
		txtQuery.setWrapStyleWord(true);
		txtQuery.setText(null);
		txtQuery.setLineWrap(true);
		txtQuery.setFont(new Font("Tahoma", Font.PLAIN, 11));

		final JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(98, 251, 760, 181);
		contentPane.add(scrollPane_1);
		txtDescription.setWrapStyleWord(true);
		txtDescription.setText(null);
		txtDescription.setLineWrap(true);
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 11));

		scrollPane_1.setViewportView(txtDescription);
		// Must run after the text fields exist, because loadQuery writes into them; for a new
		// query its confirm dialog appears before this dialog is shown.
		loadQuery();
		txtQuery.requestFocusInWindow();

	}

	protected void save()
	{
		try
		{
			String queryText = txtQuery.getText();

			// Cleaning depends on whether the entry is a regular update/insert query or a stored
			// procedure, the choice fixed when the object was created.
			queryText = QueryToRunForUpdate.cleanQuery(queryText, query.isUpdateInsertQuery());

			// The description and query are set on the object before validation, so a rejected
			// save still leaves the edited values on it.
			query.setDescription(txtDescription.getText().trim());
			query.setQuery(queryText);

			// The check runs on the cleaned text, so input that cleaning reduces to nothing is
			// also refused.
			if (query.getQuery().length() < 1)
				throw new ExceptionSaveProblem("Must provide a query.");

			query.updateOrInsert(dbGlobal);
			// Hiding happens only when updateOrInsert returns without throwing.
			setVisible(false);
		}
		catch (final ExceptionSaveProblem ex)
		{
			// The dialog stays open so the user can correct the input and save again.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}

	}

	private void loadQuery()
	{
		if (query != null)
		{
			txtVersionId.setText(String.valueOf(query.getVersionId()));
			txtQuery.setText(query.getQuery());
			txtDescription.setText(query.getDescription());
		}
		else
		{
			final int choice = JOptionPane.showConfirmDialog(this, "<html>Are you adding a regular update/insert query? If so, click yes. If not, click no for stored procedure.</html>", "Regular Query?", JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the prompt, counts as a stored
			// procedure.
			final boolean updateInsertQuery = choice == JOptionPane.YES_OPTION;
			// The flag chosen here is what save later passes to cleanQuery.
			query = new QueryToRunForUpdate(null, -1, -1, 100, null, null, updateInsertQuery);
		}
	}

	/**
	 * This will return the query created/edited here. If the user clicked save then this will be the new QueryToRunForUpdate, if the user clicked cancel then this will be null.
	 *
	 * @return
	 * QueryToRunForUpdate. Null if the user clicked cancel.
	 */
	public QueryToRunForUpdate getQuery()
	{
		return query;
	}

	@Override
	protected void close()
	{
		/* Clear query when the user clicks close or escape */
		query = null;
		// Hides without calling super.close.
		setVisible(false);
	}
}
