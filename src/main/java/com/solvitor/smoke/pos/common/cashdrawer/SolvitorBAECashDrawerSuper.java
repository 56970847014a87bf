/*
 * Base cash drawer that records openings and shows the change screen for its subclasses. When the
 * params ask for logging, openDrawer saves a ManualDrawerOpened record through a local database
 * handle and remembers it. drawerClosed later marks that same record closed, saves it again and
 * forgets it, so a close with no remembered opening does nothing. The type code given at
 * construction indexes CASH_DRAWER_TYPES in toString.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.misc.ManualDrawerOpened;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;

import javax.swing.JOptionPane;

public class SolvitorBAECashDrawerSuper implements SolvitorBAECashDrawerInterface {

	public final static int CASH_DRAWER_NONE = 0;
	public final static int CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE = 1;
	public final static int CASH_DRAWER_OPENED_VIA_PRINTER = 2;
	public final static int CASH_DRAWER_APG_USB_554_V1 = 3;
	public final static int CASH_DRAWER_APG_USB_554_32BIT_JAVA_WITH_JNI_DLL = 4;
	public final static int CASH_DRAWER_MANUALLY_OPEN = 5;
	public final static int CASH_DRAWER_APG_USB_554_V2 = 6;
	public final static int CASH_DRAWER_APG_USB_554_V3 = 7;
	
	/**
	 * Entries follow the order of the type codes above, so each code is its own index. A code
	 * outside 0 to 7 makes toString throw ArrayIndexOutOfBoundsException.
	 */
	public final static String [] CASH_DRAWER_TYPES = {  "NONE",
														 "USE DRAWER AT ANOTHER MACHINE",
														 "TRIGGERED BY RECEIPT PRINTER",
														 "APG USB 554A HID DEVICE v1",
														 "MANUALLY OPEN <DEPRECATED:APG USB 554A 32BIT JAVA JNI DLL>",
														 "MANUALLY OPEN",
														 "APG USB 554A HID DEVICE v2",
														 "APG USB 554A HID DEVICE v3" };
	
	private int type = CASH_DRAWER_NONE;
	
	private ManualDrawerOpened lastMDO = null;
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Cash Drawer Logging");
	
	public SolvitorBAECashDrawerSuper(int type) {
		this.type = type;
	}
	
	public void drawerClosed() {
		if (null != lastMDO) {
			lastMDO.setClosed();
			lastMDO.updateOrInsert(db);
			// Clearing the record keeps a second close from updating it again.
			lastMDO = null;
		}
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		if (openDrawerParams.isLogDrawerBeingOpened()) {
			logDrawerBeingOpened(openDrawerParams.getUser(), openDrawerParams.getReason());
		}
		return true;
	}
	
	private void logDrawerBeingOpened(HBUser user, String reason) {
	
		// The user must be non-null. The stored text is the prefix plus the reason: "No Sale"
		// gives "Manually Opened - No Sale", and a null reason gives "Manually Opened - null".
		ManualDrawerOpened mdo = new ManualDrawerOpened(new Timestamp(System.currentTimeMillis()), user.getId().intValue(), "Manually Opened - " + reason);
		mdo.updateOrInsert(db);
		this.lastMDO = mdo;
				
	}
	
	@Override
	public void disconnect() {		
	}
	
	@Override
	public boolean init() {
		return false;
	}
	
	@Override
	public int getType() {
		return this.type;
	}
	
	@Override
	public String toString() {
		return CASH_DRAWER_TYPES[type];
	}

	public void showChangeDialog(OpenDrawerParams opendrawerparams) {
		if (opendrawerparams == null || opendrawerparams.getPaymentAmount() == null)
			return;

		String message = "<html><center><span style='font-size:50px'>Transaction Amount: "
				+ Constants.CURRENCY.format(opendrawerparams.getPaymentAmount());
		
		if (opendrawerparams.getChange() != null) {
			message += "<br>Change Due to Customer<br><span style='font-size:150px'>" + Constants.CURRENCY.format(opendrawerparams.getChange()) + "</html>";
		}
		JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message, "Change Due", JOptionPane.INFORMATION_MESSAGE);

	}
	
}
