/*
 * Collects one whole number in an undecorated dialog from a ten-digit on-screen keypad or the
 * keyboard. Limits, required string length, default value and field name are handed to an
 * HBTextField, which parses and checks the value. Every shorter constructor delegates to the
 * seven-argument one. OK calls validateAndClose, which stores the parsed value and hides the
 * dialog, or shows the error message and stays open. Cancel goes through close, which resets the
 * value to null, and after the dialog is hidden callers read the result with getInputtedLong or
 * the string getters.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class DialogLongInput extends SMoKEDialogWithEscape
{
    private static final long serialVersionUID = 3567334654251600354L;
    
    private final HBPanel contentPanel = new HBPanel(new Object());
    
    private HBTextField txtInput;
    
    /**
     * Null means no accepted value, either before OK succeeds or after a cancel.
     */
    private Long number = null;
    
    public DialogLongInput(HBUser user, String question, Long minValue, Long maxValue, Long defaultValue)
    {
        // No required length; the default value is shown in the field.
        this(user, null, question, null, minValue, maxValue, defaultValue);
    }
    
    public DialogLongInput(HBUser user, String title, String question, Long minValue, Long maxValue)
    {
        // No required length and no default value.
        this(user, null, question, null, minValue, maxValue, null);
    }
    
    public DialogLongInput(HBUser user, String question)
    {
        // Minimum 0, no maximum, no default and no required length.
        this(user, null, question, null, 0L, null, null);
    }
    
    /**
     * Create the dialog.
     */
    public DialogLongInput(HBUser user,
                           String question,
                           Integer requiredLengthAsString,
                           Long minValue,
                           Long maxValue,
                           Long defaultValue)
    {
        this(user, null, question, requiredLengthAsString, minValue, maxValue, defaultValue);
    }
    
    /**
     * Create the dialog.
     */
    public DialogLongInput(HBUser user,
                           String fieldName,
                           String question,
                           Integer requiredLengthAsString,
                           Long minValue,
                           Long maxValue,
                           Long defaultValue)
    {
        super(user);
        super.setNoMenuBar();
        
        setUndecorated(true);
        setBounds(100, 100, 301, 705);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // A null layout lets every component below use the absolute bounds given to it.
        contentPanel.setLayout(null);
        
        HBButton btn1 = new HBButton(false, "1");
        btn1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Each digit button appends its action command to the input field.
                append(e);
            }
        });
        btn1.setBounds(21, 184, 77, 77);
        contentPanel.add(btn1);
        
        HBButton btn2 = new HBButton(false, "2");
        btn2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn2.setBounds(108, 184, 77, 77);
        contentPanel.add(btn2);
        
        HBButton btn3 = new HBButton(false, "3");
        btn3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn3.setBounds(195, 184, 77, 77);
        contentPanel.add(btn3);
        
        HBButton btn4 = new HBButton(false, "4");
        btn4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn4.setBounds(21, 272, 77, 77);
        contentPanel.add(btn4);
        
        HBButton btn5 = new HBButton(false, "5");
        btn5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn5.setBounds(108, 272, 77, 77);
        contentPanel.add(btn5);
        
        HBButton btn6 = new HBButton(false, "6");
        btn6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn6.setBounds(195, 272, 77, 77);
        contentPanel.add(btn6);
        
        HBButton btn7 = new HBButton(false, "7");
        btn7.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn7.setBounds(21, 360, 77, 77);
        contentPanel.add(btn7);
        
        HBButton btn8 = new HBButton(false, "8");
        btn8.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn8.setBounds(108, 360, 77, 77);
        contentPanel.add(btn8);
        
        HBButton btn9 = new HBButton(false, "9");
        btn9.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn9.setBounds(195, 360, 77, 77);
        contentPanel.add(btn9);
        
        HBButton btn0 = new HBButton(false, "0");
        btn0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                append(e);
            }
        });
        btn0.setBounds(108, 448, 77, 77);
        contentPanel.add(btn0);
        
        {
            btn1.setFont(HBLNFSettings.FONT_30);
            btn2.setFont(HBLNFSettings.FONT_30);
            btn3.setFont(HBLNFSettings.FONT_30);
            btn4.setFont(HBLNFSettings.FONT_30);
            btn5.setFont(HBLNFSettings.FONT_30);
            btn6.setFont(HBLNFSettings.FONT_30);
            btn7.setFont(HBLNFSettings.FONT_30);
            btn8.setFont(HBLNFSettings.FONT_30);
            btn9.setFont(HBLNFSettings.FONT_30);
            btn0.setFont(HBLNFSettings.FONT_30);
        }
        
        HBButton okButton = new HBButton("OK");
        okButton.setFont(HBLNFSettings.FONT_24);
        okButton.setBounds(22, 581, 120, 73);
        contentPanel.add(okButton);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                validateAndClose(true);
            }
        });
        okButton.setActionCommand("OK");
        // Enter triggers OK, so typed input can be confirmed without the mouse.
        getRootPane().setDefaultButton(okButton);
        
        {
            HBButton cancelButton = new HBButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Goes through the overridden close, so a value stored earlier is discarded.
                    close();
                }
            });
            cancelButton.setFont(HBLNFSettings.FONT_24);
            cancelButton.setBounds(152, 581, 120, 73);
            contentPanel.add(cancelButton);
            cancelButton.setActionCommand("Cancel");
        }
        {
            HBButton btnClear = new HBButton("Clear");
            btnClear.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Clears only the text; an already stored number stays until the next
                    // validation or cancel.
                    txtInput.setText("");
                }
            });
            btnClear.setFont(new Font("Tahoma", Font.PLAIN, 16));
            btnClear.setBounds(195, 448, 77, 77);
            contentPanel.add(btnClear);
        }
        {
            JTextArea txtQuestion = new JTextArea(question);
            txtQuestion.setEditable(false);
            // Wraps long questions at word boundaries inside the fixed 275-pixel-wide area.
            txtQuestion.setWrapStyleWord(true);
            txtQuestion.setLineWrap(true);
            txtQuestion.setFont(new Font("Tahoma", Font.PLAIN, 18));
            txtQuestion.setBounds(10, 11, 275, 162);
            // Matching the panel background makes the read-only question look like a label.
            txtQuestion.setBackground(contentPanel.getBackground());
            txtQuestion.setForeground(HBLabel.DEFAULT_FONT_COLOR);
            contentPanel.add(txtQuestion);
        }
        {
            if (fieldName == null)
            {
                // Fallback name handed to the text field when the caller gives none.
                fieldName = "Value";
            }
            
            txtInput = new HBTextField(defaultValue, fieldName, 4, true);
            txtInput.setShowMessageBox(false);
            // Null limits are passed through as they are, as in the short constructors that leave
            // the maximum null.
            txtInput.setMinLong(minValue);
            txtInput.setMaxLong(maxValue);
            txtInput.setRequiredLengthAsString(requiredLengthAsString);
            txtInput.setFont(new Font("Tahoma", Font.PLAIN, 30));
            txtInput.setBounds(21, 536, 251, 34);
            contentPanel.add(txtInput);
            // Selects all text when the field gains focus, so keyboard digits replace a shown
            // default instead of extending it.
            txtInput.addFocusListener(new SelectAllTextFocusAdapter(txtInput));
            txtInput.requestFocusInWindow();
        }
        
        Utils.setDefaultButton(okButton);
    }
    
    protected void append(ActionEvent e)
    {
        // Appends the pressed button's action command to the current text; "12" followed by 3
        // gives "123". Focus then returns to the field.
        txtInput.setText(txtInput.getText() + e.getActionCommand());
        txtInput.requestFocusInWindow();
    }
    
    @Override
    protected void close()
    {
        // Clears any value stored by an earlier validateAndClose so a cancelled dialog always
        // yields null.
        number = null;
        super.close();
    }
    
    /**
     * With close false, the value is only validated and stored and the dialog stays open. When
     * validation fails, number keeps whatever it held before.
     */
    protected void validateAndClose(boolean close)
    {
        try
        {
            number = txtInput.validateLong();
            if (close)
            {
                setVisible(false);
            }
        }
        catch (ExceptionSaveProblem e)
        {
            JOptionPane.showMessageDialog(this,
                                          e.getMessage());
        }
    }
    
    public Long getInputtedLong()
    {
        return number;
    }
    
    public String getNumberAsString()
    {
        // Returns null both for no value and for a negative value; 42 gives "42" and -5 gives
        // null.
        if (number == null || number < 0)
            return null;
        else
            return String.valueOf(number);
    }
    
    public String getNumberAsStringOfSpecifiedLengthPaddedWithZeros(int length)
    {
        // Padding is applied only when getNumberAsString is non-null, so null and negative numbers
        // still return null; otherwise Utils.padLeftLong formats number to the requested length.
        String s = getNumberAsString();
        if (s != null)
        {
            s = Utils.padLeftLong(number, length);
        }
        return s;
    }
    
}
