/*
 * Shows how one item sku's markup to MSRP and markup to retail resolve across four levels (item
 * sku, item, brand, product type), lets the user edit the item sku and item levels, and saves
 * them. The constructor sets itemSku, lays out every component in buildGUI, then, only when a user
 * is given, fills the fields in setupGUI, attaches key listeners and runs markupAdjusted once.
 * markupAdjusted runs again on each key release in an editable field. Each run parses the four
 * editable fields into the shared itemSku, paints the applying level green and refreshes the
 * pricing preview. apply later writes the markups held on itemSku, not the field text, to the
 * database.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogItemSkuMarkups extends SMoKEDialogWithEscape
{

	private static final long serialVersionUID = 3373770657177033502L;

	/**
	 * Database handle taken once when the dialog is created; it is used for the brand and product
	 * type id lookups, the pricing preview and the two update statements in apply.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Stays -1 until setupGUI reads the brand id for the sku through db.
	 */
	private int brandId = -1;
	/**
	 * Shared state: markupAdjusted writes parsed markups into it, apply reads them back for the
	 * SQL, and close sets it to null so getItemSku returns null after Cancel.
	 */
	private ItemSku itemSku = null;
	/**
	 * The four brand and product type markups are filled only by setupGUI and stay null when the
	 * brand or product type is not found; markupAdjusted falls back on them to choose the green
	 * box.
	 */
	private Double markupToMSRPProductType = null;
	private Double markupToRetailProductType = null;
	private Double markupToMSRPBrand = null;
	private Double markupToRetailBrand = null;
	private HBPanel contentPane = new HBPanel(new Object());
	private JTextField txtMarkupMSRPItem;
	private HBLabel lblExampleMSRPItem = new HBLabel("No Markup");
	private HBLabel lblExampleBrandMSRP = new HBLabel("No Markup Assigned");
	private HBLabel lblExampleProductTypeMSRP = new HBLabel("No Markup Assigned");
	private JTextField txtMarkupMSRPProductType = new JTextField();
	private JTextField txtMarkupMSRPBrand = new JTextField();
	private HBLabel lblProductTypeString = new HBLabel("");
	private HBLabel lblBrandString= new HBLabel("");
	private HBLabel lblItemString= new HBLabel("");
	private final JSeparator separator_1 = new JSeparator();
	private final JTextField txtMarkupRetailItem = new JTextField();
	private final JTextField txtMarkupRetailBrand = new JTextField();
	private final JTextField txtMarkupRetailProductType = new JTextField();
	private final HBLabel lblExampleRetailItem = new HBLabel("No Markup Assigned");
	private final HBLabel lblExampleBrandRetail = new HBLabel("No Markup Assigned");
	private final HBLabel lblExampleProductTypeRetail = new HBLabel("No Markup Assigned");
	/**
	 * This field and the ones below without an initializer are created inside buildGUI, so
	 * setupGUI and markupAdjusted must not run before buildGUI.
	 */
	private JTextField txtMarkupMSRPItemSku;
	private JTextField txtMarkupRetailItemSku;
	/**
	 * Both save buttons are turned red by each markupAdjusted run; apply resets only btnApply.
	 */
	private HBButton btnApplyClose = new HBButton("Save & Close");
	private HBButton btnApply = new HBButton("Save");
	private HBLabel lblExampleItemSkuRetail = new HBLabel("No Markup Assigned");
	private HBLabel lblExampleMSRPItemSku = new HBLabel("No Markup");
	private HBLabel lblOriginalStorePricing = new HBLabel("Original Store Pricing = $0.00");
	private HBLabel lblMarkupMSRP;
	private HBLabel lblMarkupRetail = new HBLabel("Markup to Store Pricing = [100.0%] $0.00");
	private HBLabel lblOtpTax;
	private HBLabel lblItemRounding;
	private HBLabel lblSkuCost = new HBLabel("$0,000.00");
	private HBLabel lblSkuRetail = new HBLabel("$0,000.00");
	private HBLabel lblItemRetail = new HBLabel("$0,000.00");
	/**
	 * Placeholder text; setupGUI replaces it with the same sentence built around the system name
	 * from SMoKEMetaData.
	 */
	private HBLabel lblTheBoxThat = new HBLabel("The box that is GREEN is the<br>one that will be applied by the<br>TORO Automated Pricing Model");
	/**
	 * Holds the pricing preview labels; their starting texts are placeholders until markupAdjusted
	 * gets a non-null pricing.
	 */
	private HBPanel panelMarkupCalculations = new HBPanel("TORO Automated Pricing Model", true);

	/**
	 * ADJUST THIS ITEMS MARKUPS
	 */
	public DialogItemSkuMarkups(HBUser user, String itemName, ItemSku itemSku)
	{
		super(user);
		this.itemSku = itemSku;
		buildGUI();
		// With a null user only the layout is built: the fields stay empty, no key listeners are
		// attached and no pricing preview is computed.
		if(user != null)
		{
			setupGUI(itemName);
			addListeners();
			markupAdjusted();
		}
	}

	/**
	 * Copies the stored markups into the text fields and reads the brand and product type markups,
	 * which are shown read-only. Markups are shown as raw fractions with String.valueOf, while the
	 * labels beside them show the fraction times 100 as a percentage; for example a stored 0.35
	 * appears as 0.35 in the field and as 35 percent in the label.
	 */
	private void setupGUI(String itemName) 
	{
		lblTheBoxThat.setText(true,"The box that is GREEN is the<br>one that will be applied by the<br>" + SMoKEMetaData.getSystemName() + " Automated Pricing Model");
		panelMarkupCalculations.setTitle(SMoKEMetaData.getSystemName() + " Automated Pricing Model");
		lblItemString.setVerticalAlignment(SwingConstants.TOP);
		lblItemString.setText(true, false, itemName);
		
		// A null markup becomes empty text, which markupAdjusted later reads as no markup and
		// stores back on itemSku as null.
		if(itemSku.getMarkupToMSRPItemSku() != null)
		{
			txtMarkupMSRPItemSku.setText(String.valueOf(itemSku.getMarkupToMSRPItemSku()));
		} else 
		{
			txtMarkupMSRPItemSku.setText("");
		}
		if(itemSku.getMarkupToRetailItemSku() != null)
		{
			txtMarkupRetailItemSku.setText(String.valueOf(itemSku.getMarkupToRetailItemSku()));
		} else 
		{
			txtMarkupRetailItemSku.setText("");
		}
		if(itemSku.getMarkupToMSRPItem() != null)
		{
			txtMarkupMSRPItem.setText(String.valueOf(itemSku.getMarkupToMSRPItem()));
		} else 
		{
			txtMarkupMSRPItem.setText("");
		}
		if(itemSku.getMarkupToRetailItem() != null)
		{
			txtMarkupRetailItem.setText(String.valueOf(itemSku.getMarkupToRetailItem()));
		} else 
		{
			txtMarkupRetailItem.setText("");
		}
		
		// The brand id comes from the sku through db and is then looked up in the brand collection
		// held by SMoKEMetaData.
		brandId = itemSku.getBrandId(db);
		
		Brand brand = SMoKEMetaData.getBrands().get(brandId);
		// On a missing brand both brand labels report the id, the brand name label stays empty and
		// both brand markups stay null, so the brand level is never painted green.
		if(brand == null)
		{
			lblExampleBrandMSRP.setText("Brand with id #" + brandId + " missing.");
			lblExampleBrandRetail.setText("Brand with id #" + brandId + " missing.");
		} else 
		{
			lblBrandString.setText(brand.getName());
			markupToMSRPBrand = brand.getMarkupToMSRP();
			markupToRetailBrand = brand.getMarkupToRetail();
			// For brands, null means no markup; the field is emptied and the label reset.
			if(markupToMSRPBrand != null)
			{
				txtMarkupMSRPBrand.setText(String.valueOf(markupToMSRPBrand));
				lblExampleBrandMSRP.setText(Utils.round(markupToMSRPBrand*100,3) + "%");
			} else 
			{
				txtMarkupMSRPBrand.setText("");
				lblExampleBrandMSRP.setText("No Markup Assigned");
			}
			if(markupToRetailBrand != null)
			{
				txtMarkupRetailBrand.setText(String.valueOf(markupToRetailBrand));
				lblExampleBrandRetail.setText(Utils.round(markupToRetailBrand*100,3) + "%");
			} else 
			{
				txtMarkupRetailBrand.setText("");
				lblExampleBrandRetail.setText("No Markup Assigned");
			}
		}
		// The product type id is read through db; in the missing case it is read again for each of
		// the two messages.
		ProductType pt = ProductType.getProductTypeFromId(itemSku.getProductType(db));
		// On a missing product type both labels report the id and both product type markups stay
		// null, so that level is never painted green.
		if(pt == null)
		{
			lblExampleProductTypeMSRP.setText("Product Type with id #" + itemSku.getProductType(db) + " missing.");
			lblExampleProductTypeRetail.setText("Product Type with id #" + itemSku.getProductType(db) + " missing.");
		} else 
		{
			markupToMSRPProductType = pt.getMarkupToMSRP();
			markupToRetailProductType = pt.getMarkupToRetail();
			lblProductTypeString.setText(pt.getName());
			
			// Product type markups mark "none" with a negative value rather than null: only values
			// of zero or more fill the field and the percentage label, otherwise the field stays
			// empty and the label keeps its initial text.
			if(markupToMSRPProductType >= 0)
			{
				txtMarkupMSRPProductType.setText(String.valueOf(markupToMSRPProductType));
				lblExampleProductTypeMSRP.setText(Utils.round(markupToMSRPProductType*100,3) + "%");
			} 
			if(markupToRetailProductType >= 0)
			{
				String s = String.valueOf(markupToRetailProductType);
				txtMarkupRetailProductType.setText(s);
				lblExampleProductTypeRetail.setText(Utils.round(markupToRetailProductType*100,3) + "%");
			} 
		}
	}

	/**
	 * Builds the layout with absolute positions, so every component needs explicit bounds.
	 * Columns: names at x 188 to 190, markup to MSRP at x 646, markup to retail at x 1007, each
	 * followed by its percentage label. Rows: product type at y 197, brand at y 280, item at y
	 * 364, item sku at y 454.
	 */
	private void buildGUI() 
	{
		// The title reads ids from itemSku, so the constructor must assign itemSku before calling
		// buildGUI.
		setTitle("Markup Configuration [item id=" + itemSku.getItemId() + "]" + " [item sku id="+ itemSku.getItemSkuId() + "]");
		setBounds(1, 1, 1451, 674);
		getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		// With a null layout nothing is sized automatically; a component added without setBounds
		// has zero size.
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		// Cancel goes through close(), which sets itemSku to null before the dialog closes.
		btnClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnClose.setBounds(1140, 511, 283, 40);
		contentPane.add(btnClose);
		
		// The text passed to the constructor is replaced right away; the multi-line text set below
		// is what is displayed.
		HBLabel lblmarkupsCanBe = new HBLabel("<html><center>Markups can be set at 4 different levels. You can set it at the item sku level, item level, brand level and product type level. If no markup is at the item sku level, then the item markup will be used. If no markup is at the item level, then the brand markup will be used. If no markup is at the brand level, then the product type markup will be used.</html>");
		lblmarkupsCanBe.setText("<html>Markups can be set at 4 different levels.<br>"
				+ "\r\nYou can set it at the item sku, item, brand and product type levels.<br>"
				+ "\r\nIf no markup is at the item sku level, "
				+ "then the item markup will be used.<br>"
				+ "\r\nIf no markup is at the item level, "
				+ "then the brand markup will be used.<br>"
				+ "\r\nIf no markup is at the brand level, "
				+ "then the product type markup will be used.</html>");
		lblmarkupsCanBe.setHorizontalAlignment(SwingConstants.LEFT);
		lblmarkupsCanBe.setFontSize(20);
		lblmarkupsCanBe.setBounds(23, 11, 720, 156);
		contentPane.add(lblmarkupsCanBe);
		
		// Product type and brand markups are read-only here; the yellow hint labels added at the
		// end of buildGUI point to where they are edited.
		txtMarkupMSRPProductType.setEditable(false);
		txtMarkupMSRPProductType.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupMSRPProductType.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPProductType.setBounds(646, 197, 177, 40);
		contentPane.add(txtMarkupMSRPProductType);
		
		txtMarkupMSRPBrand.setEditable(false);
		txtMarkupMSRPBrand.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupMSRPBrand.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPBrand.setBounds(646, 280, 177, 40);
		contentPane.add(txtMarkupMSRPBrand);
		
		HBLabel lblProductType_1 = new HBLabel("Product Type:");
		lblProductType_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductType_1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblProductType_1.setBounds(23, 197, 157, 40);
		contentPane.add(lblProductType_1);
		
		HBLabel lblBrand_1 = new HBLabel("Brand:");
		lblBrand_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand_1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBrand_1.setBounds(23, 280, 157, 40);
		contentPane.add(lblBrand_1);
		
		HBLabel lblItem_1 = new HBLabel("Item:");
		lblItem_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItem_1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblItem_1.setBounds(23, 364, 157, 40);
		contentPane.add(lblItem_1);
		
		// The item and item sku fields are the only editable markups; addListeners hooks all four
		// of them to markupAdjusted.
		txtMarkupMSRPItem = new JTextField();
		txtMarkupMSRPItem.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPItem.setBounds(646, 364, 177, 40);
		contentPane.add(txtMarkupMSRPItem);
		txtMarkupMSRPItem.setColumns(10);
		
		lblExampleMSRPItem.setBounds(833, 363, 164, 41);
		contentPane.add(lblExampleMSRPItem);
		
		lblExampleBrandMSRP.setBounds(833, 279, 164, 41);
		contentPane.add(lblExampleBrandMSRP);
		
		lblExampleProductTypeMSRP.setBounds(833, 197, 164, 41);
		contentPane.add(lblExampleProductTypeMSRP);
		
		lblProductTypeString.setHorizontalAlignment(SwingConstants.LEFT);
		lblProductTypeString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblProductTypeString.setBounds(188, 197, 446, 40);
		contentPane.add(lblProductTypeString);
		
		lblBrandString.setHorizontalAlignment(SwingConstants.LEFT);
		lblBrandString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBrandString.setBounds(190, 280, 446, 40);
		contentPane.add(lblBrandString);
		
		lblItemString.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblItemString.setBounds(190, 364, 396, 70);
		contentPane.add(lblItemString);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(10, 267, 1425, 1);
		contentPane.add(separator);
		
		separator_1.setBounds(10, 352, 1425, 1);
		contentPane.add(separator_1);
		
		txtMarkupRetailItem.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailItem.setColumns(10);
		txtMarkupRetailItem.setBounds(1007, 363, 177, 40);
		contentPane.add(txtMarkupRetailItem);
		
		txtMarkupRetailBrand.setEditable(false);
		txtMarkupRetailBrand.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupRetailBrand.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailBrand.setBounds(1007, 279, 177, 40);
		contentPane.add(txtMarkupRetailBrand);
		
		txtMarkupRetailProductType.setEditable(false);
		txtMarkupRetailProductType.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupRetailProductType.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailProductType.setBounds(1007, 196, 177, 40);
		HBLabel lblMarkupToMsrp = new HBLabel("Markup to MSRP");
		contentPane.add(txtMarkupRetailProductType);
		lblMarkupToMsrp.setFontSize(17);
		lblMarkupToMsrp.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkupToMsrp.setBounds(646, 172, 177, 23);
		
		HBLabel lblMarkupToRetail = new HBLabel("Markup to Retail");
		contentPane.add(lblMarkupToMsrp);
		lblMarkupToRetail.setFontSize(17);
		lblMarkupToRetail.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkupToRetail.setBounds(1007, 171, 177, 24);
		contentPane.add(lblMarkupToRetail);
		
		// A null foreground makes the label inherit its parent's color; markupAdjusted uses the
		// same call to clear the red of an earlier invalid value.
		lblExampleRetailItem.setForeground((Color) null);
		lblExampleRetailItem.setBounds(1194, 363, 124, 41);
		contentPane.add(lblExampleRetailItem);
		
		lblExampleBrandRetail.setBounds(1194, 279, 124, 41);
		contentPane.add(lblExampleBrandRetail);
		
		lblExampleProductTypeRetail.setBounds(1194, 197, 124, 41);
		contentPane.add(lblExampleProductTypeRetail);
		
		HBLabel lblNoteSomeCompanies = new HBLabel("<html>NOTE: Some companies use Gross Profit (GP) as the calculation for the markup. This system does not use Gross Profit. To find the value to use, just double the gross profit.</html>");
		lblNoteSomeCompanies.setFontSize(16);
		lblNoteSomeCompanies.setBounds(23, 522, 624, 102);
		contentPane.add(lblNoteSomeCompanies);
		
		HBLabel lblItemPerSku = new HBLabel("Item:");
		lblItemPerSku.setText("Item Sku:");
		lblItemPerSku.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemPerSku.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblItemPerSku.setBounds(23, 454, 157, 40);
		contentPane.add(lblItemPerSku);
		
		HBLabel lblItemSkuItemsPerSkuString = new HBLabel("");
		lblItemSkuItemsPerSkuString.setText("<dynamic>");
		lblItemSkuItemsPerSkuString.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemSkuItemsPerSkuString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblItemSkuItemsPerSkuString.setBounds(190, 454, 124, 40);
		contentPane.add(lblItemSkuItemsPerSkuString);
		
		txtMarkupMSRPItemSku = new JTextField();
		txtMarkupMSRPItemSku.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPItemSku.setColumns(10);
		txtMarkupMSRPItemSku.setBackground(Color.WHITE);
		txtMarkupMSRPItemSku.setBounds(646, 454, 177, 40);
		contentPane.add(txtMarkupMSRPItemSku);
		
		lblExampleMSRPItemSku.setText("No Markup Assigned");
		lblExampleMSRPItemSku.setForeground((Color) null);
		lblExampleMSRPItemSku.setBounds(833, 453, 164, 41);
		contentPane.add(lblExampleMSRPItemSku);
		
		txtMarkupRetailItemSku = new JTextField();
		txtMarkupRetailItemSku.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailItemSku.setColumns(10);
		txtMarkupRetailItemSku.setBackground(Color.WHITE);
		txtMarkupRetailItemSku.setBounds(1007, 453, 177, 40);
		contentPane.add(txtMarkupRetailItemSku);
		
		lblExampleItemSkuRetail.setText("No Markup Assigned");
		lblExampleItemSkuRetail.setForeground((Color) null);
		lblExampleItemSkuRetail.setBounds(1194, 453, 124, 41);
		contentPane.add(lblExampleItemSkuRetail);
		// Shows how many items one sku holds; markupAdjusted divides the sku retail by this count
		// for the item retail.
		lblItemSkuItemsPerSkuString.setText(itemSku.getItemsPerSku() + " Items");
		
		JSeparator separator_2 = new JSeparator();
		separator_2.setBounds(10, 439, 1425, 1);
		contentPane.add(separator_2);
		
		// Save writes the markups and leaves the dialog open.
		btnApply.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				apply();
			}
		});
		btnApply.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnApply.setBounds(1140, 562, 136, 58);
		contentPane.add(btnApply);
		
		
		// Save & Close writes the markups and hides the dialog without calling close(), so itemSku
		// stays set for getItemSku.
		btnApplyClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				applyAndClose();
			}
		});
		btnApplyClose.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnApplyClose.setBounds(1286, 562, 137, 58);
		contentPane.add(btnApplyClose);
		
		lblTheBoxThat.setHorizontalAlignment(SwingConstants.CENTER);
		lblTheBoxThat.setFontSize(40);
		lblTheBoxThat.setBounds(741, 11, 683, 159);
		lblTheBoxThat.setFontColor(Constants.GREEN);
		contentPane.add(lblTheBoxThat);
		
		// Preview panel filled by markupAdjusted: left column for the pricing steps, right column
		// for sku cost, sku retail and item retail.
		panelMarkupCalculations.setBounds(708, 522, 422, 98);
		contentPane.add(panelMarkupCalculations);
		panelMarkupCalculations.setLayout(null);
		
		panelMarkupCalculations.add(lblOriginalStorePricing);
		lblOriginalStorePricing.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblOriginalStorePricing.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblOtpTax = new HBLabel("OTP Tax = [100.0%] $0.00");
		lblOtpTax.setBounds(2, 18, 228, 16);
		panelMarkupCalculations.add(lblOtpTax);
		lblOtpTax.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblOtpTax.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblMarkupMSRP = new HBLabel("Markup to MSRP = [100.0%] $0.00");
		lblMarkupMSRP.setBounds(2, 36, 228, 16);
		panelMarkupCalculations.add(lblMarkupMSRP);
		lblMarkupMSRP.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblMarkupMSRP.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblMarkupRetail.setBounds(2, 54, 228, 16);
		panelMarkupCalculations.add(lblMarkupRetail);
		lblMarkupRetail.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblMarkupRetail.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblItemRounding = new HBLabel("Round To Quarters Amount = $0.00");
		lblItemRounding.setBounds(2, 72, 228, 16);
		panelMarkupCalculations.add(lblItemRounding);
		lblItemRounding.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblItemRounding.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		
		lblSkuCost.setFontSize(16);
		lblSkuCost.setBounds(328, 18, 84, 20);
		panelMarkupCalculations.add(lblSkuCost);
		
		lblSkuRetail.setFontSize(16);
		lblSkuRetail.setBounds(328, 40, 84, 20);
		panelMarkupCalculations.add(lblSkuRetail);
		
		HBLabel lblSkuRetailLabel = new HBLabel("Sku Retail:");
		lblSkuRetailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSkuRetailLabel.setFontSize(16);
		lblSkuRetailLabel.setBounds(240, 40, 84, 20);
		panelMarkupCalculations.add(lblSkuRetailLabel);
		
		HBLabel lblSkuCostLabel = new HBLabel("Sku Cost:");
		lblSkuCostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSkuCostLabel.setFontSize(16);
		lblSkuCostLabel.setBounds(240, 18, 84, 20);
		panelMarkupCalculations.add(lblSkuCostLabel);
		lblItemRetail.setFontSize(16);
		lblItemRetail.setBounds(328, 68, 84, 20);
		
		panelMarkupCalculations.add(lblItemRetail);
		
		HBLabel lblItemRetailLabel = new HBLabel("Sku Retail:");
		lblItemRetailLabel.setText("Item Retail:");
		lblItemRetailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItemRetailLabel.setFontSize(16);
		lblItemRetailLabel.setBounds(240, 68, 84, 20);
		panelMarkupCalculations.add(lblItemRetailLabel);
		
		HBLabel lblProductTypes = new HBLabel("<html>To edit, navigate to Dashboard -> Setup System -> Product Types</html>");
		lblProductTypes.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductTypes.setFontSize(16);
		lblProductTypes.setBounds(646, 239, 538, 23);
		contentPane.add(lblProductTypes);
		lblProductTypes.setFontColorToYellow();
		
		HBLabel lblBrands = new HBLabel("<html>To edit, navigate to Dashboard -> Manage Brands</html>");
		lblBrands.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrands.setFontSize(16);
		lblBrands.setBounds(646, 324, 538, 20);
		contentPane.add(lblBrands);
		lblBrands.setFontColorToYellow();
		
		HBLabel lblItem = new HBLabel("<html>To edit, update at the Master Sku. The Item Sku with the gray background.</html>");
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setFontSize(16);
		lblItem.setBounds(646, 412, 538, 23);
		contentPane.add(lblItem);
		lblItem.setFontColorToYellow();
	}

	/**
	 * Unlike close(), only hides the dialog, so a caller reading getItemSku afterwards gets the
	 * object with the saved markups.
	 */
	protected void applyAndClose()
	{
		apply();
		setVisible(false);
	}

	/**
	 * Saves the item level markups to the cigar row keyed by the item id, then the item sku level
	 * markups to the itemSku row keyed by the sku id. The values come from itemSku as
	 * markupAdjusted last stored them, not from the text fields, so a field showing INVALID VALUE!
	 * saves the last valid value. A null markup is concatenated as the word null, which sets that
	 * column to NULL.
	 */
	protected void apply() 
	{
		String queryUpdateItem = "update cigar set "
				+ "markupToMSRP = "+ itemSku.getMarkupToMSRPItem() 
				+ ", markupToRetail = " + itemSku.getMarkupToRetailItem() 
				+ " where id = "+ itemSku.getItemId();
		db.executeUpdateOrDelete(queryUpdateItem);
		
		db.executeUpdateOrDelete("update itemSku set "
				+ "markupToMSRP = "+ itemSku.getMarkupToMSRPItemSku() 
				+ ", markupToRetail = " + itemSku.getMarkupToRetailItemSku() 
				+ " where id = "+ itemSku.getItemSkuId());
		
		// Clears the red that markupAdjusted put on the Save button to mark unsaved changes.
		btnApply.setBackgroundToDefault();
	}

	/**
	 * Recomputes everything from the four editable fields on each call. Each field follows the
	 * same steps: reset its label, then parse, round with Utils.round to five places, show the
	 * value times 100 as a percentage and store it on itemSku. If the text cannot be parsed, the
	 * label turns red with INVALID VALUE! and itemSku keeps whatever it held before. Blank text
	 * stores null. After that the boxes are recolored, the applying level is painted green, both
	 * save buttons turn red and the pricing preview is rebuilt.
	 */
	private void markupAdjusted()
	{
		Utils.setWaitCursor(this);
		Double markupMSRPItemSku = null;
		lblExampleMSRPItemSku.setForeground(null);
		lblExampleMSRPItemSku.setText("No Markup Assigned");
		String markupStringMSRPItemSku = txtMarkupMSRPItemSku.getText();
		// Text of only spaces counts as empty, so it stores null instead of failing to parse.
		if(markupStringMSRPItemSku.trim().length() > 0)
		{
			try 
			{
				// Double.parseDouble ignores leading and trailing spaces; text such as "35%" or
				// "abc" throws NumberFormatException and lands in the catch.
				markupMSRPItemSku = Double.parseDouble(markupStringMSRPItemSku);
				markupMSRPItemSku = Utils.round(markupMSRPItemSku,5);
				lblExampleMSRPItemSku.setText(Utils.round(markupMSRPItemSku*100,3) + "%");
				itemSku.setMarkupToMSRPItemSku(markupMSRPItemSku);
			} catch (NumberFormatException ex)
			{
				lblExampleMSRPItemSku.setText("INVALID VALUE!");
				lblExampleMSRPItemSku.setForeground(Constants.RED);
			}
		} else 
		{
			itemSku.setMarkupToMSRPItemSku(null);
		}
		
		Double markupRetailItemSku = null;
		lblExampleItemSkuRetail.setForeground(null);
		lblExampleItemSkuRetail.setText("No Markup Assigned");
		String markupStringRetail = txtMarkupRetailItemSku.getText();
		if(markupStringRetail.trim().length() > 0)
		{
			try 
			{
				markupRetailItemSku = Double.parseDouble(markupStringRetail);
				markupRetailItemSku = Utils.round(markupRetailItemSku,5);
				lblExampleItemSkuRetail.setText(Utils.round(markupRetailItemSku*100,3) + "%");
				itemSku.setMarkupToRetailItemSku(markupRetailItemSku);
			} catch (NumberFormatException ex)
			{
				lblExampleItemSkuRetail.setText("INVALID VALUE!");
				lblExampleItemSkuRetail.setForeground(Constants.RED);
			}
		} else 
		{
			itemSku.setMarkupToRetailItemSku(null);
		}
		
		Double markupMSRPItem = null;
		lblExampleMSRPItem.setForeground(null);
		lblExampleMSRPItem.setText("No Markup Assigned");
		String markupStringMSRPItem = txtMarkupMSRPItem.getText();
		if(markupStringMSRPItem.trim().length() > 0)
		{
			try 
			{
				markupMSRPItem = Double.parseDouble(markupStringMSRPItem);
				markupMSRPItem = Utils.round(markupMSRPItem,5);
				lblExampleMSRPItem.setText(Utils.round(markupMSRPItem*100,3) + "%");
				itemSku.setMarkupToMSRPItem(markupMSRPItem);
			} catch (NumberFormatException ex)
			{
				lblExampleMSRPItem.setText("INVALID VALUE!");
				lblExampleMSRPItem.setForeground(Constants.RED);
			}
		} else 
		{
			itemSku.setMarkupToMSRPItem(null);
		}
		
		Double markupRetailItem = null;
		lblExampleRetailItem.setForeground(null);
		lblExampleRetailItem.setText("No Markup Assigned");
		String markupStringRetailItem = txtMarkupRetailItem.getText();
		if(markupStringRetailItem.trim().length() > 0)
		{
			try 
			{
				markupRetailItem = Double.parseDouble(markupStringRetailItem);
				markupRetailItem = Utils.round(markupRetailItem,5);
				lblExampleRetailItem.setText(Utils.round(markupRetailItem*100,3) + "%");
				itemSku.setMarkupToRetailItem(markupRetailItem);
			} catch (NumberFormatException ex)
			{
				lblExampleRetailItem.setText("INVALID VALUE!");
				lblExampleRetailItem.setForeground(Constants.RED);
			}
		} else 
		{
			itemSku.setMarkupToRetailItem(null);
		}
		
		// All boxes go back to their base colors first, so only the single box chosen below ends
		// up green per column.
		txtMarkupMSRPProductType.setBackground(Color.LIGHT_GRAY);
		txtMarkupMSRPBrand.setBackground(Color.LIGHT_GRAY);
		txtMarkupMSRPItem.setBackground(Color.WHITE);
		txtMarkupMSRPItemSku.setBackground(Color.WHITE);
		
		txtMarkupRetailProductType.setBackground(Color.LIGHT_GRAY);
		txtMarkupRetailBrand.setBackground(Color.LIGHT_GRAY);
		// Only a master sku can change item level markups here; for any other sku both item fields
		// are disabled and grayed, matching the hint that item markups are edited at the master
		// sku. They are never re-enabled while the dialog is open.
		if(itemSku.isMasterSku())
		{
			// The item retail figure in the preview is hidden for a master sku.
			lblItemRetail.setVisible(false);
			txtMarkupRetailItem.setBackground(Color.WHITE);
			txtMarkupRetailItemSku.setBackground(Color.WHITE);
		} else 
		{
			txtMarkupMSRPItem.setEnabled(false);
			txtMarkupRetailItem.setEnabled(false);
			txtMarkupMSRPItem.setBackground(Color.LIGHT_GRAY);
			txtMarkupRetailItem.setBackground(Color.LIGHT_GRAY);
		}
		
		// The first level with a markup wins, from item sku down to product type. For example,
		// with the sku field empty, an item markup of 0.3 and a brand markup of 0.25, the item box
		// turns green. A product type markup counts only when it is zero or more.
		if(itemSku.getMarkupToMSRPItemSku() != null)
		{
			txtMarkupMSRPItemSku.setBackground(Constants.GREEN);
		} else if(itemSku.getMarkupToMSRPItem() != null)
		{
			txtMarkupMSRPItem.setBackground(Constants.GREEN);
		} else if(markupToMSRPBrand != null)
		{
			txtMarkupMSRPBrand.setBackground(Constants.GREEN);
		} else if(markupToMSRPProductType != null && markupToMSRPProductType >= 0)
		{
			txtMarkupMSRPProductType.setBackground(Constants.GREEN);
		}
		if(itemSku.getMarkupToRetailItemSku() != null)
		{
			txtMarkupRetailItemSku.setBackground(Constants.GREEN);
		} else if(itemSku.getMarkupToRetailItem() != null)
		{
			txtMarkupRetailItem.setBackground(Constants.GREEN);
		} else if(markupToRetailBrand != null)
		{
			txtMarkupRetailBrand.setBackground(Constants.GREEN);
		} else if(markupToRetailProductType != null && markupToRetailProductType >= 0)
		{
			txtMarkupRetailProductType.setBackground(Constants.GREEN);
		}
		
		// Any recompute, including the one run by the constructor, marks the dialog as having
		// unsaved changes.
		btnApply.setBackground(Constants.RED);
		btnApplyClose.setBackground(Constants.RED);
		
		// Pricing is computed from db and from itemSku with the markups just stored above, so the
		// preview reflects unsaved edits.
		PricingItemSku pricing = ItemSku.getItemSkuPricing(db, itemSku);
		
		
		// A null pricing shows the message on every recompute, so it reappears on each key release
		// until the product type and cost are set.
		if(pricing == null)
		{
			JOptionPane.showMessageDialog(this, "Must set the product type and cost/sku before attempting to update the price.");
		} else 
		{
			double retailStickOriginal = itemSku.getRetail();
			lblOriginalStorePricing.setText("Original Store Pricing = " + Constants.CURRENCY.format(retailStickOriginal));
			lblOtpTax.setText(pricing.getSpecialTaxLabel());
			// Each markup line shows which level supplied it, its percentage rounded by
			// Utils.round, and the currency amount it adds.
			lblMarkupMSRP.setText("Markup to MSRP (" + pricing.getMarkupToMSRP().getLevel() + ") [" + Utils.round(pricing.getMarkupToMSRP().getPercentage()*100) + "%] = " + Constants.CURRENCY.format(pricing.getMarkupToMSRP().getAmount()));
			lblMarkupRetail.setText("Markup to Retail " + "(" + pricing.getMarkupToRetail().getLevel() + ") ["  + Utils.round(pricing.getMarkupToRetail().getPercentage()*100) + "%] = " + Constants.CURRENCY.format(pricing.getMarkupToRetail().getAmount()));
			lblItemRounding.setText(pricing.getRoundUpAmount());
			lblSkuRetail.setText(Constants.CURRENCY.format(Utils.round(pricing.getRetailSKU())));
			lblSkuCost.setText(Constants.CURRENCY.format(Utils.round(pricing.getCostSKU())));
			// Item retail is the sku retail split over the items in one sku; for example a sku
			// retail of 50.00 with 20 items per sku gives 2.50 per item.
			double itemRetail = pricing.getRetailSKU()/itemSku.getItemsPerSku();
			itemRetail = Utils.round(itemRetail);
			String s = Constants.CURRENCY.format(itemRetail);
			lblItemRetail.setText(s);
			
		}
		Utils.setDefaultCursor(this);
	}

	/**
	 * Setting itemSku to null lets callers tell Cancel apart from Save & Close through getItemSku.
	 */
	protected void close()
	{
		itemSku = null;
		super.close();
	}
	
	/**
	 * Returns null after Cancel, otherwise the same object passed in, carrying any markups stored
	 * by markupAdjusted.
	 */
	public ItemSku getItemSku()
	{
		return itemSku;
	}

	/**
	 * Each release of a key in one of the four editable fields recomputes the whole dialog, so
	 * labels, green highlight and preview follow every keystroke. Changes that are not made with
	 * the keyboard do not trigger a recompute.
	 */
	private void addListeners() 
	{
		txtMarkupMSRPItemSku.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent event)
			{
				markupAdjusted();
			}
		});
		
		txtMarkupRetailItemSku.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				markupAdjusted();
			}
		});
		txtMarkupMSRPItem.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent event)
			{
				markupAdjusted();
			}
		});
		
		txtMarkupRetailItem.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				markupAdjusted();
			}
		});
	}
}
