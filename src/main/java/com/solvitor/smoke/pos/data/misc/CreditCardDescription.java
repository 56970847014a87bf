/*
 * Stores one credit card type (name, picture path, RGB color, display order, active flag) as a row
 * of the creditcarddescription table and shows it as a row in a table view. getMetaData lays out
 * four columns for MDI_BASIC, and getV fills them in the same order: active flag, order, the
 * object itself (shown by toString as the card name), and an ImageIcon loaded from the picture
 * path. getQueryBuilder lists the seven data columns in the same order that getPreparedStatement
 * binds them, and the id is bound after them.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

public class CreditCardDescription extends HBObjectDB {
    /**
     * Built from the class's identity hash code, so it only identifies this layout within one run
     * of the program and should not be stored; getMetaData and getV both compare against it.
     */
    public static final int MDI_BASIC = CreditCardDescription.class.hashCode();
    public static final String OTHER_TEXT = "Provide<br>Description";
    public static final String NAME_LOYALTY = "Loyalty Account";
    public static final String NAME_NO_CARD = "NO CARD";


    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static int OTHER_ID = -1;
    private String cardName = null;
    private String cardPicture = null;
    /**
     * Must not be null when saving, because getPreparedStatement reads its red, green and blue
     * parts.
     */
    private Color cardColor = Color.WHITE;
    private int order = -1;
    private boolean active = true;


    /**
     * A null id marks a new, unsaved card; every other field keeps its default (no picture, white,
     * order -1, active).
     */
    public CreditCardDescription(String cardName){
        super(null);
        this.cardName = cardName;
        return;
    }

    public CreditCardDescription(Integer id, String cardName, String cardPicture, Color cardColor, int order, boolean active) {
        super(id);
        this.cardName=cardName;
        this.cardPicture=cardPicture;
        this.cardColor=cardColor;
        this.order=order;
        this.active=active;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardPicture() {
        return cardPicture;
    }

    public Color getCardColor() {
        return cardColor;
    }

    public int getOrder() {
        return order;
    }

    public boolean isActive() {
        return active;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardPicture(String cardPicture) {
        this.cardPicture = cardPicture;
    }

    public void setCardColor(Color cardColor) {
        this.cardColor = cardColor;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString(){
        return cardName;
    }

    /**
     * Any index other than MDI_BASIC gets null, so callers must pass MDI_BASIC.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
        if (metaDataIndex == MDI_BASIC){
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn t0 = new HBTableColumn("<html><center>Active<br>&nbsp;</html>",Boolean.class,null, 0, 50);
            HBTableColumn t1 = new HBTableColumn("<html><center>Display<br>Order</html>",Integer.class,null, 0, 50);
            HBTableColumn t2 = new HBTableColumn("<html><center>Card<br>Name</html>",CreditCardDescription.class,null, 0, 200);
            HBTableColumn t3 = new HBTableColumn("<html><center>Picture</html>",ImageIcon.class, 7, 0, 137);
            // The name column holds the whole object rather than a String, which is why getV adds
            // this at that position.
            t2.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.setRowSize(95);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            return data;
        }
        return null;

    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        if (metaDataIndex == MDI_BASIC){
            v.add(active);
            v.add(order);
            v.add(this);

            ImageIcon picture = null;
            if (getCardPicture()!=null){
                // The picture field is used as a file path or resource name for the icon; with no
                // picture the cell gets null and shows empty.
                picture = new ImageIcon(getCardPicture());
                if (picture.getIconHeight()<=0 && picture.getIconWidth()>0) {
                }
            }
            v.addElement(picture);
            return v;
        }
        return v;
    }

    @Override
    public Color getBackgroundColor(){
        return getCardColor();
    }


    //**********************************database info*********************************************************************************************************************************

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Parameters 1 to 7 follow the column order in getQueryBuilder, and the id is bound after
        // them, at position 8 for an update or insert and at position 1 for a delete.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i=1;
        // 2 is a delete, which only needs the id
        if (updateOrInsert!=2) {
            ps.setString(i++, getCardName());
            ps.setString(i++, getCardPicture());
            // The color is saved as three separate integer columns, so the default white is
            // written as 255, 255, 255 into r, g and b.
            ps.setInt(i++, getCardColor().getRed());
            ps.setInt(i++, getCardColor().getGreen());
            ps.setInt(i++, getCardColor().getBlue());
            ps.setInt(i++, getOrder());
            ps.setBoolean(i++, isActive());
        }
        super.setIdToPreparedSet(ps, i, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("creditcarddescription");
        qb.addColumn("name"); //1
        qb.addColumn("picturelocation");//2
        qb.addColumn("r");//3
        qb.addColumn("g");//4
        qb.addColumn("b");//5
        qb.addColumn("sortorder");//6
        qb.addColumn("active");//7
        // The id is the key for updates and deletes, which is why setIdToPreparedSet binds it
        // last.
        qb.setWhereColumn("id");
        return qb;

    }


}
