/*
 * Offers to print the store's opening and closing checklists on the receipt printer, and records
 * each print or refusal as a checklist history row for the reporting day. All methods share static
 * state that load() fills once, on first use: the database handle, the day-of-week key, the
 * closing time and flags saying whether the day has any opening or closing items.
 * printOpeningCheckList asks about the opening list for a given user, and checkForCloseX compares
 * the clock with closing time; both end in printChecklist, which builds the printout and writes
 * the history row. printChecklist(HBUser, int, String) reads db without calling load, so one of
 * the other entry points must have run first.
 */
package com.solvitor.smoke.pos.data.misc.checklist;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogChecklists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class ChecklistUtil {

    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * Set by load() and used as the marker that load has already run; once it is non-null, the
     * other static fields are never recomputed.
     */
    private static DatabaseAccessLocal db = null;
    /**
     * True when the day-of-week key had any closing items at load time; checkForCloseX does
     * nothing while it is false.
     */
    private static boolean checkForClosingChecklist = false;
    private static boolean checkForOpeningChecklist = false;
    /**
     * Closing time for the date of the first load; it is assigned only if StoreHoursLoader does
     * not throw.
     */
    private static DateTime closingHour = null;
    /**
     * Lower-case day-of-week name of the reporting day at first load, used as the key for
     * checklist items and history rows; it is not refreshed if the reporting day changes later.
     */
    private static String dow = "";
    /**
     * Caches a positive answer for tonight's closing checklist, so that once it is true
     * checkForCloseX stops querying the database and stops prompting.
     */
    private static boolean printedForNight = false;

    /**
     * db is assigned before the try block, so if getClosingTime throws IllegalArgumentException
     * (logged as closed hours), load never runs again and both checklist flags stay false for the
     * rest of the process.
     */
    private static void load() {
        if (db == null) {
            db = SmokeUtils.getDB();
            try {
                closingHour = StoreHoursLoader.getClosingTime(new DateTime());
                dow = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();
                LinkedList<CheckListItem> itemsClosing = db.getCheckListItems(dow, "close", true);
                if (itemsClosing.size() > 0) {
                    checkForClosingChecklist = true;
                }
                LinkedList<CheckListItem> itemsOpening = db.getCheckListItems(dow, "open", true);
                if (itemsOpening.size() > 0) {
                    checkForOpeningChecklist = true;
                }
            } catch (IllegalArgumentException ex) {
                LOGGER.error("HOURS SET TO CLOSED");
            }
        }
    }
    
    /**
     * A history row that is not ignored means someone already printed the list, so the result is
     * false; otherwise the result is true unless the given user is among those who ignored it.
     * Example: with rows for users 5 and 8, both ignored, user 5 gives false, user 7 gives true
     * and null gives true; add one printed row and every user gets false.
     */
    private static boolean doesChecklistNeedPrinted(HBUser dontPrintIfThisUserAlreadyIgnored, String openOrClose) {
        
        load();
        HashMap<Integer, CheckListHistory> checklistOpenForDay = db.checkListHistoryForDate(null, SmokeUtils.getDayForReporting(), openOrClose);
        
        HashSet<Integer> usersWhoIgnored = new HashSet<>();
        boolean printedBySomeone = false;
        
        if (checklistOpenForDay.size() == 0) {
            // NOT PRINTED
        }
        // An empty map skips the loop and leaves printedBySomeone false, so the result is true.
        for (CheckListHistory clh : checklistOpenForDay.values()) {
            if (clh.isIgnored()) {
                usersWhoIgnored.add(clh.getUserId());
            } else {
                printedBySomeone = true;
            }
        }
        
        boolean print = true;
        if (printedBySomeone) {
            print = false;
        } else if (dontPrintIfThisUserAlreadyIgnored != null) {
            print = !usersWhoIgnored.contains(dontPrintIfThisUserAlreadyIgnored.getId());
        }

        return print;
    }
    static boolean printed = false;
    /**
     * Asks the given user whether to print the opening checklist, but only when
     * doesChecklistNeedPrinted allows it and today has opening items. Yes prints through
     * printChecklist with code 0 and the given action; No shows a notice and stores an IGNORED
     * history row for that user, which suppresses the prompt for that same user later in the
     * reporting day.
     */
    public static void printOpeningCheckList(HBUser userWhoStartedSystem, String action) {

        load();
        if (!printed) {
            boolean proceed = doesChecklistNeedPrinted(userWhoStartedSystem, "open");
            LOGGER.debug("Opening checklist already printed = " + proceed);
            if (proceed) {
                String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();
                LinkedList<CheckListItem> items = SmokeUtils.getDB().getCheckListItems(today, "open", true);
                if (items.size() > 0) {
                    // PRINT CHECKLIST OPEN
                    LOGGER.debug("Asking to print opening check list.");
                    int answer = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "Would you like to print the opening checklist?", "Print opening checklist?", JOptionPane.YES_NO_OPTION);

                    if (answer == JOptionPane.YES_OPTION) {
                        LOGGER.debug("Printing opening check list.");
                        boolean printed = ChecklistUtil.printChecklist(userWhoStartedSystem, 0, action);
                        if (printed) {
                            Utils.showMessageInformation("Your opening checklist is on the printer.<br><br>Please complete immediately.");
                        }
                    } else {
                        LOGGER.debug(userWhoStartedSystem.toString() + " ignored the message to print the opening check list.");
                        JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "User: " + userWhoStartedSystem.toString() + "\n\nLog: Opening Checklist Ignored.");
                        CheckListHistory clh = new CheckListHistory(null, new DateTime(), SmokeUtils.getDayForReporting(), dow, "open", userWhoStartedSystem.getId(), "IGNORED");

                        clh.updateOrInsert(db);
                    }
                } else {
                    LOGGER.debug("No checklist items for "+ today +" at open");
                }
            } else {        
                LOGGER.debug("Opening checklist already printed = " + printedForNight);
            }
        }
    }
    
    /**
     * Polled check that prompts for the closing checklist once closing time is near. It acts only
     * on the main station, only when load found closing items, and never within the first minute
     * after this instance's start time.
     */
    public static void checkForCloseX() {
        
        load();
        
        if (checkForClosingChecklist) {
            if (SmokeUtils.getStation().isMainStation()) {
                // Milliseconds since the start time stored by ThreadUpdateTitleAndCheckForUpdates;
                // 60000 is one minute.
                long diff = System.currentTimeMillis() - ThreadUpdateTitleAndCheckForUpdates.instanceStartTimeWindowId;

                // SKIP THE FIRST MINUTE AFTER STARTUP
                if (diff > 60000L) {
                    // checkForClosingChecklist is set only after closingHour has been assigned in
                    // load, so closingHour is filled by the time this runs. The minute count turns
                    // negative once closing time has passed.
                    Minutes minutes = Minutes.minutesBetween(new DateTime(), closingHour);
                    Integer minutesToPrintClosingChecklistBeforeClosing = null;
                    try {
                        minutesToPrintClosingChecklistBeforeClosing = SMoKEProperties.getIntegerValue("minutes_before_closing_to_print_closing_checklist");
                    } catch (ExceptionPropertyMissing e) {
                        minutesToPrintClosingChecklistBeforeClosing = null;
                    }
                    boolean timeToPrint = false;

                    // Without the minutes_before_closing_to_print_closing_checklist property,
                    // timeToPrint stays false and nothing is prompted. Example: with the property
                    // at 30 and closing at 22:00, at 21:35 minutes is 25 and 25 <= 30, so it is
                    // time; at 21:20 minutes is 40 and it is not; after 22:00 the negative count
                    // still passes.
                    if (minutesToPrintClosingChecklistBeforeClosing != null) {
                        timeToPrint = minutes.getMinutes() <= minutesToPrintClosingChecklistBeforeClosing.intValue();
                    }

                    if (timeToPrint && !printedForNight) {
                        // Queried only while printedForNight is false; a true result ends all
                        // further closing prompts in this process.
                        printedForNight = db.hasChecklistAlreadyBeenPrinted(dow, "close"); 
                    
                        if (!printedForNight) {
                            String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();
                            LinkedList<CheckListItem> items = SmokeUtils.getDB().getCheckListItems(today, "close", true);
                            if (items.size() > 0) {
                                int answer = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "Store closing soon. Would you like to print the closing checklist?", "Print closing checklist?", JOptionPane.YES_NO_OPTION);		
                                HBUser user = null;
                                // The loop keeps asking SystemAccess until it returns a user, so
                                // the answer given above is always attributed to someone.
                                while (user == null) {
                                    user = SystemAccess.getUser(77);
                                }
                                            
                                // On Yes, printedForNight becomes true whatever printChecklist
                                // returns, so a failed print is not offered again. On No it stays
                                // false, so the next poll queries the database and may prompt
                                // again.
                                if (answer == JOptionPane.YES_OPTION) {					
                                    LOGGER.debug("Printing closing check list.");					
                                    ChecklistUtil.printChecklist(user, 1, "ACCEPTED");					
                                    printedForNight = true;				
                                } else {					
                                    LOGGER.debug(user.toString() + " ignored the message to print the closing check list.");					
                                    JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "User: "+user.toString()+"\n\nLog: Closing Checklist Ignored.");				
                                    CheckListHistory clh = new CheckListHistory(null, new DateTime(), SmokeUtils.getDayForReporting(), dow, "close", user.getId(), "IGNORED");		
                                    clh.updateOrInsert(db);			
                                }				
                            } else {			
                                LOGGER.debug("No checklist items for "+ today + " at close");			
                            }		
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Shows DialogChecklists for the given user; with null it asks SystemAccess for a user by the
     * dialog class and shows nothing if none comes back.
     */
    public static void setupChecklists(HBUser u) {
        load();
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogChecklists.class);
        }
        if (null != u) { 
            DialogChecklists dialog = new DialogChecklists(u);
            dialog.setLocationRelativeTo(MiscFunctions.getActiveWindow());
            dialog.setVisible(true);
        }
    }
    
    /**
     * On-request print: resolves a user from functionId when none is given, calls load so db is
     * set, and records the print with action PROACTIVE. openOrClose is 0 for open and 1 for close.
     */
    public static void printChecklist(HBUser u, int functionId, int openOrClose) {
        load();
        if (u == null) {
            u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(functionId);
        }
        if (null != u) { 
            printChecklist(u, openOrClose, "PROACTIVE");
        }
    }
    
    /**
     * Maps 0 to "open" and 1 to "close"; any other value queries with an empty type string.
     * Returns whether that type has items for the current reporting day's name, and reads db
     * without calling load.
     */
    private static boolean hasItemsForToday(int openOrClose) {
        String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();
        
        String openOrCloseString = "";
        
        if (openOrClose == 0) {
            openOrCloseString = "open";
        } else if (openOrClose == 1) {
            openOrCloseString = "close";
        }
        
        LinkedList<CheckListItem> items = db.getCheckListItems(today, openOrCloseString, true);
        return (items.size() > 0);
    }
    
    /**
     * Builds and prints the checklist for code 0 (open) or 1 (close), and returns true only when
     * the printer call completes. The day key comes from the current reporting day, not the cached
     * dow. With no items, it shows a message and returns false without writing history.
     */
    public static boolean printChecklist(HBUser user, int openOrClose, String action) {
        
        boolean printed = false;
        
        String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();
        
        String openOrCloseString = "";
        if (openOrClose == 0) {
            openOrCloseString = "open";
        } else if (openOrClose == 1) {
            openOrCloseString = "close";
        }
        
        LinkedList<CheckListItem> items = db.getCheckListItems(today, openOrCloseString, true);
        if (items.size() > 0) {
            POSPrinterObject printerObject = new POSPrinterObject();
            printerObject.addBlankLine();
            if (openOrClose == 0) {
                printerObject.addLine(0, "OPENING CHECKLIST");
            } else if (openOrClose == 1) {
                printerObject.addLine(0, "CLOSING CHECKLIST");
            }

            printerObject.addLine(0, Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(System.currentTimeMillis()));
            printerObject.addBlankLine();
            printerObject.addBlankLine();

            int lineWidth = 35;

            // Each item is wrapped by Utils.splitTextByWords with a width of 35. The first line
            // gets a blank tick line and later lines get eight spaces so they align under the
            // text, for example "_______ Empty trash and" then "        replace liners".
            for (CheckListItem item : items) {
                String text = item.getText();
                LinkedList<String> lines = Utils.splitTextByWords(text, lineWidth);

                int count = 1;
                for (String line : lines) {
                    if (count == 1) {
                        printerObject.addLine(2, "_______ " + line);
                    } else {
                        printerObject.addLine(2, "        " + line);
                    }
                    ++count;
                }
                printerObject.addBlankLine();
            }

            printerObject.addLine(0, "COMPLETE ALL ITEMS.");
            printerObject.addBlankLine();
            printerObject.addBlankLine();
            printerObject.addBlankLine();
            printerObject.addBlankLine();
            printerObject.addLine(0, "_____________________________");
            printerObject.addLine(0, "Employee Printed Name");
            printerObject.addBlankLine();
            printerObject.addBlankLine();
            printerObject.addLine(0, "_____________________________");
            printerObject.addLine(0, "Employee Signature");
            
            try {
                // The history row is saved before printing, so if ReceiptPrinter throws
                // ExceptionPrinterMissing, the row stays recorded with the given action while the
                // method returns false.
                CheckListHistory clh = new CheckListHistory(null, new DateTime(), SmokeUtils.getDayForReporting(), today, openOrCloseString, user.getId(), action);
                clh.updateOrInsert(db);
                ReceiptPrinter.printX(printerObject);
                printed = true;
            } catch (ExceptionPrinterMissing ex) {
                ex.handle();
            }
        } else {
            
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "No checklist items for "+ Utils.capatalizeFirstLetter(today) + " at " + Utils.capatalizeFirstLetter(openOrCloseString) + ".");
        }
        return printed;
    }
}
