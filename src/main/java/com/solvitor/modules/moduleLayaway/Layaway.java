package com.solvitor.modules.moduleLayaway;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

public class Layaway extends HBObjectDB {
    
    
    /**
     * Derived from the class object's hash. It is only stable within one run, so it must never be
     * stored or compared across runs.
     */
    public static int MDI_BASIC         = Layaway.class.hashCode();
    
    
    /****
     * BASIC DATA
     ****/
    private Integer layawayTransactionId    = null;
    /**
     * The no-id constructor starts this at 0 and addItem recomputes it. The row constructor takes
     * whatever the table holds, which may be null.
     */
    private Double layawayAmount          = null;
    private String notes                  = null;
    
    /**
     * Layaway Payments Map. Integer is the table id for the layawayPayment.
     * Double is the amount
     */
    private LinkedHashMap<Integer, Double> laPayments = new LinkedHashMap<Integer, Double>();
    
    /**
     * Built here by the new-layaway constructor and otherwise loaded lazily by getLaTransaction,
     * so it can stay null when no transaction id is set.
     */
    private Transaction laTransaction               = null;
    
    /**
     * The new layaway has no id and no transaction id until updateOrInsert saves the transaction.
     * The transaction is created with type 5, the layaway type also used for its line items.
     */
    public Layaway(Integer accountId, int employeeId) {
        super(null);
        this.layawayTransactionId = null;
        this.layawayAmount = 0D;
        this.laPayments = new LinkedHashMap<Integer, Double>();
        
        //Create the layaway transaction (type 5)
        laTransaction = new Transaction(accountId, employeeId, 5);
    }
    
    /**
     * Row constructor. It leaves laTransaction null and laPayments empty; the transaction loads on
     * first use.
     */
    public Layaway(Integer id,
            Integer layawayTransactionId,
            Double layawayAmount,
            String notes) {
        super(id);
        this.layawayTransactionId     = layawayTransactionId;
        this.layawayAmount          = layawayAmount;
        this.notes                  = notes;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // Returns no vector for any meta data index, so callers must handle null.
        return null;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db,
            int updateOrInsert) throws SQLException 
    {
        PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
        
        // The order of the parameters below must match the column order in getQueryBuilder,
        // followed by the id.
        int i = 1; // start indexing for the prepared statement at 1.

        //Column values are only set when the mode is not 2
        if ( updateOrInsert != 2) {
            Utils.psSetParam(ps,    i++, layawayTransactionId);
            Utils.psSetParam(ps,    i++, layawayAmount);
            Utils.psSetParam(ps,    i++, notes);
        }
        
        // The id is always bound, whatever the mode. In mode 2 it is the only parameter.
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
                
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("layaway");
        
        qb.addColumn("layawayTransactionId");
        qb.addColumn("layawayAmount");
        qb.addColumn("notes");       

        qb.setWhereColumn("id");
        
        return qb;
    }

    /**
     * Saves the layaway transaction and all its items, then the layaway itself.
     * @return the result of saving the layaway, or null if the transaction was not saved.
     */
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        // Stays null when the transaction gets no id, so the layaway row is never written without
        // its transaction.
        HBResults hbr = null;
        
        HBResults hbrTransaction = getLaTransaction().updateOrInsert(db);
        
        double cost = 0D;
        double profit = 0D;
        double subtotal = 0D;
        // Items and the layaway row are only saved once the transaction has an id to point to.
        if ( hbrTransaction.getId() != null) {
            layawayTransactionId = hbrTransaction.getId();
            for(TransactionItem item : laTransaction.getItems()) {
                // The parent id and timestamp must be set before the item is written, so each item
                // row takes the transaction's id and creation time.
                item.setParentId(laTransaction.getId(), laTransaction.getTimestamp()); //Update the created at to be the parent first
                
                if ( item.getId() != null ) {
                    ((DatabaseAccessLocal)db).transactionLineItemUpdate(item, 5);
                } else {
                    ((DatabaseAccessLocal)db).transactionLineItemInsert(5, item, item.getSerializedItem());
                }

                //sync for qty
                SmokeUtils.onlineStoreItemSync(null, item.getItemId(),10, "Layaway Transaction #"+layawayTransactionId);

                
                cost += item.getCost();
                profit += item.getProfit();
                subtotal += item.getTotal();
            }
            
            // Totals are summed from the items just saved. The transaction is then saved a second
            // time to store them.
            laTransaction.setCostProfitTotal(cost, profit, subtotal);
            laTransaction.updateOrInsert(db);
            
            // The layaway row goes last, after layawayTransactionId has been set from the saved
            // transaction.
            hbr = super.updateOrInsert(db);
        }
        return hbr;
    }
    
    /**
     * Layaways in this version are only returned as the MDI_BASIC 
     * meta data
     */
    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }
    
    /**
     * @return the table id for the layaway transaction, or null if not
     * set.
     */
    public Integer getLaTransactionId() {
        return layawayTransactionId;
    }
    
    /**
     * @return the layaway transaction, loading it by id if needed; otherwise null.
     */
    public Transaction getLaTransaction() {
        // Loads only once. Loading goes through setTransaction, which also replaces layawayAmount
        // with the transaction total.
        if ( this.laTransaction == null && this.layawayTransactionId != null) {
            TaskGetTransactions task = new TaskGetTransactions(5, layawayTransactionId);
            // Payments are not loaded, so the loaded transaction carries no payment data.
            task.dontLoadPayments();
            laTransaction = task.getTransactionById();
            setTransaction(laTransaction);
        }
        
        return laTransaction;
    }

    /**
     * @param layawayAmount the layawayAmount to set
     */
    public void setLayawayAmount(Double layawayAmount) {
        this.layawayAmount = layawayAmount;
    }

    /**
     * @return the layawayAmount
     */
    public Double getLaTransactionAmount() {
        return layawayAmount;
    }


    /**
     * @return the laPayments
     */
    public LinkedHashMap<Integer, Double> getLaPayments() {
        return laPayments;
    }
    
    /**
     * Problem is if we search and find a layaway transaction we don't know if it has already been
     * set to be tax exempt or not.  This should pull the transaction and get the tax exempt status
     * for it.
     * @return true if the layaway transaction has a tax exemption set
     */
    public boolean isTaxExempt() {
        boolean taxExempt = false;
        
        Transaction laT = getLaTransaction();
        if ( laT != null) {
            // A transaction counts as tax exempt whenever any exemption id is set.
            taxExempt = laT.getTaxExemptId() != null;
            //TODO: Maybe we also need to know what the actual tax_exemption is for in the event that the tax exemption then
            //expired or was changed.  In that case we have to evaluate that as also tax exempt.
        }
        
        return taxExempt;
    }
    
    /**
     * @return the Employee Id value set for this transaction, or null
     * if there is no transaction.
     */
    public Integer getEmployeeId() {
        Integer userId = null;
        
        Transaction laT = getLaTransaction();
        if ( laT != null) {
            userId = laT.getEmployeeId();
        }
        
        return userId;
    }

    /**
     * @param ti the item to add to the layaway transaction
     */
    public void addItem(TransactionItem ti) {
        // getLaTransaction returns null when no transaction exists and no id is set; addItem then
        // throws.
        getLaTransaction().addItem(ti);
        updateTotal();
    }
    
    /**
     * Resets the layaway amount to the sum of the item totals with tax
     * from the transaction underneath.
     */
    private void updateTotal() {
        // Rebuilt from scratch each time, so it tracks the items with tax. Example: items of 10.70
        // and 5.35 give 16.05.
        layawayAmount = 0D;
        
        for(TransactionItem item : getLaTransaction().getItems()) {
            layawayAmount += item.getTotalWithTax();
        }
    }
    
    public void setTransaction(Transaction t) {
        laTransaction = t;
        // This overwrites the stored id and amount. The amount becomes the transaction total, not
        // a total with tax per item.
        layawayTransactionId = t.getId();
        layawayAmount = t.getTotal();
    }

    /**
     * Builds a layaway from the current row of the result set.
     */
    public static Layaway createFromResultSet(DatabaseAccessLocal db, ResultSet rs) throws SQLException 
    {
        Integer id                       = Utils.resultSetGetInteger(rs, "id");
        Integer layawayTransactionId     = Utils.resultSetGetInteger(rs, "layawayTransactionId");
        Double layawayAmount           = Utils.resultSetGetDouble(rs,  "layawayAmount");
        String notes                   = Utils.resultSetGetString(rs,  "notes");
        
        return new Layaway(id, layawayTransactionId, layawayAmount, notes);
    }
}
