/*
 * Lists the math rule groups stored in the database, optionally only the active ones, and shows
 * what each group makes of a test value typed at the top. Add and edit open the group editor and
 * then refresh the list or the edited row; system groups, those with a negative id, can be edited
 * only by dev users. Select stores the highlighted group and hides the dialog so getMathRuleGroup
 * returns it, while close clears it so a caller gets null. Loading, and every key release in the
 * test field, rerun the test over all rows.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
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
import javax.swing.event.ListSelectionEvent;

public class DialogMathRuleManagement extends SMoKEDialogWithEscape implements CallbackHBTable
{

    private static final long serialVersionUID = -661152228596876857L;

    private final HBPanel contentPanel = new HBPanel(new Object());
    /**
     * The group chosen with Select; stays null until then, and close sets it back to null.
     */
    private MathRuleGroup mrg = null;
    private HBTable table;

    /**
     * Toggling this reloads the list at once, from all groups or only the active ones.
     */
    private HBCheckBox cbActiveOnly = new HBCheckBox("Active Only");
    private JTextField textField;

    /**
     * Kept as a field so the selection callback can enable or disable it.
     */
    private HBButton btnEdit = new HBButton("*");

    public DialogMathRuleManagement(HBUser user)
    {
        super(user);
        buildGUI();

        load();
    }

    private void buildGUI()
    {
        setTitle("Math Rule Group Management");
        setBounds(100, 100, 442, 466);
        this.contentPanel.setLayout(null);
        setContentPane(this.contentPanel);
        {
            HBButton doneButton = new HBButton("Close");
            doneButton.setFontSize(24);
            doneButton.setBounds(28, 330, 151, 73);
            this.contentPanel.add(doneButton);
            doneButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleManagement.this.close();
                }
            });
        }
        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setBounds(28, 56, 313, 263);
            this.contentPanel.add(scrollPane);
            {
                HBTableMetaData data = MathRuleGroup.getMetaData(user, this, MathRuleGroup.MDI_BASIC);
                this.table = new HBTable(data);
                scrollPane.setViewportView(this.table);
            }
        }
        {
            HBButton btnAdd = new HBButton("+");
            btnAdd.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleManagement.this.mathRuleGroupAdd();
                }
            });
            btnAdd.setFontSize(24);
            btnAdd.setBounds(351, 56, 50, 44);
            this.contentPanel.add(btnAdd);
        }
        {
            HBLabel lblName = new HBLabel("Starting value for test:");
            lblName.setBounds(28, 23, 142, 22);
            this.contentPanel.add(lblName);
        }
        {
            HBButton doneButton = new HBButton("Select");
            doneButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleManagement.this.select();
                }
            });
            doneButton.setFontSize(24);
            doneButton.setBounds(189, 330, 151, 73);
            this.contentPanel.add(doneButton);
        }
        {
            this.cbActiveOnly.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleManagement.this.load();
                }
            });
            this.cbActiveOnly.setBounds(241, 25, 108, 23);
            this.contentPanel.add(this.cbActiveOnly);
        }
        {
            this.textField = new JTextField();
            this.textField.setColumns(10);
            this.textField.setBounds(173, 23, 50, 22);
            this.contentPanel.add(this.textField);
        }
        {
            btnEdit.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogMathRuleManagement.this.mathRuleGroupEdit();
                }
            });
            btnEdit.setFontSize(24);
            btnEdit.setBounds(351, 111, 50, 44);
            this.contentPanel.add(btnEdit);
        }
        {
            this.textField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    DialogMathRuleManagement.this.updateTotals();
                }
            });
        }
    }

    /**
     * Reads the test field. Empty text becomes the default: the field is filled with "20" and 20.0
     * is returned, so a blank field on opening gives 20.0. Any other text that does not parse
     * turns the field red and throws ExceptionSmokeBasic with a message, so callers must decide
     * whether to show it or go on without a value.
     */
    private Double getTestValue() throws ExceptionSmokeBasic
    {
        Double newValueDouble = 0.0;
        textField.setForeground(null);
        try
        {
            newValueDouble = Double.parseDouble(textField.getText());
        }
        catch (NumberFormatException ex)
        {
            textField.setForeground(Constants.RED);
            if (textField.getText().length() > 0)
            {
                throw new ExceptionSmokeBasic("Must be a valid number.");
            }
            textField.setForeground(null);
            textField.setText("20");
            newValueDouble = 20.0;
        }
        return newValueDouble;
    }

    /**
     * Applies the test value to each group and rebuilds the table from the same objects in the
     * same order; if the value cannot be read, every group gets null instead and the error message
     * is shown.
     */
    private void updateTotals()
    {
        try
        {
            Double newValueDouble = getTestValue();
            LinkedList<MathRuleGroup> mrgs = new LinkedList<>();
            for (HBObject hbo : table.getObjects())
            {
                MathRuleGroup mrg = (MathRuleGroup) hbo;
                mrg.applyDouble(newValueDouble);
                mrgs.add(mrg);
            }
            table.clear();
            for (MathRuleGroup mrg : mrgs)
            {
                table.addRow(mrg);
            }
        }
        catch (ExceptionSmokeBasic ex)
        {
            LinkedList<MathRuleGroup> mrgs = new LinkedList<>();
            for (HBObject hbo : table.getObjects())
            {
                MathRuleGroup mrg = (MathRuleGroup) hbo;
                mrg.applyDouble(null);
                mrgs.add(mrg);
            }
            table.clear();
            for (MathRuleGroup mrg : mrgs)
            {
                table.addRow(mrg);
            }
            if (ex.getMessage().length() > 0)
            {
                Utils.showMessageError(ex);
            }
        }
    }

    @Override
    protected void close()
    {
        mrg = null;
        super.close();
    }

    /**
     * Without a highlighted row, nothing is stored and the dialog stays open.
     */
    protected void select()
    {
        HBObject hbo = table.getSelectedObject();
        if (hbo != null)
        {
            mrg = (MathRuleGroup) hbo;
            setVisible(false);
        }
        else
        {
            Utils.showMessageError("Must select a row.");
        }
    }

    /**
     * An unreadable test value is ignored and the editor opens with no starting value. Once
     * setVisible returns, the group list is reloaded from the database, which picks up a newly
     * saved group.
     */
    protected void mathRuleGroupAdd()
    {
        Double testValue = null;
        try
        {
            testValue = getTestValue();
        }
        catch (ExceptionSmokeBasic ex)
        {
            // NOP
        }
        DialogMathRuleGroupEdit d = new DialogMathRuleGroupEdit(user, testValue, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        load();
    }

    /**
     * Opens the editor on the highlighted row, seeded with the current test value if it parses. A
     * group with a negative id is refused for non-dev users, the same rule that disables the edit
     * button. If the editor returns null, as it does after a cancel, the row is left as it was;
     * the test is rerun on all rows in every case.
     */
    private void mathRuleGroupEdit()
    {
        Double testValue = null;
        try
        {
            testValue = getTestValue();
        }
        catch (ExceptionSmokeBasic ex)
        {
            // NOP
        }
        HBObject hbo = table.getSelectedObject();
        if (hbo == null)
        {
            Utils.showMessageError("Must select a row.");
        }
        else
        {
            MathRuleGroup mrg = (MathRuleGroup) hbo;
            if (mrg.getId() < 0 && !SystemAccess.userIsDev(user))
            {
                Utils.showMessageError("System Rules cannot be edited.");
            }
            else
            {
                DialogMathRuleGroupEdit d = new DialogMathRuleGroupEdit(user, testValue, mrg);
                d.setLocationRelativeTo(this);
                d.setVisible(true);
                // The local variable is overwritten with what the editor returns; null means the
                // edit was cancelled.
                mrg = d.getMathRowGroup();
                if (mrg != null)
                {
                    table.updateSelectedRow(mrg);
                }
            }
        }
        updateTotals();
    }

    private void load()
    {
        // Rebuilding fully from the database drops any rows and test results held in the table,
        // and updateTotals then refills the test results.
        LinkedList<MathRuleGroup> mrgs = SmokeUtils.getDB().mathRuleGroupGet(cbActiveOnly.isSelected());
        table.clear();
        for (MathRuleGroup mrg : mrgs)
        {
            table.addRow(mrg);
        }
        updateTotals();
    }

    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
    {
        // Edit is enabled only when a cell object is selected and it is either a non-system group
        // (id zero or more) or the user is a dev.
        btnEdit.setEnabled(selectedCellObject != null && (selectedCellObject.getId() >= 0 || SystemAccess.userIsDev(user)));
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
        // Double-clicking a row behaves like the edit button, including the system-group check.
        mathRuleGroupEdit();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
    {
    }

    public MathRuleGroup getMathRuleGroup()
    {
        return mrg;
    }
}
