/*
 * Sends outgoing mail through JavaMail using message sessions loaded from the database, and
 * reports failures to the user through the log and Swing dialogs. loadSessions lazily builds a
 * shared static map from session id to session, initialising each database session and then adding
 * the system sessions. The default-session id doubles as the "already loaded" flag, so
 * reloadSessions clears it to force a rebuild. sendEmail checks connectivity, looks up the session
 * the message names, and builds a MIME message with TO, CC and BCC recipients and an optional file
 * attachment. It records the message through setSent before sending and removes a record it
 * created if the transport fails. Failures map to codes MS-1 to MS-5, each shown in a dialog, and
 * the method returns true only after a successful send.
 */
package com.solvitor.smoke.pos.tools;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.common.exceptions.ExceptionEMailAuthenticationIssue;
import com.sun.mail.util.MailConnectException;

import java.util.HashMap;
import java.util.LinkedList;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Email {

    //<editor-fold defaultstate="collapsed" desc="FIELDS">
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Id of the session marked default, and also the flag loadSessions tests: while it is null,
     * the next loadSessions call rebuilds SESSIONS from the database. If no loaded session is
     * marked default, it stays null, so every later call rebuilds the map again.
     */
    private static Integer DEFAULT_SESSION = null;
    /**
     * Every usable session keyed by its id: database sessions first, then system sessions, which
     * replace any database entry with the same id. It is null until the first loadSessions call.
     */
    private static HashMap<Integer, MessageSession> SESSIONS = null;
    //</editor-fold>

    public static void test(MessageSession ms, String emailAddressToSendTo, String subject, String messageText) throws AddressException, MessagingException, ExceptionEMailAuthenticationIssue {
        // The map is loaded here, but the message goes out through the caller's ms, not through a
        // session looked up in SESSIONS.
        loadSessions();
        try {
            //-- Create JavaMail mime object message
            Message message = new MimeMessage(ms.getSession());
            //-- Set message settings
            message.setFrom(new InternetAddress(ms.getEmailFrom()));
            // InternetAddress.parse accepts a comma-separated list, so one string can hold several
            // recipients. A malformed address throws AddressException to the caller.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddressToSendTo));
            message.setSubject(subject);
            message.setText(messageText);
            //-- Send message
            Transport.send(message);
        } catch (AuthenticationFailedException ex) {
            //-- Strip the SMTP reply code and keep the text up to the first '>'
            String m = ex.getMessage();
            // The position of '>' is taken from the raw exception text, before the replacements
            // below shorten it.
            int firstGreaterThan = m.indexOf(">");
            m = m
                    .replaceAll("534-5.7.14 ", "")
                    .replaceAll("\r\n", "")
                    .replaceAll("\n", "");
            // The text is trimmed only when '>' sits past index 1. For example, with "<abc>" the
            // index is 4 and substring(1, 4) gives "abc". When there is no '>' (index -1), the
            // whole cleaned text is kept.
            if (firstGreaterThan > 1) {
                m = m.substring(1, firstGreaterThan);
            }
            LOGGER.error(ex);
            // Only authentication failures are converted. Other MessagingExceptions from the send
            // reach the caller unchanged.
            throw new ExceptionEMailAuthenticationIssue("Issue Authenticating EMail Account", m);
        }
    }

    /**
     * Clearing only the default id is enough to force a rebuild, because loadSessions tests that
     * field alone. A new map object then replaces the old one.
     */
    public static void reloadSessions() {
        Email.DEFAULT_SESSION = null;
        loadSessions();
    }

    /**
     * Returns the live shared map, not a copy, so changes the caller makes are seen by sendEmail.
     * After a reload, a previously returned map is no longer the one in use.
     */
    public static HashMap<Integer, MessageSession> getMessageSessions() {
        loadSessions();
        return Email.SESSIONS;
    }

    /**
     * A fresh map is assigned before the database read, so sessions from an earlier load are
     * dropped rather than merged.
     */
    private static void loadSessions() {
        if (DEFAULT_SESSION == null) {
            Email.SESSIONS = new HashMap<>();
            LOGGER.info("Initializing communication sessions...");
            HashMap<Integer, MessageSession> sessions = SmokeUtils.getDB().messageSessionsGetAll(true, true);
            for (MessageSession ms : sessions.values()) {
                LOGGER.info("Initializing " + ms.getName() + " [" + ms.getId() + "] Session...");
                // Each session is initialised before it is stored, so sendEmail can call
                // getSession on anything it finds in the map.
                ms.init();
                LOGGER.info("  " + ms.getName() + " [" + ms.getId() + "] Session Initialized!");
                Email.SESSIONS.put(ms.getId(), ms);
                // When several sessions are marked default, the last one met in the HashMap's
                // iteration order wins.
                if (ms.isDefault()) {
                    LOGGER.info("    Default Session -> " + ms.getName() + " [" + ms.getId() + "]");
                    DEFAULT_SESSION = ms.getId();
                }
            }
            // System sessions are added on every rebuild and never count toward the default id.
            Email.SESSIONS.putAll(MessageSession.createSystemSessions());
        }
    }

    /**
     * With forceReload true, the database is always read again. Otherwise it is read only while no
     * default id is held.
     */
    public static Integer getDefaultSession(boolean forceReload) {
        if (forceReload) {
            reloadSessions();
        } else {
            loadSessions();
        }
        return DEFAULT_SESSION;
    }

    public static Integer getDefaultSession() {
        return getDefaultSession(false);
    }

    public static boolean sendEmail(MessageExternal messageExternal) {
        // This check comes first, so with no connection no sessions are loaded or looked up, and
        // the MS-5 branch reports the failure and returns false.
        if (SmokeUtils.isConnectedToInternet()) {
            boolean success = false;
            loadSessions();

            // Gives null for an id that is not in the map, which leads to the MS-4 branch.
            MessageSession ms = SESSIONS.get(messageExternal.getSessionToUse());

            if (null != ms) {
                try {
                    // Recipients joined with HTML line breaks, used only in the MS-1 dialog text.
                    // For example, "a@x" and "b@y" give "a@x<br>b@y<br>".
                    String to = "";
                    for (String email : messageExternal.getAddresses()) {
                        to += email + "<br>";
                    }

                    // Without a sender address nothing is built, recorded or sent: the MS-1 dialog
                    // is shown and success stays false.
                    if (ms.getEmailFrom() != null) {

                        //-- Info
                        LOGGER.info("Sending message...");
                        LOGGER.info("Message Session: " + ms.getName() + " [" + ms.getId() + "]");
                        LOGGER.info("Email Sign In: " + ms.getEmailSignIn());
                        LOGGER.info("Email From: " + ms.getEmailFrom());
                        for (String toAddress : messageExternal.getAddresses()) {
                            LOGGER.info("To: " + toAddress);
                        }
                        if (messageExternal.getCCList() != null) {
                            for (String email : messageExternal.getCCList()) {
                                LOGGER.info("CC: " + email);
                            }
                        }
                        if (messageExternal.getBCCList() != null) {
                            for (String email : messageExternal.getBCCList()) {
                                LOGGER.info("BCC: " + email);
                            }
                        }
                        LOGGER.info("Subject: " + messageExternal.getSubject());

                        //-- JavaMail mime message object
                        Message message = new MimeMessage(ms.getSession());
                        message.setFrom(new InternetAddress(ms.getEmailFrom()));
                       
                           
                        //-- TO Recipients
                        if (messageExternal.getAddresses() != null) {
                            LinkedList<String> emails = messageExternal.getAddresses();
                            if (emails.size() > 0) {
                                // Each address is trimmed before parsing. An invalid one throws
                                // AddressException, a MessagingException, which ends in the MS-3
                                // branch before anything is recorded. An empty list leaves that
                                // recipient type unset.
                                InternetAddress emailArray[] = new InternetAddress[emails.size()];
                                int counter = 0;
                                for (String recipient : emails) {
                                    emailArray[counter] = new InternetAddress(recipient.trim());
                                    counter++;
                                }
                               
                                message.setRecipients(Message.RecipientType.TO, emailArray);
                            }
                        }
                        //-- CC Recipients
                        if (messageExternal.getCCList() != null) {
                            LinkedList<String> emails = messageExternal.getCCList();
                            if (emails.size() > 0) {
                                InternetAddress emailArray[] = new InternetAddress[emails.size()];
                                int counter = 0;
                                for (String recipient : emails) {
                                    emailArray[counter] = new InternetAddress(recipient.trim());
                                    counter++;
                                }
                              
                                message.setRecipients(Message.RecipientType.CC, emailArray);
                            }
                        }
                        //-- BCC Recipients
                        if (messageExternal.getBCCList() != null) {
                            LinkedList<String> emails = messageExternal.getBCCList();
                            if (emails.size() > 0) {
                                InternetAddress emailArray[] = new InternetAddress[emails.size()];
                                int counter = 0;
                                for (String recipient : emails) {
                                    emailArray[counter] = new InternetAddress(recipient.trim());
                                    counter++;
                                }
                               
                                message.setRecipients(Message.RecipientType.BCC, emailArray);
                            }
                        }
                        //-- Subject
                        message.setSubject(messageExternal.getSubject());
                       
                        //-- Record in database sent before attempting to send, because setSent
                        //-- adds the saved row's "[ID:n]" to the text that is sent. When the send
                        //-- fails, a row saved here is deleted again and the message is left unsaved.
                        boolean recordedHere = messageExternal.getId() == null;
                        // Any exception thrown before this point leaves the database untouched.
                        // From here on, a failure other than the transport's keeps the recorded
                        // row.
                        messageExternal.setSent(SmokeUtils.getDB(), ms.getEmailFrom());

                        //-- Text message based on settings
                        if (messageExternal.isHtml()) {
                            // HTML bodies are declared as text/html in UTF-8. Plain bodies go
                            // through setText as text/plain.
                            message.setContent(messageExternal.getMessageText(), "text/html; charset=utf-8");
                        } else {
                            message.setText(messageExternal.getMessageText());
                        }

                        //-- Attachment
                        if (messageExternal.hasAttachment()) {
                            // This content replaces the body set above. The text goes in as an
                            // HTML or plain-text part according to isHtml(), with the file as a
                            // second part.
                            BodyPart messageBodyPart = new MimeBodyPart();
                            if (messageExternal.isHtml()) {
                                messageBodyPart.setContent(messageExternal.getMessageText(), "text/html; charset=utf-8");
                            } else {
                                messageBodyPart.setText(messageExternal.getMessageText());
                            }
                            Multipart multipart = new MimeMultipart();
                            multipart.addBodyPart(messageBodyPart);
                            messageBodyPart = new MimeBodyPart();

                            // The file is read only when the message is written out during the
                            // send, so a missing file surfaces there as a MessagingException.
                            DataSource source = new FileDataSource(messageExternal.getAttachmentFile());
                            messageBodyPart.setDataHandler(new DataHandler(source));
                            // The full absolute path is given as the attachment's file name, not
                            // just the last path element.
                            messageBodyPart.setFileName(messageExternal.getAttachmentFile().getAbsolutePath());
                            multipart.addBodyPart(messageBodyPart);
                            message.setContent(multipart);
                        }

                        //-- Send message
                        try {
                            // Sends to TO, CC and BCC together, because getAllRecipients returns
                            // all three types.
                            Transport.send(message, message.getAllRecipients());
                        } catch (MessagingException e) {
                            // Only a row created by this call is deleted. A message that already
                            // had an id keeps its existing record. The id is reset so the object
                            // reads as unsaved again.
                            if (recordedHere) {
                                messageExternal.delete(SmokeUtils.getDB());
                                messageExternal.setId(null);
                            }
                            // Rethrown so that the outer handlers below pick it up: the MS-2
                            // handler for connection failures, the MS-3 handler for anything else.
                            throw e;
                        }
                        LOGGER.info("Message Sent!");
                        success = true;
                    } else {
                        JOptionPane.showMessageDialog(
                                SmokeUtils.getActiveWindow(),
                                "<html>"
                                + "Message not sent!<br><br>"
                                + "From: " + ms.getEmailFrom() + "<br>"
                                + "To: " + to
                                + "Subject: " + messageExternal.getSubject() + "<br>"
                                + "Message Session: " + ms.getName() + " [" + ms.getId() + "]<br>"
                                + "Error: MS-1<br><br>" + "Reason: "
                                + "Could not load email to use with message session for sending external messages."
                        );
                    }
                } catch (MailConnectException e) {
                    //-- Exception
                    LOGGER.error(e);
                    // Connection failures are caught before the general MessagingException handler
                    // because MailConnectException is a subclass of it, and they get their own
                    // code, MS-2.
                    LOGGER.error("INTERNET CONNECTION ISSUES. MESSAGES CAN'T BE SENT EXTERNALLY. ERROR MS-2");
                    LOGGER.info("Email Sign In: " + ms.getEmailSignIn());
                    LOGGER.info("Email From: " + ms.getEmailFrom());
                    for (String to : messageExternal.getAddresses()) {
                        LOGGER.error("To: " + to);
                    }
                    LOGGER.error("Subject: " + messageExternal.getSubject());

                    String to = "";
                    for (String email : messageExternal.getAddresses()) {
                        to += email + "<br>";
                    }

                    String m = "<html>Message not sent!<br><br>"
                            + "From: " + ms.getEmailFrom() + "<br>"
                            + "To: " + to
                            + "Subject: " + messageExternal.getSubject() + "<br>"
                            + "Message Session: " + ms.getName() + " [" + ms.getId() + "]<br>"
                            + "Error: MS-2<br><br>" + "Reason: "
                            + "Internet connection issues. "
                            + "Try restarting system or network.";
                    JOptionPane.showMessageDialog(
                            SmokeUtils.getActiveWindow(),
                            m
                    );
                } catch (MessagingException e) {
                    //-- Exception
                    LOGGER.error(e);
                    // Reached for address errors, authentication and other transport failures that
                    // are not connection failures.
                    LOGGER.error("FAILED TO SEND REPORT. NOTIFY DANA! ERROR MS-3 - GO AND SET UP THE ACCOUNT TO ALLOW LESS SECURE APPS TO USE EMAIL");
                    LOGGER.info("Email Sign In: " + ms.getEmailSignIn());
                    LOGGER.info("Email From: " + ms.getEmailFrom());
                    for (String to : messageExternal.getAddresses()) {
                        LOGGER.error("To: " + to);
                    }
                    LOGGER.error("Subject: " + messageExternal.getSubject());

                    String to = "";
                    for (String email : messageExternal.getAddresses()) {
                        to += email + "<br>";
                    }

                    String m = "<html>Message not sent!<br><br>"
                            + "From: " + ms.getEmailFrom() + "<br>"
                            + "To: " + to
                            + "Subject: " + messageExternal.getSubject() + "<br>"
                            + "Message Session: " + ms.getName() + " [" + ms.getId() + "]<br>"
                            + "Error: MS-3";

                    // The exception text, when there is one, is appended so the dialog shows the
                    // mail server's reason.
                    if (e.getMessage() != null) {
                        m += "<br><br>" + e.getMessage();
                    }

                    // This handler is only reached from inside the branch where the sender was
                    // checked non-null, so endsWith cannot meet a null here. Senders with that
                    // domain suffix get an added hint about the account's app-access setting.
                    if (ms.getEmailFrom().endsWith("gmail.com")) {
                        m += "<br><br>"
                                + "Potential Reason: "
                                + "Login to GMail account and configure it to 'Allow less secure apps' to access your account.<br><br>"
                                + "How to turn on 'less secure apps' settings as a GMail user:<br>"
                                + "Go to your (Google Account).<br>"
                                + "On the left navigation panel, click Security.<br>"
                                + "On the bottom of the page, in the Less secure app access panel, click Turn on access.<br>"
                                + "Click the Save button.";
                    }

                    // The same text is shown twice: once through Utils.showMessageError and then
                    // in the dialog below.
                    Utils.showMessageError("Message Not Sent!", m);

                    JOptionPane.showMessageDialog(
                            SmokeUtils.getActiveWindow(),
                            m
                    );
                }
            } else {
                //-- Report Message Session Not Found
                LOGGER.error("FAILED TO SEND REPORT. NOTIFY DANA! ERROR MS-4");
                LOGGER.error("Message Session ID: " + messageExternal.getSessionToUse());
                for (String to : messageExternal.getAddresses()) {
                    LOGGER.error("To: " + to);
                }
                LOGGER.error("Subject: " + messageExternal.getSubject());

                String to = "";
                for (String email : messageExternal.getAddresses()) {
                    to += email + "<br>";
                }

                // Shown when the session id in the message has no entry in SESSIONS after loading,
                // so the sender cannot be named.
                String m = "<html>"
                        + "Message not sent!<br><br>"
                        + "From: UNKNOWN<br>"
                        + "To: " + to
                        + "<br>Subject: " + messageExternal.getSubject()
                        + "Message Session Not Found: ID:" + messageExternal.getSessionToUse() + "<br>"
                        + "Error: MS-4<br><br>"
                        + "Reason: "
                        + "Could not load message session for sending external messages.";

                JOptionPane.showMessageDialog(
                        SmokeUtils.getActiveWindow(),
                        m
                );
            }
            // False on every dialog path (MS-1 to MS-4). True only when the transport returned
            // normally.
            return success;
        } else {
            //-- No internet connection
            LOGGER.error("Failed to send message. No connection to internet. ERROR MS-5");
            for (String to : messageExternal.getAddresses()) {
                LOGGER.error("To: " + to);
            }
            LOGGER.error("Subject: " + messageExternal.getSubject());
            String to = "";
            for (String email : messageExternal.getAddresses()) {
                to += email + "<br>";
            }
            String m = "<html>Message not sent!<br><br>"
                    + "From: Not available.<br>"
                    + "To: " + to
                    + "Subject: " + messageExternal.getSubject() + "<br>"
                    + "Message Session: Name unknown.  [" + messageExternal.getSessionToUse() + "]<br>"
                    + "Error: MS-5<br><br>"
                    + "Reason: "
                    + "System not connected to the internet. "
                    + "Try restarting system or network.";
            JOptionPane.showMessageDialog(
                    SmokeUtils.getActiveWindow(),
                    m
            );
            // Nothing is loaded, recorded or sent when offline.
            return false;
        }
    }

    /**
     * Loads the map first so that SESSIONS is not null before the put. The given session is
     * initialised and then added, or replaces the entry with the same id. The default id is not
     * changed even if this session is marked default.
     */
    public static void updateSession(MessageSession messageSession) {
        Email.loadSessions();
        messageSession.init();
        Email.SESSIONS.put(messageSession.getId(), messageSession);
    }
}
