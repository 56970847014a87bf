/*
 * Modal dialog that asks only for the last part of the database address and builds the full IPv4
 * address from this machine's first three dotted parts. Every key release reruns validateIp. That
 * method disables Save, shows a wait cursor and calls check, which parses the host as an integer
 * and pings the combined address. Save is re-enabled only when validation passes. ok hides the
 * dialog only after a fresh pass, and Cancel leaves getIPAddress returning null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DialogIpInputHostOnly extends JDialog {
	private static final long serialVersionUID = 229606293601134694L;

	private static final String INPUT_IP = "Input Database Host Address below.";
	private final HBPanel contentPanel = new HBPanel(new Object());
	private String ip = null;
	private JTextField textField;
	private HBLabel lblError = new HBLabel(true, INPUT_IP);
	private HBButton okButton = new HBButton("Save");
	private HBButton cancelButton = new HBButton("Cancel");
	private HBLabel lblQuestion = new HBLabel(true, "This is VITAL to getting your machine running. Please take your time and read these "
			+ "directions before calling support. This is typically an issue with your network and we do not handle "
			+ "network issues.<br><br>"
			+ "Start up SolvitorBAE/Toro on the machine that has your database. If you are running a server, then it is "
			+ "probably that computer. If you are running a single POS terminal, then it is probably that computer. "
			+ "If you are running multiple POS terminals, then you should have it marked. If not, then try the following "
			+ "directions on each POS terminal.<br><br>"
			+ "Once SolvitorBAE/Toro is running look at the very top of the screen at the title bar. You will see a "
			+ "segment that says '[DB:"+getIpSubnetAddress()+"69]', we need just last number in the set. "
			+ "So, in this case, you would input '69' below.<br><br>"
			+ "If the first 3 sets of numbers do NOT match, then there is nothing I can do to help you. We will need a "
			+ "network engineer to help. However, 99% of the time this just means the computers are on different networks. "
			+ "One might be wired and another is on WiFi, or they are wired to different routers, or something along those "
			+ "lines. If you can't figure this out, then we have a network contact, but this will be an additional cost "
			+ "to your support.<br><br>"
			+ "If the first 3 sets of number do match and you are still not connecting, then these two computers are "
			+ "not shared on the network. To fix this, on this computer AND on the computer with your database you need "
			+ "to open Windows Explorer. You can do this by holding down the Windows key on your keyboard (next to the "
			+ "space bar) and hitting the letter 'E'. Once that opens, then click 'Network' in the list of locations "
			+ "on the left, typically the last item. When you click that it will notify you that you need to setup "
			+ "sharing and then a line will appear under the address bar. Click that to turn on sharing and select "
			+ "'Private'. Once you do that on both machines, try inputting the last set of digits from the IP address again.");
	
	public static void main(String... args){
		DialogIpInputHostOnly d = new DialogIpInputHostOnly();
		d.setVisible(true);
	}

	/**
	 * Save starts disabled and is enabled only by a passing validateIp.
	 */
	public DialogIpInputHostOnly(){
		buildGUI();
		okButton.setEnabled(false);
	}
	
	/**
	 * A press revalidates the current text. It hides the dialog only when ip was already set and
	 * the text still passes. With nothing accepted yet, it validates without closing.
	 */
	protected void ok(){
		if (ip == null){
			validateIp();
		}
		else{
			if (validateIp())
				setVisible(false);
		}
	}

	/**
	 * Disables Save and shows a wait cursor around the ping, then restores the default cursor on
	 * both outcomes. On failure, Save stays disabled and ip keeps its earlier value, because the
	 * assignment is skipped.
	 */
	private boolean validateIp(){
		okButton.setEnabled(false);
		Utils.setWaitCursor(this);
		boolean success = false;
		try{
			ip = check();
			if (ip!=null){
				success = true;
				lblError.setFontColorToGreen();
				lblError.setText(true, "<center>Valid IP Address Provided<br>"+ip);
				okButton.setEnabled(true);
			}
		}catch (ExceptionSmokeBasic e){
			lblError.setFontColorToRed();
			lblError.setText(true, e.getMessageWithOutHTML());
		}
		Utils.setDefaultCursor(this);
		return success;
	}

	private String getIpSubnetAddress(){
		String ipSubnetAddress = "";
		String thisIp = Utils.getIPAddress();
		String[] thisIpValues = thisIp.split("\\.");
		for (int i = 0; i < 3; i++)
			ipSubnetAddress+=thisIpValues[i]+".";
		return ipSubnetAddress;
	}
	
	private String check() throws ExceptionSmokeBasic{
		okButton.setEnabled(false);
		Utils.setWaitCursor(this);
		// This catch restores the default cursor before rethrowing, and validateIp restores it
		// again. So the cursor is reset on both the success and failure paths.
		try{
			lblError.setFontColorToYellow();
			lblError.setText(INPUT_IP);
			String thisIp = Utils.getIPAddress();
			String host = textField.getText().trim();
			try{
				Integer.parseInt(host);
			} catch (NumberFormatException ex){
				throw new ExceptionSmokeBasic("The inputted host value should be 1-3 numbers. No letters or symbols.");
			}
			String[] thisIpValues = thisIp.split("\\.");
			// Checked after the host is parsed, so an unreadable host is reported first even when
			// this machine's address cannot be read.
			if (thisIpValues.length != 4)
				throw new ExceptionSmokeBasic("This machine IP Address cannot be read.");
			String dbIp = getIpSubnetAddress()+host;
			if (!Utils.ping(dbIp))
				throw new ExceptionSmokeBasic("<center>"+dbIp+" is a valid formatted IP Address; however,<br>this machine is unable to ping that IP Address.");
			Utils.setDefaultCursor(this);
			return dbIp;
		} catch (ExceptionSmokeBasic ex){
			Utils.setDefaultCursor(this);
			throw ex;
		}
	}

	/**
	 * Builds a fixed 1177x757 absolute layout. The window's close box does nothing, so Save and
	 * Cancel are the only exits.
	 */
	private void buildGUI() {
		setTitle("Input Database IP Address");
		setBounds(100, 100, 1177, 757);
		Utils.centerOnScreen(this);
		setResizable(false);
		setModal(true);
		setIconImage(null);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.setBounds(590, 616, 342, 73);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		getRootPane().setDefaultButton(okButton);
	
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(238, 616, 342, 73);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		
		lblQuestion.setVerticalAlignment(JLabel.TOP);
		lblQuestion.setHorizontalAlignment(JLabel.CENTER);
		lblQuestion.setFontSize(18);
		lblQuestion.setBounds(22, 11, 1119, 462);
		contentPanel.add(lblQuestion);
		
		textField = new JTextField(){
			private static final long serialVersionUID = -1264918371895502218L;
			@Override
			public void addNotify(){
				super.addNotify();
				requestFocus();
			}
		};
		// Every key release, including non-character keys, reruns validation and so may trigger a
		// ping.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e){
				validateIp();
			}
		});
		textField.setBounds(590, 555, 96, 50);
		textField.setFont(new Font("Courier New", Font.PLAIN, 44));
		contentPanel.add(textField);
		
		lblError.setVerticalAlignment(JLabel.TOP);
		lblError.setHorizontalAlignment(JLabel.CENTER);
		lblError.setFontSize(18);
		lblError.setFontColorToYellow();
		lblError.setBounds(238, 484, 694, 60);
		contentPanel.add(lblError);
		
		// Shows the fixed prefix right-aligned and ending at x 580, just left of the host field at
		// x 590, so the two read as one address.
		HBLabel lblIp = new HBLabel(true, true, getIpSubnetAddress());
		lblIp.setVerticalAlignment(JLabel.TOP);
		lblIp.setHorizontalAlignment(JLabel.RIGHT);
		lblIp.setFontSize(44);
		lblIp.setBounds(331, 555, 249, 50);
		contentPanel.add(lblIp);
	}
	
	/**
	 * Clears the result before hiding, so getIPAddress returns null after Cancel.
	 */
	protected void close(){
		ip = null;
		setVisible(false);
	}
	
	public String getIPAddress(){
		return ip;
	}
}
