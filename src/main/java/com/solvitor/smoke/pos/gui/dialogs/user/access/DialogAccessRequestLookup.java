/*
 * Swing dialog that shows one access request and lets the current user grant or reject it. It runs
 * in one of two modes, fixed in the constructor. Given a non-null request, it locks the search row
 * and closes after a decision. Otherwise the user types an access key, search fetches the request
 * from the database and the dialog stays open. The shared field ar holds the request on screen;
 * search and setAccess replace it and then call load, which copies it into the labels and decides
 * which decision buttons are enabled, and callers read the final request back with
 * getAccessRequest.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessRequest;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogAccessRequestLookup extends SMoKEDialogWithEscape
{
    private static final long serialVersionUID = -3124902377039955223L;

    /**
     * Request currently on screen; null when none was passed in or the last search found nothing.
     * Replaced by search and reloaded from the database after each decision.
     */
    private AccessRequest ar = null;
    /**
     * True only when the constructor received a request. It selects the processing call, whether
     * notes are asked for, whether the search row is locked, and whether the dialog closes or
     * refreshes after a decision.
     */
    private boolean arProvided = false;

    private final HBPanel contentPanel = new HBPanel(new Object());
    /**
     * Value labels start with placeholder text; load, run at the end of the constructor,
     * overwrites or blanks every one of them.
     */
    private HBLabel lblReason = new HBLabel("<REASON>");
    private HBLabel lblRequestDate = new HBLabel("<REQUEST_DATE>");
    private HBLabel lblGroupName = new HBLabel("<GROUP_NAME>");
    private HBLabel lblUser = new HBLabel("<USER>");
    private HBLabel lblErrorId = new HBLabel("<ERROR_ID>");
    private HBLabel lblFunctionName = new HBLabel("<FUNCTION_NAME>");
    private HBLabel lblProcessedDate = new HBLabel("<PROCESSED_DATE>");
    private HBLabel lblProcessedUser = new HBLabel("<USER>");
    private HBLabel lblResultReason = new HBLabel("<RESULT_REASON>");
    private HBLabel lblResult = new HBLabel("<RESULT>");
    private JTextField txtSearch;
    private HBButton btnSearch = new HBButton("Search");
    /**
     * The HTML caption splits the text over two centred lines inside the 74-pixel-high button.
     */
    private HBButton btnGrantAccess = new HBButton("<html><center>Grant<br>Access</html>");
    private HBButton btnRejectaccess = new HBButton("<html><center>Reject<br>Access</html>");

    public DialogAccessRequestLookup(HBUser user, AccessRequest ar)
    {
        super(user);
        this.setTitle("Access Request Lookup");
        setBounds(100, 100, 739, 761);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Null layout, so every component below is placed with absolute setBounds coordinates
        // inside the 739x761 window; moving or resizing one means editing its numbers and often
        // those of its neighbours.
        contentPanel.setLayout(null);
        btnGrantAccess.setFont(new Font("Tahoma", Font.PLAIN, 20));
        // The three action buttons share the bottom row at y=640: Close at x=14, Reject at 252 and
        // Grant at 492, about 230 wide each with 10-pixel gaps (14+228+10=252, 252+230+10=492).
        btnGrantAccess.setBounds(492, 640, 230, 74);
        contentPanel.add(btnGrantAccess);
        btnGrantAccess.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Grant and Reject both go through setAccess and differ only in the result flag.
                setAccess(true);
            }
        });
        HBButton btnClose = new HBButton("Close");
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        btnClose.setActionCommand("OK");
        btnClose.setBounds(14, 640, 228, 74);
        contentPanel.add(btnClose);
        lblFunctionName.setVerticalAlignment(SwingConstants.TOP);
        lblFunctionName.setHorizontalAlignment(SwingConstants.LEFT);
        lblFunctionName.setFontSize(25);
        // Value labels start at x=206, just right of the 182-wide caption column that begins at
        // x=14, and end at x=722; single-line rows step 42 pixels (153, 195, 237, 279).
        lblFunctionName.setBounds(206, 195, 516, 31);
        contentPanel.add(lblFunctionName);
        lblGroupName.setVerticalAlignment(SwingConstants.TOP);
        lblGroupName.setHorizontalAlignment(SwingConstants.LEFT);
        lblGroupName.setFontSize(25);
        lblGroupName.setBounds(206, 237, 516, 31);
        contentPanel.add(lblGroupName);
        HBLabel lblGroupNameLabel = new HBLabel("Group Name:");
        lblGroupNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblGroupNameLabel.setVerticalAlignment(SwingConstants.TOP);
        lblGroupNameLabel.setFontSize(25);
        lblGroupNameLabel.setBounds(14, 195, 182, 31);
        contentPanel.add(lblGroupNameLabel);
        lblUser.setVerticalAlignment(SwingConstants.TOP);
        lblUser.setHorizontalAlignment(SwingConstants.LEFT);
        lblUser.setFontSize(25);
        lblUser.setBounds(206, 153, 516, 31);
        contentPanel.add(lblUser);
        HBLabel lblFunctionNameLabel = new HBLabel("Function Name:");
        lblFunctionNameLabel.setVerticalAlignment(SwingConstants.TOP);
        lblFunctionNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblFunctionNameLabel.setFontSize(25);
        lblFunctionNameLabel.setBounds(14, 237, 182, 31);
        contentPanel.add(lblFunctionNameLabel);
        HBLabel lblUserLabel = new HBLabel("User:");
        lblUserLabel.setVerticalAlignment(SwingConstants.TOP);
        lblUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblUserLabel.setFontSize(25);
        lblUserLabel.setBounds(14, 153, 182, 31);
        contentPanel.add(lblUserLabel);
        lblErrorId.setVerticalAlignment(SwingConstants.TOP);
        lblErrorId.setHorizontalAlignment(SwingConstants.LEFT);
        lblErrorId.setFontSize(25);
        lblErrorId.setBounds(206, 279, 516, 31);
        contentPanel.add(lblErrorId);
        HBLabel lblErrorIdLabel = new HBLabel("Error Id:");
        lblErrorIdLabel.setVerticalAlignment(SwingConstants.TOP);
        lblErrorIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblErrorIdLabel.setFontSize(25);
        lblErrorIdLabel.setBounds(14, 279, 182, 31);
        contentPanel.add(lblErrorIdLabel);
        HBLabel lblAccessKey = new HBLabel("Access Key:");
        lblAccessKey.setVerticalAlignment(SwingConstants.TOP);
        lblAccessKey.setHorizontalAlignment(SwingConstants.RIGHT);
        lblAccessKey.setFontSize(25);
        lblAccessKey.setBounds(10, 19, 182, 31);
        contentPanel.add(lblAccessKey);
        txtSearch = new JTextField();
        txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 25));
        // The key field sits between the Access Key caption and the Search button on the top row;
        // load replaces its text with the shown request's key.
        txtSearch.setBounds(202, 11, 341, 48);
        contentPanel.add(txtSearch);
        txtSearch.setColumns(10);
        btnSearch.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                search();
            }
        });
        btnSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnSearch.setBounds(553, 11, 169, 48);
        contentPanel.add(btnSearch);
        HBLabel lblRequestDateLabel = new HBLabel("Request Date:");
        lblRequestDateLabel.setVerticalAlignment(SwingConstants.TOP);
        lblRequestDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblRequestDateLabel.setFontSize(25);
        lblRequestDateLabel.setBounds(14, 111, 182, 31);
        contentPanel.add(lblRequestDateLabel);
        lblRequestDate.setVerticalAlignment(SwingConstants.TOP);
        lblRequestDate.setHorizontalAlignment(SwingConstants.LEFT);
        lblRequestDate.setFontSize(25);
        lblRequestDate.setBounds(206, 111, 516, 31);
        contentPanel.add(lblRequestDate);
        lblReason.setVerticalAlignment(SwingConstants.TOP);
        lblReason.setHorizontalAlignment(SwingConstants.LEFT);
        lblReason.setFontSize(25);
        lblReason.setBounds(206, 321, 516, 108);
        contentPanel.add(lblReason);
        HBLabel lblReasonLabel = new HBLabel("Reason:");
        lblReasonLabel.setVerticalAlignment(SwingConstants.TOP);
        lblReasonLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReasonLabel.setFontSize(25);
        lblReasonLabel.setBounds(14, 321, 182, 31);
        contentPanel.add(lblReasonLabel);
        HBLabel lblProcessedDateLabel = new HBLabel("Processed Date:");
        lblProcessedDateLabel.setVerticalAlignment(SwingConstants.TOP);
        lblProcessedDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblProcessedDateLabel.setFontSize(25);
        lblProcessedDateLabel.setBounds(14, 437, 182, 31);
        contentPanel.add(lblProcessedDateLabel);
        lblProcessedDate.setVerticalAlignment(SwingConstants.TOP);
        lblProcessedDate.setHorizontalAlignment(SwingConstants.LEFT);
        lblProcessedDate.setFontSize(25);
        lblProcessedDate.setBounds(206, 437, 516, 31);
        contentPanel.add(lblProcessedDate);
        HBLabel lblProcessedUserLabel = new HBLabel("User:");
        lblProcessedUserLabel.setVerticalAlignment(SwingConstants.TOP);
        lblProcessedUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblProcessedUserLabel.setFontSize(25);
        lblProcessedUserLabel.setBounds(14, 479, 182, 31);
        contentPanel.add(lblProcessedUserLabel);
        lblProcessedUser.setVerticalAlignment(SwingConstants.TOP);
        lblProcessedUser.setHorizontalAlignment(SwingConstants.LEFT);
        lblProcessedUser.setFontSize(25);
        lblProcessedUser.setBounds(206, 479, 516, 31);
        contentPanel.add(lblProcessedUser);
        HBLabel lblNotes = new HBLabel("Notes:");
        lblNotes.setVerticalAlignment(SwingConstants.TOP);
        lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNotes.setFontSize(25);
        lblNotes.setBounds(14, 521, 182, 31);
        contentPanel.add(lblNotes);
        lblResultReason.setVerticalAlignment(SwingConstants.TOP);
        lblResultReason.setHorizontalAlignment(SwingConstants.LEFT);
        lblResultReason.setFontSize(25);
        lblResultReason.setBounds(206, 521, 516, 108);
        contentPanel.add(lblResultReason);
        lblResult.setVerticalAlignment(SwingConstants.TOP);
        lblResult.setHorizontalAlignment(SwingConstants.LEFT);
        lblResult.setFontSize(25);
        lblResult.setBounds(206, 69, 516, 31);
        contentPanel.add(lblResult);
        HBLabel lblStatus = new HBLabel("Status:");
        lblStatus.setVerticalAlignment(SwingConstants.TOP);
        lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStatus.setFontSize(25);
        lblStatus.setBounds(14, 69, 182, 31);
        contentPanel.add(lblStatus);
        btnRejectaccess.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setAccess(false);
            }
        });
        btnRejectaccess.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnRejectaccess.setBounds(252, 640, 230, 74);
        contentPanel.add(btnRejectaccess);
        // Assigned only after every component exists, because load, called next, reads and writes
        // them; a null argument leaves arProvided false, so the dialog opens in lookup mode with
        // every value blank.
        this.ar = ar;
        if (this.ar != null)
        {
            this.arProvided = true;
        }
        load();
    }

    /**
     * Records a grant (true) or rejection (false) for the current request. It is reached only from
     * Grant and Reject, which load enables only while ar is non-null. A passed-in request prompts
     * for notes and uses the access-level call with them; a searched request uses the access-key
     * variant with no notes. If the processing call throws ExceptionAccess, its message is shown
     * and the reload, messages and close or refresh below are all skipped.
     */
    protected void setAccess(boolean result)
    {
        try
        {
            boolean success = false;
            if (this.arProvided)
            {
                // Cancelling the input dialog yields null, which is passed on as the notes.
                String notes = JOptionPane.showInputDialog("Notes?");

                success = SystemAccess.processAccessRequestForAccessLevel(ar.getAccessKey(), ar.getFunctionId(), ar.getAccessLevelToReceiveAccess(), user.getId(), result,
                        notes);
            }
            else
            {
                success = SystemAccess.processAccessRequestForAccessLevelViaAccessKey(ar.getAccessKey(), ar.getFunctionId(), ar.getAccessLevelToReceiveAccess(), user.getId(),
                        result);
            }
            // Reloaded by key so that what load displays, and what getAccessRequest returns, is
            // what the database now holds, not the object held before the call.
            ar = SmokeUtils.getDB().accessRequestGet(ar.getAccessKey());

            // A false success means the processing call refused the decision, shown as Access
            // Denied; on success the message follows the stored result, not the button that was
            // pressed.
            if (success)
            {
                if (ar.getResult())
                {
                    JOptionPane.showMessageDialog(this, "Access Granted!");
                }
                else
                {
                    JOptionPane.showMessageDialog(this, "Access Rejected!");
                }
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Access Denied!");
            }

            // A passed-in request closes the dialog after either message. In lookup mode load
            // refreshes the form; if the request is now processed, both decision buttons stay
            // disabled.
            if (this.arProvided)
            {
                close();
            }
            else
            {
                load();
            }
        }
        catch (ExceptionAccess e)
        {
            JOptionPane.showMessageDialog(this, "Access Denied!\n\n" + e.getMessage());
        }
    }

    /**
     * Looks up the trimmed field text as an access key, so "  K1 " is looked up as "K1". On a miss
     * ar becomes null, getAccessRequest then returns null, and both decision buttons are disabled
     * while the labels keep the previous request's text. On a hit load fills the form.
     */
    protected void search()
    {
        String accessKey = txtSearch.getText().trim();
        ar = SmokeUtils.getDB().accessRequestGet(accessKey);

        if (ar == null)
        {
            btnGrantAccess.setEnabled(false);
            btnRejectaccess.setEnabled(false);
            JOptionPane.showMessageDialog(this, "Could not find Access Request!");
        }
        else
        {
            load();
        }
    }

    /**
     * Copies ar into the form and sets the decision buttons. Both start disabled. A passed-in
     * request that is already processed enables only the opposite decision: granted enables
     * Reject, rejected enables Grant. Any unprocessed request enables both, and a processed
     * request in lookup mode leaves both disabled. With ar null every value label is blanked.
     */
    private void load()
    {
        if (ar != null)
        {
            btnRejectaccess.setEnabled(false);
            btnGrantAccess.setEnabled(false);
            if (this.arProvided)
            {
                // In passed-in mode the key field is disabled and Search is hidden, so the shown
                // request cannot be swapped for another.
                txtSearch.setEnabled(false);
                btnSearch.setVisible(false);
                // getResult is a Boolean object here; a null result skips both branches, leaving
                // the buttons to the unprocessed case below.
                if (ar.getResult() != null)
                {
                    if (ar.getResult())
                    {
                        btnRejectaccess.setEnabled(true);
                    }
                    else
                    {
                        btnGrantAccess.setEnabled(true);
                    }
                }
            }

            txtSearch.setText(ar.getAccessKey());
            lblRequestDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ar.getDateRequested().getMillis()));

            lblUser.setText(SMoKEMetaData.getUserById(ar.getUserIdThatRequested()).getName());
            // The lookup returns a pair whose key goes to lblFunctionName and whose value goes to
            // lblGroupName; when no pair comes back, both show UNKNOWN.
            KeyValuePair kvp = SmokeUtils.getDB().accessLevelFunctionGetNameForId(ar.getFunctionId());
            if (kvp != null)
            {
                lblFunctionName.setText(kvp.getKey().toString());
                lblGroupName.setText(kvp.getValue().toString());
            }
            else
            {
                lblGroupName.setText("UNKNOWN");
                lblFunctionName.setText("UNKNOWN");
            }
            // Shows the function id as text, e.g. 42 becomes "42".
            lblErrorId.setText(String.valueOf(ar.getFunctionId()));
            // Wrapped in html tags so the text is rendered as HTML in a label 108 pixels tall,
            // room for several lines.
            lblReason.setText("<html>" + ar.getReason() + "</html>");
            if (ar.isProcessed())
            {
                lblProcessedDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ar.getDateProcessed().getMillis()));
                lblProcessedUser.setText(SMoKEMetaData.getUserById(ar.getUserIdThatProcessed()).getName());
                lblResultReason.setText("<html>" + ar.getResultReason() + "</html>");
                if (ar.getResult())
                {
                    lblResult.setText("ACCESS GRANTED.");
                }
                else
                {
                    lblResult.setText("ACCESS DENIED.");
                }
            }
            else
            {
                // Unprocessed requests enable both decisions in either mode. The processed-only
                // fields are cleared so values from an earlier request do not remain.
                btnGrantAccess.setEnabled(true);
                btnRejectaccess.setEnabled(true);
                lblResult.setText("ACCESS UNPROCESSED");
                lblProcessedDate.setText("");
                lblProcessedUser.setText("");
                lblResultReason.setText("");
            }
        }
        else
        {
            // Reached only when the constructor got no request, since search skips load on a miss
            // and setAccess runs only while a request is shown.
            btnGrantAccess.setEnabled(false);
            btnRejectaccess.setEnabled(false);
            lblRequestDate.setText("");
            lblUser.setText("");
            lblGroupName.setText("");
            lblFunctionName.setText("");
            lblErrorId.setText("");
            lblReason.setText("");
            lblProcessedDate.setText("");
            lblProcessedUser.setText("");
            lblResultReason.setText("");
            lblResult.setText("");
        }

    }

    /**
     * Returns the request as last loaded, including any decision made in this dialog, or null if
     * none was given or the last search missed.
     */
    public AccessRequest getAccessRequest()
    {
        return ar;
    }
}
