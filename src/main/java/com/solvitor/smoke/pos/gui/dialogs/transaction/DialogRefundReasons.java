/*
 * Decides whether a returned item may be taken back, using whether it is resellable and the reason
 * given. okSelected checks three things in turn: a Yes or No answer is chosen, a reason is given
 * when the answer is No, and then access check 49 passes for the current user. If that check fails
 * for a non-resellable item, the user may ask for an override. The override succeeds only when
 * SystemAccess.getUser(49) returns a user. The caller reads the outcome through isAllowable,
 * isResellable and getReason once the dialog is hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

@SuppressWarnings("ALL")
public class DialogRefundReasons extends SMoKEDialogWithEscape {
    /**
     * Class responsible to question user for specific reasoning when
     * returning an item.  If the item is not reselable, then that will
     * be asked along with a free-form field representing the reason
     * for the return.
     */
    private static final long serialVersionUID = 4788203673321434407L;

    private DatabaseAccessLocal db = SmokeUtils.getDB();
    /**
     * Only okSelected sets this, and only to true. A dialog closed any other way therefore reports
     * false.
     */
    private boolean allowable = false;
    /**
     * This and reason are stored on every OK press that gets past the Yes or No check, even if a
     * later check then blocks the return. A caller should check isAllowable before trusting them.
     */
    private boolean resellable = false;
    private String reason = null;
    private HBPanel contentPane;
    /**
     * Both buttons start unselected. The ButtonGroup they join lets at most one be selected at a
     * time.
     */
    private HBRadioButton rdbtnResellableNo = new HBRadioButton("No");
    private HBRadioButton rdbtnResellableYes = new HBRadioButton("Yes");
    private JTextArea txtReason = new JTextArea();

    public DialogRefundReasons(HBUser user, TransactionItem ti) {
        super(user);
        setTitle("Return Details");
        setBounds(100, 100, 525, 443);
        contentPane = new HBPanel(new Object());

        setContentPane(contentPane);
        contentPane.setLayout(null);

        HBButton btnOk = new HBButton("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okSelected();
            }
        });
        btnOk.setBounds(267, 327, 235, 70);
        contentPane.add(btnOk);

        // The HTML renderer treats the embedded line endings as plain spaces, so only the br tags
        // break lines.
        HBLabel lblNewLabel = new HBLabel(
                "<html><center>\r\nIf this item is not resellable, \r\n" +
                        "then it is not returnable.<br>\r\nManagers can override, but \r\n" +
                        "will be responsible for item<br>\r\n" +
                        "if a good reason is not provided.\r\n" +
                        "</html>\r\n");
        lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lblNewLabel.setForeground(Color.RED);
        lblNewLabel.setBounds(22, 83, 480, 61);
        contentPane.add(lblNewLabel);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(22, 146, 480, 167);
        contentPane.add(scrollPane);
        scrollPane.setViewportView(txtReason);

        // The group makes Yes and No exclusive, so okSelected never sees both selected.
        ButtonGroup bg = new ButtonGroup();

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnCancel.setBounds(22, 327, 235, 70);
        contentPane.add(btnCancel);

        HBLabel lblItem = new HBLabel();
        lblItem.setHorizontalAlignment(SwingConstants.CENTER);
        lblItem.setText("Item Name");
        // A null item still opens the dialog and shows a placeholder name instead of failing.
        if (null != ti) {
            lblItem.setText("Item: " + ti.getBrandName() + " - " + ti.getItemName());
        } else {
            lblItem.setText("Item: UNKNOWN ITEM");
        }
        lblItem.setBounds(22, 11, 480, 25);
        contentPane.add(lblItem);

        Utils.setFocusForWindowOnOpen(this, txtReason);

        HBLabel lblIsItemResellable = new HBLabel("Is item resellable?");
        lblIsItemResellable.setBounds(22, 45, 111, 14);
        contentPane.add(lblIsItemResellable);

        rdbtnResellableYes.setBounds(139, 43, 53, 18);
        contentPane.add(rdbtnResellableYes);
        bg.add(rdbtnResellableYes);

        rdbtnResellableNo.setBounds(194, 43, 63, 18);
        contentPane.add(rdbtnResellableNo);
        bg.add(rdbtnResellableNo);
    }

    private void okSelected() {
        // Check for resellable
        if (!rdbtnResellableNo.isSelected() && !rdbtnResellableYes.isSelected()) {
            JOptionPane.showMessageDialog(this, "Must select whether item is resellable or not.");
        } else {
            // Check reason exists if not resellable
            resellable = rdbtnResellableYes.isSelected();
            // Trimming makes a reason of only spaces count as empty. A resellable item may still
            // carry an empty reason.
            reason = txtReason.getText().trim();
            if (!resellable && reason.length() == 0) {
                JOptionPane.showMessageDialog(this,
                        "Must provide a reason for returning an item that is not resellable!");
            } else {
                // Check for manager override
                HBAccess access = SystemAccess.allowed(49, user);
                if (!resellable && !access.isTrue()) {
                    // Example: the item is not resellable, the reason is "damaged" and check 49
                    // fails, so this prompt appears. Answering No leaves the dialog open with
                    // allowable still false.
                    int input = JOptionPane.showConfirmDialog(this,
                            "<html>Requires a manager to return an item that is not resellable.<br>" +
                                    "<br>Manager Override?</html>",
                            "Manager Override?", JOptionPane.YES_NO_OPTION);
                    if (input == JOptionPane.YES_OPTION) {
                        HBUser userOverride = SystemAccess.getUser(49);
                        // A null result also leaves the dialog open and allowable false, and no
                        // message is shown here.
                        if (userOverride != null) {
                            allowable = true;
                            setVisible(false);
                        }
                    }
                } else {
                    // Reached when the item is resellable, or when the current user passes check
                    // 49.
                    allowable = true;
                    setVisible(false);
                }
            }
        }
    }

    /**
     * @return the allowable
     */
    public boolean isAllowable() {
        return allowable;
    }

    /**
     * @return the resellable
     */
    public boolean isResellable() {
        return resellable;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return reason;
    }
}
