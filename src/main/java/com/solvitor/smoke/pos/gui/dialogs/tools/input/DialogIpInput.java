/*
 * Modal dialog that asks for the database machine's IPv4 address. It accepts the address only when
 * the first three dotted parts match this machine's address and the address answers a ping. Every
 * key release in the text field reruns validateIp, which calls check. Validation colours the
 * status label yellow, green or red and relabels the main button Test or Save. The main button
 * calls ok, which only tests while nothing is accepted and hides the dialog on a later pass.
 * Callers read getIPAddress afterwards, and Cancel sets it to null.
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

public class DialogIpInput extends JDialog {
	private static final long serialVersionUID = 1450905164245699495L;
	private static final String INPUT_IP = "Input Database IP Address below.";
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Holds the last address that passed check. When check throws, the assignment in validateIp is
	 * skipped, so an earlier accepted address remains.
	 */
	private String ip = null;
	private JTextField textField;
	private HBLabel lblQuestion = new HBLabel(true, "This is VITAL to getting your machine running. Please take your time and read these "
			+ "directions before calling support. This is typically an issue with your network and we do not handle "
			+ "network issues.<br><br>"
			+ "Start up SolvitorBAE/Toro on the machine that has your database. If you are running a server, then it is "
			+ "probably that computer. If you are running a single POS terminal, then it is probably that computer. "
			+ "If you are running multiple POS terminals, then you should have it marked. If not, then try the following "
			+ "directions on each POS terminal.<br><br>"
			+ "Once SolvitorBAE/Toro is running look at the very top of the screen at the title bar. You will see a "
			+ "segment that says '[DB:10.0.0.86]', we need just the numbers and decimals exactly how they appear. "
			+ "So, in this case, you would input 10.0.0.86 below.");
	private HBLabel lblError = new HBLabel(true, INPUT_IP);
	private HBButton okButton = new HBButton("Test");
	private HBButton cancelButton = new HBButton("Cancel");
	
	/**
	 * Shows the dialog on its own, with no caller to read the result.
	 */
	public static void main(String... args){
		DialogIpInput d = new DialogIpInput();
		d.setVisible(true);
	}

	public DialogIpInput(){
		buildGUI();
	}
	
	/**
	 * Works as a two-step confirm. When ip is null, a press only tests, and the button reads Save
	 * after a pass. When ip is already set, a press retests the current text and hides the dialog
	 * only if it still passes.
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
	 * Returns true only when check yields an address. On ExceptionSmokeBasic it resets the button
	 * to Test and shows the message in red with HTML removed.
	 */
	private boolean validateIp(){
		boolean success = false;
		try{
			ip = check();
			if (ip!=null){
				success = true;
				lblError.setFontColorToGreen();
				lblError.setText(true, "Valid IP Address Provided");
				okButton.setText("Save");
			}
		}catch (ExceptionSmokeBasic e){
			okButton.setText("Test");
			lblError.setFontColorToRed();
			lblError.setText(true, e.getMessageWithOutHTML());
		}
		return success;
	}

	private String check() throws ExceptionSmokeBasic{
		// Resets the status to the yellow prompt first. A failure then leaves it red, and a pass
		// leaves it green.
		lblError.setFontColorToYellow();
		lblError.setText(INPUT_IP);
		String thisIp = Utils.getIPAddress();
		String dbIp = textField.getText().trim();
		String[] thisIpValues = thisIp.split("\\.");
		String[] dbIpValues = dbIp.split("\\.");
		if (thisIpValues.length != 4)
			throw new ExceptionSmokeBasic("This machine IP Address cannot be read.");
		else if (dbIpValues.length != 4)
			throw new ExceptionSmokeBasic(INPUT_IP);
		else{
			if (dbIpValues.length == 4){
				if (dbIpValues.length == 4){
					boolean match = true;
					// Compares indexes 0 to 2 only, because the fourth part is the host and may
					// differ. networkMatch is true when a part differs, and that clears match.
					for (int i = 0; i < 3; i++){
						boolean networkMatch = (!thisIpValues[i].equals(dbIpValues[i]));
						if (networkMatch)
							match = false;
					}
					// A subnet mismatch is reported without pinging. Because validateIp runs on
					// every key release, a ping is tried after each keystroke once the text is
					// well formed and on the same subnet.
					if (!match)
						throw new ExceptionSmokeBasic("This machine's IP Address is "+thisIp+".<br>The first three sections of the IP must match for this machine to connect.");
					else if (!Utils.ping(dbIp))
						throw new ExceptionSmokeBasic("Valid formatted IP Address provided; however,<br>This machine is unable to ping that IP Address.");
				} else
					throw new ExceptionSmokeBasic(INPUT_IP);
			} else
				throw new ExceptionSmokeBasic(INPUT_IP);
		}
		return dbIp;
	}

	/**
	 * Builds a fixed 744x555 absolute layout.
	 */
	private void buildGUI() {
		setTitle("Input Database IP Address");
		setBounds(100, 100, 744, 555);
		Utils.centerOnScreen(this);
		setResizable(false);
		setModal(true);
		setIconImage(null);
		// The window's close box does nothing, so Cancel and a passing Save are the only ways out
		// that this class provides.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(374, 428, 342, 73);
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
				cancelButton.setBounds(22, 428, 342, 73);
				contentPanel.add(cancelButton);
				cancelButton.setActionCommand("Cancel");
		
		lblQuestion.setVerticalAlignment(JLabel.TOP);
		lblQuestion.setHorizontalAlignment(JLabel.CENTER);
		lblQuestion.setFontSize(18);
		lblQuestion.setBounds(22, 11, 694, 274);
		contentPanel.add(lblQuestion);
		
		// The field requests focus as soon as it gets its native peer, so the cursor is in it when
		// the dialog appears.
		textField = new JTextField(){
			private static final long serialVersionUID = -1264918371895502218L;
			@Override
			public void addNotify(){
				super.addNotify();
				requestFocus();
			}
		};
		// keyReleased fires for every key, including arrows and Shift, so each one reruns the full
		// validation.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e){
				validateIp();
			}
		});
		textField.setBounds(111, 367, 516, 50);
		textField.setFont(new Font("Courier New", Font.PLAIN, 44));
		contentPanel.add(textField);
		
		lblError.setVerticalAlignment(JLabel.TOP);
		lblError.setHorizontalAlignment(JLabel.CENTER);
		lblError.setFontSize(18);
		lblError.setFontColorToYellow();
		lblError.setBounds(22, 296, 694, 60);
		contentPanel.add(lblError);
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
