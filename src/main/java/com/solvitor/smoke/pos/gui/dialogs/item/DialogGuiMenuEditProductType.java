/*
 * A dialog edits the menu-button settings of one product type, including name, order, GUI type,
 * visibility, image, colours, font size and whether the name shows, and gives a live preview
 * button. Every edit control changes the shared guiData object and then calls setupButton, which
 * redraws the preview from that object. Save checks the typed fields, builds a new
 * GuiMenuProductType that keeps the existing id, writes it with updateOrInsert and hides the
 * dialog. Cancel sets guiData to null, so after a cancel getGuiData returns null. load fills the
 * controls from guiData, or creates a default object when the product type has none.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonMainMenuProductType;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.GuiMenuProductType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogGuiMenuEditProductType extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 3243678653016209939L;
	/**
	 * Fetched when the dialog is built; only saveGuiMenu uses it.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBPanel contentPane = new HBPanel(new Object());
	private JTextArea txtMenuName;
	private JTextField txtMenuOrder;
	private JComboBox<String> cboGuiType = new JComboBox<>();
	private HBCheckBox chckbxIsVisible = new HBCheckBox("Is Visible");
	private HBCheckBox chckbxShowNameOnButton = new HBCheckBox("Show Name On Button");
	private HBButtonMainMenuProductType btnMenuButton;
	private HBButton btnSave;
	/**
	 * The single object that the preview, the edit handlers and save all read and write.
	 */
	private GuiMenuProductType guiData;
	
	public DialogGuiMenuEditProductType(HBUser user,ProductType productType) {
		super(user);
		guiData = productType.getGuiData();
		
		// A menu with no name of its own starts with the product type's name.
		if(guiData != null && guiData.getName()==null) {
			guiData.setName(productType.getName());
		}
		
		// initGUI creates the controls that load writes into, so it must run first.
		initGUI();	
		if(user!=null) {
			load();
		}	
		
	}
	
	private void initGUI() {
		setTitle("GUI Menu For Product Type");
		setBounds(100, 100, 850, 505);
		
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBLabel lblMenuName = new HBLabel("<html><P ALIGN=\"right\">Menu<br>Name</html>");
		lblMenuName.setVerticalAlignment(SwingConstants.TOP);
		lblMenuName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMenuName.setBounds(10, 18, 63, 44);
		contentPane.add(lblMenuName);
		
		HBLabel lblMenuOrder = new HBLabel("<html><P ALIGN=\"right\">Menu<br>Order</html>");
		lblMenuOrder.setVerticalAlignment(SwingConstants.TOP);
		lblMenuOrder.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMenuOrder.setBounds(10, 122, 63, 44);
		contentPane.add(lblMenuOrder);
		
		txtMenuOrder = new JTextField();
		txtMenuOrder.setColumns(10);
		txtMenuOrder.setBounds(83, 122, 58, 44);
		contentPane.add(txtMenuOrder);
		
		HBLabel lblGuiType = new HBLabel("GUI Type");
		lblGuiType.setVerticalAlignment(SwingConstants.TOP);
		lblGuiType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGuiType.setBounds(0, 184, 73, 25);
		contentPane.add(lblGuiType);
		
		cboGuiType.setBounds(83, 181, 745, 48);
		contentPane.add(cboGuiType);
				
		chckbxIsVisible.setSelected(true);
		chckbxIsVisible.setBounds(83, 236, 113, 25);
		contentPane.add(chckbxIsVisible);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveGuiMenu();
			}
		});
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});
		btnClose.setBounds(670, 274, 158, 75);
		contentPane.add(btnClose);
		btnSave.setBounds(670, 360, 158, 75);
		contentPane.add(btnSave);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(83, 18, 745, 94);
		contentPane.add(scrollPane);
		
		txtMenuName = new JTextArea();
		// Runs on every key release, so the preview name follows the typing character by
		// character.
		txtMenuName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateMenuName();
			}
		});
		txtMenuName.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 13));
		scrollPane.setViewportView(txtMenuName);
		txtMenuName.setColumns(10);
		
		// Built from guiData as it stands at construction; clicking the preview does the same as
		// "Set Background Image".
		btnMenuButton = new HBButtonMainMenuProductType(guiData);		
		btnMenuButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updatePath();
			}
		});
		btnMenuButton.setBounds(83, 261, 178, 178);
		contentPane.add(btnMenuButton);
		
		HBButton btnClearImage = new HBButton("<html><center>Clear<br>Background<br>Image</html>");
		btnClearImage.setFontSize(16);
		btnClearImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearImage();
			}
		});
		btnClearImage.setBounds(409, 360, 103, 75);
		contentPane.add(btnClearImage);
		
		HBButton btnBackgroundColor = new HBButton("<html><center>Set<br>Background<br>Color</html>");
		btnBackgroundColor.setFontSize(16);
		btnBackgroundColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeBackgroundColor();
			}
		});
		btnBackgroundColor.setBounds(524, 274, 103, 75);
		contentPane.add(btnBackgroundColor);
		
		HBButton btnSetImage = new HBButton("<html><center>Set<br>Background<br>Image</html>");
		btnSetImage.setFontSize(16);
		btnSetImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updatePath();
			}
		});
		btnSetImage.setBounds(409, 274, 103, 75);
		contentPane.add(btnSetImage);

		HBButton btnFontColor = new HBButton("<html><center>Set<br>Font<br>Color</html>");
		btnFontColor.setFontSize(16);
		btnFontColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeFontColor();
			}
		});
		btnFontColor.setBounds(524, 362, 103, 75);
		contentPane.add(btnFontColor);
		chckbxShowNameOnButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showNameAdjusted();
			}
		});
				
		chckbxShowNameOnButton.setBounds(83, 444, 165, 25);
		contentPane.add(chckbxShowNameOnButton);
		
		HBButton btnIncreaseFontSize = new HBButton("<html><center>Increase<br>Font<br>Size</html>");
		btnIncreaseFontSize.setFontSize(16);
		btnIncreaseFontSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				increaseFontSize();
			}
		});
		btnIncreaseFontSize.setBounds(294, 274, 103, 75);
		contentPane.add(btnIncreaseFontSize);
		
		HBButton btnNewButton = new HBButton("<html><center>Decrease<br>Font<br>Size</html>");
		btnNewButton.setFontSize(16);
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				decreaseFontSize();
			}
		});
		btnNewButton.setBounds(294, 360, 103, 75);
		contentPane.add(btnNewButton);
		
		// The selected index is saved as the GUI type and load selects by getGuiType, so the order
		// of TYPE_STRINGS fixes the stored codes.
		for(String s : GuiMenuProductType.TYPE_STRINGS) {
			cboGuiType.addItem(s);
		}
		
	}
	
	/**
	 * The null guiData tells the caller, through getGuiData, that nothing was saved.
	 */
	protected void closeWindow() {
		guiData = null;
		super.close();
	}

	/**
	 * Steps by one on each click, so 14 becomes 13; no range check is made here.
	 */
	protected void decreaseFontSize() {
		guiData.setFontSize(guiData.getFontSize()-1);
		setupButton();
	}

	protected void increaseFontSize() {
		guiData.setFontSize(guiData.getFontSize()+1);
		setupButton();
	}

	protected void showNameAdjusted() {
		guiData.setShowNameOnButton(chckbxShowNameOnButton.isSelected());
		setupButton();				
	}

	protected void changeFontColor() {
		// JColorChooser returns null when the chooser is cancelled, and the current colour is then
		// kept.
		Color selectedColor = JColorChooser.showDialog(this,"Select a font color",guiData.getFontColor());
		if(selectedColor !=null) {
			guiData.setFontColor(selectedColor);
			setupButton();
		}
	}

	protected void changeBackgroundColor() {
		Color selectedColor = JColorChooser.showDialog(this,"Select a background color",guiData.getBackgroundColor());
		if(selectedColor !=null) {
			guiData.setBackgroundColor(selectedColor);
			setupButton();			
		}
	}

	protected void clearImage() {
		guiData.setImagePath(null);
		setupButton();
	}

	protected void updateMenuName() {
		guiData.setName(txtMenuName.getText());
		setupButton();
	}

	/**
	 * A null file name leaves the current image path and preview unchanged.
	 */
	protected void updatePath() {

		JOptionPane.showMessageDialog(this, "Image should be under 136 pixels in both width and height");
		String file = ShareDriveFactory.addImageToSharedPath(this);
		
		if(null != file) {
			guiData.setImagePath(file);
			setupButton();
		}
	}

	protected void setupButton() {
		btnMenuButton.updateGuiMenu(guiData);
	}

	/**
	 * Each failed check throws an Exception whose message is shown in a dialog, and the dialog
	 * stays open. The order is parsed first, so "abc" reports "Menu order must be a valid integer"
	 * even when the name is blank; a value such as -2 parses but is then rejected.
	 */
	protected void saveGuiMenu() {
		try {
			// The trim applies only to the saved name; the live preview uses the untrimmed text.
			String menuName = txtMenuName.getText().trim();
			String menuOrderString = txtMenuOrder.getText().trim();
			int menuOrder = -1;
			
			try {
				menuOrder = Integer.parseInt(menuOrderString);
			} catch (NumberFormatException ex) {
				throw new Exception("Menu order must be a valid integer");
			}
			
			
			int guiType = cboGuiType.getSelectedIndex();
			
			if(menuName.length()<1) {
				throw new Exception("Menu name must be provided.");
			} 
	
			if(menuOrder <0) {
				throw new Exception("Menu order must be 1 or greater");
			}
			
			// Copies the stored id when there is one; a default object from load has none and
			// passes null.
			Integer guiMenuId = null;
			
			if(guiData.getId()!=null) {
				guiMenuId = guiData.getId();
			}
	
			// Name, GUI type, order and visibility come from the form. Image, colours, font size
			// and the show-name flag come from guiData, which the other buttons changed directly.
			guiData = new GuiMenuProductType(guiMenuId,menuName,guiType,menuOrder,chckbxIsVisible.isSelected(),
					guiData.getImagePath(),guiData.getBackgroundColorRGB(),guiData.getFontColorRGB(),
					guiData.getFontSize(), guiData.showNameOnButton());

			guiData.updateOrInsert(db);
			
			// Hides rather than disposes, so the caller can read the saved object through
			// getGuiData.
			setVisible(false);
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	private void load() {
		if(guiData!=null) {
			txtMenuName.setText(guiData.getName());
			txtMenuOrder.setText(String.valueOf(guiData.getDisplayOrder()));
			cboGuiType.setSelectedIndex(guiData.getGuiType());
			chckbxIsVisible.setSelected(guiData.isVisible());
			chckbxShowNameOnButton.setSelected(guiData.showNameOnButton());
			setupButton();
		} else {
			// Gives the edit handlers an object to change when the product type has no menu data
			// yet.
			guiData = new GuiMenuProductType();
		}
	}
	
	public GuiMenuProductType getGuiData() {
		return guiData;
	}
}
