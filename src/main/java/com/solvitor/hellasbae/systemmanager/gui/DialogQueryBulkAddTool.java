/*
 * Turns a block of text into one query per semicolon-separated piece for a given version, lists
 * them in a table and inserts them on Save. Every key release in the text area, and the Process
 * button, calls parseQueries. It rebuilds both the table and the queries list from the full text
 * each time, so the list always matches the latest parse. Save writes each query through the
 * global database access and closes through the parent's close, keeping the list for getQueries,
 * whereas Cancel's close sets it to null. version must not be null, since loadVersion and
 * parseQueries both read it.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogQueryBulkAddTool extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -674168778207041075L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Fetched once when the dialog is created; save writes every query through it.
	 */
	private DatabaseAccessGlobal dbGlobal = SmokeUtils.getDatabaseGlobal() ;
	private static SimpleDateFormat RELEASE_DATE_FORMAT = Constants.TIME_FORMAT_FULL_DATE_AND_TIME ;
	/**
	 * Replaced with a new list on every parse, and set to null by close.
	 */
	private LinkedList<QueryToRunForUpdate> queries = new LinkedList<QueryToRunForUpdate>() ;
	private Version version = null ;

	private JPanel contentPane ;
	private JLabel lblVersionId ;
	private JTextField txtVersionId ;
	private JLabel lblPreviousVersionName ;
	private JButton btnSave ;
	private JButton btnCancel ;
	private JTextArea txtQuery = new JTextArea() ;
	private HBTable table ;
	private JButton btnprocessqueries;

	public DialogQueryBulkAddTool( HBUser user, Version version ) {

		super( user ) ;
		this.version = version ;
		setTitle( "Bulk Query Adder" ) ;
		setBounds(100, 100, 1045, 911);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		lblVersionId = new JLabel("<html><P ALIGN=\\\"right\\\">Version<br>ID</html>");
		lblVersionId.setVerticalAlignment(SwingConstants.TOP);
		lblVersionId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersionId.setBounds(10, 11, 78, 28);
		contentPane.add(lblVersionId);

		txtVersionId = new JTextField();
		txtVersionId.setEditable( false ) ;
		txtVersionId.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtVersionId.setBounds(98, 11, 163, 37);
		contentPane.add(txtVersionId);
		txtVersionId.setColumns(10);

		JLabel lblDescription = new JLabel("Queries");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(10, 470, 78, 14);
		contentPane.add(lblDescription);

		lblPreviousVersionName = new JLabel("Bulk Add Area");
		lblPreviousVersionName.setVerticalAlignment(SwingConstants.TOP);
		lblPreviousVersionName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreviousVersionName.setBounds(0, 62, 88, 37);
		contentPane.add(lblPreviousVersionName);

		btnSave = new JButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSave.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				save() ; 
			}
		});
		btnSave.setBounds( 868, 739, 160, 59 );
		contentPane.add(btnSave);

		btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close() ;
			}
		});
		btnCancel.setBounds(868, 811, 160, 59);
		contentPane.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds( 98, 59, 760, 400 );
		contentPane.add(scrollPane);

		// Replaces the area created by the field initializer; the override asks for focus as soon
		// as the area joins a displayed window, so typing can start without a click.
		txtQuery = new JTextArea() {
			private static final long serialVersionUID = 3628519532587695718L;

			public void addNotify() {
			    super.addNotify();
			    requestFocus();
			  }
		};
		
		// Fires on every key release, after that key has reached the text, so the table reflects
		// the text including the key.
		txtQuery.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent arg0 ) {
				parseQueries() ;
			}
		});
		
		scrollPane.setViewportView( txtQuery );
		txtQuery.setWrapStyleWord( true );
		txtQuery.setText( ( String ) null );
		txtQuery.setLineWrap( true );
		txtQuery.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds( 98, 470, 760, 400 );
		contentPane.add(scrollPane_1);
		
		table = new HBTable(QueryToRunForUpdate.getMetaData(user, this, QueryToRunForUpdate.MDI_BASIC_QUERY_ONLY));
		table.setFillsViewportHeight(true);
		scrollPane_1.setViewportView(table);
		
		btnprocessqueries = new JButton( "<html><center>Process<br>Queries</html>" );
		btnprocessqueries.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				parseQueries() ;
			}
		} ) ;
		
		btnprocessqueries.setFont( new Font( "Tahoma", Font.PLAIN, 20 ) );
		btnprocessqueries.setBounds( 868, 58, 160, 93 );
		contentPane.add( btnprocessqueries );
		Utils.setDefaultButton( btnprocessqueries ) ;
		loadVersion() ;
		txtQuery.requestFocusInWindow();
	}

	protected void save() {

		// Writes in list order whatever the last parse produced, which is an empty list if that
		// parse hit a semicolon error.
		for( QueryToRunForUpdate query : queries ) {
			query.updateOrInsert( dbGlobal ) ;
		}
		// Calls the parent close directly, skipping this class's close, so queries is not nulled
		// and stays readable through getQueries.
		super.close() ;
	}

	private void loadVersion() {
		txtVersionId.setText( String.valueOf( version.getVersion() ) ) ;
	}

	public LinkedList<QueryToRunForUpdate> getQueries() {
		return queries ;
	}
	
	private void parseQueries() {

		// Splits the trimmed text at each semicolon: "a; b;" gives "a" and " b" because split
		// drops the trailing empty piece, while an empty middle piece as in "a;;b" is skipped
		// below by the length check.
		String all = txtQuery.getText().trim() ;
		String[] qs = all.split( ";" ) ;
		// Table and list are emptied before any check, so a rejected parse leaves both empty
		// rather than showing the previous result.
		table.clear() ;
		queries = new LinkedList<QueryToRunForUpdate>() ;
		LinkedList<String> errQueries = new LinkedList<String>() ;
		LinkedList<String> queriesToAdd = new LinkedList<String>() ;
		for( String q : qs ) {
			if( QueryToRunForUpdate.hasTooManySemiColons( q ) ) {
				errQueries.add( q ) ;
			}
			else if( q.length() > 0 ) {
				queriesToAdd.add( q ) ;
			}
		}
		
		// One flagged piece rejects the whole batch: nothing is added, each bad piece goes to the
		// log, and a single message gives their count.
		if( errQueries.size() > 0 ) {
			for( String q : errQueries ) {
				LOGGER.error( "[BAD QUERY] " + q ) ;
			}
			JOptionPane.showMessageDialog( this, "<html>Unable to parse " + errQueries.size() + " queries. Appears to be a semicolon issue.<br><br>" +
				"Check log file for contents of parsing results.</html>" ) ;
		}
		else {
			for( String q : queriesToAdd ) {
				try {
					// A piece that cleanQuery rejects is skipped with its own message while the
					// other pieces are still added; since parsing runs on each key release, that
					// message can come back while typing.
					String queryText = QueryToRunForUpdate.cleanQuery( q, true ) ;
					// Each new query carries the loaded version's id; the remaining arguments are
					// the same for every query built here.
					QueryToRunForUpdate query = new QueryToRunForUpdate( null, -1, version.getId(), -1, queryText, "", true ) ; ;
					this.table.addRow( query ) ;
					queries.add( query ) ;
					LOGGER.info( "[QUERY] " + queryText ); 
				}
				catch( ExceptionSaveProblem e ) {
					JOptionPane.showMessageDialog( this, e.getMessage() ) ;
				}
			}
		}
	}
	
	/**
	 * Cancel path: nulls queries so getQueries returns null afterwards, unlike after Save.
	 */
	protected void close() {
		queries = null ;
		super.close() ;
	}
	
	/**
	 * The table callbacks are empty, so selecting, clicking or dragging rows has no effect in this
	 * dialog.
	 */
	public void doSomethingWhenTableIsSelected( HBTable table, ListSelectionEvent event, HBObject selectedObjectBasedOnPopupSelection, HBObject selectedObjectBasedOnCellSelection ) {}
	public void doSomethingWhenTableIsSingleClicked( HBTable table, MouseEvent mouseEvent, HBObject selectedObjectBasedOnPopupSelection ) {}
	public void doSomethingWhenTableIsDoubleClicked( HBTable table, MouseEvent mouseEvent, HBObject selectedObjectBasedOnPopupSelection ) {}
	public void doSomethingWhenDragAndDropIsCompletedOnTable( HBTable table ) {}
}
