/*
 * Shows a summary of DDRP purchasing for a chosen date range. Purchase orders and returns in that
 * range are totalled, their detail lines are split into DDRP items and regular items, and shipping
 * is reported on its own line. Changing either date picker calls datesWereChanged, which only
 * turns the Calculate button red; the figures are recomputed only when Calculate runs load. load
 * fetches the orders through getPurchaseOrdersForCompany, fills the value labels, and compares the
 * DDRP share with a fixed 30% target. It then shows either the regular spend still needed or the
 * DDRP spend still available.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderViewer;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogDDRPStatus extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = 5643471893494914926L;
    private JPanel contentPane;
    /**
     * Taken once when the dialog is built and used by both load and getPurchaseOrdersForCompany;
     * the DDRP item set comes from SmokeUtils.getDatabaseGlobal() instead.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    /**
     * The getDateTime values of these two pickers bound the query in load, and both pickers report
     * changes back to this dialog through the callback.
     */
    private PanelDateComponent datePickerStart = null;
    private PanelDateComponent datePickerEnd = null;
    private JLabel lblSubtotal;
    private JLabel lblReturns;
    private JLabel lblTotal;
    /**
     * The _1 and _2 labels are fixed captions for the returns row and the net total row, despite
     * their names.
     */
    private JLabel lblTotalPurchaseOrders;
    private JLabel lblTotalPurchaseOrders_1;
    private JLabel lblTotalPurchaseOrders_2;
    private JButton btnViewPos;
    private JLabel lblTotalRegularItems;
    private JLabel lblRegularItems;
    private JLabel lblTotalDdrp;
    private JLabel lblDDRP;
    private JLabel lblTotalAll;
    private JLabel lblTotal2;
    private JLabel lblPercentRegular;
    private JLabel lblPercentDDRP;
    private JLabel lblPercentTotal;
    private JLabel lblTotalShipping_1;
    private JLabel lblTotalShipping;
    private JLabel lblPercentShipping;
    private JButton btnRefresh;
    /**
     * Holds the amount for the caption that load puts into lblStatus.
     */
    private JLabel lblNeeded;
    private JLabel lblDDRPTarget;
    private JLabel lblDDRPTargetLabel;
    /**
     * Its caption is switched by load between "Regular Items Needed:" and "DDRP Available:",
     * depending on which side of the target the DDRP share falls.
     */
    private JLabel lblStatus;

    /**
     * Create the dialog.
     */
    public DialogDDRPStatus(HBUser user) {
        super(user);
        setTitle("Drew Estate DDRP");
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBounds(10, 10, 489, 648);
        getContentPane().setLayout(new BorderLayout());
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // With a null layout every component is placed by its setBounds call: money values sit in
        // the column at x 260 and percentages in the column at x 389, with the total percentage
        // label widened from x 375.
        contentPane.setLayout(null);

        JButton btnClose = new JButton("Close");
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnClose.setBounds(246, 542, 226, 66);
        contentPane.add(btnClose);
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        btnClose.setActionCommand("OK");
        // As the default button, Close is triggered by Enter, so pressing Enter closes the dialog
        // rather than recalculating.
        getRootPane().setDefaultButton(btnClose);

        // The default range runs from the first date of the current year, as returned by
        // Utils.getFirstDateOfYear, up to the moment the dialog opens.
        DateTime end = new DateTime();
        DateTime start = Utils.getFirstDateOfYear(end.getYear());

        datePickerStart = new PanelDateComponent("From", start, false, true, false);
        datePickerStart.setCallback(this);
        datePickerStart.setBounds(5, 0, 223, 55);
        contentPane.add(datePickerStart);

        datePickerEnd = new PanelDateComponent("To", end, false, true, true);
        datePickerEnd.setCallback(this);
        datePickerEnd.setBounds(254, 0, 223, 55);
        contentPane.add(datePickerEnd);

        lblSubtotal = new JLabel("");
        lblSubtotal.setBounds(260, 163, 119, 22);
        contentPane.add(lblSubtotal);
        lblSubtotal.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);

        lblTotal = new JLabel("");
        lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotal.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotal.setBounds(260, 229, 119, 22);
        contentPane.add(lblTotal);

        lblReturns = new JLabel("");
        lblReturns.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReturns.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblReturns.setBounds(260, 196, 119, 22);
        contentPane.add(lblReturns);

        lblTotalPurchaseOrders = new JLabel("Total Purchase Orders:");
        lblTotalPurchaseOrders.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalPurchaseOrders.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalPurchaseOrders.setBounds(5, 163, 245, 22);
        contentPane.add(lblTotalPurchaseOrders);

        lblTotalPurchaseOrders_1 = new JLabel("Total Returns:");
        lblTotalPurchaseOrders_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalPurchaseOrders_1.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalPurchaseOrders_1.setBounds(5, 196, 245, 22);
        contentPane.add(lblTotalPurchaseOrders_1);

        lblTotalPurchaseOrders_2 = new JLabel("Total:");
        lblTotalPurchaseOrders_2.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalPurchaseOrders_2.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalPurchaseOrders_2.setBounds(5, 229, 245, 22);
        contentPane.add(lblTotalPurchaseOrders_2);

        btnViewPos = new JButton("View POs");
        btnViewPos.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnViewPos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewPOs();
            }
        });
        btnViewPos.setBounds(10, 543, 226, 65);
        contentPane.add(btnViewPos);

        lblTotalRegularItems = new JLabel("Total Regular Items:");
        lblTotalRegularItems.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalRegularItems.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalRegularItems.setBounds(5, 287, 245, 22);
        contentPane.add(lblTotalRegularItems);

        lblRegularItems = new JLabel("");
        lblRegularItems.setHorizontalAlignment(SwingConstants.RIGHT);
        lblRegularItems.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblRegularItems.setBounds(260, 287, 119, 22);
        contentPane.add(lblRegularItems);

        lblTotalDdrp = new JLabel("Total DDRP:");
        lblTotalDdrp.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalDdrp.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalDdrp.setBounds(5, 320, 245, 22);
        contentPane.add(lblTotalDdrp);

        lblDDRP = new JLabel("");
        lblDDRP.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDDRP.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblDDRP.setBounds(260, 320, 119, 22);
        contentPane.add(lblDDRP);

        lblTotalAll = new JLabel("Total:");
        lblTotalAll.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalAll.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalAll.setBounds(5, 386, 245, 22);
        contentPane.add(lblTotalAll);

        lblTotal2 = new JLabel("");
        lblTotal2.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotal2.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotal2.setBounds(260, 386, 119, 22);
        contentPane.add(lblTotal2);

        lblPercentRegular = new JLabel("");
        lblPercentRegular.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPercentRegular.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblPercentRegular.setBounds(389, 287, 83, 22);
        contentPane.add(lblPercentRegular);

        lblPercentDDRP = new JLabel("");
        lblPercentDDRP.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPercentDDRP.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblPercentDDRP.setBounds(389, 320, 83, 22);
        contentPane.add(lblPercentDDRP);

        lblPercentTotal = new JLabel("");
        lblPercentTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPercentTotal.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblPercentTotal.setBounds(375, 386, 97, 22);
        contentPane.add(lblPercentTotal);

        lblTotalShipping_1 = new JLabel("Total Shipping:");
        lblTotalShipping_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalShipping_1.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalShipping_1.setBounds(5, 353, 245, 22);
        contentPane.add(lblTotalShipping_1);

        lblTotalShipping = new JLabel("");
        lblTotalShipping.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalShipping.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblTotalShipping.setBounds(260, 353, 119, 22);
        contentPane.add(lblTotalShipping);

        lblPercentShipping = new JLabel("");
        lblPercentShipping.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPercentShipping.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblPercentShipping.setBounds(389, 353, 83, 22);
        contentPane.add(lblPercentShipping);

        btnRefresh = new JButton("Calculate");
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });
        btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnRefresh.setActionCommand("OK");
        btnRefresh.setBounds(10, 66, 462, 70);
        contentPane.add(btnRefresh);

        datePickerEnd.setCallback(this);
        datePickerStart.setCallback(this);
        // Red marks the figures as not yet calculated, and the value labels stay empty until
        // Calculate runs load.
        btnRefresh.setBackground(Constants.RED);

        lblNeeded = new JLabel("");
        lblNeeded.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNeeded.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblNeeded.setBounds(260, 493, 119, 22);
        contentPane.add(lblNeeded);

        lblDDRPTarget = new JLabel("");
        lblDDRPTarget.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDDRPTarget.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblDDRPTarget.setBounds(260, 460, 119, 22);
        contentPane.add(lblDDRPTarget);

        lblDDRPTargetLabel = new JLabel("DDRP Target %:");
        lblDDRPTargetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDDRPTargetLabel.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblDDRPTargetLabel.setBounds(5, 460, 245, 22);
        contentPane.add(lblDDRPTargetLabel);

        lblStatus = new JLabel("Regular Items Needed:");
        lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStatus.setFont(new Font("Tahoma", Font.BOLD, 18));
        lblStatus.setBounds(5, 493, 245, 22);
        contentPane.add(lblStatus);

    }

    protected void viewPOs() {
        // Only the user is passed, so the viewer is not limited to the date range chosen in this
        // dialog.
        DialogInventoryPurchaseOrderViewer d = new DialogInventoryPurchaseOrderViewer(this.user, false);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    private void load() {
        // Clearing the red background shows the figures match the current dates; datesWereChanged
        // sets it red again.
        btnRefresh.setBackground(null);
        Utils.setWaitCursor(this);
        // Item ids in this set count as DDRP; every other detail line falls into the regular
        // bucket.
        HashSet<Integer> ddrpItems = SmokeUtils.getDatabaseGlobal().getDrewEstateDDRPItems();
        lblReturns.setText("$0.00");
        lblSubtotal.setText("$0.00");
        lblTotal.setText("$0.00");
        // The returned list mixes PurchaseOrder and Return objects, which the loop below tells
        // apart with instanceof.
        LinkedList<OrderSuperClass> pos = getPurchaseOrdersForCompany(datePickerStart.getDateTime(), datePickerEnd.getDateTime());
        double total = 0, totalReturns = 0, totalNonDDRP = 0, totalDDRP = 0;
        ArrayList<Integer> purchaseOrderIds = new ArrayList<>();

        for (OrderSuperClass o : pos) {
            // order detail parent type: 0 = purchase order, 1 = return
            int type = 0;
            if (o instanceof Return) {
                // A return's header total lowers only the net total label. Its detail lines are
                // negative from getTotalAmount, so they lower the DDRP and regular buckets below.
                totalReturns += o.getTotal();
                type = 1;
            } else if (o instanceof PurchaseOrder) {
                purchaseOrderIds.add(o.getId());
                // Only purchase order header totals add up here, and this gross figure is the
                // divisor for all three percentages below.
                total += o.getTotal();
                type = 0;
            }

            try {
                // The details are loaded by parent type and id and kept on the order object before
                // being summed.
                o.setOrderDetails(db.orderDetailsGetForParentId(type, o.getId()));
                for (OrderDetails od : o.getOrderDetails()) {
                    if (ddrpItems.contains(od.getItemId())) {
                        totalDDRP += od.getTotalAmount();
                    } else {
                        totalNonDDRP += od.getTotalAmount();
                    }
                }
            } catch (ExceptionSmokeBasic e) {
                // After an error the loop moves on to the next order, but that order's header
                // total was already added above, so the header totals and the bucket sums can
                // differ.
                Utils.showMessageError(e);
            }
        }

        double shipping = 0.0;
        // Shipping is looked up only when at least one purchase order was found; with only
        // returns, or nothing, it stays 0.
        if (purchaseOrderIds.size() > 0) {
            shipping = db.getShippingForPurchaseOrders(purchaseOrderIds);
            // Taking shipping out of the regular bucket reports it on its own line; lblTotal2 adds
            // it back, so that total equals the DDRP and regular detail sums before this
            // subtraction.
            totalNonDDRP -= shipping;
        }

        lblSubtotal.setText(Constants.CURRENCY.format(Utils.round(total)));
        lblReturns.setText(Constants.CURRENCY.format(Utils.round(totalReturns)));
        // Net total is the purchase order headers minus the return headers, e.g. 1,000.00 in
        // orders and 50.00 in returns shows 950.00.
        lblTotal.setText(Constants.CURRENCY.format(Utils.round(total - totalReturns)));

        lblRegularItems.setText(Constants.CURRENCY.format(Utils.round(totalNonDDRP)));
        lblDDRP.setText(Constants.CURRENCY.format(Utils.round(totalDDRP)));
        lblTotalShipping.setText(Constants.CURRENCY.format(shipping));
        lblTotal2.setText(Constants.CURRENCY.format(Utils.round(totalDDRP + totalNonDDRP + shipping)));
        
        // Rounding happens after the labels above are set, so the percentages and target figures
        // below work from rounded values.
        totalNonDDRP = Utils.round(totalNonDDRP);
        totalDDRP = Utils.round(totalDDRP);
        total = Utils.round(total);
        shipping = Utils.round(shipping);        
        
        // Shares are taken of the gross purchase order total, e.g. total 1000, regular 600, DDRP
        // 300 and shipping 100 give 60, 30 and 10. With no purchase orders total is 0, and the
        // double divisions yield NaN or Infinity, which the labels then show as text.
        double pReg = Utils.round(totalNonDDRP / total * 100.0);
        double pDDRP = Utils.round(totalDDRP / total * 100.0);
        double pShipping = Utils.round(shipping / total * 100.0);
        Utils.round(pReg + pDDRP + pShipping);

        lblPercentRegular.setText(pReg + "%");
        lblPercentDDRP.setText(pDDRP + "%");
        lblPercentTotal.setText("100%");
        lblPercentShipping.setText(pShipping + "%");

        // The target is fixed at 30%; the 0.3 and 0.7 factors below are that share and its
        // complement.
        lblDDRPTarget.setText("30%");
        // Only a share strictly above 30 takes this branch; exactly 30 goes to the else branch.
        // Example: total 1000, regular 600 and DDRP 400 give pDDRP 40, so needed is (700 - 600) /
        // 0.3 = 333.33.
        if (pDDRP > 30.0) {
            double needed = (((0.7 * total) - (totalNonDDRP)) / (0.3));
            lblStatus.setText("Regular Items Needed:");
            lblNeeded.setText(Constants.CURRENCY.format(needed));
        } else {
            // Example: total 1000, DDRP 200 and regular 700 give pDDRP 20, so the amount is (300 -
            // 200) / 0.7 = 142.86.
            double ddrpAvailable = (((0.3 * total) - (totalDDRP)) / (0.7));
            lblStatus.setText("DDRP Available:");
            lblNeeded.setText(Constants.CURRENCY.format(ddrpAvailable));
        }
        // The wait cursor set at the start of load is reset here, after all labels have been
        // filled.
        Utils.setDefaultCursor(this);
    }

    private LinkedList<OrderSuperClass> getPurchaseOrdersForCompany(DateTime start, DateTime end) {
        // Only orders in these statuses are returned, and the list includes "RETURNED".
        ArrayList<String> status = new ArrayList<>();
        status.add("PENDING");
        status.add("MANUAL");
        status.add("ORDERED");
        status.add("RECEIVED");
        status.add("VERIFIED");
        status.add("RETURNED");
        // Logs the exact range sent to the database as readable timestamps, with seconds.
        LOGGER.info("Start = " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(start.getMillis()) + " | End = " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(end.getMillis()));
        // Passes the status list, the date range and the two date field names, and load walks the
        // list this returns.
        return db.getPurchaseOrdersAndReturns(3, status, start, end, "dateOrderReceived", "dateReturned", false);
    }

    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        // Neither argument is used: any change to either picker only marks the figures stale, and
        // nothing is fetched until Calculate runs load.
        btnRefresh.setBackground(Constants.RED);
    }
}
