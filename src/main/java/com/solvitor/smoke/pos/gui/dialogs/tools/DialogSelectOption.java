/*
 * Presents a question with one large button per entry of a caller-supplied id-to-label map, plus
 * an optional "Other" button, and records which id the user picked. The constructor stores the
 * map, builds the fixed components, sets the question text, adds the option buttons and then sizes
 * the window from the number of buttons added. Each button carries its id as its action command,
 * and a click parses it back and passes it to buttonClicked, which stores the id and closes the
 * dialog. Cancel goes through close, which clears the selection, so callers read getSelectedOption
 * and getOtherReason afterwards and treat null as no choice.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSelectOption extends SMoKEDialog {

	private static final long serialVersionUID = 5643471893494914926L;
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Cap on map entries turned into buttons; the Other button is added on top of this, so up to
	 * 15 buttons can appear.
	 */
	private static final int OPTION_MAX_LIMIT = 14;
	/**
	 * Any clicked id equal to this, including a caller's own key 99, goes through the reason
	 * prompt in buttonClicked.
	 */
	public static final int OTHER_OPTION_ID = 99;

	private HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelOptions = new HBPanel(0);
	/**
	 * Null until a click is accepted, and reset to null by close, so it stays null after Cancel.
	 */
	private Integer selectedOption = null;
	private HBButton btnCancel = new HBButton("Cancel");
	private JLabel lblQuestion = new JLabel("");
	private HBLabel lblOnly14Warning = new HBLabel("Note: There are more than 14 options. Only 14 are shown.");
	private HashMap<Integer, String> options = new HashMap<Integer, String>();
	private boolean includeOther = false;
	private String otherReason = null;

	public DialogSelectOption(final HBUser user, final String title, final String question, final HashMap<Integer, String> options, final boolean includeOther, final boolean allowCancel) {
		super(user);
		setUndecorated(true);
		this.options = options;
		this.includeOther = includeOther;
		buildGUI();
		loadGUI(title, question);
		int buttonCount = loadOptions();
		Utils.setDefaultButton(btnCancel);
		Utils.setFocusForWindowOnOpen(this, btnCancel);

		// The height allows one 95-pixel row for every two buttons, so an odd count is rounded up:
		// 7 buttons become 8, giving 4 rows and a 380-pixel option panel.
		if (!Utils.isEven(buttonCount)) {
			buttonCount++;
		}
		final int panelHeight = (buttonCount / 2) * 95;
		// For example, 6 buttons give 3 × 95 = 285, so the height is 500; without Cancel the
		// 95-pixel button row is removed, giving 405.
		int height = 215 + panelHeight;
		final int cancelButtonHeight = 95;
		if (!allowCancel) {
			height -= cancelButtonHeight;
		}
		setBounds(1, 1, 1055, height);

		panelOptions.setBounds(21, 105, 1011, panelHeight);
		// Cancel takes the last 95 pixels of the computed height, and it is hidden rather than
		// removed when cancelling is not allowed.
		btnCancel.setBounds(21, height - cancelButtonHeight, 1011, 74);
		btnCancel.setVisible(allowCancel);
	}

	private void loadGUI(final String title, final String question) {
		setTitle(title);
		lblQuestion.setVerticalAlignment(SwingConstants.TOP);
		// The html wrapper lets a long question wrap, and this top alignment replaces the centre
		// alignment set in buildGUI because loadGUI runs after it.
		lblQuestion.setText("<html>" + question + "</html>");
	}

	private void buildGUI() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		panelOptions.setAsSecondary();

		lblQuestion.setForeground(Color.WHITE);
		lblQuestion.setFont(new Font("Consolas", Font.PLAIN, 26));
		lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuestion.setBounds(21, 6, 1011, 124);
		lblQuestion.setVerticalAlignment(SwingConstants.CENTER);
		contentPanel.add(lblQuestion);

		contentPanel.add(panelOptions);

		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});

		contentPanel.add(btnCancel);

		lblOnly14Warning.setVerticalAlignment(SwingConstants.TOP);
		lblOnly14Warning.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblOnly14Warning.setHorizontalAlignment(SwingConstants.CENTER);
		lblOnly14Warning.setBounds(21, 834, 1003, 42);
		contentPanel.add(lblOnly14Warning);

	}

	/**
	 * Returns the number of buttons added so the constructor can size the panel; with a null map
	 * nothing is added and 0 is returned.
	 */
	private int loadOptions() {
		int count = 0;
		if (null != options) {
			lblOnly14Warning.setVisible(options.size() > OPTION_MAX_LIMIT);
			// HashMap iteration has no defined order, so buttons follow neither key nor insertion
			// order, and entries past the fourteenth are skipped while the warning shows.
			for (final Map.Entry<Integer, String> option : options.entrySet()) {
				if (count < OPTION_MAX_LIMIT) {
					panelOptions.add(createButton(option.getKey(), option.getValue()));
					count++;
				}
			}
			if (includeOther) {
				panelOptions.add(createButton(OTHER_OPTION_ID, "Other"));
				count++;
			}
		}
		return count;
	}

	private HBButton createButton(final Integer optionId, final String optionString) {
		final HBButton button = new HBButton("<html><center>" + optionString + "</html>");
		button.setFont(new Font("Consolas", Font.PLAIN, 33));
		button.setActionCommand(String.valueOf(optionId));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					// The action command is set from the integer id just above, so a parse failure
					// is only logged and the click is ignored.
					buttonClicked(Integer.parseInt(e.getActionCommand()));
				} catch (final NumberFormatException ex) {
					LOGGER.error("THIS SHOULD NEVER HAPPEN. CONTACT SUPPORT. DialogSelectOption.button.actionPerformed() with Action Command of '" + e.getActionCommand() + "'");
				}
			}
		});
		button.disallowSpaceBarClicking();
		button.setPreferredSize(new Dimension(500, 85));
		return button;
	}

	@Override
	public void close() {
		selectedOption = null;
		super.close();
	}

	/**
	 * For Other the trimmed text must be at least 6 characters; cancelling the input box or
	 * entering less shows a message and leaves the dialog open with no selection.
	 */
	protected void buttonClicked(final int id) {
		try {
			if (id == OTHER_OPTION_ID) {
				String otherOption = JOptionPane.showInputDialog("Please provide details?");

				if (null == otherOption) {
					throw new ExceptionSaveProblem("Must provide a reason if you are selecting other.");
				}
				otherOption = otherOption.trim();

				if (otherOption.length() <= 5) {
					throw new ExceptionSaveProblem("Must provide a better reason.");
				}
				otherReason = otherOption;
			}

			selectedOption = id;
			// Calls the parent close directly because this class's close would reset
			// selectedOption to null.
			super.close();
		} catch (final ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	public Integer getSelectedOption() {
		return selectedOption;
	}

	public String getOtherReason() {
		return otherReason;
	}
}
