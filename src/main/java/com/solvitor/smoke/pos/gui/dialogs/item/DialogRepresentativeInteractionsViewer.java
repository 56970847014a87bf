/*
 * Shows a representative's logged interactions in a Swing dialog, filtered by start and end date,
 * interaction type, representative, company and a minimum dollar value, with a summary table
 * below. Each filter control holds its own state: the labels store the chosen Representative,
 * Company or amount, and the combo box stores the type index. Every filter change (date callback,
 * combo action, Set/Clear buttons) ends in loadTable, which clears both tables and refills them
 * from the database. Add and edit open DialogRepresentativeInteraction and patch the interactions
 * table in place without reloading, while remove only shows a message.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.RepInteraction;
import com.solvitor.smoke.pos.data.ordering.RepInteractionSummary;
import com.solvitor.smoke.pos.data.ordering.RepInteractionTimeAllotment;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogRepresentativeInteractionsViewer extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

    private static final long serialVersionUID = 8131864909658073296L;
    
    /**
     * Representative passed in by the caller; it is only read by setupGUI to seed the filter
     * label, after which the label is the source of truth.
     */
    private Representative rep = null;
    private HBPanel contentPanel = new HBPanel(new Object());
    private HBTable tableSummaries;
    /**
     * The first constructor argument (1 here, 2 for the end panel) is handed back as the id in
     * datesWereChanged, though this dialog ignores it.
     */
    private PanelDateComponent panelDateStart = new PanelDateComponent(1,null,true,false,false);
    private PanelDateComponent panelDateEnd = new PanelDateComponent(2,null,true,false,false);
    /**
     * Holds the Representative used as a filter, or null when no representative filter is set.
     */
    private HBLabel lblRepresentative = new HBLabel();
    private JComboBox<String> cboType = new JComboBox<String>();
    private HBLabel lblDollarValue;
    private HBPanel panelTimeAllotment;
    private final JScrollPane scrollPane_1 = new JScrollPane();
    private HBTable tableInteractions;
    private HBButton btnAdd;
    private HBButton btnRemove = new HBButton("-");
    private HBButton btnEdit = new HBButton("*");
    /**
     * Its text toggles between Set and Clear so the same button either picks a filter value or
     * removes it.
     */
    private HBButton btnRepSetClear = new HBButton("Set");
    private HBButton btnAmountSetClear = new HBButton("Set");
    /**
     * Holds the Company used as a filter; null means interactions of every company are loaded.
     */
    private HBLabel lblCompany = new HBLabel();
    private HBButton btnCompanySetClear = new HBButton("Set");

    /**
     * buildGUI must run first because setupGUI writes into the label and buttons it places, and
     * loadTable runs last so it reads the filters already set, including the representative given
     * here.
     */
    public DialogRepresentativeInteractionsViewer(HBUser user, Representative rep) throws ExceptionSmokeBasic {
        super(user);
        this.rep = rep;
        buildGUI();
        setupGUI();       
        //Load all the tables
        loadTable();
    }

    /**
     * Fills the type filter and seeds the representative filter from the constructor argument.
     */
    private void setupGUI() {
        //Load all types into the combo box
        for (String type : RepInteraction.TYPES) {
            cboType.addItem(type);
        }
        // The first type entry is replaced by ALL TYPES so the remaining indexes still match
        // RepInteraction.TYPES; loadTable passes the selected index as the type and treats 0 as no
        // type filter, so picking index 2 filters on type 2.
        cboType.removeItemAt(0);
        cboType.insertItemAt("ALL TYPES", 0);
        cboType.setSelectedIndex(0);
        // The listener is added after the initial selection so that setup does not trigger a load
        // before the constructor's own loadTable call.
        cboType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadTable();
            }            
        });
        setRep(rep);
    }

    /**
     * Lays out every control with absolute bounds on a null layout, so moving or resizing anything
     * means editing these coordinates.
     */
    private void buildGUI() {
        this.setTitle("Representative Interactions Viewer");
        this.setBounds(1, 1, 1900, 1000);
        contentPanel.setLayout(null);
        this.setContentPane(contentPanel);
        
        // The Filters panel holds the date pickers and the representative, company, type and
        // amount filters across its top row and second row.
        panelTimeAllotment = new HBPanel("Filters",false,true);
        panelTimeAllotment.setBounds(25, 21, 1845, 103);
        contentPanel.add(panelTimeAllotment);
        panelTimeAllotment.setLayout(null);
        
        //This is to add the rep name
        lblRepresentative.setBounds(865, 33, 143, 29);
        panelTimeAllotment.add(lblRepresentative);
        
        //This is to add the type rep name
        HBLabel label = new HBLabel("Representative:");
        label.setBounds(722, 33, 133, 29);
        panelTimeAllotment.add(label);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        
        String buttonString = "Close";
        
        //add close button
        HBButton btnClose = new HBButton(buttonString);        
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }            
        });
        btnClose.setBounds(1539, 877, 331, 65);
        contentPanel.add(btnClose);
        
        //Add start date
        panelDateStart.setBounds(20, 24, 342, 55);
        panelTimeAllotment.add(panelDateStart);
        panelDateStart.setCallback(this);
        
        //Add end date
        panelDateEnd.setBounds(372, 25, 340, 55);
        panelTimeAllotment.add(panelDateEnd);
        panelDateEnd.setCallback(this);      
        
        HBLabel label_1_1 = new HBLabel("Dollar Value Minimum:");
        label_1_1.setBounds(1335, 33, 143, 29);
        panelTimeAllotment.add(label_1_1);
        label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
        
        lblDollarValue = new HBLabel();
        lblDollarValue.setFormatter(0);
        lblDollarValue.setBounds(1488, 33, 68, 29);
        panelTimeAllotment.add(lblDollarValue);
        
        cboType.setBounds(1170, 33, 155, 29);
        panelTimeAllotment.add(cboType);
        cboType.setFont(new Font("Tahoma", Font.PLAIN, 14));
        
        HBLabel label_1 = new HBLabel("Type:");
        label_1.setBounds(1108, 33, 52, 29);
        panelTimeAllotment.add(label_1);
        label_1.setHorizontalAlignment(SwingConstants.RIGHT);
        
        
        btnRepSetClear.setFontSize(16);
        btnRepSetClear.setBorderWidth(2);
        btnRepSetClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                repSetClear();
            }            
        });
        btnRepSetClear.setBounds(1017, 33, 81, 29);
        panelTimeAllotment.add(btnRepSetClear);
        btnAmountSetClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAmount();
            }
        });
        btnAmountSetClear.setFontSize(16);
        btnAmountSetClear.setBorderWidth(2);
        btnAmountSetClear.setBounds(1566, 33, 81, 29);
        
        panelTimeAllotment.add(btnAmountSetClear);
        
        HBLabel lblCompanyLabel = new HBLabel("Company:");
        lblCompanyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCompanyLabel.setBounds(722, 63, 133, 29);
        panelTimeAllotment.add(lblCompanyLabel);
        
        lblCompany.setBounds(865, 63, 143, 29);
        panelTimeAllotment.add(lblCompany);
        btnCompanySetClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                companySetClear();
            }
        });
        btnCompanySetClear.setFontSize(16);
        btnCompanySetClear.setBorderWidth(2);
        btnCompanySetClear.setBounds(1017, 63, 81, 29);
        panelTimeAllotment.add(btnCompanySetClear);
        
       
        //This is interactions table
        tableInteractions = new HBTable(RepInteraction.getMetaData(user, this,RepInteraction.MDI_BASIC));
        //Add table to scroll pane
        scrollPane_1.setBounds(25, 135, 1754, 577);
        contentPanel.add(scrollPane_1);
        scrollPane_1.setViewportView(tableInteractions);
     
        btnEdit.setVerticalAlignment(SwingConstants.TOP);
        btnEdit.setBounds(1789, 227, 81, 81);
        contentPanel.add(btnEdit);
        btnEdit.setFontSize(60);
        
        btnAdd = new HBButton("+");
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                interactionAdd();
            }
        });
        btnAdd.setVerticalAlignment(SwingConstants.TOP);
        btnAdd.setFontSize(60);
        btnAdd.setBounds(1789, 135, 81, 81);
        contentPanel.add(btnAdd);
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                interactionRemove();
            }
        });
        btnRemove.setVerticalAlignment(SwingConstants.TOP);
        
        btnRemove.setFontSize(60);
        btnRemove.setBounds(1789, 319, 81, 81);
        contentPanel.add(btnRemove); 
        
        
        // Lower table for the per-representative and per-company summaries plus a final total row.
        JScrollPane scrollPane_1_1 = new JScrollPane();
        scrollPane_1_1.setBounds(25, 723, 1504, 219);
        contentPanel.add(scrollPane_1_1);
        
        tableSummaries = new HBTable(RepInteractionSummary.getMetaData(user, this,RepInteractionSummary.MDI_BASIC));        
        scrollPane_1_1.setViewportView(tableSummaries);
        
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
              interactionEdit();
            }
        });
       
    }

    /**
     * Toggles the minimum-amount filter: when an amount is set it is cleared, otherwise the user
     * is prompted for one, then the table is reloaded.
     */
    protected void setAmount() {
        Double amount = lblDollarValue.getObjectInLabelAsDouble();;
        if (amount != null) {
            amount = null;
        }else {
            // Only reached when amount is null, so the prompt always opens without a preset value.
            DialogDoubleInput d = new DialogDoubleInput(user,"What is the minimum?", amount,null,0d,null);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            amount = d.getInputtedDouble();
        }
        lblDollarValue.setObjectInLabel(amount,true);
        // If the prompt gave back null, the filter stays empty and the button keeps reading Set.
        if (amount == null) {
            btnAmountSetClear.setText("Set");
        }else {
            btnAmountSetClear.setText("Clear");
        }
        loadTable();
    }
    /**
     * Toggles the representative filter: it clears a set representative or lets the user pick one,
     * then reloads.
     */
    protected void repSetClear() {
       Representative r = getRepresentativeFromLabel();
       if (r == null) {
           r = getRepresentative();
       }else {
           r = null;
       }
       setRep(r);
       loadTable();
    }

    /**
     * Keeps the button text in step with the label, since the set/clear handlers decide what to do
     * from the label's contents.
     */
    private void setRep(Representative rep) {
        if (rep == null) {
            btnRepSetClear.setText("Set");
        }else {
            btnRepSetClear.setText("Clear");
        }
        lblRepresentative.setObjectInLabel(rep,true);
        
    }
    
    /**
     * Same toggle as repSetClear, applied to the company filter.
     */
    protected void companySetClear() {
        Company r = getCompanyFromLabel();
        if (r == null) {
            r = getCompany();
        }else {
            r = null;
        }
        setCompany(r);
        loadTable();
     }

     private void setCompany(Company c) {
         if (c == null) {
             btnCompanySetClear.setText("Set");
         }else {
             btnCompanySetClear.setText("Clear");
         }
         lblCompany.setObjectInLabel(c,true);
         
     }

    /**
     * Uses the filtered representative, or asks the user for one, and opens an editor on a new
     * interaction owned by the current user.
     */
    protected void interactionAdd() {
        try {
            Representative rep = getSetRepresentativeOrIfNullSelectRepresentative();
            if (rep == null) {
                throw new ExceptionSmokeBasic("Could not locate rep.");
            }else {
                RepInteraction repInteraction = new RepInteraction(user.getId(),rep.getId());
                DialogRepresentativeInteraction d = new DialogRepresentativeInteraction(user,repInteraction);
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                RepInteraction newInteraction = d.getRepInteraction();
                if (newInteraction != null) {
                    
                    // The new row is inserted at the top without a reload, so it shows even if it
                    // falls outside the current filters and the summaries stay unchanged until the
                    // next loadTable.
                    tableInteractions.insertRow(0,newInteraction);
                }   
                
            }
        }catch(ExceptionSmokeBasic e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }       
    }

    /**
     * Reads the filter label back as a Representative, returning null when nothing is set.
     */
    private Representative getRepresentativeFromLabel() {
        Representative r = null;
        Object o = lblRepresentative.getObjectInLabel();
        if (o != null) {
            r = (Representative)o;
        }
        return r;
    }
    private Company getCompanyFromLabel() {
        Company c = null;
        Object o = lblCompany.getObjectInLabel();
        if (o != null) {
            c = (Company)o;
        }
        return c;
    }

    /**
     * Prefers the representative already chosen as a filter and only prompts when none is set.
     */
    private Representative getSetRepresentativeOrIfNullSelectRepresentative() {
        Representative r = getRepresentativeFromLabel();
        if (r == null) {
            r = getRepresentative();
        }
        return r;
    }

    /**
     * Two-step pick: the user first chooses a contact type, and its index in
     * Constants.CONTACT_TYPES is passed to the management dialog, whose selection is returned.
     */
    private Representative getRepresentative() {
        Representative rep = null;
        int type = Utils.getUserResponseCustom(this, "Which type of Representative?", "Which type of Representative?",Constants.CONTACT_TYPES, 0);
        DialogRepresentativeManagement d = new DialogRepresentativeManagement(user,type,null,null,true,false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        rep = d.getRepresentative();
        return rep;
    }
    
    private Company getCompany() {
        Company c = null;
        // The current company filter is passed so the management dialog can start from it.
        DialogCompanyManagement d = new DialogCompanyManagement(user,getCompanyFromLabel(),true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        c = d.getCompany();
        return c;
    }

    protected void interactionRemove() {
        //TODO: Add functionality
        JOptionPane.showMessageDialog(this, "Coming soon to a future release. Contact Support if you need to remove an entry.");
    }

    /**
     * Edits the selected interaction in a dialog and, if a result comes back, replaces the
     * selected row with it rather than reloading both tables.
     */
    protected void interactionEdit() {
       try {
           HBObject hbo = tableInteractions.getSelectedObject();
           if (hbo == null) {
               throw new ExceptionSmokeBasic("Must select a row.");
           }else {
               RepInteraction repInteraction = (RepInteraction)hbo;
               DialogRepresentativeInteraction d = new DialogRepresentativeInteraction(user,repInteraction);
               d.setLocationRelativeTo(this);
               d.setVisible(true);
               RepInteraction updatedInteraction = d.getRepInteraction();
               if (updatedInteraction != null) {
                   tableInteractions.updateSelectedRow(updatedInteraction);
               }   
           }          
       }catch(ExceptionSmokeBasic e) {
           JOptionPane.showMessageDialog(this, e.getMessage());
       }
    } 
    
    /**
     * Rebuilds both tables from the current filter state; every filter handler and the constructor
     * end here.
     */
    private void loadTable() {
        Representative rep = getRepresentativeFromLabel();//The rep used for filtering
        Company company = getCompanyFromLabel(); //The company that goes with the rep.  Used for filtering, may be null.
        DateTime start = panelDateStart.getDateTime();//Used for filtering according to dates
        DateTime end = panelDateEnd.getDateTime(); //Used for filtering according to dates
        Integer type = cboType.getSelectedIndex();//FILTERING
        // Index 0 is the ALL TYPES entry, so it becomes null and the query is not limited by type.
        if (type != null && type == 0) {
            type = null;
        }
        Double minimumAmount = lblDollarValue.getObjectInLabelAsDouble();//The minimum dollar amount interactions to get
        //WRITE TO THE MAIN TABLE
        tableInteractions.clear();
        Integer companyId = null;
        if (company != null){
            companyId = company.getId();
        }
        // Representatives of the filter rep's type, or of every contact type when no rep is set, are
        // fetched, limited to the company when one is set. They are keyed by id so each interaction
        // and summary row can be given its full Representative object.
        LinkedHashMap<Integer, Representative> reps;
        if (rep != null) {
            reps = SmokeUtils.getDB().getRepresentative(rep.getType(),companyId);
        } else {
            reps = new LinkedHashMap<Integer, Representative>();
            for (int i = 0; i < Constants.CONTACT_TYPES.length; i++) {
                reps.putAll(SmokeUtils.getDB().getRepresentative(i,companyId));
            }
        }
        // A null company, representative, type or minimum is passed through as-is, meaning that
        // filter is not applied.
        LinkedList<RepInteraction> repInteractions = SmokeUtils.getDB().repInteractionsGet(company,rep,start,end,type,minimumAmount);
        HashMap<String,RepInteractionSummary> summaries = new HashMap<String, RepInteractionSummary>();
        //SETUP SUMMARY
        RepInteractionSummary totalRIS = new RepInteractionSummary(start,end);
        for (RepInteraction ri : repInteractions) {
            // Attaches the full Representative object from the id-keyed map to the interaction.
            ri.setRep(reps);
            //build table row
            tableInteractions.addRow(ri);
            
            //Create summary Rows
            for (RepInteractionTimeAllotment rita : ri.getTimeAllotments(null).values()) {
                // Summaries are keyed by representative id plus company id, so allotments for the
                // same pair accumulate into one row.
                RepInteractionSummary ris = summaries.get(RepInteractionSummary.getKey(ri.getRepId(),rita.getCompanyId()));
                if (ris == null) {
                    ris = new RepInteractionSummary(reps.get(ri.getRepId()),rita.getCompany(),start,end);
                }
                ris.add(ri,rita);
                // Putting the summary back on every pass is harmless for an existing key and
                // registers a newly created one.
                summaries.put(ris.getKey(),ris);
                // The total row gets every allotment, regardless of representative or company.
                totalRIS.add(ri,rita);
            }
        }        
        //BUILD SUMMARY TABLE
        tableSummaries.clear();
        // Purchase order totals are summed from the finished summary rows and then set on the
        // total row; for two summaries of 100 and 50, the total row shows 150.
        double purchaseOrderTotal = 0d;
        // The HashMap gives no fixed row order, but the total row is always added last.
        for (RepInteractionSummary ris : summaries.values()) {
            tableSummaries.addRow(ris);
            purchaseOrderTotal += ris.getPurchaseOrdersTotal();
        }
        totalRIS.setPurchaseOrdersTotal(purchaseOrderTotal);
        tableSummaries.addRow(totalRIS);
    }
    
    /**
     * Either date panel changing triggers a full reload; the panel id is not needed because both
     * dates are read again.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        loadTable();
    }

    /**
     * Edit and remove are enabled only while a row is selected, which matches interactionEdit's
     * need for a selected row.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
        btnRemove.setEnabled(selectedObject != null);
        btnEdit.setEnabled(selectedObject != null);        
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        //Leave blank
    }

    /**
     * A double-click is handled the same way as pressing the edit button.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
        interactionEdit();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
        //Not used.
    }
}
