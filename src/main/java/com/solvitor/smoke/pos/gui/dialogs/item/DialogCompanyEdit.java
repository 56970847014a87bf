/*
 * Swing dialog for editing one vendor company: the constructor wraps a given or new Company,
 * buildGUI lays out absolutely positioned fields, tables and buttons, and when a user is supplied
 * setupGUI and loadCompany fill the widgets from that company. saveCompany copies the widget
 * values back into the same company object, requires a non-empty name and calls updateOrInsert on
 * the local database. Adding reps, adding brands and opening the brand-link dialog each call
 * saveCompany(false) first, so they act on a company that has just been stored. Brand links are
 * written to the database as soon as they are added or removed here, while rep changes are only
 * applied to the company object.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Registers itself as the table callback for both tables, but its callback methods are empty, so
 * selection is read from the tables only when a button is pressed.
 */
public class DialogCompanyEdit extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * Database handle taken once at construction and used by saveCompany and the brand link insert
	 * and remove calls.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Never null once the constructor finishes; every method reads and writes this one instance,
	 * and getCompany hands it back.
	 */
	private Company company= null;

	private JTextField txtName;
	private JTextField txtWebsite;
	private JTextField txtAddress;
	private JTextField txtCity;
	private JTextField txtState;
	private JTextField txtZip;
	private JTextField txtOfficeNumber;
	private JTextField txtOfficeContactFirstName;
	private JTextField txtAccountNumber;
	/**
	 * Highlighted green by setupGUI when the company has no reps, as a prompt to add one.
	 */
	private HBButton btnAddRep = new HBButton("+");
	private HBButton btnRemoveRep  = new HBButton("-");
	private HBButton btnSave;
	private HBCheckBox cbActive = new HBCheckBox("");
	private HBTable tableReps;
	private JTextField txtOfficeContactLastName;
	/**
	 * Hidden by setupGUI, so it only shows when the dialog is built without a user.
	 */
	private HBPanel panelAutoOrdering = new HBPanel();
	private JTextArea txtNotes = new JTextArea();
	/**
	 * Only visible to dev users; turns green along with btnBrandAdd when the company has no active
	 * brands.
	 */
	private HBButton btnLinkBrands= new HBButton("Link Brands<br>To Company");
	private HBCheckBox cbAutoGenerateAnalyticOrders = new HBCheckBox("Automatic Build Analytic Orders");
	private HBCheckBox cbAllowBackorders = new HBCheckBox("Allow Backorders");
	private HBTable tableBrand;
	private HBButton btnBrandAdd= new HBButton("+");
	
	/**
	 * A null company is replaced by a new Company so later code never has to check for null. With
	 * a null user, setupGUI and loadCompany are skipped, which leaves the fields empty and Active
	 * checked.
	 */
	public DialogCompanyEdit(HBUser user, Company company)
	{
		super(user);
		if(company == null)
		{
			company = new Company();
		}
		this.company = company;
		buildGUI();
		if (user != null) {
			setupGUI();
			loadCompany();
		}
	}

	/**
	 * Runs only when a user is present, because it reads user.isDev(). The green highlights depend
	 * on the company's counts at open time and are not refreshed after adds or removes.
	 */
	private void setupGUI() {
		btnLinkBrands.setVisible(user.isDev());
		panelAutoOrdering.setVisible(false);
		
		if(company.getActiveBrandCount()==0)
		{
			btnLinkBrands.setBackgroundGreen();
			btnBrandAdd.setBackgroundGreen();
		}
		if(company.getRepCount()==0)
		{
			btnAddRep .setBackgroundGreen();
		}
	}

	/**
	 * Uses a null layout, so every component is placed by absolute setBounds coordinates inside a
	 * 1107 by 1000 dialog; moving one control means adjusting its neighbours by hand. Both tables
	 * are created here with this dialog passed as their callback.
	 */
	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		setTitle("Vendor Company Editor");
		setBounds(100, 100, 1107, 1000);
		getContentPane().setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		// Cancel closes without saving, but brand links and the Active flag may already have been
		// changed by earlier actions.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(712, 873, 175, 61);
		contentPane.add(btnClose);
		
		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 52, 73, 14);
		contentPane.add(lblName);
		
		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(93, 52, 604, 44);
		contentPane.add(txtName);
		
		HBLabel lblWebsite = new HBLabel("Website");
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(20, 107, 63, 14);
		contentPane.add(lblWebsite);
		
		txtWebsite = new JTextField();
		txtWebsite.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtWebsite.setColumns(10);
		txtWebsite.setBounds(93, 107, 604, 44);
		contentPane.add(txtWebsite);
		
		HBLabel lblAddress = new HBLabel("Address");
		lblAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddress.setBounds(10, 164, 73, 14);
		contentPane.add(lblAddress);
		
		txtAddress = new JTextField();
		txtAddress.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAddress.setColumns(10);
		txtAddress.setBounds(93, 164, 604, 44);
		contentPane.add(txtAddress);
		
		txtCity = new JTextField();
		txtCity.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtCity.setColumns(10);
		txtCity.setBounds(93, 219, 269, 44);
		contentPane.add(txtCity);
		
		txtState = new JTextField();
		txtState.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtState.setColumns(10);
		txtState.setBounds(372, 219, 58, 44);
		contentPane.add(txtState);
		
		txtZip = new JTextField();
		txtZip.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtZip.setColumns(10);
		txtZip.setBounds(440, 219, 104, 44);
		contentPane.add(txtZip);
		
		HBLabel lblCityStateZip = new HBLabel(true, true, "City, State<br>Zip" );
		lblCityStateZip.setVerticalAlignment(SwingConstants.TOP);
		lblCityStateZip.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCityStateZip.setBounds(10, 219, 73, 44);
		contentPane.add(lblCityStateZip);
		
		HBLabel lblofficePhonenumber = new HBLabel(true, true, "Office<br>Number" );
		lblofficePhonenumber.setVerticalAlignment(SwingConstants.TOP);
		lblofficePhonenumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblofficePhonenumber.setBounds(720, 107, 73, 44);
		contentPane.add(lblofficePhonenumber);
		
		txtOfficeNumber = new JTextField();
		txtOfficeNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtOfficeNumber.setColumns(10);
		txtOfficeNumber.setBounds(803, 107, 269, 44);
		contentPane.add(txtOfficeNumber);
		
		HBLabel lblofficeContact = new HBLabel(true, true, "Office Contact<br>First Name" );
		lblofficeContact.setVerticalAlignment(SwingConstants.TOP);
		lblofficeContact.setHorizontalAlignment(SwingConstants.RIGHT);
		lblofficeContact.setBounds(694, 164, 99, 44);
		contentPane.add(lblofficeContact);
		
		txtOfficeContactFirstName = new JTextField();
		txtOfficeContactFirstName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtOfficeContactFirstName.setColumns(10);
		txtOfficeContactFirstName.setBounds(803, 164, 269, 44);
		contentPane.add(txtOfficeContactFirstName);
		
		
		
		HBLabel lblrepresentative = new HBLabel(true, true, "Company<br>Reps" );
		lblrepresentative.setVerticalAlignment(SwingConstants.TOP);
		lblrepresentative.setHorizontalAlignment(SwingConstants.RIGHT);
		lblrepresentative.setBounds(20, 447, 63, 44);
		contentPane.add(lblrepresentative);
		
		btnRemoveRep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repRemove();
			}
		});
		btnRemoveRep.setBounds(707, 507, 51, 49);
		contentPane.add(btnRemoveRep );
		
	
		btnAddRep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repAdd();
			}
		});
		btnAddRep.setBounds(707, 447, 51, 49);
		contentPane.add(btnAddRep);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCompany(true);
			}
		});
		btnSave.setBounds(897, 873, 175, 61);
		contentPane.add(btnSave);
		
		// Shown only if setupGUI never runs; its two combo boxes are local variables, so their
		// selections are not reachable from the rest of the dialog.
		panelAutoOrdering.setBounds(717, 569, 641, 32);
		contentPane.add(panelAutoOrdering);
		panelAutoOrdering.setLayout(null);
		
		
		JComboBox comboFrequency = new JComboBox();
		comboFrequency.setBounds(179, 1, 173, 25);
		panelAutoOrdering.add(comboFrequency);
		comboFrequency.setFont(new Font("Tahoma", Font.PLAIN, 14));
		comboFrequency.setModel(new DefaultComboBoxModel(new String[] {"Frequency", "Weekly", "Biweekly", "Monthly"}));
		
		HBLabel lblOn = new HBLabel("on");
		lblOn.setBounds(348, 5, 58, 16);
		panelAutoOrdering.add(lblOn);
		lblOn.setHorizontalAlignment(SwingConstants.CENTER);
		
		JComboBox comboDay = new JComboBox();
		comboDay.setBounds(404, 0, 213, 25);
		panelAutoOrdering.add(comboDay);
		comboDay.setFont(new Font("Tahoma", Font.PLAIN, 14));
		comboDay.setModel(new DefaultComboBoxModel(new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"}));
		
		cbActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companyActiveChanged();
			}
		});
		// Defaults to checked so a new company starts active; loadCompany overwrites this with the
		// stored value.
		cbActive.setSelected(true);
		cbActive.setBounds(93, 22, 137, 23);
		contentPane.add(cbActive);
		
		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(14, 22, 73, 14);
		contentPane.add(lblActive);
		
		JScrollPane scrollPaneReps = new JScrollPane();
		scrollPaneReps.setBounds(93, 450, 604, 106);
		contentPane.add(scrollPaneReps);
		
		// Rows are Representative objects; repRemove casts the selected object to Representative,
		// so only reps may be added here.
		tableReps = new HBTable(Representative.getMetaData(user,this,Representative.MDI_COMPANY_TABLE));
		scrollPaneReps.setViewportView(tableReps);
		
		txtOfficeContactLastName = new JTextField();
		txtOfficeContactLastName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtOfficeContactLastName.setColumns(10);
		txtOfficeContactLastName.setBounds(803, 219, 269, 44);
		contentPane.add(txtOfficeContactLastName);
		
		btnLinkBrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewBrands();
			}
		});
		btnLinkBrands.setBounds(93, 873, 604, 61);
		contentPane.add(btnLinkBrands);
		
		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(93, 728, 604, 134);
		contentPane.add(scrollPaneNotes);
		
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		scrollPaneNotes.setViewportView(txtNotes);
		
		HBLabel lblNotes = new HBLabel(true, true, "Notes" );
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(20, 728, 63, 44);
		contentPane.add(lblNotes);
		
		HBLabel lblofficeContactLast = new HBLabel(true, true, "Office Contact<br>Last Name" );
		lblofficeContactLast.setVerticalAlignment(SwingConstants.TOP);
		lblofficeContactLast.setHorizontalAlignment(SwingConstants.RIGHT);
		lblofficeContactLast.setBounds(694, 219, 99, 44);
		contentPane.add(lblofficeContactLast);
		
		HBPanel panelPurchasing = new HBPanel("Purchasing", true);
		panelPurchasing.setBounds(93, 274, 598, 165);
		contentPane.add(panelPurchasing);
		panelPurchasing.setLayout(null);
		
		
		cbAutoGenerateAnalyticOrders.setBounds(83, 73, 256, 25);
		panelPurchasing.add(cbAutoGenerateAnalyticOrders);
		
		
		cbAllowBackorders.setBounds(83, 101, 143, 25);
		panelPurchasing.add(cbAllowBackorders);
		
		HBLabel lblAccountNumber = new HBLabel(true, true, "Account<br>Number" );
		lblAccountNumber.setBounds(10, 22, 63, 44);
		panelPurchasing.add(lblAccountNumber);
		lblAccountNumber.setVerticalAlignment(SwingConstants.TOP);
		lblAccountNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtAccountNumber = new JTextField();
		txtAccountNumber.setBounds(83, 22, 269, 44);
		panelPurchasing.add(txtAccountNumber);
		txtAccountNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAccountNumber.setColumns(10);
		
		
		JScrollPane scrollPaneBrands = new JScrollPane();
		scrollPaneBrands.setBounds(93, 570, 604, 147);
		contentPane.add(scrollPaneBrands);
		
		// Rows are Brand objects; brandRemove casts the selection to Brand.
		tableBrand = new HBTable(Brand.getMetaData(user,this,Brand.MDI_BASIC, false));
		scrollPaneBrands.setViewportView(tableBrand);
		
		HBLabel lblBrands = new HBLabel(true, true, "Brands<br>For<br>Company" );
		lblBrands.setVerticalAlignment(SwingConstants.TOP);
		lblBrands.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrands.setBounds(20, 567, 63, 61);
		contentPane.add(lblBrands);
		
	
		btnBrandAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandAdd();
			}
		});
		btnBrandAdd.setBounds(707, 567, 51, 49);
		contentPane.add(btnBrandAdd);
		
		HBButton btnRemoveBrand = new HBButton("-");
		btnRemoveBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandRemove();
			}
		});
		btnRemoveBrand.setBounds(707, 627, 51, 49);
		contentPane.add(btnRemoveBrand);
		

	}
	/**
	 * A failed save returns quietly because saveCompany has already shown the error. If the save
	 * succeeds but the company still has no id, the user is told to save first instead of opening
	 * the link dialog. The link dialog receives a one-element set holding this company.
	 */
	protected void viewBrands() {
		if(saveCompany(false))
		{
			if(company.getId()!=null)
			{
				LinkedHashSet<Company> companies = new LinkedHashSet<Company>();
				companies.add(company);
				DialogBrandsForCompany d = new DialogBrandsForCompany(user, companies, false, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Must save a company before you can setup links to a brand.");
			}
		}
		
		
	}
	/**
	 * Writes the checkbox straight into the company before any save, so the change stays on the
	 * object even if the user cancels. On deactivation it warns with the active brand count, for
	 * example 'linked to 3 active brands'; reactivating shows nothing.
	 */
	protected void companyActiveChanged() {
		company.setActive(cbActive.isSelected());
		if(!company.isActive())
		{
			int active = company.getActiveBrandCount();
			if(active>0)
			{
				JOptionPane.showMessageDialog(this, "<html>This company is linked to " + active+ " active brands.<br><br>You might want to deactivate those brands and items as well.<br><br>If you are still carrying those brands, you can just remove the link between the brand and company.<br><br>Click 'View Brands' to see the links.");		
			}
		}
	}
	/**
	 * Saves first so the rep dialog works with a stored company. The returned reps are read right
	 * after setVisible returns; null means nothing is added. The table is then cleared and rebuilt
	 * from company.getReps() rather than appended to, so it shows exactly the company's rep list
	 * after the merge.
	 */
	protected void repAdd() {
		if(saveCompany(false))
		{
			DialogRepresentativeManagement d = new DialogRepresentativeManagement(user, 3, null, company, true, true, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			LinkedHashMap<Integer, Representative> reps = d.getRepresentatives();
			
			if (reps != null) {
				company.addReps(reps);
				
				tableReps.clear();
				
				for(Representative rep : company.getReps())
				{
					tableReps.addRow(rep);
				}
				
			}
		}
		
	}
	/**
	 * Removes the company-brand link in the database at once, with no save, after a yes/no
	 * confirmation; choosing No or closing the prompt leaves both the link and the table row
	 * untouched.
	 */
	private void brandRemove() {
		HBObject selectedObject = tableBrand.getSelectedObject();
		if (selectedObject == null) {
			Utils.showMessageError(this, "Must select a Brand.");
		} else {
			Brand brand = (Brand) selectedObject;
	
			int confirmResult = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove " + brand.getName()+ " from this Company?", "Remove Company?", JOptionPane.YES_NO_OPTION);
			if (confirmResult == JOptionPane.YES_OPTION) {
				// getCompany returns the same company field, so this is the id of the company
				// being edited.
				Company c = getCompany();
				db.removeCompanyBrandLink(c.getId(), brand.getId());
				tableBrand.removeRowSelected();
			}
		}
	}
	/**
	 * Saves first so the company has an id to link against. The chosen brand is linked in the
	 * database and appended to the table; a cancelled selection returns null and changes nothing.
	 */
	protected void brandAdd() {
		if(saveCompany(false))
		{
			DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user,true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Brand b = d.getBrand();
			
			if(null != b){
				// update db
				db.insertBrandToCompanyLink(b.getId(), company.getId());
				tableBrand.addRow(b);
			}
		
		}
	}
	/**
	 * Removes the rep from the company object and the table only; nothing is written to the
	 * database here, so the removal is stored only if the company is saved later.
	 */
	private void repRemove() {
		HBObject selectedObject = tableReps.getSelectedObject();
		if (selectedObject == null) {
			Utils.showMessageError(this, "Must select a Representative.");
		} else {
			Representative rep = (Representative) selectedObject;
	
			int confirmResult = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove " + rep.getFirstName()+ " as the company rep?", "Remove Rep?", JOptionPane.YES_NO_OPTION);
			if (confirmResult == JOptionPane.YES_OPTION) {
				company.removeRep(rep);
				tableReps.removeSelectedRow();
			}
		}
		
	}
	/**
	 * Returns true only when updateOrInsert completes without throwing ExceptionSaveProblem;
	 * callers use this to decide whether to go on. close is true only for the Save button; the add
	 * and link actions pass false to keep the dialog open.
	 */
	protected boolean saveCompany(boolean close) {
		boolean saved = false;
		try {
			// All fields are copied before validation, so even a rejected save leaves the company
			// object holding the edited values.
			company.setName(txtName.getText());
			company.setWebsite(txtWebsite.getText());
			company.setStreetAddress(txtAddress.getText());
			company.setCity(txtCity.getText());
			company.setState(txtState.getText());
			company.setZip(txtZip.getText());
			company.setContactFirstName(txtOfficeContactFirstName.getText());
			company.setContactLastName(txtOfficeContactLastName.getText());
			company.setBusinessPhone(txtOfficeNumber.getText());
			company.setAccountNumber(txtAccountNumber.getText());
			company.setActive(cbActive.isSelected());
			company.setNotes(txtNotes.getText());
			company.setAutoGenerateAnalyticOrders(cbAutoGenerateAnalyticOrders.isSelected());
			company.setAllowBackorders(cbAllowBackorders.isSelected());
			
			// Only a null or zero-length name is rejected; a name made only of spaces passes,
			// because the text is not trimmed.
			if (company.getName() == null || company.getName().length() == 0)
				throw new ExceptionSaveProblem("Company must have a name.");
			
				company.updateOrInsert(db);
				saved = true;
				// After closing, the shared brand metadata is reloaded so other screens see link
				// changes made here.
				if(close){
					close();
					SMoKEMetaData.reloadBrands();
				}
		
		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}
		return saved;
		
	}
	/**
	 * Fills each widget from the company; a rep list of null leaves the rep table empty. Brands
	 * are looked up only for a company that has an id, through the SMoKEMetaData cache.
	 */
	private void loadCompany() {
		
		txtName.setText(company.getName());
		txtWebsite.setText(company.getWebsite());
		txtAddress.setText(company.getStreetAddress());
		txtCity.setText(company.getCity());
		txtState.setText(company.getState());
		txtZip.setText(company.getZip());
		txtOfficeContactFirstName.setText(company.getContactFirstName());
		txtOfficeContactLastName.setText(company.getContactLastName());
		txtOfficeNumber.setText(company.getBusinessPhone());
		txtAccountNumber.setText(company.getAccountNumber());
		
		if(company.getReps()!=null)
		{
			for(Representative rep : company.getReps())
			{
				tableReps.addRow(rep);
			}
			
		}
		
		cbActive.setSelected(company.isActive());
		cbAutoGenerateAnalyticOrders.setSelected(company.isAutoGenerateAnalyticOrders());
		cbAllowBackorders.setSelected(company.isAllowBackorders());
		txtNotes.setText(company.getNotes());
		
		if(company.getId()!=null)
		{
			HashSet<Integer> brandIds = SMoKEMetaData.getBrandsForCompany(company.getId());
			if(brandIds!=null)
			{
				// Each linked brand id is resolved through the metadata cache; ids with no cached
				// brand are skipped instead of adding an empty row.
				for(Integer brandId : brandIds)
				{
					Brand b = SMoKEMetaData.getBrandById(brandId);
					if(b!=null)
					{
						tableBrand.addRow(b);
					}
				}
			}
		}
		
	}	
	/**
	 * Returns the live instance, so callers see every change made by saves and by
	 * companyActiveChanged, including changes from a failed save.
	 */
	public Company getCompany () {
		return company;
	}
	
	//CALLBACKS

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent lse, HBObject objectSelected, HBObject cellObject) {	
	}
	
	/**
	 * Left empty: clicks on the tables trigger nothing, and the remove buttons read the current
	 * selection with getSelectedObject when pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject objectSelected) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject objectSelected) {

	}

	/**
	 * Left empty, so drag and drop on either table does not change the company.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

}
