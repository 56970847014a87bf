/*
 * Edits a single ID verification record. The constructor lays out a fixed-position form. When a
 * user is given, it then fills the form from the record and locks any date the record already
 * holds. Birthday and expiration can be picked by hand or taken from an ID scan, which sets both
 * pickers. OK runs save, which checks the dates against the configured age limits and the expiry,
 * writes them and the notes into the same record object, and stores it. A failed check leaves the
 * dialog open with a message, and the caller reads the record back through getIdVerification once
 * the dialog is dismissed.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IdVerification;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogIDChecker;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;
import org.joda.time.Years;

public class DialogIdentificationVerification extends SMoKEDialogWithEscape {


    private static final long serialVersionUID = 3352867744624900431L;
    /**
     * The record being edited. save changes this same object in place and getIdVerification
     * returns it, so the caller sees the changes on the reference it passed in.
     */
    private IdVerification idv = null;

    private final HBPanel contentPanel = new HBPanel(new Object());
    private PanelDateComponent panelDateComponentBirthday = new PanelDateComponent("Birthday", null, true, true, false);
    private PanelDateComponent panelDateComponentExpiration = new PanelDateComponent("Expiration Date", (DateTime)null, true, true, false);

    private JTextField txtConfirmationNumber;

    private JTextArea txtNotes = new JTextArea();

    private HBLabel lblVerifiedBy = new HBLabel(true, true, "UNKNOWN");
    private HBButton btnScanId = new HBButton("Scan<br>Id");
    private HBLabel lblAccountName = new HBLabel("Account Name");
    private HBLabel lblBirthdayOnFile = new HBLabel("No Birthday On File");

    /**
     * buildGUI must run first because setupGUI writes to components it creates,
     * txtConfirmationNumber among them. With a null user the form keeps its placeholder texts and
     * enabled pickers. When a user is given, idv must be non-null because setupGUI dereferences it
     * at once.
     */
    public DialogIdentificationVerification(HBUser user, IdVerification idVerification) {
        super(user);
        this.idv = idVerification;
        buildGUI();
        if (null != user) setupGUI();
    }

    private void setupGUI() {
        Utils.setWaitCursor(this);

        // The read-only confirmation field shows the record's toString; the Copy to Clipboard
        // button copies exactly this text.
        txtConfirmationNumber.setText(idv.toString());
        DateTime birthday = idv.getDateBirthday();
        DateTime expiration = idv.getDateExpiration();
        panelDateComponentBirthday.setDate(birthday);
        panelDateComponentExpiration.setDate(expiration);

        // A record with no stored user, such as one just created for an add, shows the current
        // user as its verifier.
        Integer userId = idv.getUserId();
        if(null == userId){
            userId = user.getId();
        }
        lblVerifiedBy.setText(true, true, SMoKEMetaData.getUserById(userId).toString());

        // Each picker is editable only while the record lacks that date, and the scan button stays
        // enabled while either date is missing. For example, a record with a birthday but no
        // expiration gets a locked birthday picker, an open expiration picker and an enabled scan
        // button.
        panelDateComponentBirthday.setEnabled(((null == birthday)));
        panelDateComponentExpiration.setEnabled(((null == expiration)));
        btnScanId.setEnabled(((null == panelDateComponentExpiration.getDateTime()) || (null == panelDateComponentBirthday.getDateTime())));

        txtNotes.setText(idv.getNotes());

        HBAccount hba = idv.getAccount();
        // The account labels change only when the record has an account. An account without a
        // birthday leaves the "No Birthday On File" text in place.
        if (null != hba){
        	lblAccountName.setText(hba.toString());
        	DateTime birthdayFromAccount = hba.getBirthday();
        	if (null != birthdayFromAccount){
        		lblBirthdayOnFile.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(birthdayFromAccount.getMillis()));
        	}
        }

        Utils.setDefaultCursor(this);


    }

    /**
     * Uses a null layout, so every component sits at absolute bounds in a fixed-size window;
     * moving one means editing its setBounds numbers. Components that setupGUI fills are fields,
     * while purely static labels and buttons are locals.
     */
    private void buildGUI() {
        setTitle("Identification Verification");

        setBounds(100, 100, 435, 717);
        contentPanel.setLayout(null);
        setContentPane(contentPanel);

        HBButton btnOk = new HBButton("OK");
        btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnOk.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent arg0) {
                save();
            }

        });
        btnOk.setBounds(259, 596, 137, 60);
        contentPanel.add(btnOk);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnCancel.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent arg0) {
                close();
            }

        });
        btnCancel.setBounds(112, 596, 137, 60);
        contentPanel.add(btnCancel);

        panelDateComponentBirthday.setBounds(22, 104, 221, 60);
        contentPanel.add(panelDateComponentBirthday);

        HBLabel lblFrequency = new HBLabel(true, true, "Confirmation<br>Number");
        lblFrequency.setBounds(22, 246, 78, 44);
        contentPanel.add(lblFrequency);
        lblFrequency.setVerticalAlignment(SwingConstants.TOP);
        lblFrequency.setHorizontalAlignment(SwingConstants.LEFT);

        btnScanId.addActionListener(new ActionListener() {

        	@Override
        	public void actionPerformed(ActionEvent e) {
        		scanId();
        	}
        });
        btnScanId.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnScanId.setBounds(253, 109, 143, 119);
        contentPanel.add(btnScanId);

        // Created here rather than at its declaration, so it stays null until buildGUI runs; this
        // is one reason the constructor calls buildGUI before setupGUI.
        txtConfirmationNumber = new JTextField();
        txtConfirmationNumber.setBounds(112, 246, 185, 44);
        contentPanel.add(txtConfirmationNumber);
        txtConfirmationNumber.setEditable(false);
        txtConfirmationNumber.setFont(new Font("Courier New", Font.PLAIN, 30));
        txtConfirmationNumber.setColumns(10);

        HBLabel label_5 = new HBLabel(true, true, "Verified By");
        label_5.setBounds(22, 287, 78, 44);
        contentPanel.add(label_5);
        label_5.setHorizontalAlignment(SwingConstants.RIGHT);

        lblVerifiedBy.setHorizontalAlignment(SwingConstants.LEFT);
        lblVerifiedBy.setBounds(112, 287, 284, 44);
        contentPanel.add(lblVerifiedBy);

        HBLabel lblFrequency_1 = new HBLabel(true, true, "Notes");
        lblFrequency_1.setVerticalAlignment(SwingConstants.TOP);
        lblFrequency_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblFrequency_1.setBounds(22, 342, 78, 17);
        contentPanel.add(lblFrequency_1);

        panelDateComponentExpiration.setBounds(22, 175, 221, 60);
        contentPanel.add(panelDateComponentExpiration);
        // Only the expiration picker gets this call, because a usable expiration lies ahead of
        // today; the birthday picker keeps its default behaviour.
        panelDateComponentExpiration.setAllowFutureDateTimes();

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(112, 342, 284, 243);
        contentPanel.add(scrollPane);

        scrollPane.setViewportView(txtNotes);

        HBButton btnCancel_1_1 = new HBButton("Copy to<br>Clipboard");
        btnCancel_1_1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		copyToClipboard();
        	}
        });
        btnCancel_1_1.setFontSize(12);
        btnCancel_1_1.setBounds(307, 246, 89, 44);
        contentPanel.add(btnCancel_1_1);

        HBLabel label_5_1 = new HBLabel("Identification Verification");
        label_5_1.setHorizontalAlignment(SwingConstants.CENTER);
        label_5_1.setFontSize(25);
        label_5_1.setBounds(22, 11, 374, 45);
        contentPanel.add(label_5_1);

        lblAccountName.setHorizontalAlignment(SwingConstants.CENTER);
        lblAccountName.setFontSize(18);
        lblAccountName.setBounds(22, 54, 374, 30);
        contentPanel.add(lblAccountName);

        lblBirthdayOnFile.setHorizontalAlignment(SwingConstants.CENTER);
        lblBirthdayOnFile.setFontSize(18);
        lblBirthdayOnFile.setBounds(22, 77, 374, 30);
        contentPanel.add(lblBirthdayOnFile);

    }

    /**
     * Copies the confirmation field's text, which is the record's toString as set in setupGUI.
     */
    protected void copyToClipboard() {
        Utils.putStringOnClipboard(txtConfirmationNumber.getText());
    }

    /**
     * Checks run in order, and the first failure throws ExceptionSaveProblem, which is caught
     * below. Nothing is written to idv until every check passes, so a rejected save leaves the
     * record unchanged and the dialog open for correction.
     */
    protected void save() {
    	try {
    		 // Captured once so that the age check and the expiry check compare against the same
    		 // instant.
    		 DateTime now = new DateTime();

    		 //1.  Don't save if the birthday is missing.
    	        DateTime birthday = panelDateComponentBirthday.getDateTime();
    	        if(null == birthday) throw new ExceptionSaveProblem("No birthday selected!<br><br>Cannot store ID Verification.");

    	        //2.  Don't save if customer cannot purchase (based on age)
    	        Years ageYears = Years.yearsBetween(birthday, now);
    	        int age = ageYears.getYears();
    	        boolean ageCheck1 = true;
    	        boolean ageCheck2 = true;
    	        if(null != SMoKEMetaData.getAgeRestriction1Age()) ageCheck1 = age >= SMoKEMetaData.getAgeRestriction1Age();
    	        if(null != SMoKEMetaData.getAgeRestriction2Age()) ageCheck2 = age >= SMoKEMetaData.getAgeRestriction2Age();
    	        if(!ageCheck1) throw new ExceptionSaveProblem("Customer is " + age + "<br><br>Must be " + SMoKEMetaData.getAgeRestriction1Age() + " to purchase " + SMoKEMetaData.getAgeRestriction1Title() +"<br><br>Cannot store ID Verification.");
    	        if(!ageCheck2) throw new ExceptionSaveProblem("Customer is " + age + "<br><br>Must be " + SMoKEMetaData.getAgeRestriction2Age() + " to purchase " + SMoKEMetaData.getAgeRestriction2Title() + "<br><br>Cannot store ID Verification.");

    	        //3.  Don't save if the expiration date is missing.
    	        DateTime expiration = panelDateComponentExpiration.getDateTime();
    	        if(null == expiration) throw new ExceptionSaveProblem("No expiration selected!<br><br>Cannot store ID Verification.");

    	        //4.  Don't save if the expiration date has passed
    	        if(expiration.isBefore(now)) throw new ExceptionSaveProblem("Expiration Date has passed.<br><br>Cannot store ID Verification.");

    	        String notes = txtNotes.getText().trim();
				// The stored dates are attributed to the user saving now, if any, which can differ
				// from the verifier shown on the label. Without a user the record's own user is kept.
				Integer userId = (null != user) ? user.getId() : idv.getUserId();
        		idv.setDateBirthday(userId, birthday);
        		idv.setDateExpiration(userId, expiration);
        		idv.setNotes(notes);
            	// Persists through the shared database handle. The dialog closes only after this
            	// call returns, so a save that gets this far always dismisses the dialog.
            	idv.updateOrInsert(SmokeUtils.getDB());

            	super.close();
    	 }
        catch (ExceptionSaveProblem e) {
        	// Shows the reason for the rejection; the dialog stays open because close is never
        	// reached.
        	JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Reads the scan result after setVisible returns. A null result, or one with no inner
     * IDScanResult, changes nothing. Otherwise both pickers are set from the scan, replacing what
     * they held, and the scan's display message is shown.
     */
    protected void scanId() {
        DialogIDChecker d = new DialogIDChecker(user,  null, "Scan ID for Age Verification", "Verifying Age", true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        IDScanResultAndAccount sra = d.getScanResultAndAccount();
        if(null != sra){
            IDScanResult sr = sra.getResult();
            if(null != sr){
                panelDateComponentBirthday.setDate(sr.getDateTime());
                panelDateComponentExpiration.setDate(sr.getExpirationDate());
                String s = sr.getDisplayMessage();
                JOptionPane.showMessageDialog(this, s);
            }

        }

    }

    /**
     * Returns the object given to the constructor whether OK or Cancel closed the dialog, so it is
     * non-null whenever the constructor got a non-null record.
     */
    public IdVerification getIdVerification() {
        return idv;
    }
}
