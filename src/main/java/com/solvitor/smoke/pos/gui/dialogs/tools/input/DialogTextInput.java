/*
 * Shows a question above a multi-line text area and hands the entered text back through getText
 * once the dialog closes, with an optional grammar and spelling column on the right. The
 * constructor builds the fixed layout in buildGUI. setupGUI then fills in the text, applies
 * editability and asks GrammarSpellCheckModule whether checking is available. A check sends the
 * text to the module, paints each match range red and lists the matches in an HBTable whose
 * selection callback highlights a single match. Typing turns the check button red, and ok reads
 * that colour to decide whether to offer a check before accepting. close clears the result to
 * null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModule;
import com.solvitor.modules.moduleGrammarSpellCheck.data.GrammarSpellCheckResult;
import com.solvitor.modules.moduleGrammarSpellCheck.data.json.Matches;
import com.solvitor.modules.moduleGrammarSpellCheck.data.json.MatchesHB;
import com.solvitor.modules.moduleGrammarSpellCheck.gui.DialogGrammarSpellCheckModuleStatus;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.apache.commons.lang3.BooleanUtils;

public class DialogTextInput extends SMoKEDialogWithEscape implements
		CallbackHBTable {

	private static final long serialVersionUID = 6715413116912058969L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JScrollPane scrollPane = new JScrollPane();
	private HBLabel lblResults = new HBLabel("Grammar & Spelling Results");
	private JTextArea textField;
	/**
	 * Passed to GrammarSpellCheckModule.check together with the user id; it is null unless a
	 * constructor supplies one.
	 */
	private Integer itemId = null;
	/**
	 * Holds the dialog's result and is set only by ok, to the trimmed text or to null when blank.
	 * close resets it to null, so a cancelled dialog reads as null.
	 */
	private String text = null;
	private HBButton btnGrammarSpellCheckStatus = new HBButton(
			"Grammar & Spell Check Status: ?");
	private HBButton btnGrammarSpellCheck = new HBButton(
			"Grammar & Spell Check");
	private HBTable table;
	private HBLabel lblCharacterCount = new HBLabel("Character Count: 0");
	private HBLabel lblQuestion = new HBLabel(true, "");
	private HBButton okButton = new HBButton("OK");
	private HBButton cancelButton = new HBButton("Cancel");
	/**
	 * Starts as the caller's permission; setupGUI narrows it to whether the module can process
	 * right now, and ok consults the narrowed value.
	 */
	private boolean allowSpellCheck = true;

	/**
	 * Opens the dialog for manual testing with a system user and misspelled sample text; checking
	 * is allowed but does not run on open.
	 */
	public static void main(String... args) {
		HBUser kosta = (HBUser) SystemAccess.getSolvitorBAEUser();
		DialogTextInput d = new DialogTextInput(kosta, "Test", "Item  Description", "the cat loevs to chsae mice and ates food wrong", true, true, false, null);
		d.setVisible(true);
	}

	public DialogTextInput(HBUser user, String title, String question,
			String text) {
		// Like the other short forms, this delegates with checking allowed, no immediate check and
		// no item id, and it also makes the text editable.
		this(user, title, question, text, true, true, false, null);
	}

	public DialogTextInput(HBUser user, String title, String question,
			String text, boolean editable) {
		this(user, title, question, text, editable, true, false,
				null);
	}

	public DialogTextInput(HBUser user, String title, String question,
			String text, boolean editable, boolean spellCheckImmediately) {
		this(user, title, question, text, editable, true,
				spellCheckImmediately, null);
	}

	public DialogTextInput(HBUser user, String title, String question,
			String text, Integer itemId) {
		this(user, title, question, text, true, true, false,
				itemId);
	}

	/**
	 * Order matters here. buildGUI must create the text area, table and buttons before setupGUI
	 * uses them, and setupGUI settles allowSpellCheck before any immediate check.
	 * grammarSpellCheck itself tests editability and module availability, not allowSpellCheck.
	 */
	public DialogTextInput(HBUser user, String title, String question,
			String text, boolean editable,
			boolean allowSpellCheck, boolean spellCheckImmediately,
			Integer itemId) {
		super(user);
		this.itemId = itemId;
		this.allowSpellCheck = allowSpellCheck;
		buildGUI(title);
		setupGUI(question, text, editable);
		if (spellCheckImmediately) {
			grammarSpellCheck();
		}
	}

	/**
	 * When true, a text ending in ? or in the literal [CR] marker submits on key release, and ok
	 * strips a trailing [CR] from the result.
	 */
	private boolean closeOnQuestionMarkAndCarriageReturn = false;

	public void setCloseOnQuestionMark(boolean closeOnQuestionMark) {
		this.closeOnQuestionMarkAndCarriageReturn = closeOnQuestionMark;
	}

	private void setupGUI(String question, String text, boolean editable) {
		lblQuestion.setText(true, "<center>" + question);
		if (text != null) {
			// Incoming <br> tags become CRLF, so a<br>b shows on two lines and counts as 4
			// characters. ok does not convert the line breaks back.
			text = text.replaceAll("<br>", "\r\n");
			textField.setText(text);
			// Putting the caret at 0 keeps long text scrolled to its start.
			textField.setCaretPosition(0);
			lblCharacterCount.setText("Character Count: "
					+ textField.getText().length());
		}
		textField.setEditable(editable);
		okButton.setVisible(editable);
		lblCharacterCount.setVisible(editable);
		// The check button gets a listener only in editable mode, so in read-only mode clicking it
		// does nothing.
		if (editable) {
			btnGrammarSpellCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					grammarSpellCheck();
				}
			});
		} else {
			// In read-only mode the dialog narrows from 1550 to 989 wide, which cuts off the check
			// column. Cancel, relabelled Close, stretches over the space OK would have used.
			setBounds(100, 100, 989, 847);
			cancelButton.setText("Close");
			cancelButton.setBounds(21, 719, 937, 73);
		}
		if (allowSpellCheck) {
			// The module is queried once here, and the status button's colour and text reflect
			// that answer without refreshing later.
			allowSpellCheck = GrammarSpellCheckModule.processingAvailable()
					.proceed();
			if (allowSpellCheck) {
				btnGrammarSpellCheckStatus.setBackgroundGreen();
			} else {
				btnGrammarSpellCheckStatus.setBackgroundRed();
			}
		} else {
			// Shrink the dialog to hide the spell check column
			Rectangle r = getBounds();
			// The width is 21 + 937 + 27 = 985, the text scroll pane's right edge plus a margin.
			int width = scrollPane.getX() + scrollPane.getWidth()
					+ 27;
			setBounds((int) r.getX(), (int) r.getY(), width, (int) r.getHeight());
		}
		String buttonText = "Grammar & Spell Check Status: "
				+ BooleanUtils.toStringOnOff(allowSpellCheck).toUpperCase();
		btnGrammarSpellCheckStatus.setText(buttonText);
	}

	private void buildGUI(String title) {
		setTitle(title);
		// A width of 1550 fits both the text column (x 21 to 958) and the check column (x 982 to
		// 1517); setupGUI may narrow it.
		setBounds(100, 100, 1550, 847);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			okButton.setFontSize(24);
			okButton.setBounds(494, 719, 464, 73);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			// Enter typed in the text area inserts a line break, because JTextArea consumes it, so
			// Enter there does not trigger ok.
			getRootPane().setDefaultButton(okButton);
		}
		{
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			cancelButton.setFontSize(24);
			cancelButton.setBounds(21, 719, 463, 73);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
		}
		lblQuestion.setVerticalAlignment(SwingConstants.TOP);
		lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuestion.setFontSize(18);
		lblQuestion.setBounds(21, 22, 937, 66);
		contentPanel.add(lblQuestion);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(21, 88, 937, 620);
		contentPanel.add(scrollPane);
		// addNotify runs when the area joins a displayable hierarchy, so requesting focus there
		// puts the cursor in the text when the dialog opens.
		textField = new JTextArea() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		// Any key release, arrows included, marks the results as stale and refreshes the count.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				makeGrammarSpellCheckButtonRed();
			}
		});
		textField.setFont(new Font("Courier New", Font.PLAIN, 18));
		textField.setWrapStyleWord(true);
		textField.setLineWrap(true);
		scrollPane.setViewportView(textField);
		{
			btnGrammarSpellCheck.setFontSize(24);
			btnGrammarSpellCheck.setActionCommand("OK");
			btnGrammarSpellCheck.setBounds(982, 551, 535, 73);
			contentPanel.add(btnGrammarSpellCheck);
		}
		JScrollPane scrollPaneTable = new JScrollPane();
		scrollPaneTable.setBounds(982, 111, 535, 429);
		contentPanel.add(scrollPaneTable);
		// Passing this as the callback routes table selection back to
		// doSomethingWhenTableIsSelected.
		table = new HBTable(MatchesHB.getMetaData(user, this,
				MatchesHB.MDI_BASIC));
		scrollPaneTable.setViewportView(table);
		{
			btnGrammarSpellCheckStatus.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					viewStatus();
				}
			});
			btnGrammarSpellCheckStatus.setFont(new Font("Tahoma", Font.PLAIN,
					15));
			btnGrammarSpellCheckStatus.setActionCommand("OK");
			btnGrammarSpellCheckStatus.setBounds(982, 22, 535, 51);
			contentPanel.add(btnGrammarSpellCheckStatus);
		}
		lblResults.setBounds(982, 88, 268, 21);
		contentPanel.add(lblResults);
		lblCharacterCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCharacterCount.setBounds(690, 67, 268, 21);
		contentPanel.add(lblCharacterCount);
	}

	/**
	 * ok compares this red background with Constants.RED to decide whether to offer a check. With
	 * auto-submit on, typing Yes[CR] submits at once.
	 */
	protected void makeGrammarSpellCheckButtonRed() {
		btnGrammarSpellCheck.setBackgroundRed();
		lblCharacterCount.setText("Character Count: "
				+ textField.getText().length());
		if (closeOnQuestionMarkAndCarriageReturn
				&& (textField.getText().endsWith("?") || textField.getText()
						.endsWith("[CR]"))) {
			ok();
		}
	}

	protected void viewStatus() {
		DialogGrammarSpellCheckModuleStatus d = new DialogGrammarSpellCheckModuleStatus(
				user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Returns the table's row count. After a run, that count equals the number of matches whose
	 * range the highlighter accepted; a match with a bad range is printed and skipped, so it is
	 * neither highlighted nor listed. When the area is read-only or the module is unavailable, the
	 * existing count comes back unchanged.
	 */
	protected int grammarSpellCheck() {
		if (textField.isEditable()) {
			boolean available = GrammarSpellCheckModule
					.processingAvailableBoolean();
			if (available) {
				GrammarSpellCheckResult result = GrammarSpellCheckModule
						.check(textField.getText(), user.getId(), itemId);
				Highlighter highlighter = textField.getHighlighter();
				Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(
						Constants.RED);
				// Old rows and highlights are cleared first so that repeated checks do not pile
				// up.
				table.clear();
				highlighter.removeAllHighlights();
				for (Matches m : result.getMatches()) {
					MatchesHB matches = new MatchesHB(m);
					try {
						int start = matches.getStart();
						int end = matches.getEnd();
						// Because the highlight is added before the row, a BadLocationException
						// skips the row as well.
						highlighter.addHighlight(start, end, painter);

						table.addRow(matches);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
				lblResults.setText(table.getRowCount()
						+ " Grammar & Spelling Results");
			} else {
				JOptionPane
						.showMessageDialog(
								this,
								"<html>Grammar & Spell Check Not Available!<br><br>Click the button in the top right corner to check your status.");
			}
		}
		return table.getRowCount();
	}

	/**
	 * errors stays 0 unless the user accepts the offered check and it finds matches, in which case
	 * the dialog stays open with the results shown. Declining, or getting no prompt at all,
	 * accepts the text as it is.
	 */
	protected void ok() {
		int errors = 0;
		if (textField.isEditable() && allowSpellCheck) {
			boolean available = GrammarSpellCheckModule
					.processingAvailableBoolean();
			// A prompt appears only when the module is available at this moment and the check
			// button is red.
			if (available
					&& btnGrammarSpellCheck.getBackground()
							.equals(Constants.RED)) {
				int option = JOptionPane.showConfirmDialog(this,
						"Do you want to grammar and spell check?",
						"Grammar & Spell Check?", JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					errors = grammarSpellCheck();
					if (errors == 0) {
						JOptionPane.showMessageDialog(this,
								"No grammar or spelling errors found!");
					}
				}
			}
		}
		if (errors == 0) {
			String s = textField.getText().trim();
			// Trimming happens first, so a marker followed by spaces is still found; 4 is the
			// length of [CR].
			if (closeOnQuestionMarkAndCarriageReturn && s.endsWith("[CR]")) {
				s = Utils.stringRemoveCharactersFromEnd(s, 4);
			}
			// Blank input yields null, never an empty string.
			if (s.length() > 0) {
				text = s;
			} else {
				text = null;
			}
			// super.close is called directly because this class's own close would reset text to
			// null.
			super.close();
		}
	}

	/**
	 * Cancel and Close route here, discarding any typed text so that getText returns null.
	 */
	@Override
	protected void close() {
		text = null;
		super.close();
	}

	public String getText() {
		return text;
	}

	/**
	 * Turns the null left by a cancel or by blank input into an empty string.
	 */
	public String getTextReturnEmptyIfNull() {
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * ok stores only trimmed non-empty text or null, so for any state this class produces, the
	 * result equals getText.
	 */
	public String getTextReturnNullIfEmpty() {
		if (text != null && text.trim().length() == 0) {
			return null;
		}
		return text;
	}

	/**
	 * Replaces all highlights with only the selected match, so the other matches stay unmarked
	 * until the next check.
	 */
	private void highlight(HBObject hbo) {
		if (hbo != null) {
			MatchesHB matches = (MatchesHB) hbo;
			Highlighter highlighter = textField.getHighlighter();
			highlighter.removeAllHighlights();
			Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(
					Constants.RED);
			try {
				highlighter.addHighlight(matches.getStart(), matches.getEnd(),
						painter);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Selecting a row highlights that match in the text; the other table callbacks do nothing.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		highlight(selectedObject);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}
}
