/*
 * Base for every cash drawer type. It maps type codes to display names, logs each opening as a
 * ManualDrawerOpened record in the local database and shows the change-due dialog. Subclasses call
 * super.openDrawer to log and then do their own opening, optionally calling showChangeDialog.
 * drawerClosed marks the latest logged record closed, using lastMDO, which openDrawer and
 * drawerClosed share.
 */
package com.solvitor.smoke.apgCashDrawer;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.ManualDrawerOpened;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;

import javax.swing.JOptionPane;

public class SolvitorBAECashDrawerSuper implements SolvitorBAECashDrawerInterface {
	public static final int CASH_DRAWER_NONE = 0;
	public static final int CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE = 1;
	public static final int CASH_DRAWER_OPENED_VIA_PRINTER = 2;
	public static final int CASH_DRAWER_APG_USB_554_V1 = 3;
	public static final int CASH_DRAWER_APG_USB_554_32BIT_JAVA_WITH_JNI_DLL = 4;
	public static final int CASH_DRAWER_MANUALLY_OPEN = 5;
	public static final int CASH_DRAWER_APG_USB_554_V2 = 6;

	/**
	 * Indexed by the type codes above, so its order must match them; for example, type 2 gives
	 * "TRIGGERED BY RECEIPT PRINTER".
	 */
	public static final String[] CASH_DRAWER_TYPES = { "NONE", "USE DRAWER AT ANOTHER MACHINE", "TRIGGERED BY RECEIPT PRINTER",
			"APG USB 554A HID DEVICE v1", "MANUALLY OPEN <DEPRECATED:APG USB 554A 32BIT JAVA JNI DLL>",
			"MANUALLY OPEN", "APG USB 554A HID DEVICE v2" };

	private int type = CASH_DRAWER_NONE;

	/**
	 * The latest logged opening not yet closed, or null when there is none. Each new opening
	 * replaces it, so an earlier unclosed record is not marked closed here.
	 */
	private ManualDrawerOpened lastMDO = null;
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Cash Drawer Logging");

	// Constructor
	public SolvitorBAECashDrawerSuper(int type) {
		this.type = type;
	}

	public void drawerClosed() {
		// Nothing happens when no opening has been logged since the last close. Clearing lastMDO
		// makes a second call a no-op.
		if (null != lastMDO) {
			lastMDO.setClosed();
			lastMDO.updateOrInsert(db);
			lastMDO = null;
		}
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		// Returns true whether or not a record was written.
		if (openDrawerParams != null && openDrawerParams.isLogDrawerBeingOpened()) {
			logDrawerBeingOpened(openDrawerParams.getUser(), openDrawerParams.getReason());
		}
		return true;
	}

	/**
	 * The user must be non-null, since its id is read. The record is saved before it becomes
	 * lastMDO.
	 */
	private void logDrawerBeingOpened(HBUser user, String reason) {
		ManualDrawerOpened mdo = new ManualDrawerOpened(new Timestamp(System.currentTimeMillis()),
				user.getId().intValue(), "Manually Opened - " + reason);
		mdo.updateOrInsert(db);
		lastMDO = mdo;
	}

	// Disconnects the cash-drawer if connected.
	@Override
	public void disconnect() {
	}

	@Override
	public boolean init() {
		// The base type reports that it is not initialized. The subclasses shown override this.
		return false;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// Type must lie between 0 and 6, or the array lookup throws.
		return CASH_DRAWER_TYPES[type];
	}

	public void showChangeDialog(OpenDrawerParams openDrawerParams) {
		// Null parameters or a null payment amount show nothing, and a null change leaves out the
		// large change line.
		if (openDrawerParams != null && openDrawerParams.getPaymentAmount() != null) {
			String message = "<html><center><span style='font-size:50px'>Transaction Amount: " + Constants.CURRENCY.format(openDrawerParams.getPaymentAmount());
			if (openDrawerParams.getChange() != null) {
				message += "<br><span style='font-size:150px'>" + Constants.CURRENCY.format(openDrawerParams.getChange()) + "</html>";
			}
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message, "Change Due", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
