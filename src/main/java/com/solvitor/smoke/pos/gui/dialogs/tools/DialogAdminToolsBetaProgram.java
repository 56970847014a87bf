/*
 * Offers a panel of experimental tools. Its buttons open the item rankings view, a live sales and
 * profit report, a company report for trade show ordering and a credit card processing program,
 * and one sends a raw command to the default printer to open a cash drawer. Each action that opens
 * a window hands it the dialog's user and places it relative to this one. The widgets are always
 * built in the constructor, but the title and the user lookup are applied only when a user is
 * passed in.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.aaaMainMethods.DialogLoyaltyCreditProgramMain;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogReportByCompany;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogReportSalesProfitLive;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.SwingConstants;

public class DialogAdminToolsBetaProgram extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -7731855170680590228L;
	/**
	 * Created with the field so the layout step can install it as the content pane right away.
	 */
	private HBPanel contentPane = new HBPanel(new Object());

	public DialogAdminToolsBetaProgram(HBUser u) {
		super(u);
		buildGUI();
		// With a null user the dialog still builds all its buttons, but it gets no title.
		if(u != null) {
			setTitle(SMoKEMetaData.getSystemName() + " Beta Program");
			setup();
		}
	}
	
	private void setup() {
		// Fills in a user without prompting for a clock-in or any further checks, keyed to this
		// class.
		if(user == null) {
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogAdminToolsBetaProgram.class);
		}
	}
	
	private void buildGUI() {
		// With a null layout below, every button and label is placed by absolute pixel bounds
		// within this 1378 by 827 window.
		setBounds(1, 1, 1378, 827);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnItemRankings = new HBButton("OLD REPORT<br>Item<br>Rankings");
		btnItemRankings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewItemRankings(user);
			}
		});
		btnItemRankings.setBounds(1183, 605, 162, 100);
		contentPane.add(btnItemRankings);
		
		// Its listener is attached at the end of the layout step, after the other buttons are
		// added.
		HBButton btnSalesProfit = new HBButton("Updated<br>Live<br>Sales & Profit");
		btnSalesProfit.setBounds(598, 422, 175, 100);
		contentPane.add(btnSalesProfit);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(24, 716, 1321, 60);
		contentPane.add(btnClose);
		
		HBLabel lblNewLabel = new HBLabel(true, "<center>Sample Vendor<br>Beta Program");
		lblNewLabel.setFontColorToYellow();
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setFontButActuallyChangeTheEntireFont(new Font("Gill Sans Ultra Bold", Font.PLAIN, 63));
		lblNewLabel.setBounds(10, 11, 1335, 171);
		contentPane.add(lblNewLabel);
		
		HBLabel lblNewLabel_1 = new HBLabel(true, "<center>Welcome to the Beta Program. This is where I will place future functionality for the system. Anything being accessed in here is not complete and should not be used to make any firm business decisions. This is all still in testing and could have inaccurate information. Please enjoy, but keep that in mind.");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_1.setFontColorToYellow();
		lblNewLabel_1.setFontSize(25);
		lblNewLabel_1.setBounds(24, 174, 1321, 116);
		contentPane.add(lblNewLabel_1);
		
		HBButton btnSalesProfit_1 = new HBButton("Quantum<br>Quick CC Processing");
		btnSalesProfit_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				quantum();
			}
		});
		
		btnSalesProfit_1.setBounds(24, 422, 175, 100);
		contentPane.add(btnSalesProfit_1);
		
		HBButton btnViewCurrentAnalyticOrders_1 = new HBButton("Trade Show<br>Ordering");
		btnViewCurrentAnalyticOrders_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tradeShowOrdering();
			}
		});
		btnViewCurrentAnalyticOrders_1.setBounds(783, 422, 175, 100);
		contentPane.add(btnViewCurrentAnalyticOrders_1);
		
		HBButton btnViewCurrentAnalyticOrders_3_1 = new HBButton("Open Cash Drawer Via Printer");
		btnViewCurrentAnalyticOrders_3_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openCashDrawerViaReceiptPrinter();
			}
		});
		btnViewCurrentAnalyticOrders_3_1.setBounds(24, 605, 175, 100);
		contentPane.add(btnViewCurrentAnalyticOrders_3_1);
		// This is where the sales and profit button created above gets its action.
		btnSalesProfit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				salesAndProfit();
			}
		});
	}
	
	protected void openCashDrawerViaReceiptPrinter() {
		// The bytes are sent unchanged as a single print job, not as a formatted document.
		byte[] open =new byte[]{0x1b,0x70,0x00, 0x64,(byte) 0xfa};
		PrintService pservice = PrintServiceLookup.lookupDefaultPrintService();
		DocPrintJob job = pservice.createPrintJob();
		// AUTOSENSE leaves it to the print service to detect the data type of the raw bytes.
		DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		Doc doc = new SimpleDoc(open, flavor, null);
		// An empty attribute set means the job is sent with no print options.
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		try {
			job.print(doc, aset);
		}catch(PrintException ex) {
			// A failed job is only written to standard output, and the user sees no message.
			System.out.println(ex.getMessage());
		}
	}

	protected void tradeShowOrdering() {
		// Opens the company report with only the user set; the other three arguments are passed as
		// null.
		DialogReportByCompany d = new DialogReportByCompany(user, null, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void quantum() {
		// The informational message is shown first, then the program's own dialog opens.
		Utils.showMessageInformation("This is a new program. It will be free to users who just want to process credit cards.");
		DialogLoyaltyCreditProgramMain d = new DialogLoyaltyCreditProgramMain(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	protected void salesAndProfit() {
		// Opens the live report for this dialog's user, placed relative to this window.
		DialogReportSalesProfitLive d = new DialogReportSalesProfitLive(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
}
