/*
 * Builds a distributor setup dashboard whose buttons and panels each open another management
 * dialog for the current user. The constructor calls buildGUI and then setup; both lay out
 * children by absolute bounds in one content pane. buildGUI also takes over window closing and
 * sets killHeartbeatOnExit, which closeDashBoard later reads. Most handlers create a child dialog
 * centered on this one and show it; some are gated first by a paid-module check, an access check
 * or a dev-user lookup, and show an error message when that check fails.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale.main;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.DialogBackupViewer;
import com.solvitor.modules.instagramModule.gui.DialogInstagramMain;
import com.solvitor.modules.payrollModule.gui.DialogPayrollAllFunctions;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.gui.DialogSMSMain;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeManagement;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessages;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogDevSupport;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetup;
import com.solvitor.smoke.pos.gui.dialogs.user.DialogUsers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dashboard dialog; user is inherited from the superclass constructor and is handed to every child
 * dialog that needs one.
 */
public class DialogSolvitorBAEDistributorSetup extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 5643471893494914926L;

	private boolean standAlone = false;
	protected SplashScreen splash = new SplashScreen();

	/**
	 * Set only when buildGUI found no active window holder and created one itself; a confirmed
	 * exit in closeDashBoard then stops the session.
	 */
	private boolean killHeartbeatOnExit = false;
	
	private JPanel contentPane;
	private HBButton btnTextMessages = new HBButton("Text Messages");
	private HBButton btnInstagram = new HBButton("Instagram");

	/**
	 * buildGUI must run before setup, because setup adds panels to contentPane, which only
	 * buildGUI creates; in the other order contentPane would still be null.
	 */
	public DialogSolvitorBAEDistributorSetup(HBUser user) {
		super(user);
		buildGUI();
		setup();
	}

	/**
	 * Places the vendor panel and the system buttons, then applies access checks. Panels and
	 * buttons are always added; access only changes their visibility.
	 */
	private void setup() {
		// Both buttons are disabled here, after buildGUI has already attached their listeners and
		// sized them.
		btnTextMessages.setEnabled(false);
		btnInstagram.setEnabled(false);
		
		// The support button is shown when either check passes.
		boolean isSMoKEorKosta = SystemAccess.isSMoKEManayunk() || SystemAccess.userIsDev(user);
		
		// The two panels sit side by side, each 184 wide: x=10 and x=204, which is 10 + 184 + a 10
		// pixel gap.
		panelEmployeeManagement.setBounds(10, 11, 184, 147);
		contentPane.add(panelEmployeeManagement);
		// When the access check with code 126 is false, the whole panel is hidden, including its
		// three buttons.
		panelEmployeeManagement.setVisible(SystemAccess.allowed(126, user).isTrue());
		
		panelVendorManagement.setBounds(204, 11, 184, 147);
		contentPane.add(panelVendorManagement);
		panelVendorManagement.setVisible(SystemAccess.allowed(130, user).isTrue());
		
		JButton btnManageBrands = new JButton("Manage Brands");
		btnManageBrands.setBounds(12, 100, 160, 35);
		panelVendorManagement.add(btnManageBrands);
		// The HTML label wraps the text onto two centered lines so it fits the 160 pixel button.
		JButton btnManageVendors = new JButton("<html><center>Manage<br>Vendor Companies</html>");
		btnManageVendors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		
		// The right column at x=404 stacks Setup System, File Management and Backups at y=70, 114
		// and 162, each 35 high.
		btnFileManagement.setFontSize(18);
		btnFileManagement.setBounds(404, 114, 184, 35);
		contentPane.add(btnFileManagement);
		
						// Backups goes to y=162, the same row as the Text Messages and Instagram
						// buttons.
						HBButton btnBackups = new HBButton("Backups");
						btnBackups.setBounds(404, 162, 184, 35);
						contentPane.add(btnBackups);
						btnBackups.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								backups();
							}
						});
						btnBackups.setFontSize(18);
		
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
		// File Management visibility follows the access check with code 132, separately from the
		// panels above.
		btnFileManagement.setVisible(SystemAccess.allowed(132, user).isTrue());
		
		
		btnManageBrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageBrands();
			}
		});
	}

	JButton btnSupport = new JButton("<html><center>SUPPORT<br>Do NOT Click</html>");
	JPanel panelEmployeeManagement = new JPanel();
	JPanel panelVendorManagement = new JPanel();
	HBButton btnFileManagement = new HBButton("File Management");
	HBButton btnPayroll = new HBButton("Payroll");

	/**
	 * Sets the title and size, installs the close and activation handling, builds the null-layout
	 * content pane and the employee panel, and ends with setupGUI.
	 */
	private void buildGUI() {
		this.setTitle("Distributor Dashboard Setup");
		setBounds(100, 100, 895, 241);
				// If no active window holder exists yet, this dialog creates one and becomes
				// responsible for stopping the session when it exits.
				if(SmokeUtils.getActiveWindow() == null){
				killHeartbeatOnExit = true;
				SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
				}
				removeWindowListener();
				// Handle the X closing.
				WindowListener	wl	= new WindowAdapter(){
					@Override public void windowClosing(WindowEvent e)		{
						// Swing applies the default close operation after listeners run, so
						// setting DO_NOTHING here stops this very close; the window is hidden only
						// by closeDashBoard when the user answers Yes.
						setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
						boolean cancelClosing = closeDashBoard();
						LOGGER.info("cancelClosing=" + cancelClosing);
						if(cancelClosing){
							return;
						}
					}

					@Override public void windowClosed(WindowEvent e) {
					}
				   // Each activation calls windowFullyActivated and then resets the cursor to the
				   // default.
				   @Override public void windowActivated(WindowEvent e) {
					   super.windowActivated(e);
					   windowFullyActivated();
					   setDefaultCursor();
				   }
				};
				this.addWindowListener(wl);
				
				getContentPane().setLayout(new BorderLayout());
				contentPane = new JPanel();
				contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
				setContentPane(contentPane);
				// With a null layout, every child needs explicit bounds; without them it would
				// have zero size and not appear.
				contentPane.setLayout(null);
				btnSupport.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						zSupport();
					}
				});
				btnSupport.setFont(new Font("Tahoma", Font.PLAIN, 12));
				panelVendorManagement.setLayout(null);
				// The titled border draws a 2 pixel black line around the panel with its caption
				// at the top left.
				panelVendorManagement.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Vendor Management", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				btnFileManagement.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						viewFileManagement();
					}
				});
				btnTextMessages.setBounds(10, 162, 184, 35);
				contentPane.add(btnTextMessages);
				btnTextMessages.setFontSize(18);
				btnInstagram.setBounds(204, 162, 184, 35);
				contentPane.add(btnInstagram);
				btnInstagram.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						instagram();
					}
				});
				btnInstagram.setFontSize(18);
				panelEmployeeManagement.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Employee Management", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				panelEmployeeManagement.setLayout(null);
								// Employee panel buttons stack at y=20, 60 and 101, matching the
								// vendor panel's spacing.
								JButton btnNewEmployee = new JButton("Create New Employee");
								btnNewEmployee.setBounds(12, 20, 160, 35);
								panelEmployeeManagement.add(btnNewEmployee);
				JButton btnManageEmployee = new JButton("Manage Employees");
				btnManageEmployee.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						manageEmployees();
					}
				});
				btnManageEmployee.setBounds(12, 60, 160, 35);
				panelEmployeeManagement.add(btnManageEmployee);
				btnPayroll.setFontSize(18);
				btnPayroll.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						viewPayroll();
					}
				});
				btnPayroll.setBounds(12, 101, 160, 35);
				panelEmployeeManagement.add(btnPayroll);
				btnNewEmployee.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						createNewEmployee();
					}
				});
				btnTextMessages.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkTextMessages();
					}
				});
		// Runs last, so the Text Messages visibility comes from the SMS module check even though
		// setup later disables that button.
		setupGUI();
	}
	
	protected void setDefaultCursor(){
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Opens the Instagram dialog only when module check 3 allows it; otherwise shows the
	 * paid-module error.
	 */
	protected void instagram() {
		if(ModuleFactory.allowModuleToBeUsed(3)){
			DialogInstagramMain d = new DialogInstagramMain(this.user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageError("Your store does not have access to this Paid Module."
					+ "<br><br>"
					+ "Contact Support if you wish to use this module.");
		}
	}
	
	/**
	 * Same gate as instagram, but with module check 1 in front of the backup viewer.
	 */
	protected void backups(){
		if(ModuleFactory.allowModuleToBeUsed(1)){
			DialogBackupViewer d = new DialogBackupViewer(this.user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageError("Your store does not have access to this Paid Module."
					+ "<br><br>"
					+ "Contact Support if you wish to use this module.");
		}
	}
	
	private void setupGUI(){
		// Visibility uses SMSReady.checkModule, while opening the dialog in checkTextMessages
		// needs the separate sending check.
		this.btnTextMessages.setVisible(SMSReady.checkModule());
	}
	
	protected void checkTextMessages(){
		if(SMSReady.checkModuleMessageSending()){
			DialogSMSMain d = new DialogSMSMain(this.user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageError("Your store does not have access to this Paid Module."
					+ "<br><br>"
					+ "Contact Support if you wish to use this module.");
		}	
	}
	
	protected void viewFileManagement(){
		DialogStoreExternalMessages d = new DialogStoreExternalMessages(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void viewPayroll(){
		DialogPayrollAllFunctions d = new DialogPayrollAllFunctions(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Looks up a user through the access function id of DialogDevSupport. The dev dialog opens
	 * under that returned user, not this.user, and only when it is non-null and passes the dev
	 * check; otherwise a plain message is shown.
	 */
	protected void zSupport(){
		HBUser devUser = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogDevSupport.class));
		if(devUser != null && SystemAccess.userIsDev(devUser)){
			DialogDevSupport d = new DialogDevSupport(devUser);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Why did you do that?\n\nCall Jordan and tell him you put your hand in the cookie jar.");
		}
	}

	private Integer lastBrand = null;

	protected void setupSystem(){
		DialogSetup d = new DialogSetup(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * The chosen option index from CONTACT_TYPES, with 0 as the default, is passed straight to the
	 * representative dialog as its type.
	 */
	protected void manageReps() {
		int type = Utils.getUserResponseCustom(this, "Which type of Representative?", "Which type of Representative?", Constants.CONTACT_TYPES, 0);
		
		DialogRepresentativeManagement d = new DialogRepresentativeManagement(this.user, type, null, null, false, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Opens company management with no preselected value and the boolean flag false.
	 */
	protected void manageVendors(){
		DialogCompanyManagement d = new DialogCompanyManagement(this.user, null, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	protected void manageEmployees(){
		DialogUsers d = new DialogUsers(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Brand management takes null as its first argument and the current user second.
	 */
	protected void manageBrands(){
		DialogBrandManagement dialog;
			dialog = new DialogBrandManagement(null, user);
	   dialog.setLocationRelativeTo(this);
	   dialog.setVisible(true);
	}
	
	
	/**
	 * Access check 52 comes first. If it is denied, HBAccess.processFailure gets a chance to
	 * return true and allow the action anyway. Once allowed, the user is told to find an account,
	 * and a null result from the account finder produces the "create an account first" message.
	 */
	protected void createNewEmployee(){
		HBAccess access = SystemAccess.allowed(52, this.user);
		boolean allow = access.isTrue();
		if(!allow) allow = HBAccess.processFailure(access);
		if(allow) {
			JOptionPane.showMessageDialog(this, "Find their account. If they don't have one, then create one.");
			HBAccount acountant = MiscFunctions.accountFinderSelect(user);
			if(acountant == null) {
				JOptionPane.showMessageDialog(this, "Must create an account first.");
			}
		}
	}
	

	/**
	 * Returns true when closing should be cancelled. Any answer other than Yes, including
	 * dismissing the prompt, returns true. A Yes stops the session only when this dialog created
	 * the active window holder, then hides the dialog.
	 */
	public boolean closeDashBoard(){
		boolean cancelClosing = false;
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit the "+SMoKEMetaData.getSystemName()+" Distributor Dashboard?", "Exit?", JOptionPane.YES_NO_OPTION );
		if (fb == JOptionPane.YES_OPTION) {
			if(killHeartbeatOnExit) SmokeUtils.sessionStop(false);
			setVisible(false);
		} else {
			cancelClosing = true;
		}
		return cancelClosing;
	}
}
