/*
 * Looks up an item SKU by scanned barcode in a small fixed-layout dialog. Each key release in the
 * text field is checked, and once the text ends in "[CR]" (any case), check() turns the input into
 * a number through BarcodeFactory. If that barcode is already in use, check() loads its ItemSku
 * and hides the dialog. The caller then reads the result from getItemSku(), which stays null after
 * Cancel or a failed search.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogItemSkuBarcodeSearch extends SMoKEDialogWithEscape {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = 7671103578318217004L;
    /**
     * Installed as the content pane in buildGUI; its null layout means every child is placed by
     * the absolute setBounds calls there.
     */
    private HBPanel contentPane = new HBPanel(new Object());
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    private JTextField txtInput;
    /**
     * Set only by a successful check(); Cancel and failed lookups leave it null.
     */
    private ItemSku itemSku = null;

    public DialogItemSkuBarcodeSearch(HBUser user) {
        super(user);
        buildGUI();
    }

    private void buildGUI() {
        setBounds(1, 1, 288, 209);
        setTitle("Item Finder");
        getContentPane().setLayout(new BorderLayout());
        this.setContentPane(contentPane);
        contentPane.setLayout(null);

        HBLabel lblManfSku = new HBLabel();
        lblManfSku.setFont(new Font("Tahoma", Font.PLAIN, 22));
        lblManfSku.setFontSize(30);
        lblManfSku.setText("Scan Barcode...");
        lblManfSku.setHorizontalAlignment(SwingConstants.CENTER);
        lblManfSku.setBounds(20, 11, 242, 37);
        contentPane.add(lblManfSku);

        txtInput = new JTextField();
        txtInput.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 30));
        txtInput.setColumns(10);
        txtInput.setBounds(20, 49, 242, 44);
        contentPane.add(txtInput);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.setBounds(20, 104, 242, 55);
        contentPane.add(btnCancel);
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        // keyReleased runs after every key, so the lookup waits until the text ends with the
        // suffix, e.g. "4006381333931[cr]"; text without it never triggers a search.
        txtInput.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent arg0) {
                if (txtInput.getText().toUpperCase().endsWith("[CR]")) {
                    check();
                }
            }

        });

    }
    
    protected void check() {
        // The raw text, "[CR]" suffix included, is handed over; a null result is treated as
        // non-numeric input.
        Long barcode = BarcodeFactory.cleanBarcodeStringToLong(txtInput.getText());
        if (barcode != null) {
            // Shows the cleaned number that will be searched, which also removes the "[CR]" suffix
            // from the field.
            txtInput.setText(String.valueOf(barcode));
            boolean exists = BarcodeFactory.isBarcodeBeingUsedAlready(barcode, null);
            if (exists) {
                itemSku = BarcodeFactory.itemSkuGetFromBarcodex(barcode);
                // Hidden rather than closed, so the caller can still read the match through
                // getItemSku().
                setVisible(false);
            } else {
                JOptionPane.showMessageDialog(this, "No item found.");
                // Cleared so the next scan starts from an empty field.
                txtInput.setText("");
            }
        } else {
            // The text is left as typed so the user can correct it.
            JOptionPane.showMessageDialog(this, "Must input numbers only.");
        }
    }

    
    /**
     * @return the item sku found for the scanned barcode, or null if none was found
     */
    public ItemSku getItemSku() {
        return itemSku;
    }
}
