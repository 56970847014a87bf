/*
 * Hosts a PanelAmbiguousIntervalSelector in a small dialog and keeps the interval it reports. The
 * panel gets this dialog as its callback, so each adjustment arrives through setAmbiguousInterval;
 * OK closes keeping the latest one, while Cancel clears it first.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackAmbiguousIntervalAdjusted;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogAmbiguousIntervalViewer extends SMoKEDialogWithEscape implements CallbackAmbiguousIntervalAdjusted {

	private static final long serialVersionUID = 8215874448237912382L;
	private AmbiguousInterval ambiguousInterval = null;
	private HBPanel contentPane;

	/**
	 * Create the dialog.
	 */
	public DialogAmbiguousIntervalViewer(HBUser user, String title, AmbiguousInterval ambiguousInterval) {
		super(user);
		this.ambiguousInterval = ambiguousInterval;
		setTitle(title);
		setBounds(100, 100, 253, 335);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		PanelAmbiguousIntervalSelector p = new PanelAmbiguousIntervalSelector(this,title,ambiguousInterval);
		contentPane.add(p);
		p.setBounds(23, 21, 202, 202);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setBounds(23, 234, 97, 47);
		contentPane.add(btnCancel);
		
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setInterval();
			}
		});
		btnOk.setBounds(128, 234, 97, 47);
		contentPane.add(btnOk);
		
    	Utils.setDefaultButton(btnOk);


		// Starts from the panel's interval rather than the constructor argument, so the result
		// matches what the panel shows.
		this.ambiguousInterval = p.getAmbiguousInterval();
	}

	/**
	 * Clearing before close makes getAmbiguousInterval return null after Cancel.
	 */
	protected void cancel() {
		ambiguousInterval = null;
		close();
	}

	/**
	 * OK only closes; the field already holds the panel's last reported interval.
	 */
	protected void setInterval() {
		close();
	}

	@Override
	public void setAmbiguousInterval(AmbiguousInterval ambiguousInterval) {
		this.ambiguousInterval = ambiguousInterval;
	}
	
	public AmbiguousInterval getAmbiguousInterval(){return ambiguousInterval;}

}
