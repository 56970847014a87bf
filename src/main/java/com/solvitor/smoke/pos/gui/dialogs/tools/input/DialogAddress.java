/*
 * Edits an existing Address in a modal-style form and writes it to the database on OK. The
 * constructor builds the absolutely positioned widgets, fills the state and country lists, then
 * copies the address into the fields. Picking a country toggles between a US layout with a state
 * list and a non-US layout without one. save validates the required fields in a fixed order,
 * highlights the first missing one in red, and only then copies values into the address and
 * persists it. getAddress returns the edited object after OK and null after Cancel.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogAddress extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = 4418168340071347478L;

    private final HBPanel contentPanel = new HBPanel(new Object());
    /**
     * Holds the object being edited; loadAddress sets it, save mutates and stores it, and close
     * clears it, which is how callers tell OK from Cancel.
     */
    private Address address = null;

    private JTextField txtName;
    private JTextField txtStreet1;
    private JTextField txtStreet2;
    private JTextField txtCity;
    private JComboBox<String> cboState = new JComboBox<String>();
    private JComboBox<String> cboCountry = new JComboBox<String>();
    private JTextField txtZip;
    private JTextArea txtNotes = new JTextArea();
    private JScrollPane scrollPane;
    private HBCheckBox chkbxActive = new HBCheckBox("");
    /**
     * Kept as a field rather than a local because adjustBasedOnCountry rewrites its text when the
     * country changes.
     */
    private HBLabel lblCityStateZip = new HBLabel("City, State Zip");

    /**
     * Returns the edited address after a successful save, or null once close has run.
     */
    public Address getAddress() {
        return this.address;
    }

    /**
     * The order matters: the combo boxes must be filled by setupGUI before loadAddress selects the
     * stored state and country in them.
     */
    public DialogAddress(HBUser user, Address address) {
        super(user);
        this.createGUI();
        this.setupGUI();
        this.loadAddress(address);
    }

    /**
     * Uses a null layout, so each widget is placed with fixed pixel bounds; the state combo and
     * zip field share a row with the city field.
     */
    private void createGUI() {
        this.setTitle("Address Information");
        this.setBounds(100, 100, 793, 612);
        this.setContentPane(this.contentPanel);
        this.contentPanel.setLayout(null);
        {
            final HBButton okButton = new HBButton("OK");
            okButton.setFont(HBLNFSettings.FONT_24);
            okButton.setBounds(580, 475, 177, 73);
            this.contentPanel.add(okButton);
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    DialogAddress.this.save();
                }
            });
            okButton.setActionCommand("OK");
            // Makes OK the root pane's default button.
            this.getRootPane().setDefaultButton(okButton);
        }
        {
            final HBButton cancelButton = new HBButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    DialogAddress.this.close();
                }
            });
            cancelButton.setFont(HBLNFSettings.FONT_24);
            cancelButton.setBounds(393, 475, 177, 73);
            this.contentPanel.add(cancelButton);
            cancelButton.setActionCommand("Cancel");
        }

        final HBLabel lblName = new HBLabel("Name");
        lblName.setVerticalAlignment(SwingConstants.TOP);
        lblName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblName.setBounds(10, 15, 95, 26);
        this.contentPanel.add(lblName);

        this.txtName = new JTextField();
        this.txtName.setSize(642, 40);
        this.txtName.setLocation(115, 15);
        this.txtName.setFont(new Font("Tahoma", Font.PLAIN, 25));
        this.contentPanel.add(this.txtName);
        this.txtName.setColumns(10);

        this.txtStreet1 = new JTextField();
        this.txtStreet1.setFont(new Font("Tahoma", Font.PLAIN, 25));
        this.txtStreet1.setBounds(115, 66, 642, 40);
        this.contentPanel.add(this.txtStreet1);

        this.txtStreet2 = new JTextField();
        this.txtStreet2.setFont(new Font("Tahoma", Font.PLAIN, 25));
        this.txtStreet2.setBounds(115, 117, 642, 40);
        this.contentPanel.add(this.txtStreet2);

        this.txtCity = new JTextField();
        this.txtCity.setFont(new Font("Tahoma", Font.PLAIN, 25));
        this.txtCity.setBounds(115, 168, 422, 40);
        this.contentPanel.add(this.txtCity);

        this.cboState.setBounds(547, 168, 105, 40);
        this.contentPanel.add(this.cboState);

        this.txtZip = new JTextField();
        this.txtZip.setFont(new Font("Tahoma", Font.PLAIN, 25));
        this.txtZip.setBounds(662, 168, 95, 40);
        this.contentPanel.add(this.txtZip);

        this.scrollPane = new JScrollPane();
        this.scrollPane.setBounds(115, 296, 642, 168);
        this.contentPanel.add(this.scrollPane);

        this.scrollPane.setViewportView(this.txtNotes);

        this.chkbxActive.setVerticalAlignment(SwingConstants.TOP);
        this.chkbxActive.setBounds(113, 475, 53, 26);
        this.contentPanel.add(this.chkbxActive);

        final HBLabel lblStreet = new HBLabel("Street Line 1");
        lblStreet.setVerticalAlignment(SwingConstants.TOP);
        lblStreet.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStreet.setBounds(10, 66, 95, 26);
        this.contentPanel.add(lblStreet);

        final HBLabel lblStreetLine = new HBLabel("Street Line 2");
        lblStreetLine.setVerticalAlignment(SwingConstants.TOP);
        lblStreetLine.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStreetLine.setBounds(10, 117, 95, 26);
        this.contentPanel.add(lblStreetLine);

        this.lblCityStateZip.setVerticalAlignment(SwingConstants.TOP);
        this.lblCityStateZip.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblCityStateZip.setBounds(10, 168, 95, 35);
        this.contentPanel.add(this.lblCityStateZip);

        final HBLabel lblNotes = new HBLabel("Notes");
        lblNotes.setVerticalAlignment(SwingConstants.TOP);
        lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNotes.setBounds(33, 296, 72, 26);
        this.contentPanel.add(lblNotes);

        final HBLabel lblActive = new HBLabel("Active");
        lblActive.setVerticalAlignment(SwingConstants.TOP);
        lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
        lblActive.setBounds(31, 475, 72, 26);
        this.contentPanel.add(lblActive);

        // Every change of country selection re-runs the layout switch, so the state list appears
        // or hides as the user picks a country.
        this.cboCountry.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogAddress.this.adjustBasedOnCountry();
            }
        });
        this.cboCountry.setBounds(115, 219, 642, 40);
        this.contentPanel.add(this.cboCountry);

        final HBLabel label = new HBLabel("Country");
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setBounds(10, 219, 95, 26);
        this.contentPanel.add(label);
    }

    /**
     * Fills the combo boxes from shared helper lists; loadAddress depends on these items already
     * being present.
     */
    private void setupGUI() {
        Utils.loadStatesToComboBox(this.cboState);
        Utils.loadCountriesToComboBox(this.cboCountry);
    }

    /**
     * The address must be non-null, since its getters are called directly. For non-editable
     * JComboBoxes, setSelectedItem selects a stored state or country only if that exact item is in
     * the loaded list.
     */
    private void loadAddress(final Address address) {
        this.address = address;

        this.txtName.setText(address.getName());
        this.txtStreet1.setText(address.getStreet1());
        this.txtStreet2.setText(address.getStreet2());
        this.txtCity.setText(address.getCity());
        this.cboState.setSelectedItem(address.getState());
        this.cboCountry.setSelectedItem(address.getCountry());
        this.txtZip.setText(address.getZip());
        this.txtNotes.setText(address.getNotes());
        this.chkbxActive.setSelected(address.isActive());

        // Called explicitly so the layout matches the loaded country even when selecting it fired
        // no change event.
        this.adjustBasedOnCountry();
    }

    /**
     * Resets to the US layout first, then switches away from it, so repeated calls from either
     * direction end in the correct state. With no country selected, the US layout stays.
     */
    private void adjustBasedOnCountry() {
        this.cboState.setVisible(true);
        this.lblCityStateZip.setText("City, State Zip");
        final Object countryObject = this.cboCountry.getSelectedItem();
        String country = null;
        if (null != countryObject) {
            country = countryObject.toString();
            // The test is an exact string match: "United States of America" keeps the state list
            // visible, while any other text, such as "Canada" or "USA", hides it and shows the
            // two-line city/province/postal-code label.
            if (!country.equals("United States of America")) {
                this.cboState.setVisible(false);
                this.lblCityStateZip.setText(true, "<P ALIGN=\"right\">City, Province<br>& Postal Code");
            }
        }
    }

    /**
     * Validates in order: name, street 1, city, country, state (only for the US), then zip. The
     * first failure marks its field red and throws, so later fields are not checked on that
     * attempt.
     */
    protected void save() {
        // Clears red highlights from an earlier failed attempt so only the field failing now is
        // marked.
        this.txtName.setBackground(Color.WHITE);
        this.txtStreet1.setBackground(Color.WHITE);
        this.txtCity.setBackground(Color.WHITE);
        this.cboState.setBackground(Color.WHITE);
        this.txtZip.setBackground(Color.WHITE);
        this.cboCountry.setBackground(Color.WHITE);
        try {
            String name = this.txtName.getText().trim();
            if (name.length() == 0) {
                this.txtName.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a name for this address.");
            }

            final String street1 = this.txtStreet1.getText().trim();
            if (street1.length() == 0) {
                this.txtStreet1.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a street for this address.");
            }

            final String street2 = this.txtStreet2.getText().trim();

            final String city = this.txtCity.getText().trim();
            if (city.length() == 0) {
                this.txtCity.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a city for this address.");
            }

            final Object countryObject = this.cboCountry.getSelectedItem();
            String country = null;
            if (null == countryObject) {
                this.cboCountry.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a country for this address.");
            } else {
                country = countryObject.toString();
                if (country.length() == 0) {
                    this.cboCountry.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Must provide a country for this address.");
                }
            }
            // For any non-US country, state stays null and is written as null, so switching an
            // address away from the US clears its old state.
            String state = null;
            if (country.equals("United States of America")) {
                final Object stateObject = this.cboState.getSelectedItem();
                if (null == stateObject) {
                    this.cboState.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Must provide a state for this address.");
                }
                state = stateObject.toString();
                if (state.length() == 0) {
                    this.cboState.setBackground(Constants.RED);
                    throw new ExceptionSaveProblem("Must provide a state for this address.");
                }
            }

            final String zip = this.txtZip.getText().trim();
            if (zip.length() == 0) {
                this.txtZip.setBackground(Constants.RED);
                throw new ExceptionSaveProblem("Must provide a zip for this address.");
            }

            // Notes are optional and, unlike the other text fields, are saved without trimming.
            final String notes = this.txtNotes.getText();
            final boolean active = this.chkbxActive.isSelected();

            // The address object is changed only after every check has passed, so a validation
            // failure leaves it untouched.
            this.address.setName(name);
            this.address.setStreet1(street1);
            this.address.setStreet2(street2);
            this.address.setCity(city);
            this.address.setState(state);
            this.address.setZip(zip);
            this.address.setCountry(country);
            this.address.setNotes(notes);
            this.address.setActive(active);

            // Calls super.close rather than this.close, so the address is not nulled and
            // getAddress still returns it. If updateOrInsert throws ExceptionSaveProblem, the
            // dialog stays open with the in-memory address already changed.
            this.address.updateOrInsert(SmokeUtils.getDB());
            super.close();
        } catch (final ExceptionSaveProblem ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Clearing the address before closing makes getAddress return null after Cancel or
     * Escape-driven close, so callers do not mistake an abandoned edit for a saved one.
     */
    @Override
    protected void close() {
        this.address = null;
        super.close();
    }

}
