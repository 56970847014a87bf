/*
 * Shows vendor companies from the local database in a table and lets the user add, edit, remove,
 * report on, message, browse the linked brands of, bulk-deactivate and import them; in selection
 * mode it also returns the chosen companies to the caller. The constructor lays out fixed-position
 * controls, then, only with a non-null user, builds the table and loads it. Every table selection
 * change runs companySelected, which enables buttons by the selected row count and rebuilds the
 * companies map. Once the dialog is hidden, getCompany and getCompanies read that map. updateList
 * reloads rows filtered by the active-only checkbox and selects one row.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.EmailContact;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachment;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCompanyReport;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessageSend;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogImporterVendors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCompanyManagement extends SMoKEDialogWithEscape implements CallbackHBTable {
    private static final long serialVersionUID = 5643471893494914926L;
    /**
     * When true, Select is also enabled with several rows selected, not just one.
     */
    private boolean allowMultipleSelection = false;
    /**
     * Shows the Select button and makes a double-click select instead of edit.
     */
    private boolean useToSelectACompany = false;

    private DatabaseAccessLocal db = SmokeUtils.getDB();

    private HBPanel contentPanel = new HBPanel(new Object());
    private HBTable table = null;
    private HBButton btnRemove = new HBButton("-");
    private HBButton btnEdit = new HBButton("*");
    private HBButton btnSelect = new HBButton("Select");
    private HBButton btnBackorderInquiry = new HBButton("<html><center>Backorder<br>Inquiry</html>");
    private HBButton btnBackorderCanceling = new HBButton("<html><center>Backorder<br>Canceling</html>");
    private HBButton btnSendMessage = new HBButton("<html><center>Send<br>Message</html>");
    private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show active only");

    private HBLabel lblCompaniesToOrder = new HBLabel("Companies");
    private JScrollPane spCompanies = new JScrollPane();

    /**
     * Selected companies keyed by id, in table order. It is null when nothing is selected and
     * after close(). updateList, companySelected and selectCompany each replace it.
     */
    private LinkedHashMap<Integer, Company> companies = null;

    /**
     * Returns the first company in insertion order, or null when the map is null or empty, as it
     * is after close().
     */
    public Company getCompany() {
        LOGGER.info(companies);
        if (null != companies && companies.size() > 0) {
            return companies.values().iterator().next();
        } else {
            return null;
        }
    }

    /**
     * Hands out the field itself rather than a copy; an empty map comes back as null, the same as
     * no selection.
     */
    public LinkedHashMap<Integer, Company> getCompanies() {
        if (null != companies && companies.size() > 0) {
            return companies;
        } else {
            return null;
        }
    }

    public DialogCompanyManagement(HBUser user, Company company, boolean useToSelectACompany) {
        this(user, company, useToSelectACompany, false);
    }

    /**
     * With a null user only the static layout is built; the table is never created and nothing is
     * loaded.
     */
    public DialogCompanyManagement(HBUser user, Company company, boolean useToSelectACompany,
            boolean allowMultipleSelection) {
        super(user);
        // Both flags are set before buildGUI because buildGUI reads useToSelectACompany to decide
        // whether Select is visible.
        this.useToSelectACompany = useToSelectACompany;
        this.allowMultipleSelection = allowMultipleSelection;
        buildGUI();
        if (null != user) {
            buildTables();
            setupGUI(company);
        }
    }

    // ********************************************************************
    // Methods
    // ********************************************************************

    private void setupGUI(Company company) {
        // updateList fills the table and selects a row; companySelected then brings the buttons
        // and the companies map in line with that selection.
        updateList(company);
        companySelected();
    }

    private void buildTables() {
        // Passing this dialog as the callback routes the table's selection and double-click events
        // to the CallbackHBTable methods below.
        table = new HBTable(Company.getTableMetaData(user, this, Company.MDI_WITH_BRAND_LINKS));
        spCompanies.setViewportView(table);
    }

    private void buildGUI() {
        setTitle("Vendor Management");
        setModal(true);
        setBounds(100, 100, 862, 1000);
        // With a null layout, each component is placed only by its setBounds call.
        contentPanel.setLayout(null);
        setContentPane(contentPanel);
        {
            HBButton btnClose = new HBButton("Close");
            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
            btnClose.setBounds(657, 888, 176, 60);
            contentPanel.add(btnClose);
        }

        lblCompaniesToOrder.setBounds(23, 24, 479, 16);
        contentPanel.add(lblCompaniesToOrder);
        spCompanies.setBounds(23, 44, 624, 832);
        contentPanel.add(spCompanies);

        HBButton btnAdd = new HBButton("+");
        btnAdd.setBounds(659, 43, 52, 52);
        contentPanel.add(btnAdd);

        btnRemove.setBounds(783, 43, 52, 52);
        contentPanel.add(btnRemove);

        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeCompany();
            }
        });
        btnRemove.setEnabled(false);

        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editCompany();
            }
        });
        btnEdit.setEnabled(false);
        btnEdit.setBounds(721, 43, 52, 52);

        contentPanel.add(btnEdit);

        btnSelect.setBounds(657, 816, 176, 60);
        contentPanel.add(btnSelect);
        
        HBButton btngeneratecompanyreport = new HBButton("<html><center>Generate<br>Company<br>Report</html>");
        btngeneratecompanyreport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generateCompanyReport();
            }
        });
        btngeneratecompanyreport.setBounds(657, 584, 176, 104);
        contentPanel.add(btngeneratecompanyreport);
        
        btnBackorderInquiry.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The int overload loads a stored external message by this id and does nothing if
                // none is found.
                sendMessage(-1);
            }
        });
        btnBackorderInquiry.setBounds(659, 169, 176, 65);
        contentPanel.add(btnBackorderInquiry);
        
        btnBackorderCanceling.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendMessage(-2);
            }
        });
        btnBackorderCanceling.setBounds(659, 245, 176, 65);
        contentPanel.add(btnBackorderCanceling);
        
        btnSendMessage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null literal cannot bind to the int overload, so this calls the private
                // overload and opens the send dialog with no stored message.
                sendMessage(null);
            }
        });
        btnSendMessage.setBounds(657, 321, 176, 65);
        contentPanel.add(btnSendMessage);


        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addCompany();
            }
        });
        btnSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectCompany();
            }
        });
        // Select appears only in selection mode; its enabled state is still driven by
        // companySelected.
        btnSelect.setVisible(useToSelectACompany);
        
        // These start disabled; companySelected enables them once at least one row is selected.
        btnBackorderCanceling.setEnabled(false);
        btnBackorderInquiry.setEnabled(false);
        btnSendMessage.setEnabled(false);
        
        chckbxShowActiveOnly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes the current selection to updateList so the same company stays selected
                // after the filter changes, if it is still listed.
                Company company = null;
                HBObject hbo = table.getSelectedObject();
                if(null != hbo){
                    company = (Company) hbo;
                }
                updateList(company);
            }
        });
        // Set during buildGUI, before setupGUI, so the first load queries active companies only.
        chckbxShowActiveOnly.setSelected(true);
        chckbxShowActiveOnly.setBounds(509, 20, 137, 22);
        
        contentPanel.add(chckbxShowActiveOnly);
        
        HBButton btnViewLinkedBrands = new HBButton("<html><center>View<br>Linked<br>Brands</html>");
        btnViewLinkedBrands.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewLinkedBrands();
            }
        });
        btnViewLinkedBrands.setBounds(657, 469, 176, 104);
        contentPanel.add(btnViewLinkedBrands);
        
        HBButton btnDeactivateVendors = new HBButton("Deactivate Vendors<br>With No Active Brands");
        btnDeactivateVendors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deactivateCompaniesWithNoActiveBrands();
            }
        });
        btnDeactivateVendors.setFontSize(15);
        btnDeactivateVendors.setBounds(271, 888, 238, 60);
        contentPanel.add(btnDeactivateVendors);
        
        HBButton btnImportVendors = new HBButton("Import<br>Vendors");
        btnImportVendors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importVendors();
            }
        });
        btnImportVendors.setFontSize(15);
        btnImportVendors.setBounds(23, 888, 238, 60);
        contentPanel.add(btnImportVendors);
    }

    protected void importVendors() {
        DialogImporterVendors d = new DialogImporterVendors(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    protected void deactivateCompaniesWithNoActiveBrands() {
        // The list is reloaded only when the cleanup reports success; passing null selects the
        // first row.
        boolean success = SmokeUtils.cleanupBrandsAndCompanies(this, null, null);
        if(success)
        {
            updateList(null);
        }
    }

    protected void viewLinkedBrands() {
        // A null result means no selection; in that case a message is shown and no dialog opens.
        LinkedList<HBObject> hbos = table.getSelectedObjects();
        
        if(null != hbos){
            LinkedHashSet<Company>companies = new LinkedHashSet<Company>();
            for(HBObject hbo : hbos)
            {
                Company c = (Company) hbo;
                companies.add(c);
            }
            DialogBrandsForCompany d = new DialogBrandsForCompany(user, companies, true, true);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            // Runs once setVisible returns, so any link changes made in the brands dialog appear
            // in the reloaded list; the first row is selected again.
            updateList(null);
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Must select at least one company.");
        }
    }

    protected void sendMessage(int storeMessageExternalId) {
        StoreMessageExternalFileAttachment sme = db.storeMessageExternalGetForId(storeMessageExternalId);
        if(null != sme){
            sendMessage(sme);
        }
    }

    /**
     * Builds one EmailContact per representative of each selected company. Companies whose reps
     * list is null are named in a single notice, but the send dialog still opens with the
     * remaining contacts. Example: A has 2 reps and B has null reps, giving 2 contacts and a
     * notice naming B. A non-null empty reps list adds no contacts and is not reported. sme is
     * null when called from Send Message.
     */
    private void sendMessage(StoreMessageExternalFileAttachment sme) {
        LinkedList<EmailContact> contacts = new LinkedList<EmailContact>();
        
        LinkedList<HBObject> hbos = table.getSelectedObjects();
        StringBuffer sb = new StringBuffer();
        for(HBObject hbo : hbos)
        {
            Company c = (Company) hbo;
            if(null != c.getReps()){
                for(Representative rep : c.getReps())
                {
                    EmailContact ec = new EmailContact(c.getName(), rep);
                    contacts.add(ec);
                }
            }
            else{
                sb.append(c.getName()+"<br>");
            }
        }
        if(sb.length()>0){
            String message = "<html>The following companies do not have Representatives assigned, and will not get messages:<br><br>"+sb.toString()+"</html>";
            JOptionPane.showMessageDialog(this, message);
        }
        
        
        DialogStoreExternalMessageSend d = new DialogStoreExternalMessageSend(user, sme, contacts);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    protected void generateCompanyReport() {
        // Uses only the single selected object, even if several rows are selected.
        Company c = (Company) table.getSelectedObject();
        DialogCompanyReport d = new DialogCompanyReport(user, c);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    protected void editCompany() {
        Company c = (Company) table.getSelectedObject();
        DialogCompanyEdit d = new DialogCompanyEdit(user, c);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // Reloads after the edit dialog returns and reselects the edited company by id.
        updateList(c);
    }

    /**
     * Rules by selected row count c: Remove and Edit need exactly one row; Select needs one row,
     * or more than one with allowMultipleSelection; the three message buttons need at least one.
     * Example: c = 3 with multiple selection off disables Select, Remove and Edit but enables
     * messaging.
     */
    protected void companySelected() {
        int c = table.getSelectedRowCount();
        btnRemove.setEnabled(c == 1);
        btnEdit.setEnabled(c == 1);
        btnSelect.setEnabled(c == 1 || (c > 0 && allowMultipleSelection));
        btnBackorderCanceling.setEnabled(c > 0);
        btnBackorderInquiry.setEnabled(c > 0);
        btnSendMessage.setEnabled(c > 0);
        
        // The map is rebuilt from scratch on each selection change, so it always mirrors the
        // current selection.
        if (c > 0) {
            companies = new LinkedHashMap<Integer, Company>();
        } else {
            companies = null;
        }
        for (HBObject hbo : table.getSelectedObjects()) {
            companies.put(hbo.getId(), (Company) hbo);
        }
    }

    /**
     * Asks twice: first to confirm removal, then, only if brands are linked, to confirm unlinking
     * them. If either answer is not Yes, nothing is removed.
     */
    protected void removeCompany() {
        Company c = (Company) table.getSelectedObject();
        if(null != c){
            int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this company?",
                    "Remove Company", JOptionPane.YES_NO_OPTION);
            if (fb == JOptionPane.YES_OPTION) {
                int fb2 = JOptionPane.YES_OPTION;
                // Linked brand ids and names come from in-memory metadata, not a fresh database
                // query.
                HashSet<Integer> brandIds = SMoKEMetaData.getBrandsForCompany(c.getId());
                if (null != brandIds && brandIds.size() > 0) {
                    StringBuffer sb = new StringBuffer("<html>The following brands are linked to this company:<br>");
                    for (int bId : brandIds) {
                        Brand brand = SMoKEMetaData.getBrands().get(bId);
                        sb.append(brand.getName() + "<br>");
                    }
                    sb.append("<br><br>Are you sure you want to remove them?</html>");
                    fb2 = JOptionPane.showConfirmDialog(this, sb.toString(), "Unlink brands from company?",
                            JOptionPane.YES_NO_OPTION);
                }
                if (fb2 == JOptionPane.YES_OPTION) {
                    // Deletes the company, then all its brand links (a null brand argument), then
                    // drops the row locally without reloading the list.
                    db.removeCompany(c.getId());
                    db.removeCompanyBrandLink(c.getId(), null);
                    table.removeSelectedRow();
                }
            }
        }
    }

    protected void addCompany() {
        DialogCompanyEdit d = new DialogCompanyEdit(user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // If the edit dialog yields no company, null is passed and the first row is selected.
        updateList(d.getCompany());
    }

    /**
     * Captures the selection into the map the getters read, refreshes brand metadata, then hides
     * the dialog without closing it, so the caller can still call getCompany or getCompanies.
     */
    protected void selectCompany() {
        if (table.getSelectedRowCount() > 0) {
            companies = new LinkedHashMap<Integer, Company>();
        } else {
            companies = null;
        }
        for (HBObject hbo : table.getSelectedObjects()) {
            companies.put(hbo.getId(), (Company) hbo);
        }
        SMoKEMetaData.reloadBrands(this);
        setVisible(false);
    }

    @Override
    protected void close() {
        // Cleared before closing so the getters return null, which tells a caller the dialog was
        // closed rather than used to select.
        companies = null;
        SMoKEMetaData.reloadBrands(this);
        super.close();
    }

    /**
     * Seeds the map with companyToSelect so getCompany can return it even before any selection
     * event fires.
     */
    private void updateList(Company companyToSelect) {
        companies = new LinkedHashMap<Integer, Company>();
        if(null != companyToSelect)
        {
            companies.put(companyToSelect.getId(), companyToSelect);
        }
        table.clear();
        // This local shadows the field; inside the loop, companies means the database result, not
        // the selected-company map.
        Collection<Company> companies = db.getCompanies(chckbxShowActiveOnly.isSelected(), false);
        // Stays 0 when companyToSelect is null or not in the result, for example an inactive
        // company hidden by the active-only filter, so the first row is selected.
        int select = 0;
        int i = 0;
        int active = 0;
        int inactive = 0;
        for(Company c : companies)
        {
            if(c.isActive()){
                active++;
            }
            else{
                inactive++;
            }
            table.addRow(c);
            if(null != companyToSelect && c.getId().equals(companyToSelect.getId()))
            {
                select = i;
            }
            i++;
        }
        
        // With 12 active and 3 inactive rows, the label reads "Companies | ACTIVE=12 | INACTIVE=3
        // | TOTAL=15"; in active-only mode it reads "Companies | ACTIVE=12 [ONLY SHOWING ACTIVE]".
        String s = "Companies | ACTIVE="+active;
        if(chckbxShowActiveOnly.isSelected()){
            s+=" [ONLY SHOWING ACTIVE]";
        }
        else{
            s+=" | INACTIVE="+inactive+" | TOTAL="+(active+inactive);
        }
        lblCompaniesToOrder.setText(s);
        
        Utils.selectRow(table, select);
    }

    // ********************************************************************
    // CallbackHBTable
    // ********************************************************************
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        // Every selection change, including programmatic ones, re-syncs the buttons and the
        // companies map.
        companySelected();
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        // In selection mode a double-click confirms the choice; otherwise it opens the editor for
        // that row.
        if(useToSelectACompany){
            selectCompany();
        }
        else{
            editCompany();
        }
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }
}
