/*
 * Builds an HTML email recording that a user acknowledged a license agreement, and sends it to the
 * store's contacts. The constructor writes the whole body as soon as the object is created. The
 * body has a bold store header, the acknowledgement details and then the agreement text, which is
 * looked up by id. send() collects recipients from the store's admin and invoice users and from
 * the external addresses configured for "Invoices". It then hands over the content built earlier,
 * so the email shows the data as it was when the object was created.
 */
package com.solvitor.modules;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class LicenseAgreementAcknowledgementEmail extends HTMLEmail
{
    /**
     * Kept so send() can put the agreement id in the subject.
     */
    LicenseAgreementAcknowledgement laa = null;
    public LicenseAgreementAcknowledgementEmail(LicenseAgreementAcknowledgement laa)
    {   this.laa = laa;
        
        Store s = SmokeUtils.getStore();
        addLineBold(s.getName() );
        addLineBold(s.getStreetAddress() );
        addLineBold(s.getCityState() + " " + s.getZip() );
        addLineBold(s.getStorePhoneNumber() );
        addEmailLink(s.getEmail() );
        addLink(s.getWebsite() );
        addLineBreak();
        addLineBreak();
        
        // laa.getDateTime() must be non-null, because its milliseconds are formatted into the
        // human-readable date and time line.
        addLine("Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(laa.getDateTime().getMillis()));
        addLine("User Typed Name: " + laa.getUserTypedName() );
        addLine("User Acknowledgement: " + laa.getUserTypedAcknowledgement() );
        addLine("IP Address: " + laa.getIpAddress() );
        addLine("MAC Address: " + laa.getMacAddress() );
        addLine("Computer Name: " + laa.getComputerName() );
        
        addLineBreak();
        addLineBreak();
        addLine("License Agreement #" + laa.getLicenseAgreementId() );
        addLineBreak();
        // When no agreement matches the id, the email is still built, with a placeholder line
        // where the text would be.
        LicenseAgreement la = SmokeUtils.getDatabaseGlobal().getLicenseAgreementById(laa.getLicenseAgreementId() );
        if ( la != null )
        {   addLine(la.getText());
        }
        else
        {   addLine("License Agreement text not found. Contact Support for a copy!");
        }
    }
    public String getEmailContent()
    {
        return super.getEmailContent();
    }
    
    public void send()
    {
        // LinkedHashSet drops repeated addresses and keeps the order they were first added. For
        // example, a user who is both an admin and an invoice user receives a single copy.
        LinkedHashSet<String> to = new LinkedHashSet<>();
        LinkedHashSet<String> cc = new LinkedHashSet<>();
        LinkedHashSet<String> bcc = new LinkedHashSet<>();
        LinkedHashMap<Integer, HBUserGlobal> adminUsers = SmokeUtils.getAdminUsers(SmokeUtils.getStoreId() );
        for ( HBUserGlobal u : adminUsers.values() )
        {   to.add(u.getEmail() );
        }
        LinkedHashMap<Integer, HBUserGlobal> invoiceUsers = SmokeUtils.getInvoiceUsers(SmokeUtils.getStoreId() );
        for (HBUserGlobal u : invoiceUsers.values() )
        {   to.add(u.getEmail() );
        }
        cc.add("support@vendor.example");
        to.addAll(SmokeUtils.getDB().getExternalEmail("TO", "Invoices") );
        cc.addAll(SmokeUtils.getDB().getExternalEmail("CC", "Invoices") );
        bcc.addAll(SmokeUtils.getDB().getExternalEmail("BCC", "Invoices") );
        
        // For agreement 12 the subject is the store's id/state/name text followed by " - License
        // Acknowledgement #12".
        String subject = SmokeUtils.getStore().getIdStateName() + " - " + "License Acknowledgement" + " #" + laa.getLicenseAgreementId();
        MessageExternal sm = new MessageExternal(true, to, cc, bcc, subject, getEmailContent() );
        sm.setSessionToUse(-6);
        SmokeUtils.sendEmail(sm);
    }
}
