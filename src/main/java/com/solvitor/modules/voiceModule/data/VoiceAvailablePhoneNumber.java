/*
 * Wraps a phone number returned by Twilio so it can be listed and picked in a one-column table
 * that shows the number's endpoint text. getV returns the object itself whatever index is passed,
 * and getMetaData builds the same column for any index, with a large font and multiple selection.
 */
package com.solvitor.modules.voiceModule.data;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.twilio.type.PhoneNumber;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class VoiceAvailablePhoneNumber extends HBObject
{
  /**
   * Identity hash of the class, so the value is fixed within one run but can differ between runs.
   */
  public static final int 						MDI_BASIC             				= VoiceAvailablePhoneNumber.class.hashCode();
  
  public int getBasicMetaDataIndex()
  {
    return MDI_BASIC;
  }
  
  private PhoneNumber phoneNumber = null;

  public VoiceAvailablePhoneNumber (PhoneNumber phoneNumber)
  {
    this.phoneNumber = phoneNumber;
  }
  
  public Vector<Object> getV(int vectorToGet)
  {
    Vector<Object> v = new Vector<Object>();
    v.addElement (this);
    return v;
  }
  
  public String toString ()
  {
    // This endpoint text is what the table column displays.
    return phoneNumber.getEndpoint();
  }
  
  public PhoneNumber getPhoneNumber ()
  {
    return phoneNumber;
  }
  
  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
  {
    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
    HBTableColumn t0;

    t0 = new HBTableColumn("<html><center>Phone Number</html>", VoiceAvailablePhoneNumber.class, null, 0, 200);
    t0.setAsObjectColumn();
    data.addColumn(t0);
    
    data.setFontSize(35);

    data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    return data;
  }
}
