/*
 * Edits how an item's on-screen button looks. Text typed on the left is turned into HTML and
 * shown, together with an optional image, on a preview button on the right. The preview is
 * refreshed on every key release and whenever the image is set or cleared. Save copies the typed
 * text into guiDisplayText, marks the dialog as adjusted and closes. Because Set and Clear Image
 * change the image path right away, even when the user later cancels, callers should check
 * wasAdjusted before using getGuiDisplayText or getImagePath.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonItem;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class DialogItemDetailsGuiButton extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -1915339907864084085L;

	/**
	 * Becomes true only in save, so it tells a caller whether the user confirmed rather than
	 * cancelled.
	 */
	private boolean adjusted = false;

	private String imagePath = null;
	private String guiDisplayText = null;

	private HBPanel contentPane;
	private HBButton btnCancel;
	private HBButton btnSave = new HBButton("Save");
	private HBButtonItem btnGUIAppearanceButton = new HBButtonItem(null, null, null, null);
	private JTextPane txtGUIDisplayText = new JTextPane();
	private HBButton btnClearImage = new HBButton("<html><center>Clear<br>Image</html>", 2);

	/**
	 * The html argument is both the initial result text and the starting editor content. It is
	 * placed in the editor before setupButton so that the first preview matches it.
	 */
	public DialogItemDetailsGuiButton(HBUser user, String html, String imagePath) {
		super(user);
		setTitle("Setup GUI Button");
		this.guiDisplayText = html;
		this.imagePath = imagePath;
		buildGUI();

		// setup text
		this.txtGUIDisplayText.setText(html);

		// setup button
		setupButton();
	}

	private void buildGUI() {
		setBounds(10, 10, 473, 298);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// save
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnSave.setBounds(188, 205, 167, 45);
		contentPane.add(btnSave);
		// Makes Save the default button, so pressing Enter confirms.
		Utils.setDefaultButton(this.btnSave);

		// cancel
		btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(15, 205, 163, 45);
		contentPane.add(btnCancel);

		// appearance button
		btnGUIAppearanceButton.setBounds(190, 29, 165, 165);
		contentPane.add(btnGUIAppearanceButton);

		// displaytext

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(15, 29, 165, 165);
		contentPane.add(scrollPane_1);
		txtGUIDisplayText.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// Centres paragraphs in the typing area to match the centred text on the preview button.
		StyledDocument doc = txtGUIDisplayText.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		// Key release is used because by then the typed character is already part of the text that
		// setupButton reads.
		txtGUIDisplayText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setupButton();
			}
		});
		scrollPane_1.setViewportView(txtGUIDisplayText);

		HBLabel lblTypeTextHere = new HBLabel("Type Here");
		lblTypeTextHere.setFontSize(14);
		lblTypeTextHere.setBounds(10, 11, 170, 19);
		contentPane.add(lblTypeTextHere);
		lblTypeTextHere.setVerticalAlignment(SwingConstants.TOP);
		lblTypeTextHere.setHorizontalAlignment(SwingConstants.CENTER);

		HBLabel lblPreviewHere = new HBLabel("Preview");
		lblPreviewHere.setFontSize(14);
		lblPreviewHere.setBounds(190, 11, 165, 19);
		contentPane.add(lblPreviewHere);
		lblPreviewHere.setVerticalAlignment(SwingConstants.TOP);
		lblPreviewHere.setHorizontalAlignment(SwingConstants.CENTER);

		btnClearImage.setBounds(365, 92, 81, 52);
		contentPane.add(btnClearImage);
		btnClearImage.setFontSize(14);
		btnClearImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearImage();
			}
		});

		HBButton button = new HBButton("<html><center>Set<br>Image</html>", 2);
		button.setFontSize(14);
		button.setBounds(365, 29, 81, 52);
		contentPane.add(button);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				findImage();
			}
		});

	}

	protected void save() {
		adjusted = true;
		guiDisplayText = txtGUIDisplayText.getText();
		// Calls the inherited close directly after storing the text and the adjusted flag.
		super.close();
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getGuiDisplayText() {
		return guiDisplayText;
	}

	protected void clearImage() {
		imagePath = null;
		setupButton();
	}

	/**
	 * Turns newlines into HTML breaks and wraps the text so the button renders it centred; for
	 * example, "Mild\nBlend" becomes "<html><center>Mild<br>Blend</html>". The current imagePath,
	 * which may be null, is passed along with it.
	 */
	private void setupButton() {
		String text = txtGUIDisplayText.getText();
		text = text.replace("\n", "<br>");
		text = "<html><center>" + text + "</html>";
		btnGUIAppearanceButton.setupJustToSeeWhatItWouldLookLike(text, imagePath);
	}

	protected void findImage() {

		// The size hint is shown before the picker opens; the size itself is not checked here.
		JOptionPane.showMessageDialog(this, "Image should be under 136 pixels in both width and height");
		String file = ShareDriveFactory.addImageToSharedPath(this);
		// A null result leaves the current image and preview unchanged.
		if (null != file) {
			imagePath = file;
			setupButton();
		}

	}

	public boolean wasAdjusted() {
		return adjusted;
	}

}
