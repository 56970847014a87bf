/*
 * Lets the user pick one brand from every brand in the metadata map. The constructor fills the
 * list model once; pressing OK, which is also the root pane's default button, stores the selected
 * brand and hides the dialog. The caller then reads the choice through getBrand. If the dialog is
 * dismissed without OK, or OK is pressed with no row selected, getBrand returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class DialogInventorySelectBrand extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 2914434655418216734L;

	// GUI Components
    private final JPanel contentPanel = new JPanel();
    private JButton okButton;

    // Data Objects
    private Brand brand = null;

    // GUI Components
    DefaultListModel<Brand> model = new DefaultListModel<>();
    private JList<Brand> list = new JList<>(model);

    /**
     * Create the dialog.
     */
    public DialogInventorySelectBrand(HBUser user) {
        super(user);
        setTitle("Find Brand");
        setBounds(100, 100, 852, 745);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);

        okButton = new JButton("OK");
        okButton.setBounds(630, 560, 191, 127);
        okButton.setFont(HBLNFSettings.FONT_BUTTONS);
        contentPanel.add(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                select();
            }
        });
        okButton.setActionCommand("OK");
        // Making OK the default button lets Enter confirm the selection.
        getRootPane().setDefaultButton(okButton);
        getRootPane().setDefaultButton(okButton);
        
        JLabel lblBrand = new JLabel("Brand");
        lblBrand.setBounds(12, 13, 56, 16);
        contentPanel.add(lblBrand);
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(81, 13, 537, 674);
        contentPanel.add(scrollPane);
        
        scrollPane.setViewportView(list);

        // The loop variable shadows the brand field, so filling the list leaves the field null;
        // list order follows the iteration order of the map's values.
        for (Brand brand : SMoKEMetaData.getBrands().values()) {
        	model.addElement(brand);
        }
    }
    
    // Returns the object selected from the dialogue.
    public Brand getBrand() {
    	// Null if the dialog was closed without OK or if nothing was selected when OK was pressed.
    	return brand;
    }
    
    // Function is called during the OK button action listener.
    protected void select() {
    	brand = list.getSelectedValue();
    	// Only hides the dialog; the chosen brand remains in the field for getBrand to return.
    	setVisible(false);
    }
}
