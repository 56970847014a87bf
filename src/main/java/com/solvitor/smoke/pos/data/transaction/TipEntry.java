/*
 * Wraps one tipped sale, either a credit card transaction or an automatic gratuity line item, as a
 * table row showing which clocked-in employees got its tip and how much each got. The first
 * request for recipients runs calculate, which picks a strategy from the assignment setting read
 * at construction. It adds the tip to the matching EmployeeHours rows, saves them to the database
 * and caches the amount per user. getV and getMetaData build matching row values and columns, so
 * their order must stay in step. setCreditCardTransaction clears the caches, so the next request
 * assigns the tip again.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TipEntry extends HBObject{
    
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Both indexes come from the class hash code, so they always differ by exactly one; getV and
     * getMetaData branch on them.
     */
    public static final int MDI_CREDIT_CARD_TRANSACTION = TipEntry.class.hashCode();
    public static final int MDI_AUTOMATIC_GRATUITY = TipEntry.class.hashCode()+1;
    public static final int TYPE_CREDIT_CARD_TRANSACTION = 0;
    public static final int TYPE_AUTOMATIC_GRATUITY = 1;
    /**
     * Shows the numeric type: 0 for a credit card transaction, 1 for an automatic gratuity.
     */
    @Override
    public String toString() {
        return String.valueOf(type);
    }
    
    /**
     * Null until calculate runs; then maps each receiving user id to the amount added to that
     * user's hours, and an empty map means nobody was assigned the tip.
     */
    private HashMap<Integer, Double> userIdsReceivingTip = null;
    /**
     * Fixed by the constructor that was used, which also decides which one of automaticGratuity or
     * cct is set.
     */
    private Integer type = null;
    private TransactionLineItemBasic automaticGratuity = null;
    private CreditCardTransaction cct = null;
    
    public TipEntry(CreditCardTransaction cct){
        this.type = TYPE_CREDIT_CARD_TRANSACTION;
        this.cct = cct;
    }
    
    public TipEntry(TransactionLineItemBasic automaticGratuity){
        this.type = TYPE_AUTOMATIC_GRATUITY;
        this.automaticGratuity = automaticGratuity;
    }
    
    /**
     * Returns a null state with no tip, false with UNAPPLIED when nobody was assigned, or true
     * with the names joined by pipes, so two users give |A|B|. Calling it can trigger calculate
     * and its database writes.
     */
    private HBBoolean getEmployees(){
        if(getTip() > 0){      
            if(this.userIdsReceivingTip == null){
                // Calculation runs once; later calls reuse the cached map.
                calculate();
            }
            if(this.userIdsReceivingTip.size() == 0){
                return new HBBoolean(false,"UNAPPLIED");
            }
            StringBuffer sb = new StringBuffer("|");
            for(Integer i : userIdsReceivingTip.keySet()){
                sb.append(SMoKEMetaData.getUserById(i).toString()+"|");
            }
            return new HBBoolean(true,sb.toString());
        }
        return new HBBoolean(null,"NO TIP ON TRANSACTION.");
    }
    
    /**
     * Read once per object; field initializers run before constructor bodies even though this one
     * is declared below them. A value of 2 gives the whole tip to one employee, 1 splits it among
     * those clocked in, and any other value assigns nothing.
     */
    private Integer howToAssign = AutomaticTipCalculator.getHowToAssign();
    
    private void calculate(){
        // A fresh map, so a rerun replaces the recorded recipients.
        userIdsReceivingTip = new HashMap<>();
        DatabaseAccessLocal db  = SmokeUtils.getDB();
        if(type == TYPE_CREDIT_CARD_TRANSACTION){
            if(SMoKEMetaData.useInternalCreditCardProcessing()){                
                processCCT(db);        
            }
            else{
                // This branch records no recipients, so a row with a tip shows UNAPPLIED.
                processCCTNotInternal(db);        
            }
        }
        else if(type == TYPE_AUTOMATIC_GRATUITY){
            processTLIBasic(db);
        }
    }
    
    private void processTLIBasic(DatabaseAccessLocal db){
        double tip = automaticGratuity.getTip();
        LOGGER.info(automaticGratuity.getTransactionId()+" | "+automaticGratuity.getTimestamp()+" | "+tip);
        // Single-recipient mode: prefer the sales employee's shift covering the transaction time,
        // otherwise the first shift row returned for that employee on that date.
        if(howToAssign == 2){
            EmployeeHours ehToAssignTipTo = null;
            LinkedList<EmployeeHours> hoursForTimeOfTransaction = db.getEmployeeHoursForDateTime(automaticGratuity.getTimestamp(),  automaticGratuity.getSalesEmployeeId());
            if(hoursForTimeOfTransaction.size() == 0){                  
                LinkedList<EmployeeHours> hoursForEntireDay = db.getEmployeeHoursForDate(automaticGratuity.getTimestamp(), automaticGratuity.getTimestamp(), automaticGratuity.getSalesEmployeeId());
                if(hoursForEntireDay.size() > 0){             
                    ehToAssignTipTo = hoursForEntireDay.get(0);
                }
            }
            else{
                ehToAssignTipTo = hoursForTimeOfTransaction.get(0);
            }
            // With no shift found the tip is only logged, leaving the map empty.
            if(ehToAssignTipTo == null){
                LOGGER.error("FAILED TO ASSIGN AUTOMATIC GRATUITY - Tran #"+automaticGratuity.getTransactionId()+" | Tip: "+ Constants.CURRENCY.format(tip));
            }
            else{
                // The hours row is written to the database before the user is recorded as a
                // recipient.
                ehToAssignTipTo.appendCreditCardTip(tip);
                ehToAssignTipTo.updateOrInsert(db);
                userIdsReceivingTip.put(ehToAssignTipTo.getUserId(), tip);
            }
        }
        else if (howToAssign == 1){
            LOGGER.trace("calculateCreditCardTipPortionInternal - enter");
            // Here users who are inactive or flagged as excluded are left out of the split.
            HashSet<Integer> empsToExcludeFromCreditCardTips = new HashSet<>();
            Collection<HBUser> allUsers = SMoKEMetaData.getUsers();
            for(HBUser u : allUsers){
                if(!u.isActive() || u.excludeFromCreditCardTips()){
                    empsToExcludeFromCreditCardTips.add(u.getId());
                }
            }

            // split the tip among everyone clocked in at the time of the transaction
            if(tip > 0){
                // A null employee id asks for every shift covering the transaction time.
                LinkedList<EmployeeHours> hours = db.getEmployeeHoursForDateTime(automaticGratuity.getTimestamp(),  null);
                if(hours.size() == 0){                  
                    LOGGER.error("FAILED TO ASSIGN AUTOMATIC GRATUITY - Tran #"+automaticGratuity.getTransactionId()+" | Tip: "+ Constants.CURRENCY.format(tip));

                }
                else{
                    // A lone clocked-in employee gets the full tip without checking the exclusion
                    // set.
                    if(hours.size() == 1){
                        EmployeeHours eh = hours.get(0);
                        LOGGER.info("TIPPED -> [id = "+eh.getId()+"] [emp id = "+eh.getUserId()+" [clockin = "+eh.getClockIn()+"] [clockOut = "+eh.getClockOut());
                        eh.appendCreditCardTip(tip);
                        eh.updateOrInsert(db);
                        userIdsReceivingTip.put(eh.getUserId(), tip);
                    }
                    else{
                        HashSet<EmployeeHours> ehToTipOut = new HashSet<>();
                        for(EmployeeHours h : hours){
                            if(!empsToExcludeFromCreditCardTips.contains(h.getUserId())){
                                LOGGER.info("TIPPED -> [id = "+h.getId()+"] [emp id = "+h.getUserId()+" [clockin = "+h.getClockIn()+"] [clockOut = "+h.getClockOut());
                                ehToTipOut.add(h);
                            } 
                            else{
                                LOGGER.info("NO TIP -> [id = "+h.getId()+"] [emp id = "+h.getUserId()+" [clockin = "+h.getClockIn()+"] [clockOut = "+h.getClockOut());
                            }
                        }
                        // Each remaining shift gets the same rounded share. For example, a tip of
                        // 10.00 with four shifts, one excluded, gives ehToTipOut a size of 3 and a
                        // share of Utils.round(10/3). The shares may then add up to slightly more
                        // or less than the tip.
                        double tipPerPerson = Utils.round(tip/ehToTipOut.size());
                        for(EmployeeHours eh : ehToTipOut){
                            eh.appendCreditCardTip(tipPerPerson);
                            eh.updateOrInsert(db);
                            userIdsReceivingTip.put(eh.getUserId(), tipPerPerson);
                        }
                    }
                }

            }
        }
    }
    
    private void processCCTNotInternal(DatabaseAccessLocal db){
    }    
    
    /**
     * Applies the same two strategies as for automatic gratuity, but keys on the user who entered
     * the tip and on the card transaction's date and time.
     */
    private void processCCT(DatabaseAccessLocal db){
        double tip = cct.getTip();
        
        LOGGER.info(tip);
        if(howToAssign == 2){
            EmployeeHours ehToAssignTipTo = null;
            // Looks first for the tip-entering user's shift at the exact transaction time, then
            // for any shift of theirs that day.
            LinkedList<EmployeeHours> hoursForTimeOfTransaction = db.getEmployeeHoursForDateTime(cct.getDateTime(),  cct.getTipInputtedByUserId());
            if(hoursForTimeOfTransaction.size() == 0){
                LinkedList<EmployeeHours> hoursForEntireDay = db.getEmployeeHoursForDate(cct.getDateTime(), cct.getDateTime(), cct.getTipInputtedByUserId());
                if(hoursForEntireDay.size() > 0){
                    ehToAssignTipTo = hoursForEntireDay.get(0);
                }
            }
            else{
                ehToAssignTipTo = hoursForTimeOfTransaction.get(0);
            }
            // Unassigned tips are only logged; the map stays empty and the row shows UNAPPLIED.
            if(ehToAssignTipTo == null){
                LOGGER.error("Failed to assign tip on Tran #"+cct.getTransactionId()+" | Tip: "+Constants.CURRENCY.format(tip)+"\n");
            }
            else{
                ehToAssignTipTo.appendCreditCardTip(tip);
                ehToAssignTipTo.updateOrInsert(db);
                userIdsReceivingTip.put(ehToAssignTipTo.getUserId(), tip);
            }
        }
        else if (howToAssign == 1){
            LOGGER.trace("calculateCreditCardTipPortionInternal - enter");
            HashSet<Integer> empsToExcludeFromCreditCardTips = new HashSet<>();
            Collection<HBUser> allUsers = SMoKEMetaData.getUsers();
            for(HBUser u : allUsers){
                // On this path only users who are both active and flagged as excluded are left
                // out, so inactive users stay eligible.
                if(u.isActive() && u.excludeFromCreditCardTips()){
                    empsToExcludeFromCreditCardTips.add(u.getId());
                }
            }

            // split the tip among everyone clocked in at the time of the transaction
            if(tip > 0){
                LOGGER.info("Checking hours for who should receive tip. Time: "+Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(cct.getDateTime().getMillis()));
                LinkedList<EmployeeHours> hours = db.getEmployeeHoursForDateTime(cct.getDateTime(),  null);
                if(hours.size() == 0){
                    LOGGER.error("No one was clocked in at "+Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(cct.getDateTime().getMillis()));
                    LOGGER.error("Failed to assign tip on Tran #"+cct.getTransactionId()+" | Tip: "+Constants.CURRENCY.format(tip)+"\n");

                }
                else{
                    // As with automatic gratuity, one clocked-in employee takes the whole tip
                    // regardless of exclusion.
                    if(hours.size() == 1){
                        EmployeeHours eh = hours.get(0);
                        LOGGER.info("TIPPED -> [id = "+eh.getId()+"] [emp id = "+eh.getUserId()+" [clockin = "+eh.getClockIn()+"] [clockOut = "+eh.getClockOut());
                        eh.appendCreditCardTip(tip);
                        eh.updateOrInsert(db);
                        userIdsReceivingTip.put(eh.getUserId(), tip);
                    }
                    else{
                        HashSet<EmployeeHours> ehToTipOut = new HashSet<>();
                        for(EmployeeHours h : hours){
                            if(!empsToExcludeFromCreditCardTips.contains(h.getUserId())){
                                LOGGER.info("TIPPED -> [id = "+h.getId()+"] [emp id = "+h.getUserId()+" [clockin = "+h.getClockIn()+"] [clockOut = "+h.getClockOut());
                                ehToTipOut.add(h);
                            } 
                            else{
                                LOGGER.info("NO TIP -> [id = "+h.getId()+"] [emp id = "+h.getUserId()+" [clockin = "+h.getClockIn()+"] [clockOut = "+h.getClockOut());
                            }
                        }
                        // Every non-excluded shift receives the same rounded share, recorded under
                        // its user id.
                        double tipPerPerson = Utils.round(tip/ehToTipOut.size());
                        for(EmployeeHours eh : ehToTipOut){
                            eh.appendCreditCardTip(tipPerPerson);
                            eh.updateOrInsert(db);
                            userIdsReceivingTip.put(eh.getUserId(), tipPerPerson);
                        }
                    }
                }

            }
        }
    }
    
    
    /**
     * Builds row values in column order: this object for the hidden Type column, then the source's
     * basic values, then recipients and tip per employee. getEmployees must run before
     * getTipPerEmployee because it fills the map the latter reads. An unknown index yields null.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        v.add(this);
        if(metaDataIndex == MDI_CREDIT_CARD_TRANSACTION){
            v.addAll(cct.getV(CreditCardTransaction.MDI_BASIC));
            v.add(getEmployees());
            v.add(getTipPerEmployee());

        }
        else if (metaDataIndex == MDI_AUTOMATIC_GRATUITY){
            v.addAll(automaticGratuity.getV(TransactionLineItemBasic.MDI_BASIC));
            v.add(getEmployees());
            HBBoolean tipPerEmployee = getTipPerEmployee();
            v.add(tipPerEmployee);
        }
        else{
            v = null;
        }        
        return v;
    }

    /**
     * Divides the total tip by the recipient count instead of reading stored amounts, so 12.00
     * over three recipients shows Utils.round(4.0). It assumes the map is filled whenever the tip
     * is positive. It returns a null state and 0.0 with no tip, or false and 0.0 when nobody
     * received it.
     */
    private HBBoolean getTipPerEmployee() {
        if(getTip() > 0){
            int empCount = userIdsReceivingTip.size();
            return new HBBoolean(empCount > 0, empCount > 0 ? Utils.round(getTip()/empCount) : 0.0);
        }
        return new HBBoolean(null,0.0);
    }
    
    /**
     * Columns must match getV: the hidden Type column, then the source's basic columns, then
     * Employees and Tip Per Employee. An unknown index logs an error and returns null.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        HBTableColumn tObject = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>Type</html>", TipEntry.class, null, 2, 1);
        tObject.setHidden();
        data.addColumn(tObject);
        if(metaDataIndex == MDI_CREDIT_CARD_TRANSACTION){
            data.addColumns(CreditCardTransaction.getMetaData(user, callback, CreditCardTransaction.MDI_BASIC));
        }
        else if (metaDataIndex == MDI_AUTOMATIC_GRATUITY){
            data.addColumns(TransactionLineItemBasic.getMetaData(user, callback, TransactionLineItemBasic.MDI_BASIC));
        }
        else{
            data = null;
            LOGGER.error("METADATA RETURNED IS NULL.");
            return null;
        }
        // Reached only once the index is known to be valid and the source columns are in place.
        tObject.setAsObjectColumn();
        HBTableColumn tEmployees = new HBTableColumn("<html><center>Employees<br>Receiving<br>Tip</html>", HBBoolean.class, null, 2, 700);
        HBTableColumn tTipPerEmployee = new HBTableColumn("<html><center>Tip<br>Per<br>Employee</html>", HBBoolean.class, 0, 4, 75);
        
        data.addColumn(tEmployees);
        data.addColumn(tTipPerEmployee);
        
        data.setSetAutoCreateRowSorter(true);
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    /**
     * Always the credit card index, whatever the entry's type.
     */
    @Override
    public int getBasicMetaDataIndex() {
        return MDI_CREDIT_CARD_TRANSACTION;
    }

    /**
     * Reads the id from whichever source the constructor set; null only if type matches neither
     * constant.
     */
    @Override
    public Integer getTransactionId() {
        Integer transactionId = null;
        if(type == TYPE_AUTOMATIC_GRATUITY){
            transactionId = this.automaticGratuity.getTransactionId();
        }
        else if (type == TYPE_CREDIT_CARD_TRANSACTION){
            transactionId = this.cct.getTransactionId();
        }
        return transactionId;
    }

    public CreditCardTransaction getCreditCardTransaction() {
        return cct;
    }

    /**
     * Clears the cached tip and recipients, so the next use recomputes both and reruns the
     * assignment with its database writes. The type stays as the constructor set it.
     */
    public void setCreditCardTransaction(CreditCardTransaction creditCardTransaction) {
        this.cct = creditCardTransaction;
        this.tip = null;
        this.userIdsReceivingTip = null;
    }
    
    private Double tip = null;
    /**
     * Cached after the first read; a null tip from the source becomes 0.0.
     */
    public double getTip() {
        if(tip == null){
            if(type == TYPE_AUTOMATIC_GRATUITY){
                this.tip = this.automaticGratuity.getTip();
            }
            else if (type == TYPE_CREDIT_CARD_TRANSACTION){
                this.tip = this.cct.getTip();
            }
            if(tip == null){
                tip = 0.0;
            }
        }
        return tip;
    }

    /**
     * A null user id returns 0.0 without calculating. Otherwise calculation may run first, and a
     * user missing from the map gets 0.0.
     */
    public double getTip(Integer userId) {
        Double tip = 0.0;
        if(userId != null){
            if(userIdsReceivingTip == null){
                calculate();
            }
            tip = this.userIdsReceivingTip.get(userId);
            if(tip == null){
                tip = 0.0;
            }
        }
        return tip;
    }
    
    
}
