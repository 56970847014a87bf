/*
 * Shows notifications from the database in a table and lets the user add them, edit them, or open
 * the processed-records view for them. The constructor lays out every component at fixed pixel
 * positions, then calls load, which empties the table and refills it from the database. The
 * show-only-active checkbox filters that query and reloads the table whenever it is toggled.
 * Adding and editing both open an edit dialog, read its result once setVisible returns, and reload
 * only when the result is non-null. Double-clicking a row takes the same path as the edit button.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogNotifications extends SMoKEDialogWithEscape implements CallbackHBTable
{
    private final static Logger LOGGER = LogManager.getLogger();
    private static final long serialVersionUID = 6420171609808170897L;

    private HBTable table;
    /**
     * Created with the field so that load can read its state; the constructor selects it before
     * the first load.
     */
    private HBCheckBox chckbxShowOnlyActive = new HBCheckBox("Show only active timed notifications");

    public DialogNotifications(HBUser user)
    {
        super(user);
        setBounds(100, 100, 1800, 772);
        setTitle("Notifications");
        HBPanel panel = new HBPanel(new Object());
        panel.setLayout(null);
        this.setContentPane(panel);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(22, 47, 1509, 678);
        panel.add(scrollPane);

        // Passes this dialog, which implements CallbackHBTable, into the table metadata so table
        // events can reach the handlers at the end of this class.
        table = new HBTable(Notification.getMetaData(user, this, Notification.MDI_BASIC));

        scrollPane.setViewportView(table);

        // **********************************************************************************
        HBButton btnClose = new HBButton("Close");
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        btnClose.setBounds(1541, 615, 230, 110);
        panel.add(btnClose);
        // **********************************************************************************
        // **********************************************************************************
        HBButton btnAdd = new HBButton("+");
        btnAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                newTimedNotification();
            }
        });
        btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 40));
        btnAdd.setBounds(1541, 47, 110, 110);
        panel.add(btnAdd);
        // **********************************************************************************
        HBButton btnEdit = new HBButton("*");
        btnEdit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editTimedNotification();
            }
        });
        btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 40));
        btnEdit.setBounds(1661, 47, 110, 110);
        panel.add(btnEdit);
        // **********************************************************************************
        chckbxShowOnlyActive.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                load();
            }
        });
        chckbxShowOnlyActive.setFont(new Font("Tahoma", Font.PLAIN, 18));
        chckbxShowOnlyActive.setBounds(22, 11, 348, 29);
        panel.add(chckbxShowOnlyActive);
        // Set before the constructor's final load, so the first list holds only active
        // notifications.
        chckbxShowOnlyActive.setSelected(true);
        // **********************************************************************************
        HBButton btnviewprocessednotifications = new HBButton("<html><center>View<br>Processed<br>Notifications</html>");
        btnviewprocessednotifications.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                viewProcessedNotifications();
            }
        });
        btnviewprocessednotifications.setBounds(1541, 238, 230, 110);
        panel.add(btnviewprocessednotifications);
        // **********************************************************************************

        load();
    }

    /**
     * With no row selected, the viewer gets null, which DialogNotificationsViewStatus shows and
     * queries as all notifications, so this button works with or without a selection.
     */
    protected void viewProcessedNotifications()
    {
        Notification notification = null;
        HBObject hbo = table.getSelectedObject();
        if (hbo != null)// ONE OR MORE WERE SELECTED.
            notification = (Notification) hbo;

        DialogNotificationsViewStatus d = new DialogNotificationsViewStatus(user, notification);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Needs a selected row; otherwise it shows a message and stops. When the edit dialog returns a
     * non-null notification, the table reloads, and an extra warning appears if the edited item no
     * longer meets the active-only filter. A null result leaves the table unchanged.
     */
    protected void editTimedNotification()
    {
        HBObject hbo = table.getSelectedObject();
        if (hbo != null)// ONE OR MORE WERE SELECTED.
        {
            Notification notification = (Notification) hbo;
            DialogNotificationEdit d = new DialogNotificationEdit(user, notification);
            d.setLocationRelativeTo(this);
            d.setVisible(true);

            Notification t = d.getTimedNotification();
            if (null != t)
            {
                // The reload runs first, so the row is already gone from the list when the warning
                // below explains why.
                load();

                // NOW DISPLAY WARNING IF WE SET NOTIFICATION TO "INACTIVE" - AND WON'T BE VIEWABLE
                // IN NOTIFICATION SCREEN.
                if (chckbxShowOnlyActive.isSelected() && !t.isActive())
                    JOptionPane.showMessageDialog(this, "<html>The following message no longer appears in the list because you set it to inactive."
                        + "<br><br>Click the checkbox at the top to see it in the list.<br><br>" + t.getMessage() + "</html>");

            }
        }
        else
            JOptionPane.showMessageDialog(this, "Must select a notification.");
    }

    /**
     * Same flow as editing, but the edit dialog gets null instead of an existing notification, and
     * no selection is needed.
     */
    protected void newTimedNotification()
    {
        DialogNotificationEdit d = new DialogNotificationEdit(user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);

        Notification t = d.getTimedNotification();
        if (null != t)
        {
            load();
        }

    }

    /**
     * Clearing first stops rows from piling up across reloads, because every toggle, add and edit
     * calls this method. Rows are added in the HashMap's value iteration order, which is not key
     * order. The two trailing nulls go to the query exactly as written.
     */
    private void load()
    {
        table.clear();
        HashMap<Integer, Notification> tns = SmokeUtils.getDB().getNotifications(chckbxShowOnlyActive.isSelected(), null, null);
        for (Notification tn : tns.values())
            table.addRow(tn);

    }

    /**
     * Required by CallbackHBTable; a selection change needs no action here.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }

    /**
     * A double-click with no selected object is ignored. Otherwise editTimedNotification reads the
     * selection from the table again rather than using the selectedObject passed in.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
        if (selectedObject != null)
            editTimedNotification();
    }

    /**
     * Drag-and-drop has no effect in this dialog.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
    }
}
