/*
 * Shows a Swing dashboard of buttons, each of which opens another management dialog for the user
 * passed to the constructor. The constructor runs buildGUI, which creates the null-layout content
 * pane, places some buttons and wires most listeners. It then runs setup, which adds the two
 * panels and the remaining buttons to that pane and hides or disables controls. Whether a control
 * is shown depends on SystemAccess checks. Backups, text messages and Instagram are further gated
 * by ModuleFactory when clicked. Closing the window goes through closeDashBoard, which asks for
 * confirmation and may stop the session.
 */
package com.solvitor.distributor;

import com.solvitor.Utils;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.DialogBackupViewer;
import com.solvitor.modules.instagramModule.gui.DialogInstagramMain;
import com.solvitor.modules.payrollModule.gui.DialogPayrollAllFunctions;
import com.solvitor.modules.smsModule.gui.DialogSMSMain;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinder;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeManagement;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessages;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAdminToolsSupport;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetup;
import com.solvitor.smoke.pos.gui.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The inherited user field is what every child dialog and access check here receives.
 */
public class DialogSolvitorBAEDistributorSetup extends SMoKEDialogWithEscape
{
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long serialVersionUID = 5643471893494914926L;

    private boolean standAlone = false;
    protected SplashScreen splash = new SplashScreen();
    /**
     * Set only by buildGUI when no active window existed yet; closeDashBoard reads it to decide
     * whether to stop the session.
     */
    private boolean killHeartbeatOnExit = false;

    private JPanel contentPane;
    /**
     * Field initializers run before the constructor body, so these buttons already exist when
     * buildGUI places them.
     */
    private HBButton btnTextMessages = new HBButton("Text Messages");
    private HBButton btnInstagram = new HBButton("Instagram");

    /**
     * Order matters: buildGUI creates contentPane, and setup adds panels to it, so calling setup
     * first would fail on a null pane.
     */
    public DialogSolvitorBAEDistributorSetup(HBUser user)
    {
        super(user);

        buildGUI();

        setup();
    }

    private void setup()
    {
        // DISABLED
        btnTextMessages.setEnabled(false);
        // The listeners were attached in buildGUI, but a disabled button fires no action events,
        // so both buttons show but cannot be used.
        btnInstagram.setEnabled(false);
        //DISABLE END

        boolean isSMoKEorKosta = SystemAccess.isSMoKEManayunk() || SystemAccess.userIsDev(user);

        // The content pane has a null layout, so every child needs explicit bounds. The second
        // panel starts at x=204 because 10 + 184 wide + a 10 gap = 204.
        panelEmployeeManagement.setBounds(10, 11, 184, 147);
        contentPane.add(panelEmployeeManagement);
        // The panel is added in any case and then hidden unless the access check with id 126
        // passes; the vendor panel below does the same with id 130.
        panelEmployeeManagement.setVisible(SystemAccess.allowed(126, user).isTrue());

        panelVendorManagement.setBounds(204, 11, 184, 147);
        contentPane.add(panelVendorManagement);
        panelVendorManagement.setVisible(SystemAccess.allowed(130, user).isTrue());

        // This button's listener is attached at the end of this method, not here.
        JButton btnManageBrands = new JButton("Manage Brands");
        btnManageBrands.setBounds(12, 100, 160, 35);
        panelVendorManagement.add(btnManageBrands);

        JButton btnManageVendors = new JButton("<html><center>Manage<br>Vendor Companies</html>");
        btnManageVendors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                manageVendors();
            }
        });
        btnManageVendors.setBounds(12, 20, 160, 35);
        panelVendorManagement.add(btnManageVendors);

        JButton btnmanagerepresentatives = new JButton("<html><center>Manage<br>Representatives</html>");
        btnmanagerepresentatives.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manageReps();
            }
        });
        btnmanagerepresentatives.setBounds(12, 60, 160, 35);
        panelVendorManagement.add(btnmanagerepresentatives);

        // The click listener for this button was wired in buildGUI; only its size and placement
        // are set here.
        btnFileManagement.setFontSize(18);
        btnFileManagement.setBounds(404, 114, 184, 35);
        contentPane.add(btnFileManagement);

        // Clicking checks module access in backups, so the button is shown to everyone.
        HBButton button_5 = new HBButton("Backups");
        button_5.setBounds(404, 162, 184, 35);
        contentPane.add(button_5);
        button_5.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                backups();
            }
        });
        button_5.setFontSize(18);

        // Shown only when isSMoKEorKosta holds, i.e. the store check passes or the user is a
        // developer.
        btnSupport.setBounds(748, 11, 123, 65);
        contentPane.add(btnSupport);

        HBButton btnSetupSystem = new HBButton("Setup System");
        btnSetupSystem.setBounds(404, 70, 184, 35);
        contentPane.add(btnSetupSystem);
        btnSetupSystem.setFontSize(18);
        btnSetupSystem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupSystem();
            }
        });

        btnSupport.setVisible(isSMoKEorKosta);
        // Hidden unless the access check with id 132 passes; viewFileManagement itself does no
        // further check.
        btnFileManagement.setVisible(SystemAccess.allowed(132, user).isTrue());

        btnManageBrands.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                manageBrands();
            }
        });
    }

    /**
     * Although declared here, these fields are initialized before the constructor body runs, so
     * buildGUI and setup can both use them.
     */
    JButton btnSupport = new JButton("<html><center>SUPPORT<br>Do NOT Click</html>");
    JPanel panelEmployeeManagement = new JPanel();
    JPanel panelVendorManagement = new JPanel();
    HBButton btnFileManagement = new HBButton("File Management");
    HBButton btnPayroll = new HBButton("Payroll");

    /**
     * Window is 895 by 241 pixels, wide enough for the support button ending at x=871 plus the
     * 5-pixel border.
     */
    private void buildGUI()
    {
        setTitle(SMoKEMetaData.getSystemName() + " Distributor Dashboard Setup");
        setBounds(100, 100, 895, 241);

        // When no active window is registered yet, this dialog creates the holder and takes on
        // stopping the session at exit.
        if (SmokeUtils.getActiveWindow() == null)
        {
            killHeartbeatOnExit = true;
            SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
        }

        removeWindowListener();

        WindowListener wl = new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
            }

            public void windowClosing(WindowEvent e)
            {
                // JDialog applies its default close operation after the listeners run, so setting
                // it here keeps the window open when the user answers No. A Yes answer hides the
                // window via closeDashBoard.
                setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

                boolean cancelClosing = closeDashBoard();

                LOGGER.info("cancelClosing=" + cancelClosing);

                if (cancelClosing)
                {
                    return;
                }
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
                super.windowActivated(e);

                // windowFullyActivated is inherited; the cursor is reset after it on every
                // activation.
                windowFullyActivated();

                setDefaultCursor();
            }
        };
        addWindowListener(wl);
        getContentPane().setLayout(new BorderLayout(0, 0));

        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // With a null layout nothing is sized automatically; a component added without setBounds
        // stays zero-sized and invisible.
        contentPane.setLayout(null);

        btnSupport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zSupport();
            }
        });

        btnSupport.setFont(new Font("Tahoma", Font.PLAIN, 12));
        panelVendorManagement.setLayout(null);
        panelVendorManagement.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Vendor Management", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

        btnFileManagement.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                viewFileManagement();
            }
        });

        // Placed at y=162, just below the employee panel, which ends at 11 + 147 = 158.
        btnTextMessages.setBounds(10, 162, 184, 35);
        contentPane.add(btnTextMessages);
        btnTextMessages.setFontSize(18);

        btnInstagram.setBounds(204, 162, 184, 35);
        contentPane.add(btnInstagram);
        btnInstagram.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                instagram();
            }
        });
        btnInstagram.setFontSize(18);
        panelEmployeeManagement.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Employee Management", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panelEmployeeManagement.setLayout(null);

        JButton btnNewEmployee = new JButton("Create New Employee");
        btnNewEmployee.setBounds(12, 20, 160, 35);
        panelEmployeeManagement.add(btnNewEmployee);

        JButton btnManageEmployee = new JButton("Manage Employees");
        btnManageEmployee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                manageEmployees();
            }
        });
        btnManageEmployee.setBounds(12, 60, 160, 35);
        panelEmployeeManagement.add(btnManageEmployee);

        btnPayroll.setFontSize(18);
        btnPayroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                viewPayroll();
            }
        });
        // Third row in the employee panel; rows sit at y=20, 60 and about 100, with 35-pixel-high
        // buttons.
        btnPayroll.setBounds(12, 101, 160, 35);
        panelEmployeeManagement.add(btnPayroll);
        btnNewEmployee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewEmployee();
            }
        });

        btnTextMessages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkTextMessages();
            }
        });

        setupGUI();
    }

    protected void setDefaultCursor()
    {
        Utils.setDefaultCursor(this);
    }

    /**
     * Opens the Instagram dialog only if ModuleFactory allows module 3. Otherwise it shows a
     * notice and nothing else happens.
     */
    protected void instagram()
    {
        if (ModuleFactory.allowModuleToBeUsed(3))
        {
            DialogInstagramMain d = new DialogInstagramMain(user);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        else
        {
            JOptionPane.showMessageDialog(
                    this, "<html>Your store does not have access to this Paid Module." +
                    "<br><br>Contact Support if you wish to use this module.");
        }
    }

    /**
     * Same pattern as instagram, checked against module 1.
     */
    protected void backups()
    {
        if (ModuleFactory.allowModuleToBeUsed(1))
        {
            DialogBackupViewer d = new DialogBackupViewer(user);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        else
        {
            JOptionPane.showMessageDialog(
                    this, "<html>Your store does not have access to this Paid Module." +
                    "<br><br>Contact Support if you wish to use this module.");
        }
    }

    private void setupGUI()
    {

    }

    /**
     * Same pattern, checked against module 2; the button that calls it is disabled in setup.
     */
    protected void checkTextMessages()
    {
        if (ModuleFactory.allowModuleToBeUsed(2))
        {
            DialogSMSMain d = new DialogSMSMain(user);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        else
        {
            JOptionPane.showMessageDialog(
                    this, "<html>Your store does not have access to this Paid Module." +
                                             "<br><br>Contact Support if you wish to use this module.");
        }
    }

    /**
     * No access check here; access is enforced only by whether setup shows the button.
     */
    protected void viewFileManagement()
    {
        DialogStoreExternalMessages d = new DialogStoreExternalMessages(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Reachable only through the employee panel, whose visibility setup controls.
     */
    protected void viewPayroll()
    {
        DialogPayrollAllFunctions d = new DialogPayrollAllFunctions(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Asks for a user through SmokeUtils.getUser, using the access function id of
     * DialogAdminToolsSupport. The tools open only for a non-null returned user who is a
     * developer, and they run as that user, not as the dashboard's user. A null or non-developer
     * result shows a message instead.
     */
    protected void zSupport()
    {
        HBUser u = SmokeUtils.getUser(this, Utils.getAccessFunctionId(DialogAdminToolsSupport.class));

        if (u != null && SystemAccess.userIsDev(u))
        {
            DialogAdminToolsSupport d = new DialogAdminToolsSupport(u);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        }
        else
        {
            JOptionPane.showMessageDialog(
                    this,
                    "Why did you do that?\n\nCall Dimitri and tell him you put your hand in the cookie jar.");
        }
    }

    private Integer lastBrand = null;

    /**
     * Opens the setup dialog with no access check of its own.
     */
    protected void setupSystem()
    {
        DialogSetup d = new DialogSetup(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    protected void manageReps()
    {
        DialogRepresentativeManagement d =  new DialogRepresentativeManagement(user, null, false, false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }


    protected void manageVendors()
    {
        DialogCompanyManagement d = new DialogCompanyManagement(user, null, false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    protected void manageEmployees()
    {
        // Same finder that createNewEmployee uses, but with false for the fourth argument where
        // that method passes true.
        DialogAccountFinder d = new DialogAccountFinder(user, null, null, false, false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
    
    protected void manageBrands()
    {
        DialogBrandManagement dialog = new DialogBrandManagement(null, user);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Access check 52 may be overridden: when it fails, HBAccess.processFailure decides whether to
     * proceed anyway. After the finder's setVisible returns, a chosen account opens its
     * information dialog. No account ends with a message and no account is created here.
     */
    protected void createNewEmployee()
    {
        HBAccess a =
                SystemAccess.allowed(
                        52, user);

        boolean allow = a.isTrue();
        if(allow == false)
        {
            allow = HBAccess.processFailure(user, a);
        }

        if(allow)
        {
            JOptionPane.showMessageDialog(this,
                    "Find their account. If they don't have one, then create one.");

            DialogAccountFinder d = new DialogAccountFinder(
                    user, null, null, true, false);

            d.setLocationRelativeTo(this);
            d.setVisible(true);

            if(d.getAccount() != null)
            {
                DialogAccountInformation d2 = new DialogAccountInformation(
                        user, d.getAccount(), true);
                d2.setLocationRelativeTo(this);
                d2.setVisible(true);
            }
            else
            {
                JOptionPane.showMessageDialog(this,
                        "Must create an account first.");
            }
        }
    }

    // This method is called from the GUI
    public boolean closeDashBoard()
    {
        boolean cancelClosing = false;

        int option = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit the " + SMoKEMetaData.getSystemName() + " Distributor Dashboard?", "Exit?", JOptionPane.YES_NO_OPTION);

        if (option == JOptionPane.YES_OPTION)
        {
            if (killHeartbeatOnExit)
            {
                SmokeUtils.sessionStop(false);
            }

            setVisible(false);
        }
        else
        {
            cancelClosing = true;
        }

        return cancelClosing;
    }
}
