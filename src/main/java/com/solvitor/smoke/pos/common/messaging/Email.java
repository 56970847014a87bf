/*
 * Sends email through message sessions that are loaded from the database into a static map keyed
 * by session id, together with the system sessions. loadSessions fills that map and
 * DEFAULT_SESSION, and it treats a null DEFAULT_SESSION as "not loaded", so reloadSessions clears
 * it to force a fresh load. sendEmail checks the connection, picks the session the message names,
 * and hands it to sendMessage. sendMessage records the message, builds and sends the MIME message,
 * and removes the record again if sending fails. Every failure path goes through
 * messageFailedToSend with a numeric code that decides whether support is told.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionEMailAuthenticationIssue;
import com.sun.mail.util.MailConnectException;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Email {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Default session id, and also the loaded flag: while it is null, every loadSessions call
     * rebuilds SESSIONS, including when no loaded session is marked default.
     */
    private static Integer DEFAULT_SESSION = null;
    private static HashMap<Integer, MessageSession> SESSIONS = null;
    /**
     * True only when the last load found an internet connection and the global property
     * PROPERTY_SYSTEM_EMAIL_ENABLED was true; it gates sessions with negative ids.
     */
    private static boolean sendSystemMessages = false;
    /**
     * Sends one plain text message through the given session to check its settings; any failure,
     * including an address parsing error, comes back as ExceptionEMailAuthenticationIssue.
     */
    public static void test(MessageSession ms, String emailAddressToSendTo, String subject, String messageText) throws AddressException, MessagingException, ExceptionEMailAuthenticationIssue {
        loadSessions();
        try {
            Message message = new MimeMessage(ms.getSession());
            message.setFrom(new InternetAddress(ms.getEmailFrom()));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddressToSendTo));
            message.setSubject(subject);
            message.setText(messageText);
            Transport.send(message);
        } catch (AuthenticationFailedException ex) {
            String m = ex.getMessage();
            int firstGreaterThan = m.indexOf(">");
            // The status prefix and the line breaks are stripped so the reason reads as one line.
            m = m.replaceAll("534-5.7.14 ", "");
            m = m.replaceAll("\r\n", "");
            m = m.replaceAll("\n", "");
            if (firstGreaterThan > 1) {
                // The message is expected to start with '<'; keep the text after it
                m = m.substring(1, firstGreaterThan);
            }
            LOGGER.error(ex);
            throw new ExceptionEMailAuthenticationIssue("Issue Authenticating EMail Account", m);
        } catch (Exception e) {
            throw new ExceptionEMailAuthenticationIssue("Issue Authenticating EMail Account", e.getMessage());
        }
    }
    public static void reloadSessions() {
        DEFAULT_SESSION = null;
        loadSessions();
    }

    public static HashMap<Integer, MessageSession> getMessageSessions() {
        loadSessions();
        return SESSIONS;
    }
    private static void loadSessions() {
        if (DEFAULT_SESSION == null) {
            SESSIONS = new HashMap<>();
            LOGGER.info("Initializing communication sessions...");
            HashMap<Integer, MessageSession> sessions = SmokeUtils.getDB().messageSessionsGetAll(true, true);
            for (MessageSession ms : sessions.values()) {
                LOGGER.info("Initializing " + ms.getName() + " [" + ms.getId() + "] Session...");
                ms.init();
                LOGGER.info("  " + ms.getName() + " [" + ms.getId() + "] Session Initialized!");
                SESSIONS.put(ms.getId(), ms);
                if (ms.isDefault()) {
                    LOGGER.info("    Default Session -> " + ms.getName() + " [" + ms.getId() + "]");
                    DEFAULT_SESSION = ms.getId();
                }
            }
            // System sessions are added after the database sessions, so one whose id is already in
            // the map replaces that entry.
            SESSIONS.putAll(MessageSession.createSystemSessions());

            // Reset on every load, so a lost connection or a disabled property turns system
            // messages off.
            sendSystemMessages = false;
            // -- Check for internet to access server -- //
            if (SmokeUtils.isConnectedToInternet()) {
                sendSystemMessages = PropertiesRestAPI.getGlobalPropertyAsBoolean("PROPERTY_SYSTEM_EMAIL_ENABLED", false);
            }
        }
    }

    public static Integer getDefaultSession(boolean forceReload) {
        if (forceReload) {
            // A forced reload clears the loaded flag and reads every session from the database
            // again.
            reloadSessions();
        } else {
            loadSessions();
        }
        return Email.DEFAULT_SESSION;
    }

    public static Integer getDefaultSession () {
        return getDefaultSession(false);
    }

    public static boolean sendEmail(MessageExternal messageExternal) {
        boolean success = false;

        // Without a connection nothing is loaded, and the failure is reported as code 5.
        if (SmokeUtils.isConnectedToInternet()) {
            loadSessions();
            MessageSession ms = SESSIONS.get(messageExternal.getSessionToUse());
            if (null != ms) {
                // Sessions with negative ids go out only when sendSystemMessages is true;
                // otherwise the call returns false without any failure report.
                if (ms.getId() < 0) {
                    if (sendSystemMessages) {
                        success = sendMessage(messageExternal, ms);
                    }
                } else {
                    success = sendMessage(messageExternal, ms);
                }
            } else {
                // Code 3: the message names a session id that is not in the map.
                messageFailedToSend(3, "Could not load Message Session for Store Email.", null, messageExternal);
            }
        } else {
            messageFailedToSend(5, "No Internet", null, messageExternal);
        }
        return success;
    }
    private static boolean sendMessage(MessageExternal messageExternal, MessageSession ms) {
        boolean success = false;
        try {
            // A session with no From address is reported as code 1, and nothing is recorded or
            // sent.
            if (ms.getEmailFrom() == null) {
                messageFailedToSend(1, "Store Email is not set up. No From Email", ms, messageExternal);
            } else {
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

                Message message = new MimeMessage(ms.getSession());
                message.setFrom(new InternetAddress(ms.getEmailFrom()));
                // Each recipient set becomes an array in insertion order with every address
                // trimmed; a null or empty set leaves that recipient type unset. The CC and BCC
                // blocks below repeat this.
                if (messageExternal.getAddresses() != null) {
                    LinkedHashSet<String> emails = messageExternal.getAddresses();
                    if (emails.size() > 0) {
                        InternetAddress[] emailArray = new InternetAddress[emails.size()];
                        int counter = 0;
                        for (String recipient : emails) {
                            // A malformed address throws AddressException, a MessagingException,
                            // which the outer handler reports as code 2.
                            emailArray[counter] = new InternetAddress(recipient.trim());
                            counter++;
                        }
                        message.setRecipients(Message.RecipientType.TO, emailArray);
                    }
                }
                if (messageExternal.getCCList() != null) {
                    LinkedHashSet<String> emails = messageExternal.getCCList();
                    if (emails.size() > 0) {
                        InternetAddress[] emailArray = new InternetAddress[emails.size()];
                        int counter = 0;
                        for (String recipient : emails) {
                            emailArray[counter] = new InternetAddress(recipient.trim());
                            counter++;
                        }
                        message.setRecipients(Message.RecipientType.CC, emailArray);
                    }
                }
                if (messageExternal.getBCCList() != null) {
                    LinkedHashSet<String> emails = messageExternal.getBCCList();
                    if (emails.size() > 0) {
                        InternetAddress[] emailArray = new InternetAddress[emails.size()];
                        int counter = 0;
                        for (String recipient : emails) {
                            emailArray[counter] = new InternetAddress(recipient.trim());
                            counter++;
                        }
                        message.setRecipients(Message.RecipientType.BCC, emailArray);
                    }
                }
                message.setSubject(messageExternal.getSubject());
                // The message is recorded as sent before Transport.send, because setSent adds the
                // saved row's "[ID:n]" to the text that is sent. When the send fails, a row saved
                // here is deleted again and the message is left unsaved.
                boolean recordedHere = messageExternal.getId() == null;
                messageExternal.setSent(SmokeUtils.getDB(), ms.getEmailFrom());

                messageExternal.getSessionToUse();
                if (messageExternal.isHtml()) {
                    message.setContent(messageExternal.getMessageText(), "text/html; charset=utf-8");
                } else {
                    message.setText(messageExternal.getMessageText());
                }
                // With attachments, the multipart replaces the body set above, and its first part
                // carries the text as text/html whether or not isHtml is true; each file then
                // follows as its own part, named after the file.
                if (messageExternal.hasAttachment()) {
                    BodyPart messageBodyPart = new MimeBodyPart();
                    messageBodyPart.setContent(messageExternal.getMessageText(), "text/html; charset=utf-8");
                    // Create a multipart message

                    Multipart multipart = new MimeMultipart();
                    multipart.addBodyPart(messageBodyPart);
                    // Following parts are the attachments
                    for (File f : messageExternal.getAttachmentFiles()) {
                        messageBodyPart = new MimeBodyPart();
                        DataSource source = new FileDataSource(f);
                        messageBodyPart.setDataHandler(new DataHandler(source));
                        messageBodyPart.setFileName(f.getName());
                        multipart.addBodyPart(messageBodyPart);
                    }
                    // Set the complete message parts
                    message.setContent(multipart);
                }
                try {
                    // Sends to every TO, CC and BCC address in one call.
                    Transport.send(message, message.getAllRecipients());
                } catch (MessagingException e) {
                    // The record is undone before rethrowing, so the outer handlers still report
                    // the failure.
                    if (recordedHere) {
                        messageExternal.delete(SmokeUtils.getDB());
                        messageExternal.setId(null);
                    }
                    throw e;
                }
                LOGGER.info("Message Sent!");
                success = true;
            }
        } catch (MailConnectException eMailConnect) {
            // MailConnectException is a MessagingException subclass caught ahead of the general
            // handler, so connection failures are reported as code 4 and not with the password
            // advice.
            messageFailedToSend(4, "No Internet", ms, messageExternal);
        } catch (MessagingException eMessaging) {
            // Any other messaging failure is reported as code 2 with password advice; an SMTP host
            // containing "gmail.com" adds App Password guidance.
            String reason = "<br>It appears your password is incorrect." +
                    "<br>Please update your password for " + ms.getEmailFrom() + "." +
                    "<br>Go to DASHBOARD -> SETUP SYSTEM -> SETUP STORE EMAIL";
            if (ms.getSmtpHost().contains("gmail.com")) {
                reason += "<br><br>Do not try using your G-Mail password. You MUST set a new App Password." +
                        "<br><br>You can create a new App Password by logging into your G-Mail and going here:" +
                        "<br>https://myaccount.google.com/apppasswords";
            }
            messageFailedToSend(2, reason, ms, messageExternal);
        }
        return success;
    }

    private static void messageFailedToSend(Integer errorCode, String reason, MessageSession ms, MessageExternal messageExternal) {
        // When getTransactionCount returns 0, only support is notified, and no dialog is shown to
        // the user.
        if (SmokeUtils.getDB().getTransactionCount(null, null, null) == 0) {
            SmokeUtils.sendTextMessageToSupport("STORE EMAIL NOT SETUP", "Store: " + SmokeUtils.getStore().getIdStateName() + "<br>Store Email Not Setup.");
        } else {
            String from = "Unknown";
            String to = "Unknown";
            String subject = "Unknown";
            String messageSession = null;
            // A null session leaves From as "Unknown", and the session label is then built from
            // the message's session id, e.g. "Name Unknown [7]".
            if (ms != null) {
                from = ms.getEmailFrom();
                messageSession = ms.getNameWithId();
            }

            if (messageExternal != null) {
                to = messageExternal.getToEmails();
                subject = messageExternal.getSubject();
                if (messageSession == null) {
                    messageSession = "Name Unknown [" + messageExternal.getSessionToUse() + "]";
                }
            }

            String m =  "<html>Message not sent!" +
                    "<br><br>From: " + from + "<br>To: " + to +
                    "<br>Subject: " + subject + "<br>Message Session: " + messageSession +
                    "<br>Error: " + errorCode + "<br><br>Reason: " + reason;

            LOGGER.error("Message Failed to Send");
            LOGGER.error("errorCode -> " + errorCode);
            LOGGER.error("reason -> " + reason);
            LOGGER.error("from -> " + from);
            LOGGER.error("to -> " + to);
            LOGGER.error("subject -> " + subject);
            LOGGER.error("messageSession -> " + messageSession);

            // Codes 1 to 3 also go to support; codes 4 and 5, both reported as "No Internet", are
            // only logged and shown in the dialog.
            if(errorCode < 4) {
                SmokeUtils.sendTextMessageToSupport("STORE EMAIL NOT SETUP", "Store: " + SmokeUtils.getStore().getIdStateName() + "<br>Error Code: " + errorCode +
                        "<br>Reason: " + reason);
            }
            Utils.showMessageError("Message Not Sent!", m);
        }
    }
    public static void updateSession(MessageSession messageSession) {
        // Loading first makes sure SESSIONS exists; the session is then initialized and replaces
        // any entry with the same id.
        loadSessions();
        messageSession.init();
        SESSIONS.put(messageSession.getId(), messageSession);
    }
}
