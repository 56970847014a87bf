/*
 * Groups the SMS messages exchanged with one customer phone number, keyed by message id in
 * insertion order, and tracks unread state for a table view. addSMS updates the unread count, the
 * unread flag and the oldest unread time as each message arrives. checkForUnread recomputes all
 * three from the stored messages after read flags change. removeSMS leaves them untouched, so
 * callers rely on checkForUnread to bring them back in line. Threads sort by oldest unread time
 * and then by name; getV and getMetaData supply the rows and columns, with unread threads drawn in
 * red HTML. reprocess scans the texts for opt-in and opt-out keywords and marks messages sent
 * after a standing opt-out.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SMSThread extends HBObject implements Comparable<SMSThread>{
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Identifies the only table layout; getMetaData returns null for any other index.
     */
    public static final int MDI_BASIC = SMSThread.class.hashCode();
    public int getBasicMetaDataIndex(){return MDI_BASIC;}
    
    
    private Long customerPhoneNumber = null;
    /**
     * Adding a message whose id is already present replaces that entry in its old position, but
     * addSMS still counts it again if it is unread; checkForUnread recounts from the map.
     */
    private LinkedHashMap<String,ToroSmsMessage> sms = new LinkedHashMap<>();
    /**
     * Starts at the current time so that any unread message older than now lowers it. A thread
     * with no unread messages keeps roughly its creation time, which puts it after threads waiting
     * on older unread messages.
     */
    private long oldestUnread = System.currentTimeMillis();
    private boolean containsUnread = false;
    private String customerName = null;
    private Integer accountId = null;
    private int unreadCount = 0;
    
    
    public SMSThread(Long customerPhoneNumber,String customerName,Integer accountId){
        this.customerPhoneNumber = customerPhoneNumber;
        this.customerName = customerName;
        this.accountId = accountId;
    }
    
    public void addSMS(ToroSmsMessage newSMS){
        sms.put(newSMS.getMessageId(),newSMS);
        if(!newSMS.getRead()) {
        	unreadCount++;
        	containsUnread = true;
        	if(newSMS.getTimeMillis() < oldestUnread){
        		oldestUnread = newSMS.getTimeMillis();
        	}
        }
    }
    
    public int getUnreadCount(){
    	return unreadCount;
    }
    
    /**
     * Recounts unreadCount as a side effect, but leaves containsUnread and oldestUnread as they
     * were.
     */
    public LinkedList<ToroSmsMessage> getUnreadSMS(){
    	LOGGER.info("");
    	unreadCount = 0;
    	LinkedList<ToroSmsMessage> unread = new LinkedList<>();
    	for(ToroSmsMessage s : sms.values()){
    		if(!s.getRead()) {
    			unread.add(s);
    			unreadCount++;
    		}
    	}
    	
    	return unread;
    }
    
    
    
    /**
     * The number is unboxed here, so a thread built with a null number throws
     * NullPointerException.
     */
    public long getCustomerPhoneNumber(){
        return customerPhoneNumber;
    }
    
    /**
     * Returns the map's live view in insertion order; removing through it changes the thread
     * without touching the counters.
     */
    public Collection<ToroSmsMessage> getSMS(){
        return sms.values();
    }
    
    
    public long getOldestUnread(){
        return oldestUnread;
    }
    
    /**
     * Resets the counters before the scan, so with no unread messages the result is count 0, flag
     * false and oldestUnread set to now.
     */
    public void checkForUnread(){
    	unreadCount = 0;
        containsUnread = false;
        oldestUnread = System.currentTimeMillis();
        for(ToroSmsMessage m : sms.values()){
            if(!m.getRead()){
            	unreadCount++;
                containsUnread = true;
                if(m.getTimeMillis() < oldestUnread){
                    oldestUnread = m.getTimeMillis();
                }
            }
        }
    }

    public void removeSMS(String id) {
        sms.remove(id);
    }
    
    public String getCustomerName(){
        String s = "";
        if(customerName!=null){
            s += customerName;
        }else{
            s += "Customer";
        }
        return s;
    }
    
    /** Checks to see if the customer ever responded on this thread.
     * 
     * @return true if any message did not come from a store number
     */
    public boolean hasCustomerReply(){
  	  // Stops at the first incoming message; an empty thread returns false.
  	  for(ToroSmsMessage m : sms.values()){
            if(m.getIncoming()){
                return true;
            }
      }
  	  return false;
    }
    
    //Uses the customer name, shown in red while there are unread messages
    public String toString(){
        String s = getCustomerName();
        if(containsUnread){
            s = "<html><b><font color=\"red\">"+s+"</font></html>";
        }
        return s;
    }
    
    /**
     * The argument is ignored. The row is the thread itself, shown through toString, then the
     * phone number, then "unread/total"; for example, 2 unread out of 5 stored gives "2/5".
     */
    public Vector<Object>getV(int vectorToGet){
        Vector<Object>v = new Vector<Object>();
        v.addElement(this);
        if(containsUnread){
        	v.addElement("<html><b><font color=\"red\">"+customerPhoneNumber+"</font></html>");
        	v.addElement("<html><b><font color=\"red\">"+unreadCount+"/"+sms.size()+"</font></html>");
        }else{
        	v.addElement(customerPhoneNumber);
        	v.addElement(unreadCount+"/"+sms.size());
        }
        
        return v;
    }
    
     public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex){
        if (metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
            HBTableColumn t0 = new HBTableColumn("<html><center>Customer</html>",
            		SMSThread.class,null,2,200);
            HBTableColumn t1 = new HBTableColumn("<html><center>Cell</html>",
            		Long.class,null,0,100);
            HBTableColumn t2 = new HBTableColumn("<html><center>Unread/Total</html>",
            		String.class,null,0,100);
            
            // Makes the first cell hold the SMSThread object, matching the first element added in
            // getV.
            t0.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.setSetAutoCreateRowSorter(true);
            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            
            return data;
        } else {
            return null;
        }
     }

    @Override
    public int compareTo(SMSThread o) {
         // Sorts ascending, so the thread whose unread message has waited longest comes first.
         int compare = Long.compare(oldestUnread,o.oldestUnread);
         
        if(compare == 0){
                if(customerName != null && o.customerName != null){
                	 return customerName.compareTo(o.customerName);
                }
                {
                	String tempCustomerName = customerName;
                	String tempCustomerNameForComparison = o.customerName;
                	if(tempCustomerName == null){
                		tempCustomerName = "";
                	}
                	if(tempCustomerNameForComparison == null){
                		tempCustomerNameForComparison = "";
                	}
                	return tempCustomerName.compareTo(tempCustomerNameForComparison);
                }
        }else{
            return compare;
        }
    }

	/**
	 * Returns how many messages were marked. Texts are uppercased and trimmed before keyword
	 * matching. Because the loop follows insertion order, the last matching opt-in and opt-out in
	 * map order win, whatever their timestamps.
	 */
	public int reprocess() {
		int graylisted = 0;
		DateTime optedOut = null;
		DateTime optedIn  = null;
		for(ToroSmsMessage sms : getSMS()) {
			String message = sms.getText().toUpperCase().trim();
			if(SMSModule.isMessageOptIn(message)) {
				//Opt in
				optedIn = new DateTime(sms.getTimeMillis());
			} else if(SMSModule.isMessageOptOut(message)) {
				//Opt Out
				optedOut = new DateTime(sms.getTimeMillis());
			}
		}
		
		//Now that we have gone through everything, if they optedIn after their optedOut, then they are cool and can remain
		if(optedIn != null && optedOut != null) {
			// An opt-out at exactly the same time as the opt-in is not after it, so the customer
			// still counts as opted in.
			if(optedOut.isAfter(optedIn)) {
				optedIn = null;
			}
		}
		
		if(optedOut != null && optedIn == null) {
			for(ToroSmsMessage sms : getSMS()) {
				System.out.println("");
				System.out.println("OPT OUT ID: " + optedOut);
				System.out.println("SMS ID: " + sms.getId());
				System.out.println("SMS: " + sms.getText());
				DateTime smsDT = new DateTime(sms.getTimeMillis());
				
				//Everything after opt out is gray listed
				if(smsDT.isAfter(optedOut)) {
					sms.setAsConsentSMS(SmokeUtils.getDB(), 3, null, null);
					System.out.println("GRAY LIST");
					graylisted++;
				} else {
					System.out.println("DO NOTHING");
				}
			}
		}
		return graylisted;
	}
}
