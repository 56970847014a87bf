/*
 * Lets a user edit one math rule group: its name, its active flag and an ordered list of rules
 * kept in a drag-and-drop table. A test field runs a starting value through the rules in table
 * order and shows the result. The constructor builds the widgets and then fills them from the
 * group, and adding, editing, removing or reordering rules each rerun the test. Rules taken out of
 * the table are held back and deleted from the database only after the group itself is saved. Save
 * hides the dialog and keeps the group for getMathRowGroup, while close clears it, so a caller
 * gets null after cancelling.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.math.MathRule;
import com.solvitor.smoke.pos.common.math.MathRuleGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogMathRuleGroupEdit extends SMoKEDialogWithEscape implements CallbackHBTable
{

    private static final long serialVersionUID = -8097513122391535339L;

    /**
     * The group being edited; close sets it to null so callers can tell a cancel from a save.
     */
    private MathRuleGroup mrg = null;
    /**
     * Starting test value passed in by the caller; may be null, in which case the test field
     * starts empty.
     */
    private Double valueDouble = null;
    /**
     * Rules taken out of the table since the last save, waiting for save to delete them from the
     * database.
     */
    private LinkedList<MathRule> rulesRemoved = new LinkedList<>();

    private HBCheckBox cbActive = new HBCheckBox("Active");

    private final HBPanel contentPanel = new HBPanel(new Object());
    private HBTable table;
    private HBLabel lblName = new HBLabel("Rule Set Name:");

    private JTextField txtName;
    private JTextField textField;
    private HBLabel lblResult = new HBLabel("Test Result Value:");
    private HBButton btnAdd = new HBButton("+");
    private HBButton btnEdit = new HBButton("*");
    private HBButton btnRemove = new HBButton("-");

    /**
     * A null group is replaced by a new active group with no id and a placeholder name, so the
     * rest of the dialog never handles a missing group. buildGUI must run before setupGUI because
     * setupGUI writes into the text fields and table that buildGUI creates.
     */
    public DialogMathRuleGroupEdit(HBUser user, Double valueDouble, MathRuleGroup mrgParam)
    {
        super(user);

        this.valueDouble = valueDouble;
        if (mrgParam == null)
        {
            mrgParam = new MathRuleGroup(null, "*** NEW RULE ***", true);
        }
        mrg = mrgParam;
        buildGUI();

        setupGUI();
    }

    private void setupGUI()
    {
        // The result label is not computed here; it is computed only after a key release in the
        // test field or a change to the rules.
        if (valueDouble != null)
        {
            textField.setText(String.valueOf(valueDouble));
        }
        txtName.setText(mrg.getName());
        cbActive.setSelected(mrg.isActive());

        for (MathRule mr : mrg.getRules())
        {
            table.addRow(mr);
        }

        // A group with a negative id is locked for anyone who is not a dev: the name cannot be
        // typed over and no rules can be added. A group with a null id, such as a new one, is
        // never locked.
        if (!SystemAccess.userIsDev(user) && mrg.getId() != null && mrg.getId() < 0)
        {
            txtName.setEditable(false);
            btnAdd.setEnabled(false);
        }

    }

    private void buildGUI()
    {
        setTitle("Math Rule Group Editor");
        setBounds(100, 100, 427, 532);
        // With no layout manager, every widget below is placed by its own setBounds pixel
        // rectangle.
        this.contentPanel.setLayout(null);
        setContentPane(this.contentPanel);
        {
            HBButton btnSave = new HBButton("Save");
            btnSave.setFontSize(24);
            btnSave.setBounds(182, 399, 151, 73);
            this.contentPanel.add(btnSave);
            btnSave.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleGroupEdit.this.save();
                }
            });
            // Making Save the default button of the root pane means pressing Enter in the dialog
            // saves.
            getRootPane().setDefaultButton(btnSave);
        }
        {
            HBButton btnCancel = new HBButton("Cancel");
            btnCancel.setFontSize(24);
            btnCancel.setBounds(21, 399, 151, 73);
            this.contentPanel.add(btnCancel);
            btnCancel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleGroupEdit.this.close();
                }
            });
        }
        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setBounds(21, 116, 313, 230);
            this.contentPanel.add(scrollPane);
            {
                HBTableMetaData data = MathRule.getMetaData(user, this, MathRule.MDI_BASIC);
                // Drag-and-drop lets rows be reordered; when a drop finishes, the table calls
                // doSomethingWhenDragAndDropIsCompletedOnTable on this dialog, which recomputes
                // the test value and the order indexes.
                data.setDragAndDropEnabled(true);
                this.table = new HBTable(data);
                scrollPane.setViewportView(this.table);
            }
        }
        {
            lblName.setBounds(21, 11, 94, 22);
            this.contentPanel.add(lblName);
        }
        {
            btnAdd.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleGroupEdit.this.mathRuleAdd();
                }
            });
            btnAdd.setFontSize(24);
            btnAdd.setBounds(344, 116, 50, 44);
            this.contentPanel.add(btnAdd);
        }
        {
            this.txtName = new JTextField();
            this.txtName.setBounds(120, 11, 213, 22);
            this.contentPanel.add(this.txtName);
            this.txtName.setColumns(10);
        }
        {
            HBLabel lblName_1 = new HBLabel("Starting value for test:");
            lblName_1.setBounds(21, 83, 151, 22);
            this.contentPanel.add(lblName_1);
        }
        {
            this.textField = new JTextField();
            // Recomputes on every key release, so the result follows the text as it is typed.
            this.textField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    DialogMathRuleGroupEdit.this.updateTotals();
                }
            });
            this.textField.setColumns(10);
            this.textField.setBounds(164, 83, 50, 22);
            this.contentPanel.add(this.textField);
        }
        {
            this.lblResult.setBounds(21, 375, 312, 22);
            this.contentPanel.add(this.lblResult);
        }
        {
            HBLabel lblResult_1 = new HBLabel("Drag & Drop rules to change order.");
            lblResult_1.setHorizontalAlignment(SwingConstants.CENTER);
            lblResult_1.setFontColorToYellow();
            lblResult_1.setBounds(21, 344, 312, 22);
            this.contentPanel.add(lblResult_1);
        }
        {
            this.cbActive.setBounds(21, 53, 111, 23);
            this.contentPanel.add(this.cbActive);
        }
        {
            btnEdit.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleGroupEdit.this.mathRuleEdit();
                }
            });
            btnEdit.setFontSize(24);
            btnEdit.setBounds(344, 171, 50, 44);
            this.contentPanel.add(btnEdit);
        }
        {
            btnRemove.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleGroupEdit.this.mathRuleRemove();
                }
            });
            btnRemove.setFontSize(24);
            btnRemove.setBounds(344, 226, 50, 44);
            this.contentPanel.add(btnRemove);
        }
    }

    /**
     * Validates, then writes. A blank or whitespace-only name, or an empty table, raises
     * ExceptionSaveProblem, which is shown as an error while the dialog stays open and nothing is
     * written. Otherwise the group takes the checkbox state, the trimmed name and the table rows,
     * and is inserted or updated; only after that are the removed rules deleted. If any of these
     * steps throws ExceptionSaveProblem, the steps after it are skipped.
     */
    protected void save()
    {
        try
        {
            String name = txtName.getText().trim();
            if (name.length() == 0)
            {
                throw new ExceptionSaveProblem("Must provide a name.");
            }
            if (table.getRowCount() == 0)
            {
                throw new ExceptionSaveProblem("Must provide at least one rule.");
            }
            mrg.setActive(cbActive.isSelected());
            mrg.setName(name);
            mrg.setRules(table);
            mrg.updateOrInsert(SmokeUtils.getDB());
            for (MathRule mrRemoved : rulesRemoved)
            {
                mrRemoved.delete(SmokeUtils.getDB());
            }
            // Clearing the list stops a second save from deleting the same rules again.
            rulesRemoved.clear();
            // Hiding rather than closing keeps mrg set, so getMathRowGroup returns the saved
            // group.
            setVisible(false);
        }
        catch (ExceptionSaveProblem ex)
        {
            Utils.showMessageError(ex);
        }
    }

    @Override
    protected void close()
    {
        // Clearing the group makes getMathRowGroup return null, which the caller reads as a
        // cancel.
        mrg = null;
        super.close();
    }

    public MathRuleGroup getMathRowGroup()
    {
        return mrg;
    }

    protected void mathRuleAdd()
    {
        MathRule mr = createNewMathRule();
        if (mr != null)
        {
            table.addRow(mr);
            updateTotals();
        }
    }

    /**
     * Asks for an operation from MathRule.OPERATIONS and then for its value. Only choices 0
     * through 3 go on to the value prompt; any other response, such as a negative one, returns
     * null, and so does a null value, so callers add nothing.
     */
    private MathRule createNewMathRule()
    {
        MathRule mr = null;
        int operation = Utils.getUserResponseCustom(this, "?", "What operation do you want to do?", MathRule.OPERATIONS, 0);
        if (operation >= 0 && operation <= 3)
        {
            Double d = Utils.getUserResponseDouble(user, this, "Value?", false, null, 1.0, 0.0, null);
            if (d != null)
            {
                mr = new MathRule(operation, d);
            }
        }
        return mr;
    }

    protected void mathRuleRemove()
    {
        HBObject hbo = table.getSelectedObject();
        if (hbo == null)
        {
            Utils.showMessageError("Must select a Math Rule");
        }
        else
        {
            MathRule mr = (MathRule) hbo;
            // The rule is deleted from the database only when the group is saved, so
            // cancelling the dialog keeps it.
            rulesRemoved.add(mr);
            table.removeSelectedRow();
            updateTotals();
        }
    }

    /**
     * Replaces the selected rule with a newly built one rather than changing it in place; if the
     * user backs out of either prompt, the table is left as it was.
     */
    protected void mathRuleEdit()
    {
        HBObject hbo = table.getSelectedObject();
        if (hbo == null)
        {
            Utils.showMessageError("Must select a Math Rule");
        }
        else
        {
            MathRule mr = (MathRule) hbo;
            MathRule mrNew = createNewMathRule();
            if (mrNew != null)
            {
                // The old row is taken out before the new rule is added, so the table keeps the
                // same number of rows.
                table.removeSelectedRow();
                table.addRow(mrNew);
                updateTotals();
            }
        }
    }

    /**
     * Runs the typed starting value through every rule in table order and shows the final value.
     * For example, with text 10 and two rules, the first rule turns 10.0 into some value v, and
     * the second turns v into the value shown after "Test Result Value:". Each pass also renumbers
     * each rule's order index from 0 in table order, which is how a drag-and-drop reorder reaches
     * the rules before save.
     */
    private void updateTotals()
    {
        try
        {
            Double newValueDouble = valueDouble;
            // The label starts red with the no-value text and turns green only once every rule has
            // been applied, so any exception leaves the warning in place.
            textField.setForeground(null);
            lblResult.setText(true, "Test Result Value: No Text Value Provided!");
            lblResult.setFontColorToRed();
            try
            {
                newValueDouble = Double.parseDouble(textField.getText());
            }
            catch (NumberFormatException ex)
            {
                // Non-empty text that does not parse throws with a message meant for the user;
                // empty text throws without that message.
                if (textField.getText().length() > 0)
                {
                    throw new ExceptionSmokeBasic("Must be a valid number.");
                }
                throw new ExceptionSmokeBasic(null);
            }

            int index = 0;
            LinkedList<MathRule> rules = new LinkedList<>();
            for (HBObject hbo : table.getObjects())
            {
                MathRule mr = (MathRule) hbo;
                // index is incremented after it is stored, so order indexes start at 0 while the
                // logged step numbers start at 1.
                mr.setOrderIndex(index++);
                String s = index + " -> " + newValueDouble + " " + mr.toString();
                newValueDouble = mr.applyDouble(newValueDouble);
                s += newValueDouble;
                LOGGER.info(s);
                rules.add(mr);
            }
            // The table is emptied and refilled with the same rule objects in the same order,
            // after applyDouble has changed each of them.
            table.clear();
            for (MathRule mr : rules)
            {
                table.addRow(mr);
            }
            lblResult.setFontColorToGreen();
            lblResult.setText(true, "Test Result Value: " + newValueDouble);
        }
        catch (ExceptionSmokeBasic ex)
        {
            // On a bad or empty value each rule is given null instead of a number, and the table
            // is rebuilt the same way as on success.
            LinkedList<MathRule> rules = new LinkedList<>();
            for (HBObject hbo : table.getObjects())
            {
                MathRule mr = (MathRule) hbo;
                mr.applyDouble(null);
                rules.add(mr);
            }
            table.clear();
            for (MathRule mr : rules)
            {
                table.addRow(mr);
            }
            textField.setForeground(Constants.RED);
            // Only a non-empty message is shown as an error dialog; otherwise the red field is the
            // only sign.
            if (ex.getMessage().length() > 0)
            {
                Utils.showMessageError(ex);
            }
        }
    }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }

    /**
     * Recomputing after a drop writes the new row order into each rule's order index and refreshes
     * the test result.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
        updateTotals();
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }
}
