/*
 * Shows how the application's internet checks behave and lets the user pick which check method is
 * stored. The constructor builds the layout, fills the method list from
 * ThreadCheckInternet.CHECK_METHOD with the current choice selected, then runs two checks on the
 * spot and writes each outcome and its duration into a label. The rows for methods 1 and 2 hold
 * fixed texts coloured green and red. Save passes the selected zero-based index to
 * ThreadCheckInternet.updateMethod, and Cancel closes without changing it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

public class DialogCheckInternet extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = 7631803216031132520L;

    private HBPanel contentPane;

    /**
     * Items are numbered from 1 on screen, but the index that is restored and saved is zero-based.
     */
    private JComboBox<String> cboMethod = new JComboBox<>();

    private HBLabel lblMethod1 = new HBLabel(
            SMoKEMetaData.getSystemName() + " Tricked - Internet is Good");

    private HBLabel lblMethod2 = new HBLabel(
            SMoKEMetaData.getSystemName() + " Tricked - No Internet - Working Offline");

    private HBLabel lblMethod4;
    private HBLabel lblMethod3;

    /**
     * Create the dialog.
     */
    public DialogCheckInternet(HBUser user) {
        super(user);
        buildGUI();
        setupGUI();

        // load runs after setupGUI, and the constructor does not return until both checks have
        // returned, with a wait cursor shown meanwhile.
        load();
    }

    private void load() {

        Utils.setWaitCursor(this);

        lblMethod1.setFontColorToGreen();
        lblMethod2.setFontColorToRed();

        // Read the running time right after each check so each one's duration is known.

        boolean method3 = ThreadCheckInternet.checkConnectionViaDownload();
        float method3time = ThreadCheckInternet.getTimeRunning();

        boolean method4 = ThreadCheckInternet.checkConnectionViaObtainingConnection(null);
        float method4time = ThreadCheckInternet.getTimeRunning();

        // The labels are written only after both checks finish, each with the time read right
        // after its own check.
        checkMethod(lblMethod3, method3, method3time);
        checkMethod(lblMethod4, method4, method4time);

        Utils.setDefaultCursor(this);
    }

    /**
     * Success under 2000 ms is green "SUCCESS!", success at 2000 ms or more is yellow "SUCCESS,
     * BUT SLOW!", and failure is red whatever the time. The time is truncated to whole
     * milliseconds, so a successful 2350.7 shows "SUCCESS, BUT SLOW! [2350 ms]".
     */
    private void checkMethod(HBLabel lbl, boolean success, float time) {

        String display = "SUCCESS!";
        if (success) {
            if (time < 2000) {
                lbl.setFontColorToGreen();
            } else {
                lbl.setFontColorToYellow();
                display = "SUCCESS, BUT SLOW!";
            }
        } else {
            display = "CONNECTION FAILED!";
            lbl.setFontColorToRed();
        }

        lbl.setText(display + " [" + ( int ) time + " ms]");
    }

    private void setupGUI() {

        // Clearing first stops the items from being added twice if setupGUI runs again.
        cboMethod.removeAllItems();

        int methodIndex = 1;
        for (String methodName : ThreadCheckInternet.CHECK_METHOD) {
            cboMethod.addItem("METHOD " + methodIndex++ + " -> " + methodName);
        }

        int selectedMethod = ThreadCheckInternet.getMethod();
        // getMethod must be a valid zero-based index into CHECK_METHOD, because
        // JComboBox.setSelectedIndex throws IllegalArgumentException for values below -1 or past
        // the last item.
        cboMethod.setSelectedIndex(selectedMethod);
    }

    private void buildGUI() {
        setTitle("Internet Connection");
        setBounds(1, 1, 1118, 283);

        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        // With a null layout every component is placed only by its setBounds call.
        contentPane.setLayout(null);

        HBButton btnClose = new HBButton("Cancel");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
        btnClose.setBounds(800, 86, 139, 58);
        contentPane.add(btnClose);

        HBButton btnSave = new HBButton("Save");
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                save();
            }
        });
        btnSave.setBounds(949, 86, 139, 58);
        contentPane.add(btnSave);

        lblMethod4 = new HBLabel();
        lblMethod4.setFontSize(16);
        lblMethod4.setBounds(150, 212, 441, 31);
        contentPane.add(lblMethod4);

        HBLabel lblMethod4Label = new HBLabel("Method 4:");
        lblMethod4Label.setFontSize(16);
        lblMethod4Label.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMethod4Label.setBounds(21, 212, 119, 31);
        contentPane.add(lblMethod4Label);

        HBLabel lblMethod3Label = new HBLabel("Method 3:");
        lblMethod3Label.setFontSize(16);
        lblMethod3Label.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMethod3Label.setBounds(21, 170, 119, 31);
        contentPane.add(lblMethod3Label);

        lblMethod3 = new HBLabel();
        lblMethod3.setFontSize(16);
        lblMethod3.setBounds(150, 170, 441, 31);
        contentPane.add(lblMethod3);

        HBLabel lblMethodToUse = new HBLabel(true, true, "Method<br>To Use:");
        lblMethodToUse.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMethodToUse.setBounds(21, 19, 69, 31);
        contentPane.add(lblMethodToUse);

        cboMethod.setBounds(100, 19, 988, 56);
        contentPane.add(cboMethod);
        lblMethod2.setFontSize(16);
        lblMethod2.setBounds(150, 128, 441, 31);

        contentPane.add(lblMethod2);

        HBLabel lblMethod2Label = new HBLabel("Method 2:");
        lblMethod2Label.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMethod2Label.setFontSize(16);
        lblMethod2Label.setBounds(21, 128, 119, 31);
        contentPane.add(lblMethod2Label);

        HBLabel lblMethod1Label = new HBLabel("Method 1:");
        lblMethod1Label.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMethod1Label.setFontSize(16);
        lblMethod1Label.setBounds(21, 86, 119, 31);
        contentPane.add(lblMethod1Label);
        lblMethod1.setFontSize(16);
        lblMethod1.setBounds(150, 86, 441, 31);
        contentPane.add(lblMethod1);
    }

    protected void save() {

        // Stores the zero-based index, the same form that getMethod supplies to setupGUI.
        ThreadCheckInternet.updateMethod(cboMethod.getSelectedIndex());
        super.close();
    }
}
