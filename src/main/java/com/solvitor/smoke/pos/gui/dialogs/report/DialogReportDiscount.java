/*
 * Shows discounted transaction line items between two dates in a table, narrowed by employee,
 * discount type, a minimum percentage and admin users. The constructor builds fixed-position
 * components; when a user is given, it then ties checkboxes to property keys, wires listeners and
 * loads the table. Every control change goes through refresh, which calls datesWereChanged, so
 * date-picker callbacks and filter controls share one reload path. That reload reads the dates,
 * the filter controls and userToFilter, has MiscFunctions.loadDiscountsToTable fill the table, and
 * may then remove rows. Double-clicking a row opens its transaction, and a button toggles the
 * selected row's flag and saves it.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasicWithDiscount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogReportDiscount extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

    private static final long serialVersionUID = -8736366151347911516L;

    /**
     * Fetched once per dialog; used to save flag changes and to map a chosen account to its user
     * id.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    
    /**
     * Null means no employee filter; when set, its id is passed to the loader. The constructor,
     * filterByEmployee and clearFilterEmployee change it.
     */
    private HBUser userToFilter = null;
    
    
    private HBTable table = null;
    
    private PanelDateComponent startPanel = null;
    private PanelDateComponent endPanel = null;
    
    private HBLabel lblAccount = new HBLabel("");
    
    private HBCheckBox chckbxIgnoreAdminUsers = new HBCheckBox("Ignore Admin Users");
    
    private HBCheckBox chckbxShowFlaggedOnly = new HBCheckBox("Show Flagged Only");
    private HBCheckBox cbOnlyShowDiscountsGreaterThanThisPercentage = new HBCheckBox("Only show discounts greater than this %");
    /**
     * Holds a whole percentage, divided by 100 before it reaches the loader; it starts as 10.
     */
    private JTextField txtDiscountPercentage;
    
    /**
     * Each of the five type checkboxes, when ticked, adds its action command to the list of
     * discount types sent to the loader.
     */
    private HBCheckBox cbDiscountManuallySet = new HBCheckBox("MANUALLY SET");
    private HBCheckBox cbDiscountManuallySetWithOverride = new HBCheckBox("MANUALLY SET WITH OVERRIDE");
    private HBCheckBox cbDiscountAccountDiscount = new HBCheckBox("ACCOUNT DISCOUNT");
    private HBCheckBox cbDiscountSystemCoupon = new HBCheckBox("SYSTEM COUPON");
    private HBCheckBox cbDiscountEmployeeDiscount = new HBCheckBox("EMPLOYEE DISCOUNT");
    
    private HBPanel panel_1 = new HBPanel("Discount Filters", true, false);

    
    /**
     * Create the dialog.
     */
    public DialogReportDiscount(HBUser user, DateTime start, DateTime end, HBUser userToFilter) {
        super(user);
        
        this.userToFilter = userToFilter;
        
        // Must run first, because setupGUI uses startPanel and endPanel, which are only created
        // here. With a null user the panels exist but nothing is loaded and the type checkboxes
        // get no listeners.
        buildGUI();

        if (user != null) {
            endPanel.setAllowFutureDateTimes();
            setupGUI(start, end);
        }

    }

    /**
     * Missing dates get defaults: a null end becomes now, and a null start becomes end minus 7
     * days, so an end of Friday 12:00 gives a start of the previous Friday 12:00.
     */
    private void setupGUI(DateTime start, DateTime end) {
        // Done before the refresh at the end of this method, so whatever state these calls give
        // the checkboxes is what the first load sees.
        cbOnlyShowDiscountsGreaterThanThisPercentage.setProperty("PROPERTY_DISCOUNT_VIEWER_FILTER_DISCOUNT_PERCENTAGE", true);
        
        cbDiscountManuallySet.setProperty("PROPERTY_DISCOUNT_VIEWER_FILTER_DISCOUNT_MANUALLY_SET", true);
        cbDiscountManuallySetWithOverride.setProperty("PROPERTY_DISCOUNT_VIEWER_FILTER_DISCOUNT_MANUALLY_SET_WITH_OVERRIDE", true);
        cbDiscountAccountDiscount.setProperty("PROPERTY_DISCOUNT_VIEWER_FILTER_DISCOUNT_ACCOUNT", true);
        cbDiscountEmployeeDiscount.setProperty("PROPERTY_DISCOUNT_VIEWER_FILTER_DISCOUNT_EMPLOYEE", true);
        cbDiscountSystemCoupon.setProperty("PROPERTY_DISCOUNT_VIEWER_FILTER_DISCOUNT_SYSTEM_COUPON", true);
        
        // Unlike the other filter checkboxes, which are wired in buildGUI, the type checkboxes
        // only reload when a user was given.
        ActionListener refreshListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        };
        
        cbDiscountManuallySet.addActionListener(refreshListener);
        cbDiscountManuallySetWithOverride.addActionListener(refreshListener);
        cbDiscountAccountDiscount.addActionListener(refreshListener);
        cbDiscountEmployeeDiscount.addActionListener(refreshListener);
        cbDiscountSystemCoupon.addActionListener(refreshListener);

        
        // setSelected fires no ActionEvent, so ticking this does not trigger an extra reload
        // before the first one below.
        chckbxIgnoreAdminUsers.setSelected(true);
        
        if (userToFilter != null) {
        	lblAccount.setText(userToFilter.getEmpId());
        }
        
        if (end == null) {
            end = new DateTime();
        }
        
        if (start == null) {
            start = end.minusDays(7);
        }
        
        startPanel.setDate(start);
        // The callback is attached only after the date is set, so nothing set here can reload
        // early; the refresh at the end does the first load.
        startPanel.setCallback(this);
        
        endPanel.setDate(end);
        endPanel.setCallback(this);
        
        refresh();
    }

    private void buildGUI() {
        setTitle("Discount Report");
    
        // The whole dialog uses absolute positions inside this fixed 1900 by 1000 window, so
        // moving a component means editing its bounds.
        setBounds(1, 1, 1900, 1000);
        
        HBPanel contentPane = new HBPanel(new Object());
        contentPane.setLayout(null);
        setContentPane(contentPane);
    
        HBButton btnClose = new HBButton("Close");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
        btnClose.setBounds(1702, 875, 156, 60);
        contentPane.add(btnClose);
    
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(20, 149, 1838, 716);
        contentPane.add(scrollPane);
    
        // Passing this as the callback is what routes table clicks to the doSomethingWhenTable
        // methods below.
        table = new HBTable(TransactionLineItemBasicWithDiscount.getMetaData(user, this, TransactionLineItemBasicWithDiscount.MDI_BASIC));
        scrollPane.setViewportView(table);
    
        HBPanel panel = new HBPanel("Filter by Employee", true);
        panel.setLayout(null);
        panel.setBounds(367, 22, 444, 116);
        contentPane.add(panel);
    
        HBButton btnfilterByemployee = new HBButton("Filter by<br>Employee");
        btnfilterByemployee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                filterByEmployee();
            }
        });
        btnfilterByemployee.setFont(new Font("Tahoma", Font.PLAIN, 16));
        btnfilterByemployee.setBounds(228, 20, 94, 79);
        panel.add(btnfilterByemployee);
    
        HBButton btnclearemployee = new HBButton("<html><center>Clear<br>Employee</html>");
        btnclearemployee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearFilterEmployee();
            }
        });
        btnclearemployee.setFont(new Font("Tahoma", Font.PLAIN, 16));
        btnclearemployee.setBounds(337, 20, 94, 79);
        panel.add(btnclearemployee);
    
        lblAccount.setBounds(10, 20, 208, 79);
        panel.add(lblAccount);
        lblAccount.setVerticalAlignment(SwingConstants.BOTTOM);
        lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
        lblAccount.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 57));
    
        
        
        // Shared by the flagged-only, percentage and ignore-admin checkboxes, which are wired to
        // it at the end of this method.
        ActionListener updateActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                refresh();
            }
        };

        
        HBButton btnFlagTraceLog = new HBButton("Flag<br>Discount");
        btnFlagTraceLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flagTraceLog();
            }
        });
        btnFlagTraceLog.setFont(new Font("Tahoma", Font.PLAIN, 16));
        btnFlagTraceLog.setBounds(1706, 22, 152, 107);
        contentPane.add(btnFlagTraceLog);
        
        startPanel = new PanelDateComponent("Start", null, true, false, false);
        startPanel.setBounds(20, 22, 341, 60);
        contentPane.add(startPanel);
        
        endPanel = new PanelDateComponent("End", null, true, false, false);
        endPanel.setBounds(20, 83, 341, 55);
        contentPane.add(endPanel);
        
        panel_1.setBounds(1229, 22, 380, 88);
        contentPane.add(panel_1);
        panel_1.setLayout(null);
        
        chckbxIgnoreAdminUsers.setBounds(10, 20, 160, 20);
        panel_1.add(chckbxIgnoreAdminUsers);
        
        chckbxShowFlaggedOnly.setBounds(10, 40, 160, 20);
        panel_1.add(chckbxShowFlaggedOnly);
        
        cbOnlyShowDiscountsGreaterThanThisPercentage.setBounds(10, 60, 299, 20);
        panel_1.add(cbOnlyShowDiscountsGreaterThanThisPercentage);
        
        txtDiscountPercentage = new JTextField();
        txtDiscountPercentage.setBounds(315, 60, 36, 20);
        panel_1.add(txtDiscountPercentage);
        // Reloads on every key release, arrow keys included, so each keystroke runs a new query;
        // text that does not parse simply drops the percentage filter.
        txtDiscountPercentage.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                refresh();
            }
        });
        txtDiscountPercentage.setText("10");
        txtDiscountPercentage.setHorizontalAlignment(SwingConstants.CENTER);
        txtDiscountPercentage.setColumns(10);
        // Selecting the contents on focus lets a typed value replace the old one.
        Utils.highlightContentsWhenGainingFocusListener(txtDiscountPercentage);
        
        HBPanel panel_1_1 = new HBPanel("Discount Types", true, false);
        panel_1_1.setLayout(null);
        panel_1_1.setBounds(821, 22, 380, 88);
        contentPane.add(panel_1_1);
        
        cbDiscountManuallySet.setBounds(165, 20, 115, 20);
        panel_1_1.add(cbDiscountManuallySet);
        
        cbDiscountManuallySetWithOverride.setBounds(165, 40, 207, 20);
        panel_1_1.add(cbDiscountManuallySetWithOverride);
        
        cbDiscountAccountDiscount.setBounds(10, 20, 160, 20);
        panel_1_1.add(cbDiscountAccountDiscount);
        
        cbDiscountEmployeeDiscount.setBounds(10, 40, 160, 20);
        panel_1_1.add(cbDiscountEmployeeDiscount);
        
        cbDiscountSystemCoupon.setBounds(10, 60, 160, 20);
        panel_1_1.add(cbDiscountSystemCoupon);
        
        cbOnlyShowDiscountsGreaterThanThisPercentage.addActionListener(updateActionListener);
        chckbxShowFlaggedOnly.addActionListener(updateActionListener);
        chckbxIgnoreAdminUsers.addActionListener(updateActionListener);
    }

    /**
     * Toggles the flag, writes it with updateOrInsert, then redraws only that row; the table is
     * not reloaded, so the row stays visible whatever the filters say.
     */
    protected void flagTraceLog() {
    	HBObject hbo = table.getSelectedObject();
    	if (hbo != null) {
    		Trace trace = (Trace)hbo;
    		trace.flag(!trace.isFlagged());
    		trace.updateOrInsert(db);
    		
    		table.updateSelectedRow(trace);
    	} else {
    		JOptionPane.showMessageDialog(this, "Must select a row.");
    	}
	}

	/**
	 * With userToFilter null, the next reload passes no user id to the loader.
	 */
	protected void clearFilterEmployee() {
    	lblAccount.setText("");
    	userToFilter = null;
    	
    	refresh();
	}

	/**
	 * Goes from the chosen account to a database user id and then to the user; if any step yields
	 * null, the filter and label stay as they were and nothing is reloaded.
	 */
	protected void filterByEmployee() {
    	HBAccount account = MiscFunctions.accountFinderSelect(user);
    	
    	if (account != null) {
    		Integer userId = db.getDatabaseUserIdFromAccountId(account.getId());
    		
    		if (userId != null) {
    			HBUser foundUser = SMoKEMetaData.getUserById(userId);
    			
    			if (foundUser != null) {
    				lblAccount.setText(foundUser.getEmpId());
    				userToFilter = foundUser;
    				
    				refresh();
    			}
    		}
    	}
	}

	private void refresh() {
    	    // The arguments are placeholders: datesWereChanged ignores both and reads the panels
    	    // itself.
    	    datesWereChanged(-1, null);
    }

	/**
     * Get all data between dates set in pickers.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
    	// Both dates are read fresh from the panels, so the picker callback and refresh behave
    	// alike.
    	DateTime start = startPanel.getDateTime();
    	DateTime end = endPanel.getDateTime();
    	
    	// Equal start and end pass this check. On the error path the table is not reloaded and
    	// keeps its previous rows.
    	if (start.isAfter(end)) {
    		JOptionPane.showMessageDialog(this, "Start date is after end date.");
    	} else {
    		Double discountFilter = null;
    		
    		if (cbOnlyShowDiscountsGreaterThanThisPercentage.isSelected()) {
    			try {
    				// For example, "15" becomes 0.15 and "12.5" becomes 0.125; empty or
    				// non-numeric text lands in the catch and leaves no percentage filter.
    				discountFilter = Double.parseDouble(txtDiscountPercentage.getText());
    				discountFilter = discountFilter / 100;
    			} catch (NumberFormatException e) {
    				discountFilter = null;
    			}
    		}
    		
    		Integer userIdFilter = null;
    		
    		if (userToFilter != null) {
    			userIdFilter = userToFilter.getId();
    		}
    		
    		ArrayList<String> discountsToInclude = new ArrayList<String>();
    		
    		if (cbDiscountManuallySet.isSelected()) {
    			discountsToInclude.add(cbDiscountManuallySet.getActionCommand());
    		}
    		if (cbDiscountManuallySetWithOverride.isSelected()) {
    			discountsToInclude.add(cbDiscountManuallySetWithOverride.getActionCommand());
    		}
    		if (cbDiscountAccountDiscount.isSelected()) {
    			discountsToInclude.add(cbDiscountAccountDiscount.getActionCommand());
    		}
    		if (cbDiscountEmployeeDiscount.isSelected()) {
    			discountsToInclude.add(cbDiscountEmployeeDiscount.getActionCommand());
    		}
    		if (cbDiscountSystemCoupon.isSelected()) {
    			discountsToInclude.add(cbDiscountSystemCoupon.getActionCommand());
    		}
    		
    		// all types selected means no type filter
    		if (discountsToInclude.size() == 5) {
    			discountsToInclude = null;
    		}
    		
    		HBInterval interval = new HBInterval(start, end);
    		MiscFunctions.loadDiscountsToTable(table, interval, userIdFilter, discountFilter, discountsToInclude);
    		
    		// While Ignore Admin Users is ticked, the lines sold by an admin user are taken out
    		// again, from the last row up so the rows still to check keep their index.
    		if (chckbxIgnoreAdminUsers.isSelected()) {
    			// Each row is cast to TransactionLineItemBasicWithDiscount, so the loader has to
    			// fill the table with objects of that type.
    			LinkedList<HBObject> rows = table.getObjects();
    			for (int row = rows.size() - 1; row >= 0; row--) {
    				if (SystemAccess.userIsAdminUser(((TransactionLineItemBasicWithDiscount) rows.get(row)).getSalesEmployeeId())) {
    					table.removeRow(row);
    				}
    			}
    		}
    	}
    }

    /**
     * Nothing done here.
     */
    @Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
        // ignore
    }

    /**
     * Nothing done here.
     */
    @Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // ignore
    }

    /**
     * Double click to view transaction.
     */
    @Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // The selectedObject argument is not used; viewTransaction reads the selection from the
        // table again.
        viewTransaction();
    }

    private void viewTransaction() {
    	HBObject hbo = table.getSelectedObject();
    	
    	// A double click on empty space, with no selected row, ends here with a message instead of
    	// opening anything.
    	if (hbo == null) {
    		Utils.showMessageInformation("Must select a row.");
    	} else {
    		TransactionLineItemBasicWithDiscount tli = (TransactionLineItemBasicWithDiscount)hbo;
    		
    		// Opens the whole transaction that this discounted line item belongs to, by its
    		// transaction id.
    		MiscFunctions.viewTransaction(this, user, tli.getTransactionId());
    	}
    }

    /**
     * Nothing done here.
     */
    @Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        // ignore
    }
   
    
}
