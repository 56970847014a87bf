/*
 * Base for full-screen customer-service dialogs: it drops the menu bar, fills a borderless 1920 by
 * 1080 window and builds bottom-strip buttons that close the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SMoKEDialogCustomerService extends SMoKEDialog {
	private static final long serialVersionUID = 8349368682768388491L;

	public SMoKEDialogCustomerService(HBUser user) {
		super(user);
		super.setNoMenuBar();
		setBounds(0, 0, 1920, 1080);
		setUndecorated(true);
	}

	/**
	 * Indexed by CAPTION_CLOSE and CAPTION_CANCEL, so the array order and those constants must
	 * stay in step.
	 */
	private static final String[] CAPTIONS = {
			"Close",
			"Cancel"
	};
	public static final int CAPTION_CLOSE = 0;
	public static final int CAPTION_CANCEL = 1;
	
	public HBButton getCloseButton() {
		return getButton(CAPTION_CLOSE);
	}
	
	public HBButton getCancelButton() {
		return getButton(CAPTION_CANCEL);
	}
	
	private HBButton getButton(int captionText) {
		return getButton(CAPTIONS[captionText]);
	}
	
	/**
	 * Each call builds a new button whose listener calls close on this dialog. A subclass override
	 * of close, such as one that clears state, runs too.
	 */
	public HBButton getButton(String caption) {
		HBButton cancelButton = new HBButton(caption);
		cancelButton.setBounds(25, 967, 1868, 86);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SMoKEDialogCustomerService.this.close();
			}
		});
		return cancelButton;
	}
}
