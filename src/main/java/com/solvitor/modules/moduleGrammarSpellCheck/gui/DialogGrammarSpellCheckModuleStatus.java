/*
 * Fixed-size window with an absolute layout. It shows the grammar and spell check module status
 * text in a large monospace label above a Close button. The text comes from
 * GrammarSpellCheckModule.processingAvailable().getStatusLabel(). It is read once, at the end of
 * the constructor, and nothing shown here refreshes it afterwards.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.gui;

import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModule;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

//----------------------------------------------------------------------------------------

public class DialogGrammarSpellCheckModuleStatus extends SMoKEDialogWithEscape
{
  private static final long serialVersionUID = -3768247462584182528L;

  private final HBPanel contentPanel = new HBPanel(new Object());

  /**
   * Starts as a single space and is replaced with the module status text at the end of
   * construction.
   */
  private HBLabel lblStatus = new HBLabel(" ");

//----------------------------------------------------------------------------------------

  public DialogGrammarSpellCheckModuleStatus(HBUser user)
  {
    super(user);

    setTitle("Grammar & Spell Check Module");
    setBounds(100, 100, 479, 607);

    // A null layout means every child needs explicit bounds, as the button and the label get
    // below. Without them a child would have zero size.
    contentPanel.setLayout(null);

    this.setContentPane(contentPanel);

    //---------------------------------------------------------------------------------------------

    HBButton cancelButton = new HBButton("Close");
    cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        close();
      }
    });

    cancelButton.setFont(HBLNFSettings.FONT_24);
    // The label covers y 11 to 498 (11 + 487), so the button at y 509 sits just below it, inside
    // the 607-high window.
    cancelButton.setBounds(20, 509, 431, 49);
    contentPanel.add(cancelButton);
    cancelButton.setActionCommand("Cancel");

    //---------------------------------------------------------------------------------------------

    lblStatus.setVerticalAlignment(SwingConstants.TOP);
    lblStatus.setFontName("Consolas");
    lblStatus.setFontSize(24);
    lblStatus.setBounds(20, 11, 431, 487);
    // The label is added before the status text is fetched. The text is set once at the end of the
    // constructor.
    contentPanel.add(lblStatus);

    //---------------------------------------------------------------------------------------------

    this.updateStatusLabel(GrammarSpellCheckModule.processingAvailable().getStatusLabel());
  }

//----------------------------------------------------------------------------------------------

  private void updateStatusLabel(String text)
  {
    lblStatus.setText(true, text);
  }

//----------------------------------------------------------------------------------------------

  @Override
  protected void close()
  {
    // Only delegates to the base close. The Close button's listener calls this method.
    super.close();
  }
}
