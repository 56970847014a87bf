/*
 * Dialog that hosts a PanelOnlineStoreOrders for the given user in a fixed 1900 by 1000 window
 * with a Close button; the panel is initialised before its user is set, and closing only hides the
 * window.
 */
package com.solvitor.modules.onlineStoreModule.gui.orders;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogOnlineStoreOrderViewer
extends 
SMoKEDialogWithEscape
{

	private static final long serialVersionUID = 2914434655418216734L;

	/**
	 * Uses null layout, so the panel and the button are placed with explicit pixel bounds.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private PanelOnlineStoreOrders panel = null;

	public DialogOnlineStoreOrderViewer(HBUser user) 
	{			
		super(user);

		setTitle("Online Store Orders");
		setBounds(1, 1, 1900, 1000);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			HBButton btnCancel = new HBButton("Close");
			btnCancel.setBounds(1751, 871, 126, 78);
			contentPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					close();
				}
			});
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
			btnCancel.setActionCommand("OK");
		}
		
		panel = new PanelOnlineStoreOrders();
		panel.setBounds(10, 10, 1874, 939);
		contentPanel.add(panel);

		panel.init();
		panel.setUser(user);
	}
		
	/**
	 * Hides the window instead of calling the parent's close, so the same dialog and its panel can
	 * be shown again.
	 */
	@Override
	protected void close() 
	{
		setVisible(false);
	}
}
