/*
 * Lets the user view and change the default number of years before a gift certificate expires,
 * kept in the property gift_certificate_default_years_to_expire. The constructor places the text
 * field and the Cancel and Save buttons at fixed positions, then loads the stored value into the
 * field. Save checks the trimmed text as an integer, caps it at GiftCard.getMaxYearsToExpire(),
 * writes it and hides the dialog. Any failure is shown in a message box, and the dialog stays
 * open.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogSetupGiftCertificates extends SMoKEDialogWithEscape {

  private static final long serialVersionUID = -8065732035503185609L;
  private JButton btnSave = new JButton("Save");
  private JTextField txtDefaultYearsToExpire;

  public DialogSetupGiftCertificates(HBUser user) {
    super(user);
    setTitle("Setup Gift Cards");
    setBounds(100, 100, 439, 240);
    getContentPane().setLayout(null);

    JButton btnClose = new JButton("Cancel");
    btnClose.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }

    });

    btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnClose.setBounds(11, 140, 200, 60);
    getContentPane().add(btnClose);
    btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnSave.setBounds(221, 140, 200, 60);
    getContentPane().add(btnSave);

    txtDefaultYearsToExpire = new JTextField();
    // Starting value that stays in the field when no usable stored value is found below.
    txtDefaultYearsToExpire.setText("0");
    txtDefaultYearsToExpire.setFont(new Font("Tahoma", Font.PLAIN, 30));
    txtDefaultYearsToExpire.setColumns(10);
    txtDefaultYearsToExpire.setBounds(109, 8, 46, 36);
    getContentPane().add(txtDefaultYearsToExpire);

    JLabel lblstationid = new JLabel("<html><P ALIGN=\"right\">\r\n" + "Default Years\r\n" + "<br>" + "to Expire\r\n"
        + "</html>");
    lblstationid.setFont(new Font("Tahoma", Font.BOLD, 11));
    lblstationid.setVerticalAlignment(SwingConstants.TOP);
    lblstationid.setHorizontalAlignment(SwingConstants.RIGHT);
    lblstationid.setBounds(11, 11, 88, 33);
    getContentPane().add(lblstationid);

    btnSave.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        save();
      }
    });
    // A missing property, a null property or a value that is not an integer leaves the field at
    // "0". Both exceptions are swallowed, so the dialog still opens. A value that parses is
    // printed back from the int, so a stored "007" shows as "7".
    try {
      SMoKEProperty prop = SMoKEProperties.getProperty("gift_certificate_default_years_to_expire");
      if (null != prop) {
        try {
          int years = Integer.parseInt(prop.getValue());
          txtDefaultYearsToExpire.setText(String.valueOf(years));
        } catch (NumberFormatException e1) {

        }
      }
    } catch (ExceptionPropertyMissing missing) {

    }
  }

  protected void save() {
    // Every exception below, including one from setValue, reaches the final catch. That catch
    // shows its message and keeps the dialog open for another try.
    try {
      String defaultYearsToExpire = txtDefaultYearsToExpire.getText().trim();
      if (defaultYearsToExpire.length() == 0) {
        throw new Exception("Must input a value for days allowed for returns.");
      }
      try {
        // defaultYears is used only for the cap check. When no cap applies, the trimmed text
        // itself is stored, so "007" is saved as "007". If the maximum were 5, an entry of 12
        // would be saved as "5".
        Integer defaultYears = Integer.parseInt(defaultYearsToExpire);
        if (defaultYears > GiftCard.getMaxYearsToExpire()) {
          defaultYears = GiftCard.getMaxYearsToExpire();
          defaultYearsToExpire = defaultYears.toString();
        }
      } catch (NumberFormatException ex) {
        throw new Exception("Years must be a value integer.");
      }
      SMoKEProperties.setValue("gift_certificate_default_years_to_expire", defaultYearsToExpire);
      setVisible(false);
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ex.getMessage());
    }
  }

  @Override
  protected void close() {
    super.close();
  }
}
