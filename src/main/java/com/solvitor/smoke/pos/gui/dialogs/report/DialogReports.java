/*
 * Builds the reporting window, a tabbed dialog whose buttons each open a separate report or tool
 * dialog centred over this one. The constructor calls buildGUI, which sets global look-and-feel
 * keys, lays out five tabs (Customer, Employee, Items, Companies, Sales) with absolute positions,
 * normalises tab button fonts, and adds a bottom row of general buttons. Each button calls a
 * protected method that builds its dialog with the current user and shows it; several buttons
 * share a handler, such as the three View Sales buttons that all call viewSales. A few buttons are
 * shown only to dev users, decided once at build time.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountImportantDates;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCalculateInventory;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCompaniesBackorders;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogDamagedItemsViewer;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogReportTopItemsWithCustomers;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.joda.time.DateTime;

/**
 * This JDialog is a window with tabs designed to select different reports.
 *
 */
public class DialogReports extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;

	private HBPanel contentPane;
	/**
	 * Created when the field is initialised rather than inside buildGUI, so the constructor can
	 * still reach it after buildGUI has added it and set its dev-only visibility.
	 */
	private HBButton btnViewMiscellaneousReports = new HBButton("View Miscellaneous Reports");
	
	/**
	 * Create the frame.
	 */
	public DialogReports(HBUser user) {
		super(user);
		buildGUI();
		// Without a user the dialog keeps whatever title the superclass gave it.
		if(user != null)
			this.setTitle(SMoKEMetaData.getSystemName() + " Reporting Tool");

		// Dev status here comes from the user object's own isDev, while the dev-only Sales tab
		// buttons ask SystemAccess with the user's id.
		btnViewMiscellaneousReports.setVisible(user.isDev());
	}
	
	
	/**
	 * Create the frame.
	 */
	private void buildGUI() {
		// UIManager.put changes application-wide defaults, so these colours and the title font
		// also apply to components created later outside this dialog.
		UIManager.put("TabbedPane.selected", Color.WHITE);
		UIManager.put("InternalFrame.activeTitleBackground",
				new ColorUIResource(Color.black));
		UIManager.put("InternalFrame.activeTitleForeground",
				new ColorUIResource(Color.WHITE));
		UIManager.put("InternalFrame.titleFont", new Font("Tahoma", Font.PLAIN, 11));
		// Every container below uses a null layout with fixed bounds, so the 1400 by 674 size is
		// what keeps the tabs and bottom row visible; resizing the dialog does not reflow
		// anything.
		setBounds(100, 100, 1400, 674);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// The constructor argument 1 is the Swing TOP placement. Both overrides read
		// getSelectedIndex on each call, so the colours follow the selection without a change
		// listener: the selected tab is drawn with a white background and primary-colour text,
		// every other tab with the reverse.
		final JTabbedPane tabbedPane = new JTabbedPane(1) {
			private static final long serialVersionUID = 9001699826526847184L;

			@Override
			public Color getForegroundAt(int index) {

				if (getSelectedIndex() == index) {
					return HBLNFSettings.SYSTEM_COLOR_PRIMARY;
				}

				return Color.WHITE;
			}

			@Override
			public Color getBackgroundAt(int index) {

				if (getSelectedIndex() == index) {
					return Color.WHITE;
				}

				return HBLNFSettings.SYSTEM_COLOR_PRIMARY;
			}
		};
		tabbedPane.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		// The tabs span y 23 to 553, which leaves the strip from y 564 free for the bottom-row
		// buttons added at the end of buildGUI.
		tabbedPane.setBounds(20, 23, 1352, 530);
		
		contentPane.add(tabbedPane);

		HBPanel panel = new HBPanel(0);
		tabbedPane.addTab("Customer", null, panel, null);
		panel.setLayout(null);

		HBButton btnCustomerStatistics = new HBButton("Customer Statistics");
		btnCustomerStatistics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewCustomerStats();
			}
		});
		btnCustomerStatistics.setBounds(10, 11, 160, 45);
		panel.add(btnCustomerStatistics);

		HBButton btnWishListStatistics = new HBButton("Wish List Statistics");
		btnWishListStatistics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewWishListStats();
			}
		});
		btnWishListStatistics.setBounds(10, 67, 160, 45);
		panel.add(btnWishListStatistics);

		HBButton btnAccountConsentStatistics = new HBButton("Account Consent Statistics");
		btnAccountConsentStatistics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAccountConsentStatistics();
			}
		});
		btnAccountConsentStatistics.setBounds(10, 123, 160, 45);
		panel.add(btnAccountConsentStatistics);


		HBButton btnImportantDates = new HBButton("Upcoming<br>Important<br>Dates");
		btnImportantDates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accountImportantDates();
			}
		});
		// Taller than its neighbours (87 instead of 45) so the three-line label fits.
		btnImportantDates.setBounds(10, 270, 160, 87);
		panel.add(btnImportantDates);
		
		
		HBButton btnCustomerComparison = new HBButton("Customer Comparison Report");
		btnCustomerComparison.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				customerComparisonReport();
			}
		});
		btnCustomerComparison.setBounds(321, 11, 355, 45);
		panel.add(btnCustomerComparison);		

		HBButton btnTopItemsByTimeframe = new HBButton("Top Items by Timeframe with Top Purchasers");
		btnTopItemsByTimeframe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				topItemsByTimeframeWithTopPurchases();
			}
		});
		btnTopItemsByTimeframe.setBounds(321, 67, 355, 45);
		panel.add(btnTopItemsByTimeframe);		
		
		HBPanel panelEmployee = new HBPanel(0);
		tabbedPane.addTab("Employee", null, panelEmployee, null);
		panelEmployee.setLayout(null);

		HBButton btnViewEmployeeStatistics = new HBButton("View Employee Statistics");
		btnViewEmployeeStatistics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewEmployeeStats();
			}
		});
		btnViewEmployeeStatistics.setBounds(10, 90, 485, 68);
		panelEmployee.add(btnViewEmployeeStatistics);

		HBButton btnViewChecklistHistory = new HBButton("View Checklist History");
		btnViewChecklistHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewChecklistHistory();
			}
		});
		btnViewChecklistHistory.setBounds(10, 169, 485, 68);
		panelEmployee.add(btnViewChecklistHistory);

		HBButton btnViewDiscountsByEmployee = new HBButton("View Discounts by Employee");
		btnViewDiscountsByEmployee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewDiscounts();
			}
		});
		btnViewDiscountsByEmployee.setBounds(10, 11, 485, 68);
		panelEmployee.add(btnViewDiscountsByEmployee);
		
		HBPanel panelItems = new HBPanel(0);
		tabbedPane.addTab("Items", null, panelItems, null);
		panelItems.setLayout(null);
		
		// The HTML label with centre alignment lets the two-word caption break onto two centred
		// lines inside the 160-pixel-wide button.
		HBButton btnCalculateInventoryTotal = new HBButton("<html><center>Calculate<br>Inventory Total</html>");
		btnCalculateInventoryTotal.setBounds(10, 67, 160, 45);
		panelItems.add(btnCalculateInventoryTotal);
		
		HBButton btnViewSales = new HBButton("<html><center>View Sales</html>");
		btnViewSales.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSales();
			}
		});
		btnViewSales.setBounds(10, 11, 160, 45);
		panelItems.add(btnViewSales);
		
		HBButton btnPurchaseOrderReport = new HBButton("Purchase Order Report");
		btnPurchaseOrderReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				purchaseOrderReport();
			}
		});
		btnPurchaseOrderReport.setBounds(10, 202, 364, 68);
		panelItems.add(btnPurchaseOrderReport);

		// Attached after the other Items buttons are placed; listener order here does not change
		// behaviour since each button has exactly one listener.
		btnCalculateInventoryTotal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculateInventoryTotal();
			}
		});
		
		HBPanel panelCompanies = new HBPanel(0);
		tabbedPane.addTab("Companies", null, panelCompanies, null);
		panelCompanies.setLayout(null);
		
		HBButton btnManageBackOrders = new HBButton("Manage Back Orders");
		btnManageBackOrders.setFontSize(12);
		btnManageBackOrders.setBounds(10, 11, 160, 45);
		panelCompanies.add(btnManageBackOrders);
		
		// A titled sub-panel on the right side of the Companies tab; the DDRP button's bounds are
		// relative to this panel, not to the tab.
		HBPanel panelCigarCompany = new HBPanel("Cigar Company Specific",true);
		panelCigarCompany.setBounds(965, 11, 372, 362);
		panelCompanies.add(panelCigarCompany);
		panelCigarCompany.setLayout(null);
		
		HBButton btnYourDdrpStatus = new HBButton("Your DDRP Status");
		btnYourDdrpStatus.setFontSize(12);
		btnYourDdrpStatus.setBounds(10, 24, 160, 45);
		panelCigarCompany.add(btnYourDdrpStatus);
		
		HBButton btnViewBadItems = new HBButton("View Damaged Items");
		btnViewBadItems.setBounds(10, 67, 160, 45);
		panelCompanies.add(btnViewBadItems);
		
		// Opens the same report as the Items tab's View Sales button.
		HBButton btnViewSalesCompanies = new HBButton("<html><center>View Sales</html>");
		btnViewSalesCompanies.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSales();
			}
		});
		btnViewSalesCompanies.setBounds(180, 11, 160, 45);
		panelCompanies.add(btnViewSalesCompanies);
		
		HBPanel panelSales = new HBPanel(0);
		panelSales.setLayout(null);
		tabbedPane.addTab("Sales", null, panelSales, null);
		
		HBButton btnItemRankings = new HBButton("Item Rankings");
		btnItemRankings.setBounds(350, 67, 160, 45);
		panelSales.add(btnItemRankings);
		
		HBButton btnSalesPerformance = new HBButton("Sales Performance");
		btnSalesPerformance.setBounds(350, 11, 160, 45);
		panelSales.add(btnSalesPerformance);
		
		HBButton btnSalesProfit = new HBButton("Sales & Profit");
		btnSalesProfit.setBounds(180, 11, 160, 45);
		panelSales.add(btnSalesProfit);
		
		HBButton btnSalesTax = new HBButton("Sales Tax");
		btnSalesTax.setBounds(10, 11, 160, 45);
		panelSales.add(btnSalesTax);
		
		HBButton btnViewSalesSales = new HBButton("View Sales");
		btnViewSalesSales.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSales();
			}
		});
		btnViewSalesSales.setBounds(10, 294, 160, 45);
		panelSales.add(btnViewSalesSales);
		
		HBButton btnViewSalesByProductType = new HBButton("<html><center>View Sales by Product Type</html>");
		btnViewSalesByProductType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalesByProductType();
			}
		});
		btnViewSalesByProductType.setBounds(10, 350, 330, 45);
		panelSales.add(btnViewSalesByProductType);
		
		HBButton btnViewDiscounts = new HBButton("View Discounts");
		btnViewDiscounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewDiscounts();
			}
		});
		btnViewDiscounts.setBounds(10, 67, 330, 45);
		panelSales.add(btnViewDiscounts);
		
		// The Sales tab listeners are wired after all its buttons are positioned; each one only
		// forwards to its matching method below.
		btnSalesTax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				salesTax();
			}
		});
		
		btnSalesProfit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalesAndProfit();
			}
		});
		
		btnSalesPerformance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPerformance();
			}
		});
		
		btnItemRankings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewRankings();
			}
		});
		
		btnViewBadItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewBadItems();
			}
		});
		
		btnYourDdrpStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewStoreDDRPStatus();
			}
		});
		
		btnManageBackOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manageBackorders();
			}
		});

		// Hidden buttons keep their bounds, so for non-dev users the slots at x 350 on the Sales
		// tab are left empty rather than filled by other buttons.
		btnSalesPerformance.setVisible(SystemAccess.userIsDev(user.getId()));
		btnItemRankings.setVisible(SystemAccess.userIsDev(user.getId()));

		// Runs before the bottom-row buttons are added to contentPane, so only buttons inside the
		// tabs are set to size 12; Misc Reports, Close, Store Report and SMS Periodic Store Report
		// keep their default font size.
		checkPanel(contentPane);
		

		btnViewMiscellaneousReports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewMiscellaneousReports();
			}
		});
		// Bottom row left to right: Store Report at x 20, SMS Periodic at x 230, Misc Reports at x
		// 763, Close at x 1112, all at y 564 below the tabs.
		btnViewMiscellaneousReports.setBounds(763, 564, 270, 50);
		contentPane.add(btnViewMiscellaneousReports);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1112, 564, 260, 50);
		contentPane.add(btnClose);
		
		HBButton btnStoreReport = new HBButton("Store Report");
		btnStoreReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settings();
			}
		});
		btnStoreReport.setBounds(20, 564, 200, 50);
		contentPane.add(btnStoreReport);
		
		HBButton btnSmsPeriodicStoreReport = new HBButton("SMS Periodic Store Report");
		btnSmsPeriodicStoreReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				smsPeriodicStoreReport();		
			}
		});
		btnSmsPeriodicStoreReport.setBounds(230, 564, 406, 50);
		contentPane.add(btnSmsPeriodicStoreReport);
	}

	protected void viewDiscounts() {
		// Each end creates its own DateTime, so the range runs from six days before opening to
		// three hours after it; opened at 14:00, it spans 14:00 six days earlier to 17:00 the same
		// day.
		DialogReportDiscount d = new DialogReportDiscount(user, new DateTime().minusDays(6), new DateTime().plusHours(3), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void smsPeriodicStoreReport() {
		DialogStoreReportPeriodicSettings d = new DialogStoreReportPeriodicSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void viewChecklistHistory() {
		// Default window is the last calendar month up to the moment the button is pressed.
		DialogCheckListHistoryViewer d = new DialogCheckListHistoryViewer(user, new DateTime().minusMonths(1), new DateTime(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void settings() {
		DialogStoreReport d = new DialogStoreReport(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void topItemsByTimeframeWithTopPurchases() {
		DialogReportTopItemsWithCustomers d = new DialogReportTopItemsWithCustomers(user, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void customerComparisonReport() {
		DialogAccountReport d = new DialogAccountReport(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	

	protected void accountImportantDates() {
		DialogAccountImportantDates d = new DialogAccountImportantDates(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);			
	}
	

	protected void purchaseOrderReport() {
		// This is the only opener that catches exceptions: any failure while building or showing
		// the purchase order report is shown as a message box with the exception's message instead
		// of propagating out of the button handler.
		try{
			DialogOTPReportingByPOs d = new DialogOTPReportingByPOs(user, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}catch(Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	

	protected void viewSalesByProductType() {
		DialogProductTypeSales d = new DialogProductTypeSales(user, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);		
	}
	

	protected void viewMiscellaneousReports() {
		DialogMiscReports d = new DialogMiscReports(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);						
	}
	
	
	protected void viewAccountConsentStatistics() {
		DialogReportAccountConsent d = new DialogReportAccountConsent(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);						
	}


	protected void viewEmployeeStats() {
		// The two empty maps start the picker with no preselection, and setMaxEmployees(1) limits
		// it to a single choice.
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, false, new LinkedHashMap<String, HBUserGlobal>(), new LinkedHashMap<String, HBUserGlobal>(), "Select a user to use as a filter");
		d.setMaxEmployees(1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// The selection is read once setVisible returns; a null set or any count other than one,
		// as when nothing is chosen, opens no report.
		LinkedHashSet<HBUser> users = d.getUsersLocal();
		//use only this if number selected is equal to 1 (no current option to select multiple)		
		if(users != null && users.size() == 1) {
			HBUser userReviewing = users.iterator().next();
			// this.user is the person viewing the report and userReviewing is the employee the
			// report is about.
			DialogUserReport userReport = new DialogUserReport(this.user, userReviewing);
			userReport.setLocationRelativeTo(this);
			userReport.setVisible(true);
		}
	}




	protected void viewWishListStats() {
		// Covers everything from the first day of recorded sales up to now.
		DialogReportWishlists d = new DialogReportWishlists(user, SmokeUtils.getFirstDayOfSales(), new DateTime());
		d.setLocationRelativeTo(this);
		d.setVisible(true);		
	}




	protected void viewSales() {
		DialogReportByBrandAndItem d = new DialogReportByBrandAndItem(user, null, null, null); 
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}




	protected void viewCustomerStats() {
		DialogReportCustomers d = new DialogReportCustomers(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);		
	}

	/**
	 * Recursive walk over the component tree; the HBButton test comes first so buttons are resized
	 * and not descended into, while any other container, such as tab panels, the tabbed pane and
	 * the nested cigar-company panel, is searched for more buttons.
	 */
	private void checkPanel(Container parent) {
		for (Component c : parent.getComponents()){
			if (c instanceof HBButton) {
				HBButton b = (HBButton) c;
				b.setFontSize(12);
			} else if (c instanceof Container) {
				checkPanel((Container) c);
			}
		}
	}
	
	
	protected void viewBadItems() {
		DialogDamagedItemsViewer d = new DialogDamagedItemsViewer(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void viewStoreDDRPStatus() {

		DialogDDRPStatus d = new DialogDDRPStatus(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void calculateInventoryTotal() {
		DialogCalculateInventory d = new DialogCalculateInventory(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	private Integer lastBrand = null; 
	

	protected void salesTax() {
		// Delegates entirely to MiscFunctions, so unlike the other openers nothing is positioned
		// relative to this dialog here.
		MiscFunctions.viewSalesTax(user);
	}
 

	protected void manageBackorders() {
		DialogCompaniesBackorders d = new DialogCompaniesBackorders(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	

	protected void viewRankings() {
		DialogRankings d = new DialogRankings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void viewPerformance() {
		DialogSalesPerformance d = new DialogSalesPerformance(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void viewSalesAndProfit() {
		
		// Stores in the beta program see a warning first and then the live report; all other
		// stores get only an explanatory message and no report opens.
		if(SmokeUtils.getStore().betaProgramAvailableForStore()) {
			JOptionPane.showMessageDialog(this, "<html>This report is part of the " + SMoKEMetaData.getSystemName() + " BETA Program.<br><br>This report is undergoing significant updates.<br><br>Do not use it for major business decisions quite yet.");

			DialogReportSalesProfitLive d = new DialogReportSalesProfitLive(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);		
		}else {
			// The message tells the user to email the system address from SMoKEMetaData to join
			// the beta program.
			JOptionPane.showMessageDialog(this, "<html>This report is undergoing significant updates.<br>"
					+ "You can join the "+SMoKEMetaData.getSystemName()+" BETA Program if you want to see the report while it is being upgraded.<br><br>Email "+SMoKEMetaData.getSystemEmail()+" if you wish to join.");		
		}
	}
}
