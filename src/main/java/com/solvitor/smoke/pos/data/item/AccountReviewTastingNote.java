/*
 * Models one tasting-note score that an account gave an item in a review, and maps it to the
 * "accountreviewtastingnotes" table and to a two-column table view. getQueryBuilder defines the
 * column order, and getPreparedStatement binds values in that same order. getV and getMetaData
 * describe the same two-column row: the object itself, which shows its note name through toString,
 * followed by the amount.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class AccountReviewTastingNote extends HBObjectDB{
    
    /**
     * This is the class's identity hash code, so it is a valid key only within one running process
     * and is not a stable stored value.
     */
    public static final int MDI_BASIC = AccountReviewTastingNote.class.hashCode();
    @Override
    public int getBasicMetaDataIndex() { return MDI_BASIC; }

    // ONLY APPEND TO THIS LIST!
    
    public static final int TASTING_NOTE_SWEET     = 1;
    public static final int TASTING_NOTE_NUT       = 2;    
    public static final int TASTING_NOTE_CREAM     = 3;    
    public static final int TASTING_NOTE_COFFEE    = 4;    
    public static final int TASTING_NOTE_CHOCOLATE = 5;    
    public static final int TASTING_NOTE_EARTH     = 6;
    public static final int TASTING_NOTE_WOOD      = 7;
    public static final int TASTING_NOTE_SPICE     = 8;
    
    /**
     * Index 0 is the empty label, so position n holds the name for id n. Any new id needs its name
     * at the matching index.
     */
    public static final String[] TASTING_NOTES = {
            "",
            "Sweet",
            "Nut",
            "Cream",
            "Coffee",
            "Chocolate",
            "Earth",
            "Wood",
            "Spice"
        };
    
    private Integer itemId        = null;
    private Integer tastingNoteId = null;
    private Integer accountId     = null;
    private Integer reviewId      = null;
    private int amount        = 0;

    /**
     * amount is unboxed into an int, so a null amount throws NullPointerException here.
     */
    public AccountReviewTastingNote(Integer id, Integer itemId, Integer tastingNoteId, Integer accountId, Integer reviewId, Integer amount) {
        super(id);
        this.itemId        = itemId;
        this.tastingNoteId = tastingNoteId;
        this.accountId     = accountId;
        this.reviewId      = reviewId;
        this.amount        = amount;
    }
    
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        // Binding order must match the addColumn order in getQueryBuilder. After five binds, i is
        // 6, or it stays 1 for a delete. That index is where the id goes.
        int i = 1;                
        // 2 = delete: only the id is bound
        if(updateOrInsert != 2) {            
            // setInt unboxes each Integer, so all four ids must be non-null unless the call is a
            // delete.
            ps.setInt(i++, itemId);
            ps.setInt(i++, tastingNoteId);
            ps.setInt(i++, accountId);
            ps.setInt(i++, reviewId);
            ps.setInt(i++, amount);
        }
        super.setIdToPreparedSet(ps, i, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("accountreviewtastingnotes");
        qb.addColumn("itemId");
        qb.addColumn("tastingNoteId");
        qb.addColumn("accountId");
        qb.addColumn("reviewId");
        qb.addColumn("amount");
        qb.setWhereColumn("id");
        return qb;
    }
    
    @Override
    public String toString() { return TASTING_NOTES[tastingNoteId]; }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        v.addElement(this);
        v.addElement(amount);
        return v;        
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        // The column class is this type and t0 is marked as an object column, so the cell holds
        // the whole object.
        HBTableColumn t0 = new HBTableColumn("<html><center>Tasting<br>Note</html>", AccountReviewTastingNote.class, null, 0, 200);
        HBTableColumn t1 = new HBTableColumn("Amount"   , Integer.class  , null, 0, 100);
        t0.setAsObjectColumn();
        data.addColumn(t0);
        data.addColumn(t1);
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }
    
}
