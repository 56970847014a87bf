/*
 * Builds a payroll request as two HTML documents: a short email body and a detailed attachment.
 * The constructor writes greetings, the payroll account id and optional preface notes. The public
 * add methods append only to the attachment. confirmSending must run before send, because it
 * writes the attachment to a file and records the path that send attaches; calling send first
 * leaves the attachment location null.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.joda.time.DateTime;

public class SMOKEPayrollEmail
{
    private DateTime date = null;
    private String email = null;
    /**
     * Stays null when the payroll_id property is missing, which also drops the account id suffix
     * from the subject in send.
     */
    private String payrollAccountId = null;
    private Integer internalPayrollId = null;
    private HTMLEmail emailBody;
    private HTMLEmail attachment;

    public SMOKEPayrollEmail(DateTime date, String name, String email, Integer internalPayrollId)
    {   this.emailBody = new HTMLEmail();
        this.attachment = new HTMLEmail();
        this.date = date;
        this.email = email;
        this.internalPayrollId = internalPayrollId;
        
        this.emailBody.addLine("Hi " + name + "! Please see attachement for our Payroll Request.");
        this.emailBody.addLineBreak();
        this.attachment.addLineBold("Hi " + name + "! " + SMoKEMetaData.getSystemName() + " has prepared this for you...");
        this.attachment.addLineBreak();
        this.attachment.addLineBreak();
        this.attachment.addLineBold(SmokeUtils.getStore().getName() + " Payroll Request");
        // A missing payroll_id is not fatal. The error is printed to stderr and both documents get
        // a notice in its place.
        try
        {   this.payrollAccountId = SMoKEProperties.getProperty("payroll_id").getValue();
            this.emailBody.addLine("Payroll Account ID = " + this.payrollAccountId, null, true, "h7", "red");
            this.attachment.addLine("Payroll Account ID = " + this.payrollAccountId, null, true, "h7", "red");
        }
        catch (ExceptionPropertyMissing ex)
        {   System.err.println(ex.getMessage());
            this.emailBody.addLine("Payroll Account ID Unavailable. Please contact for this number.", null, true, "h7", "red");
            this.attachment.addLine("Payroll Account ID Unavailable. Please contact for this number.", null, true, "h7", "red");
        }
        this.emailBody.addLineBreak();
        this.emailBody.addLine("Thank you, " + SmokeUtils.getStore().getName());
        
        this.attachment.addLineBreak();
        try{
            // Each preface note is added only if its property exists. A missing one is skipped
            // silently along with its line break.
            String preface1 = SMoKEProperties.getProperty("payroll_preface_notes_1").getValue();
            this.attachment.addLine(preface1);
            this.attachment.addLineBreak();
        } catch(ExceptionPropertyMissing missing ) {
            // preface notes are optional
        }
        try{
            String preface2 = SMoKEProperties.getProperty("payroll_preface_notes_2").getValue();
            this.attachment.addLine(preface2);
            this.attachment.addLineBreak();
        } catch(ExceptionPropertyMissing missing ) {
            // preface notes are optional
        }
        this.attachment.addLineBreak();
        this.attachment.addLine("Date: " + Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()));
        this.attachment.addLineBreak();
    }

    public void addLine(String string) {
        this.attachment.addLine(string);
    }

    public void addTable(HTMLTable table) {
        this.attachment.addTable(table);
    }

    public void addLineBreak() {
        this.attachment.addLineBreak();
    }

    public void addLineBold(String line)
    {   this.attachment.addLineBold(line);
    }

    /**
     * Forwards all formatting arguments unchanged. PayrollPeriod passes a null alignment together
     * with a bold flag, size and colour.
     */
    public void addLine(String content, Integer alignment, Boolean bold, String size, String color)
    {   this.attachment.addLine(content, alignment, bold, size, color);
    }

    public void send()
    {   this.attachment.addLineBreak();
        this.attachment.addLineBreak();
        this.attachment.addLineBreak();
        this.attachment.addLine("Automatic payroll completed by " + SMoKEMetaData.getSystemName() + ".");
        String subject = SmokeUtils.getStore().getName() + " Payroll Request #" + this.internalPayrollId + " - " + Constants.TIME_FORMAT_FULL_DATE.format(this.date.getMillis());
        if (this.payrollAccountId != null)
        {   subject = subject + " [Payroll Account ID: " + payrollAccountId + "]";
        }
        // LinkedHashSet removes duplicate addresses and keeps insertion order, so the
        // representative's address stays first in the To list.
        LinkedHashSet<String> to = new LinkedHashSet<>();
        LinkedHashSet<String> cc = new LinkedHashSet<>();
        LinkedHashSet<String> bcc = new LinkedHashSet<>();
        to.add(this.email);

        LinkedList<ExternalEmail> toEmails = SmokeUtils.getDB().getExternalEmail("TO", "Payroll", true);
        LinkedList<ExternalEmail> ccEmails = SmokeUtils.getDB().getExternalEmail("CC", "Payroll", true);
        LinkedList<ExternalEmail> bccEmails = SmokeUtils.getDB().getExternalEmail("BCC", "Payroll", true);

        for (ExternalEmail ee : toEmails)
            to.add(ee.getEmail());
        for (ExternalEmail ee : ccEmails)
            cc.add(ee.getEmail());
        for (ExternalEmail ee : bccEmails)
        {   bcc.add(ee.getEmail());
        }
        // The message text is the short email body. The detailed attachment travels only as the
        // file written by confirmSending.
        MessageExternal message = new MessageExternal(true, to, cc, bcc, subject, this.emailBody.getEmailContent());
        message.setAttachmentLocation(this.attachmentLocation);
        SmokeUtils.sendEmail(message);
    }

    private String attachmentLocation = null;
    
    public int confirmSending()
    {   String fileName = SmokeUtils.getStore().getName() + " Payroll Request #" + this.internalPayrollId;
        fileName = Utils.cleanFilename(fileName);
        this.attachmentLocation = "C:/SolvitorBAE/data/temp/" + fileName + ".html";
        Utils.writeString(this.attachmentLocation, this.attachment.getEmailContent());
        Utils.openAFileWithSystemDefaultProgram(this.attachmentLocation);
        // Returns the JOptionPane result, where 0 means Yes. The caller compares it with
        // OK_OPTION, which has the same value.
        return JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "Ready to send?", "Send?", JOptionPane.YES_NO_OPTION);
    }
}
