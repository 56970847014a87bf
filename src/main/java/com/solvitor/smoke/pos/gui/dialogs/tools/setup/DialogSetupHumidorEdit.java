/*
 * Edits one Humidor. The constructor builds the form, then setHumidor copies the given record, or
 * a blank one when null is passed, into the fields. Saving validates in a fixed order: name,
 * humidity range, temperature range, description. It stops at the first ExceptionSaveProblem,
 * which is shown in a message box while the dialog stays open. On success it builds a new Humidor
 * from the fields, writes it through updateOrInsert and hides the dialog. getHumidor then returns
 * that new object, which is how DialogSetupHumidor reads the saved values. The capture checkboxes
 * enable or disable their range and warning fields, and an unchecked capture stores the fixed
 * range 0 to 100.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogSetupHumidorEdit extends SMoKEDialogWithEscape {
    private static final long serialVersionUID = -7574247235104365833L;
    private HBButton btnOk = new HBButton("Save");
    int hl = 65;
    int hh = 75;
    int tl = 65;
    int th = 75;
    /**
     * Name field of the environment: setHumidor fills it from getName() and save() reads it as the
     * name.
     */
    private JTextField txtMessage;
    private JTextField txtHumidityMin;
    private JTextField txtHumidityMax;
    private JTextField txtTemperatureMin;
    private JTextField txtTemperatureMax;
    private JTextArea txtDescription = new JTextArea();
    private HBCheckBox chckbxCaptureHumidity = new HBCheckBox("Capture Humidity");
    private HBCheckBox chckbxCaptureTemperature = new HBCheckBox("Capture Temperature");
    private HBCheckBox chckbxActiveHumidor = new HBCheckBox("Active Climate Controlled Environment");
    private HBCheckBox chckbxOnlyWarnIfOutOfMinMaxRanges = new HBCheckBox("Only send SMS if out of Min & Max Ranges");

    /**
     * Record being edited; setHumidor replaces a null with a blank Humidor, and each successful
     * save replaces it with the newly built one.
     */
    private Humidor humidor = null;
    private JTextArea txtMinHumidityWarningDirections = new JTextArea();
    private JTextArea txtMaxHumidityWarningDirections = new JTextArea();
    private JTextArea txtMinTempWarningDirections = new JTextArea();
    private JTextArea txtMaxTempWarningDirections = new JTextArea();

    /**
     * Create the dialog.
     */
    public DialogSetupHumidorEdit(HBUser user, Humidor humidor) {
        super(user);
        // Stored before buildGUI and load so setHumidor can read it once the fields exist.
        this.humidor = humidor;
        buildGUI();
        // Must follow buildGUI, since setHumidor writes into text fields that buildGUI creates.
        load();
    }

    private void load() {
        setHumidor();
    }

    private void buildGUI() {
        setTitle("Climate Controlled Environment Editor");
        setBounds(100, 100, 1110, 1000);
        HBPanel contentPanel = new HBPanel(new Object());
        setContentPane(contentPanel);
        contentPanel.setLayout(null);

        HBLabel lblName = new HBLabel("Climate Controlled Environment Name");
        lblName.setBounds(21, 23, 254, 16);
        contentPanel.add(lblName);

        txtMessage = new JTextField();
        txtMessage.setFont(new Font("Tahoma", Font.PLAIN, 24));
        txtMessage.setBounds(21, 42, 852, 42);
        contentPanel.add(txtMessage);
        txtMessage.setColumns(10);

        btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                save();
            }
        });
        btnOk.setBounds(883, 787, 197, 75);
        contentPanel.add(btnOk);
        // Pressing Enter in the dialog triggers save() through this default button.
        rootPane.setDefaultButton(btnOk);

        HBButton btnCloseButton = new HBButton("Cancel");
        btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                close();
            }
        });
        btnCloseButton.setBounds(883, 873, 197, 75);
        contentPanel.add(btnCloseButton);

        chckbxActiveHumidor.setFontSize(18);
        chckbxActiveHumidor.setBounds(21, 95, 404, 20);
        contentPanel.add(chckbxActiveHumidor);

        chckbxOnlyWarnIfOutOfMinMaxRanges.setFontSize(18);
        chckbxOnlyWarnIfOutOfMinMaxRanges.setBounds(21, 131, 443, 20);
        contentPanel.add(chckbxOnlyWarnIfOutOfMinMaxRanges);

        // The humidity and temperature panels share the same inner coordinates: range fields at x
        // 101 and warning-direction areas at x 235, in rows 92 (minimum) and 168 (maximum).
        HBPanel pHumidity = new HBPanel("Humidity Settings");
        pHumidity.setBounds(21, 172, 852, 249);
        contentPanel.add(pHumidity);
        pHumidity.setLayout(null);

        chckbxCaptureHumidity.setBounds(18, 33, 196, 28);
        pHumidity.add(chckbxCaptureHumidity);
        chckbxCaptureHumidity.setHorizontalAlignment(SwingConstants.LEFT);
        chckbxCaptureHumidity.setVerticalAlignment(SwingConstants.TOP);
        chckbxCaptureHumidity.setFontSize(18);

        txtHumidityMin = new JTextField();
        txtHumidityMin.setBounds(101, 92, 124, 65);
        pHumidity.add(txtHumidityMin);
        txtHumidityMin.setHorizontalAlignment(SwingConstants.CENTER);
        txtHumidityMin.setFont(new Font("Tahoma", Font.PLAIN, 54));
        txtHumidityMin.setColumns(10);

        HBLabel lblMinimum = new HBLabel("Minimum");
        lblMinimum.setBounds(18, 92, 86, 16);
        pHumidity.add(lblMinimum);
        lblMinimum.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblMinimum.setHorizontalAlignment(SwingConstants.LEFT);

        txtHumidityMax = new JTextField();
        txtHumidityMax.setBounds(101, 168, 124, 65);
        pHumidity.add(txtHumidityMax);
        txtHumidityMax.setHorizontalAlignment(SwingConstants.CENTER);
        txtHumidityMax.setFont(new Font("Tahoma", Font.PLAIN, 54));
        txtHumidityMax.setColumns(10);

        HBLabel label = new HBLabel("Warning Directions");
        label.setBounds(235, 68, 600, 22);
        pHumidity.add(label);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(new Font("Tahoma", Font.PLAIN, 18));

        HBLabel lblMaximum = new HBLabel("Maximum");
        lblMaximum.setBounds(18, 168, 86, 16);
        pHumidity.add(lblMaximum);
        lblMaximum.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblMaximum.setHorizontalAlignment(SwingConstants.LEFT);

        HBLabel label_1 = new HBLabel("Range");
        label_1.setHorizontalAlignment(SwingConstants.CENTER);
        label_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
        label_1.setBounds(101, 68, 124, 22);
        pHumidity.add(label_1);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(235, 92, 600, 65);
        pHumidity.add(scrollPane);

        txtMinHumidityWarningDirections.setLineWrap(true);
        txtMinHumidityWarningDirections.setWrapStyleWord(true);
        scrollPane.setViewportView(txtMinHumidityWarningDirections);

        JScrollPane scrollPane_1 = new JScrollPane();
        scrollPane_1.setBounds(235, 168, 600, 65);
        pHumidity.add(scrollPane_1);

        txtMaxHumidityWarningDirections.setLineWrap(true);
        txtMaxHumidityWarningDirections.setWrapStyleWord(true);
        scrollPane_1.setViewportView(txtMaxHumidityWarningDirections);

        // Each click re-applies the enabled state of the humidity inputs; see toggleHumidity for
        // the values written when capture is turned off.
        chckbxCaptureHumidity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleHumidity();
            }
        });

        HBPanel pTemperature = new HBPanel("Temperature Settings");
        pTemperature.setBounds(21, 439, 852, 249);
        contentPanel.add(pTemperature);
        pTemperature.setLayout(null);

        HBLabel label_2 = new HBLabel("Minimum");
        label_2.setHorizontalAlignment(SwingConstants.LEFT);
        label_2.setFont(new Font("Tahoma", Font.PLAIN, 18));
        label_2.setBounds(18, 92, 86, 16);
        pTemperature.add(label_2);

        HBLabel label_3 = new HBLabel("Warning Directions");
        label_3.setHorizontalAlignment(SwingConstants.CENTER);
        label_3.setFont(new Font("Tahoma", Font.PLAIN, 18));
        label_3.setBounds(235, 68, 600, 22);
        pTemperature.add(label_3);

        HBLabel label_4 = new HBLabel("Maximum");
        label_4.setHorizontalAlignment(SwingConstants.LEFT);
        label_4.setFont(new Font("Tahoma", Font.PLAIN, 18));
        label_4.setBounds(18, 168, 86, 16);
        pTemperature.add(label_4);

        HBLabel label_5 = new HBLabel("Range");
        label_5.setHorizontalAlignment(SwingConstants.CENTER);
        label_5.setFont(new Font("Tahoma", Font.PLAIN, 18));
        label_5.setBounds(101, 68, 124, 22);
        pTemperature.add(label_5);

        JScrollPane scrollPane_2 = new JScrollPane();
        scrollPane_2.setBounds(235, 92, 600, 65);
        pTemperature.add(scrollPane_2);

        txtMinTempWarningDirections.setLineWrap(true);
        txtMinTempWarningDirections.setWrapStyleWord(true);
        scrollPane_2.setViewportView(txtMinTempWarningDirections);

        JScrollPane scrollPane_3 = new JScrollPane();
        scrollPane_3.setBounds(235, 168, 600, 65);
        pTemperature.add(scrollPane_3);

        txtMaxTempWarningDirections.setLineWrap(true);
        txtMaxTempWarningDirections.setWrapStyleWord(true);
        scrollPane_3.setViewportView(txtMaxTempWarningDirections);

        chckbxCaptureTemperature.setBounds(18, 33, 220, 28);
        pTemperature.add(chckbxCaptureTemperature);
        chckbxCaptureTemperature.setHorizontalAlignment(SwingConstants.LEFT);
        chckbxCaptureTemperature.setVerticalAlignment(SwingConstants.TOP);
        chckbxCaptureTemperature.setFontSize(18);

        txtTemperatureMin = new JTextField();
        txtTemperatureMin.setBounds(101, 92, 124, 65);
        pTemperature.add(txtTemperatureMin);
        txtTemperatureMin.setHorizontalAlignment(SwingConstants.CENTER);
        txtTemperatureMin.setFont(new Font("Tahoma", Font.PLAIN, 54));
        txtTemperatureMin.setColumns(10);

        txtTemperatureMax = new JTextField();
        txtTemperatureMax.setBounds(101, 168, 124, 65);
        pTemperature.add(txtTemperatureMax);
        txtTemperatureMax.setHorizontalAlignment(SwingConstants.CENTER);
        txtTemperatureMax.setFont(new Font("Tahoma", Font.PLAIN, 54));
        txtTemperatureMax.setColumns(10);

        // save() rejects an empty description, so this area must hold text before a save can
        // succeed.
        HBPanel pDesc = new HBPanel("Description");
        pDesc.setLayout(null);
        pDesc.setBounds(21, 699, 852, 249);
        contentPanel.add(pDesc);

        JScrollPane spNotes = new JScrollPane();
        spNotes.setBounds(20, 30, 811, 197);
        pDesc.add(spNotes);
        txtDescription.setLineWrap(true);
        spNotes.setViewportView(txtDescription);

        chckbxCaptureTemperature.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleTemperature();
            }
        });
    }

    /**
     * Enables the four humidity inputs only while capture is checked. Unchecking writes 0 and 100
     * into the range fields, the same values save() stores when humidity is not captured, so the
     * form shows what will be saved. Checking it again leaves 0 and 100 in place until the user
     * edits them.
     */
    protected void toggleHumidity() {
        txtHumidityMin.setEnabled(chckbxCaptureHumidity.isSelected());
        txtHumidityMax.setEnabled(chckbxCaptureHumidity.isSelected());
        txtMinHumidityWarningDirections.setEnabled(chckbxCaptureHumidity.isSelected());
        txtMaxHumidityWarningDirections.setEnabled(chckbxCaptureHumidity.isSelected());
        if (!chckbxCaptureHumidity.isSelected()) {
            txtHumidityMin.setText("0");
            txtHumidityMax.setText("100");
        }
    }

    /**
     * Same pattern as toggleHumidity for the temperature inputs, including the reset of the range
     * text to 0 and 100 when capture is unchecked.
     */
    protected void toggleTemperature() {
        txtTemperatureMin.setEnabled(chckbxCaptureTemperature.isSelected());
        txtTemperatureMax.setEnabled(chckbxCaptureTemperature.isSelected());
        txtMinTempWarningDirections.setEnabled(chckbxCaptureTemperature.isSelected());
        txtMaxTempWarningDirections.setEnabled(chckbxCaptureTemperature.isSelected());
        txtTemperatureMax.setEnabled(chckbxCaptureTemperature.isSelected());
        if (!chckbxCaptureTemperature.isSelected()) {
            txtTemperatureMin.setText("0");
            txtTemperatureMax.setText("100");
        }
    }

    /**
     * Every check throws ExceptionSaveProblem, so the first failure skips the database write and
     * the hide. Fields that were not captured are not parsed at all, so bad text in a disabled
     * range field cannot block a save.
     */
    protected void save() {
        try {
            String name = txtMessage.getText();
            // Only an empty string is rejected; the text is not trimmed, so a name made of spaces
            // passes.
            if (name.length() <= 0)
                throw new ExceptionSaveProblem("Must provide a name.");

            // These 0 and 100 defaults are what get stored when humidity is not captured, whatever
            // the range fields contain.
            int minHumidity = 0;
            int maxHumidity = 100;
            boolean captureHumidity = chckbxCaptureHumidity.isSelected();
            if (captureHumidity) {
                minHumidity = getValue(txtHumidityMin);
                maxHumidity = getValue(txtHumidityMax);
                // Equal values fail too. With min 70 and max 70, 70 <= 70 holds, so the max field
                // turns red and the save stops here. getValue sets the field back to white on its
                // next check, so the red clears once the range is corrected.
                if (maxHumidity <= minHumidity) {
                    txtHumidityMax.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Humidity maximum must be greater than the minimum.");
                }
            }

            // Same defaults and rule as humidity: 0 and 100 when not captured, and the maximum
            // must be strictly above the minimum.
            int minTemperature = 0;
            int maxTemperature = 100;
            boolean captureTemp = chckbxCaptureTemperature.isSelected();
            if (captureTemp) {
                minTemperature = getValue(txtTemperatureMin);
                maxTemperature = getValue(txtTemperatureMax);
                if (maxTemperature <= minTemperature) {
                    txtTemperatureMax.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Temperature maximum must be greater than the minimum.");
                }
            }

            String description = txtDescription.getText();
            if (description.length() <= 0)
                throw new ExceptionSaveProblem("Must provide a description.");

            // With no record, id stays null and the current store is used; otherwise the existing
            // id and store id are carried into the new object passed to updateOrInsert.
            Integer id = null;
            int storeId = -1;
            if (humidor == null) {
                storeId = SmokeUtils.getStoreId();
            } else {
                id = humidor.getId();
                storeId = humidor.getStoreId();
            }

            // Empty warning texts become null rather than an empty string. These areas are read
            // even when their capture checkbox is off, so text in a disabled area is still saved.
            String minHumidityWarningDirections = null;
            String maxHumidityWarningDirections = null;
            String minTemperatureWarningDirections = null;
            String maxTemperatureWarningDirections = null;
            if (txtMinHumidityWarningDirections.getText().length() > 0)
                minHumidityWarningDirections = txtMinHumidityWarningDirections.getText();
            if (txtMaxHumidityWarningDirections.getText().length() > 0)
                maxHumidityWarningDirections = txtMaxHumidityWarningDirections.getText();
            if (txtMinTempWarningDirections.getText().length() > 0)
                minTemperatureWarningDirections = txtMinTempWarningDirections.getText();
            if (txtMaxTempWarningDirections.getText().length() > 0)
                maxTemperatureWarningDirections = txtMaxTempWarningDirections.getText();

            // A fresh Humidor is built from the form values rather than changing the old object,
            // so getHumidor afterwards reflects exactly what was written.
            humidor = new Humidor(id, name, storeId, description, captureHumidity, captureTemp, minHumidity,
                    maxHumidity, minTemperature, maxTemperature, chckbxActiveHumidor.isSelected(),
                    chckbxOnlyWarnIfOutOfMinMaxRanges.isSelected(), minHumidityWarningDirections,
                    maxHumidityWarningDirections, minTemperatureWarningDirections, maxTemperatureWarningDirections);
            humidor.updateOrInsert(SmokeUtils.getDB());
            // Reached only when every check passed and the write returned, so the dialog stays
            // open after any validation message.
            setVisible(false);
        } catch (ExceptionSaveProblem ex) {
            // Shows the message of whichever check failed first; a field marked red keeps that
            // colour until getValue checks it again.
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Parses a non-negative integer from the field. The background is first set to white so an
     * earlier error highlight clears. Text such as "12.5", "" or "-3" turns the field red and
     * raises ExceptionSaveProblem. Negatives reach the same catch because they throw
     * NumberFormatException on purpose.
     */
    private int getValue(JTextField txt) throws ExceptionSaveProblem {
        txt.setBackground(Color.WHITE);
        int value = 0;
        try {
            value = Integer.parseInt(txt.getText());
            if (value < 0)
                throw new NumberFormatException();
            return value;
        } catch (NumberFormatException ex) {
            txt.setBackground(Constants.RED);
            throw new ExceptionSaveProblem("Must be a valid number greater than or equal to 0");
        }
    }

    /**
     * Copies every value of the record into the form, substituting a blank Humidor first when the
     * dialog was opened with null; the blank record's values come from that class. It ends with
     * toggleTemperature, which sets the temperature inputs' enabled state from the loaded
     * checkbox. When temperature capture is off, that call also replaces the temperature range
     * text with 0 and 100.
     */
    protected void setHumidor() {
        if (humidor == null) {
            humidor = new Humidor();
        }
        txtMessage.setText(humidor.getName());
        txtHumidityMin.setText(String.valueOf(humidor.getMinHumidity()));
        txtHumidityMax.setText(String.valueOf(humidor.getMaxHumidity()));
        txtTemperatureMin.setText(String.valueOf(humidor.getMinTemperature()));
        txtTemperatureMax.setText(String.valueOf(humidor.getMaxTemperature()));
        chckbxCaptureHumidity.setSelected(humidor.isCaptureHumidity());
        chckbxCaptureTemperature.setSelected(humidor.isCaptureTemp());
        chckbxActiveHumidor.setSelected(humidor.isActive());
        txtDescription.setText(humidor.getDescription());
        chckbxOnlyWarnIfOutOfMinMaxRanges.setSelected(humidor.onlyWarnIfOutOfMinMax());
        txtMinHumidityWarningDirections.setText(humidor.getMinHumidityWarningDirections());
        txtMaxHumidityWarningDirections.setText(humidor.getMaxHumidityWarningDirections());
        txtMinTempWarningDirections.setText(humidor.getMinTemperatureWarningDirections());
        txtMaxTempWarningDirections.setText(humidor.getMaxTemperatureWarningDirections());
        toggleTemperature();
    }

    /**
     * Returns the record last loaded or saved; after a successful save this is the newly built
     * Humidor holding the form's values.
     */
    public Humidor getHumidor() {
        return humidor;
    }

}
