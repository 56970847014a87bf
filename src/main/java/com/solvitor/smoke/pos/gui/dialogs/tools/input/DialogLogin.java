/*
 * Shows an undecorated sign-in window for one function id. Each key release and each appended
 * character goes through checkForComplete, and once exactly four characters are present,
 * validateUser runs. validateUser asks findUser for a user. findUser tries the text as a numeric
 * user password and, when that lookup throws a non-type-2 ExceptionAccess, as a one-time admin
 * override code. validateUser then checks function access, may offer clock-in, and hides the
 * window. Failed numeric attempts collect in invalidPasswords and are reported by
 * checkInvalidPasswords after a login or on cancel, and callers read the result through
 * getUserForDialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.security.AdminPasswordOverride;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.joda.time.DateTime;

/**
 * Shows Log-In Form / Authentication check
 *
 */
public class DialogLogin extends SMoKEDialogWithEscape
{
    private static final long serialVersionUID = 5365818197526301921L;
    
    /**
     * Days after an override code's requested date during which an unused code is still accepted;
     * a code requested at 10:00 on day 1 is expired from just after 10:00 on day 4.
     */
    public static final int daysToExpire = 3;
    
    /**
     * Holds every control at absolute bounds, because the constructor sets a null layout on it.
     */
    private final HBPanel contentPanel = new HBPanel(new Object());
    
    /**
     * Taken once when the dialog is built; used for the clock-in status check and for loading and
     * saving admin override codes.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    
    /**
     * When true, an allowed login while the payroll module is active and the user is not clocked
     * in asks whether to clock in now.
     */
    private boolean clockedInNotification = true;
    
    /**
     * Only affects logins that complete after this call, because the flag is read inside
     * validateUser.
     */
    public void suppressClockedInNotification()
    {
        clockedInNotification = false;
    }
    
    /**
     * Function whose access is checked and which override codes must match; the constructor always
     * replaces this default.
     */
    private int functionId = Integer.MAX_VALUE;
    
    /**
     * Create the dialog.
     */
    public DialogLogin(int functionId)
    {
        super(null, false);
        setUndecorated(true);
        
        this.functionId = functionId;
        
        setTitle("Sign In");
        setBounds(100, 100, 921, 626);
        contentPanel.setLayout(null);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        
        ArrayList<JButton> buttons = new ArrayList<JButton>();
        
        HBButton btnClear = new HBButton("Clear");
        btnClear.setBounds(469, 490, 426, 113);
        contentPanel.add(btnClear);
        
        HBButton btnrequestadminpassword = new HBButton("<html><center>Request<br>Admin<br>Password</html>");
        btnrequestadminpassword.setBounds(26, 490, 426, 113);
        contentPanel.add(btnrequestadminpassword);
        
        // Top Buttons - format and add listener
        for (JButton b : buttons)
        {
            b.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
            b.setForeground(Color.WHITE);
            b.setBorder(new LineBorder(Color.WHITE, 10));
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Sends the button's action command to clicked, which appends its first
                    // character to the password.
                    clicked(e.getActionCommand());
                }
            });
            b.setFont(new Font("Tahoma", Font.PLAIN, 65));
        }
        
        btnrequestadminpassword.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                requestAdminPassword();
            }
        });
        
        btnClear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Empties only the field; attempts already recorded in invalidPasswords stay and
                // are still reported later.
                passwordField.setText("");
            }
        });
        
        // Creating the field after the listeners above is fine because they read passwordField
        // only when fired. Overriding addNotify requests focus as soon as the field becomes
        // displayable, so typing works as soon as the window appears.
        passwordField = new JPasswordField()
        {
            private static final long serialVersionUID = -1264918371895502218L;
            
            @Override
            public void addNotify()
            {
                super.addNotify();
                requestFocus();
            }
        };
        // Uses key release so the typed character is already in the field when the length is
        // checked; Escape goes through close so a cancel is reported like any other.
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    close();
                }
                else
                {
                    checkForComplete();
                }
            }
        });
        passwordField.setFont(new Font("Tahoma", Font.PLAIN, 300));
        passwordField.setHorizontalAlignment(SwingConstants.CENTER);
        passwordField.setBounds(26, 105, 869, 369);
        contentPanel.add(passwordField);
        
        Utils.solvitorBAEifyInputComponent(passwordField);
        
        HBLabel lblSolvitorBAE = new HBLabel(SMoKEMetaData.getSystemName() + " LOGIN");
        lblSolvitorBAE.setHorizontalAlignment(SwingConstants.CENTER);
        lblSolvitorBAE.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(56.0F));
        lblSolvitorBAE.setBounds(26, 11, 869, 79);
        contentPanel.add(lblSolvitorBAE);
        
        HBLabel lblInputPasswordBelow = new HBLabel("Input Password Below.");
        lblInputPasswordBelow.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(11.0F));
        lblInputPasswordBelow.setHorizontalAlignment(SwingConstants.CENTER);
        lblInputPasswordBelow.setBounds(169, 87, 585, 14);
        
        contentPanel.add(lblInputPasswordBelow);
        
        passwordField.requestFocusInWindow();
    }
    
    /**
     * Passes the user from the last successful lookup, which is null or inherited until one has
     * happened.
     */
    protected void requestAdminPassword()
    {
        SystemAccess.requestOneTimeAccessCode(this, user, functionId);
    }
    
    /**
     * Appends the first character of the action command by copying the current password into an
     * array one longer; "12" plus "3" becomes "123", and four characters then start validation.
     * Focus is returned so keyboard typing can continue.
     */
    protected void clicked(String actionCommand)
    {
        char[] pw = passwordField.getPassword();
        char[] newPW = new char[pw.length + 1];
        for (int i = 0; i < pw.length; i++)
        {
            newPW[i] = pw[i];
        }
        newPW[newPW.length - 1] = actionCommand.charAt(0);
        passwordField.setText(String.valueOf(newPW));
        
        checkForComplete();
        
        passwordField.requestFocusInWindow();
    }
    
    /**
     * Only a length of exactly four triggers validation; shorter input waits for more characters.
     */
    protected void checkForComplete()
    {
        if (passwordField.getPassword().length == 4)
        {
            validateUser();
        }
    }
    
    private JPasswordField passwordField;
    
    private void validateUser()
    {
        char[] input = passwordField.getPassword();
        
        // Returns a user found either by regular password or through an accepted admin override
        // code, which also grants temporary access to the override's function.
        HBUser user = findUser(input);
        
        // No user: show the error, clear the field and keep the window open for another try.
        if (null == user)
        {
            JOptionPane.showMessageDialog(DialogLogin.this,
                                          "Could not locate a user with that password. Try again!",
                                          "Error Message",
                                          JOptionPane.ERROR_MESSAGE);
            passwordField.setText("");
        }
        else
        {
            // Stored before the access checks so getUserForDialog returns it; it is reset to null
            // below if access is refused.
            this.user = user;
            
            // A user with first name "PANIC" or employee id "TEMP_ADMIN" skips the access check
            // and the clock-in prompt entirely.
            if (!user.getFirstName().equals("PANIC") && !user.getEmpId().equals("TEMP_ADMIN"))
            {
                // Temporary access for this function, set by an accepted override in findUser,
                // likewise skips the normal check and the clock-in prompt.
                if ((user == null || !user.isTempAccessGranted(functionId)))
                {
                    HBAccess a = SystemAccess.allowed(functionId, user);
                    boolean allow = a.isTrue();
                    if (!allow)
                    {
                        // A refused check gets a second chance through processFailure, and its
                        // return value alone decides.
                        allow = HBAccess.processFailure(a);
                    }
                    if (allow)
                    {
                        // notification to clock in
                        if (clockedInNotification)
                        {
                            if (PayrollModule.isActive())
                            {
                                if (!db.isEmployeeClockedIn(user.getId()))
                                {
                                    String[] buttons = { "No", "Clock In Now" };
                                    String message = "Hi " + user.getFirstName() + "!<br><br>"
                                                     + "You are NOT clocked in.<br><br>"
                                                     + "Do you want to clock in now?";
                                    
                                    // The returned index follows the buttons array, so 1 means
                                    // "Clock In Now" and any other value leaves the user clocked
                                    // out.
                                    int rc = Utils.getUserResponseCustom(this,
                                                                         "Clock In?",
                                                                         message,
                                                                         buttons,
                                                                         0);
                                    if (rc == 1)
                                    {
                                        SmokeUtils.clockIn(user);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Access refused: the window still closes, but callers receive null.
                        this.user = null;
                    }
                }
            }
            
            // Runs with the local user, which is non-null here even when access was refused, so
            // the report then names that user as logged in.
            checkInvalidPasswords(user);
            
            // Hides rather than disposes, so the caller can still read getUserForDialog
            // afterwards.
            setVisible(false);
        }
    }
    
    /**
     * Exception messages from numeric four-character passwords that matched neither a user nor an
     * override code; non-numeric input and type-2 errors are not added.
     */
    private ArrayList<String> invalidPasswords = new ArrayList<>();
    
    private void checkInvalidPasswords(HBUser user)
    {
        // With a user, the report needs two or more bad attempts; on cancel (user null) one is
        // enough, because && binds tighter than ||. One bad attempt and then a correct login sends
        // nothing, while one bad attempt and then Escape sends a report.
        if (invalidPasswords.size() >= 2 || user == null && invalidPasswords.size() >= 1)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Task: " + functionId);
            sb.append("\n\n" + invalidPasswords.size() + " passwords were used.");
            for (String ip : invalidPasswords)
            {
                sb.append("\n" + ip);
            }
            if (user != null)
            {
                sb.append("\n\nThen correctly logged in as " + user.getName() + ".");
            }
            else
            {
                sb.append("\n\nThen canceled the log in process.");
            }
            
            // The report lists the function id, the count and each recorded message, then whether
            // a login or a cancel followed.
            SmokeUtils.sendMessageToUsersAsText("password_issue",
                                                "PASSWORD ISSUE",
                                                sb.toString());
        }
    }
    
    /**
     * Every cancel (Escape, closing the window) comes through here.
     */
    @Override
    protected void close()
    {
        // Null marks this as a cancel in the report; it runs before the parent close.
        checkInvalidPasswords(null);
        super.close();
    }
    
    @Override
    public HBUser getUserForDialog()
    {
        return user;
    }
    
    /**
     * Only four-character input that parses as an int is looked up; anything else returns null.
     */
    private HBUser findUser(char[] input)
    {
        HBUser user = null;
        
        if (input.length == 4)
        {
            String passwordString = String.valueOf(input);
            try
            {
                int pw = Integer.parseInt(passwordString);
                
                try
                {
                    user = SMoKEMetaData.getUserByPassword(pw);
                }
                catch (ExceptionAccess e)
                {
                    // Type 2 is handled by the exception itself and null is returned without
                    // checking override codes or recording the attempt.
                    if (e.getMessageType() == 2)
                    {
                        e.handle();
                    }
                    else
                    {
                        // else not a valid user password > check for an admin password
                        if (user == null)
                        {
                            // The same four characters are looked up as an admin override code.
                            AdminPasswordOverride apo = db.adminPasswordOverrideGetFromPassword(passwordString);
                            if (apo != null)
                            {
                                JOptionPane.showMessageDialog(DialogLogin.this,
                                                              "<html>Admin Password Accepted.<br><br>On the next login screen input your regular password.</html>");
                                
                                // prompt for employee name
                                HBUser userUsingAdminCode = null;
                                // Repeats the user prompt until someone is chosen, so the override
                                // cannot finish without naming who used it.
                                while (userUsingAdminCode == null)
                                {
                                    userUsingAdminCode = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogLogin.class);
                                }
                                
                                // A single timestamp serves as both the expiry test time and the
                                // recorded usage date.
                                DateTime now = new DateTime();
                                Integer usedUserId = userUsingAdminCode.getId();
                                Integer usedFunctionId = functionId;
                                String usedReason = SmokeUtils.getDB().accessFunctionGetName(functionId);
                                DateTime usedDate = now;
                                
                                boolean validUse = true;
                                
                                // Expiry, function and requester are checked only for an unused
                                // code; a code that was already used is always invalid, but the
                                // attempt is still saved and reported.
                                if (null == apo.getUsedDate())
                                {
                                    // check if expired
                                    DateTime expirationDate = apo.getRequestedDate().plusDays(daysToExpire);
                                    // For example, a code requested day 1 at 09:00 and used day 4
                                    // at 09:01 is expired and marked invalid.
                                    if (now.isAfter(expirationDate))
                                    {
                                        apo.appendNotes("Admin code is expired. Only valid "
                                                        + daysToExpire
                                                        + " days. Expired on "
                                                        + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(apo.getRequestedDate().plusDays(daysToExpire).getMillis()));
                                        validUse = false;
                                    }
                                    
                                    // Boxed Integers are compared with equals, since == would
                                    // compare references for values outside the small cached
                                    // range.
                                    if (!usedFunctionId.equals(apo.getRequestedFunctionId()))
                                    {
                                        apo.appendNotes("Admin code is being used for the wrong function. Requested for '"
                                                        + SmokeUtils.getDB().accessFunctionGetName(apo.getRequestedFunctionId())
                                                        + "' and was attempted to be used for '"
                                                        + usedReason);
                                        validUse = false;
                                    }
                                    
                                    if (!usedUserId.equals(apo.getRequestedUserId()))
                                    {
                                        apo.appendNotes("Admin code is being used for the wrong user. Requested by '"
                                                        + SMoKEMetaData.getUserName(apo.getRequestedUserId())
                                                        + "' and was attempted to be used by '"
                                                        + SMoKEMetaData.getUserName(usedUserId));
                                        validUse = false;
                                    }
                                }
                                else
                                {
                                    // admin code already used!
                                    apo.appendNotes("Password already used. Attempted use on "
                                                    + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(now.getMillis())
                                                    + " by "
                                                    + userUsingAdminCode.getName()
                                                    + ". Function ID: "
                                                    + functionId);
                                    validUse = false;
                                }
                                
                                // The usage is recorded and saved whether or not it was valid, so
                                // every attempt leaves a trace on the code.
                                apo.setUsed(usedUserId, usedFunctionId, usedReason, usedDate, validUse);
                                apo.updateOrInsert(db);
                                
                                // Validity is read back from the saved record; only then does the
                                // chosen user become the result.
                                if (apo.getValidUse())
                                {
                                    user = userUsingAdminCode;
                                    // Grants temporary access to the override's function, which
                                    // makes validateUser skip its normal access check.
                                    user.setTempAccessGranted(apo.getUsedFunctionId());
                                }
                                
                                // inform!
                                String message = "ADMIN PASSWORD REQUEST USED";
                                message += "\nREQUEST DETAILS:";
                                message += "\nDate: "
                                           + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(apo.getRequestedDate().getMillis());
                                message += "\nUser: "
                                           + SMoKEMetaData.getUserName(apo.getRequestedUserId());
                                message += "\nReason: "
                                           + SmokeUtils.getDB().accessFunctionGetName(apo.getRequestedFunctionId());
                                message += "\n\nUSAGE DETAILS:";
                                message += "\nDate: "
                                           + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(apo.getUsedDate().getMillis());
                                message += "\nUser: "
                                           + SMoKEMetaData.getUserName(usedUserId);
                                message += "\nReason: "
                                           + usedReason;
                                message += "\nValid Use: "
                                           + apo.getValidUse();
                                message += "\n\nNotes: "
                                           + apo.getNotes();
                                SmokeUtils.sendMessageToUsersAsText("admin_password_request",
                                                                    "ADMIN PASSWORD REQUEST USED",
                                                                    message);
                            }
                            else
                            {
                                // The access exception's message is kept for the password report.
                                invalidPasswords.add(e.getMessage());
                            }
                        }
                    }
                }
            }
            catch (NumberFormatException e)
            { // is an alphabetical password, do nothing
              
            }
        }
        return user;
    }
    
}
