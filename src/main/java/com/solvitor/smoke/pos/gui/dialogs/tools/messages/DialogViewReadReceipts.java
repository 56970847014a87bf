/*
 * Shows who has read one internal message: the sender's name and send time sit at the top, a
 * read-only table of recipients and their read times fills the middle, and a Close button sits at
 * the bottom right. The constructor builds every component at fixed pixel positions, then calls
 * load, which fills the labels from the message and appends one table row per receipt taken from
 * the ReadReceiptCount. The sender's own receipt is left out. Each row comes from
 * ReadReceipt.getV, which gives the employee name and either the formatted read time or "NOT
 * READ".
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogViewReadReceipts
		extends SMoKEDialogWithEscape
{

	private static final long		serialVersionUID	= -7864016209309263455L;

	private static final Logger					LOGGER					= LogManager.getLogger();

	private final JPanel			contentPanel		= new JPanel();
	private JTable					tableReadReceipts;
	private JLabel					lblUser				= new JLabel("User");
	/**
	 * Starts with no text; load replaces it with the formatted send time of the message.
	 */
	private JLabel					lblSent				= new JLabel((String) null);
	private DatabaseAccessGlobal	db					= SmokeUtils.getDatabaseGlobal();


	/**
	 * The user goes to the superclass, and the message and receipt count are only used by load.
	 * That call comes last because it writes into the labels and the table model built above.
	 */
	public DialogViewReadReceipts(final HBUser user, final MessageInternal message, final ReadReceiptCount rrc)
	{
		super(user);

		setTitle("Read Receipts");
		setBounds(100, 100, 628, 568);
		getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// With a null layout, each child is placed only by its own setBounds call, so every
		// component added below needs explicit bounds or it gets zero size and does not show.
		this.contentPanel.setLayout(null);
		{
			final JButton btnCancel = new JButton("Close");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnCancel.setBounds(443, 450, 169, 74);
			this.contentPanel.add(btnCancel);
			{
				btnCancel.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent arg0)
					{
						close();
					}
				});
			}
		}

		final JScrollPane spThreads = new JScrollPane();
		spThreads.setBounds(10, 108, 602, 331);
		this.contentPanel.add(spThreads);


		this.tableReadReceipts = new JTable();
		this.tableReadReceipts.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The model starts with no rows and two columns; load later adds rows whose element order
		// must match these headers, name first, then time.
		this.tableReadReceipts.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Employee", "Timestamp" }) {

			private static final long	serialVersionUID	= -8138329998017097495L;

			// Indexed by column number, so only indices 0 and 1 are valid, matching the two
			// headers.
			Class[] columnTypes = new Class[] { String.class, String.class };


			@Override
			public Class<?> getColumnClass(final int columnIndex)
			{
				return this.columnTypes[columnIndex];
			}


			@Override
			public boolean isCellEditable(final int row, final int column)
			{
				// Every cell is read-only, so clicking a row selects it but never opens a cell
				// editor.
				return false;
			}
		});
		this.tableReadReceipts.setRowHeight(50);
		// The preferred widths add up to 700, which is more than the 602-pixel scroll pane. The
		// table's default auto-resize fits the columns into the viewport, so these widths act
		// roughly as a 4:3 ratio.
		this.tableReadReceipts.getColumnModel().getColumn(0).setPreferredWidth(400);
		this.tableReadReceipts.getColumnModel().getColumn(1).setPreferredWidth(300);
		// Putting the table inside the scroll pane shows its column header and lets a long receipt
		// list scroll within the fixed 331-pixel height.
		spThreads.setViewportView(this.tableReadReceipts);

		final JLabel lblFrom = new JLabel("From:");
		lblFrom.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblFrom.setBounds(10, 11, 56, 31);
		this.contentPanel.add(lblFrom);

		this.lblUser.setFont(new Font("Tahoma", Font.PLAIN, 18));
		this.lblUser.setBounds(65, 11, 547, 31);
		this.contentPanel.add(this.lblUser);

		final JLabel lblSentLabel = new JLabel("Sent:");
		lblSentLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSentLabel.setBounds(10, 53, 48, 31);
		this.contentPanel.add(lblSentLabel);

		this.lblSent.setFont(new Font("Tahoma", Font.PLAIN, 18));
		this.lblSent.setBounds(65, 53, 399, 31);
		this.contentPanel.add(this.lblSent);

		final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);

		load(message, rrc);
	}


	/**
	 * Only appends rows and never clears the model first, so it expects the table to be empty, as
	 * it is when the constructor calls it once.
	 */
	private void load(final MessageInternal m, final ReadReceiptCount rrc)
	{
		final HBUserGlobal from = m.getFromUser();
		// A sender that can no longer be found shows as "Unknown" instead of a name.
		this.lblUser.setText(from == null ? "Unknown" : from.getName());
		// getFromUser goes back to the database for each call, so its result is kept in from and
		// reused by the loop below.
		this.lblSent.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(m.getDateTime().getMillis()));
		// The cast holds because the constructor installed a DefaultTableModel subclass as this
		// table's model.
		final DefaultTableModel model = (DefaultTableModel) this.tableReadReceipts.getModel();
		final LinkedList<ReadReceipt> receipts = rrc.getReceipts();
		for (final ReadReceipt rr : receipts)
		{
			// The comparison uses the sender as fetched by getFromUser. When the sender no longer
			// exists, no receipt is skipped.
			if (from == null || rr.getUser().isNotSameUser(from))
			{
				// For a receipt with no read time, the row becomes the user's name followed by
				// "NOT READ".
				model.addRow(rr.getV());
			}
		}
	}

}
