/*
 * Shows one labelled, word-wrapping text area seeded with the given text; the number passed as
 * pageNumber only labels it "Text n", and DialogPageEditor passes the slot index.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.pages;

import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class TextPanel extends HBPanel {
   private int pageNumber = -1;
   private String text = null;
   private JTextArea textArea = new JTextArea();

   public TextPanel(int pageNumber, String text) {
      super(0);
      this.pageNumber = pageNumber;
      this.text = text;

      setLayout(null);
      HBLabel lblNewLabel = new HBLabel("Text " + pageNumber);
      lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      lblNewLabel.setBounds(0, 0, 52, 24);
      add(lblNewLabel);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBounds(62, 0, 950, 190);
      add(scrollPane);

      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
      scrollPane.setViewportView(textArea);

      textArea.setText(text);
   }

   /**
    * Returns the text area's current contents, not the text given to the constructor.
    */
   public String getText() {
      return textArea.getText();
   }
}
