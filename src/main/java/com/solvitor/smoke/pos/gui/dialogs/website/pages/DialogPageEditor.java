/*
 * Edits one website page, given by pageNumber: its title and a fixed number of text blocks stored
 * as properties in propMap, plus the images assigned to the page. loadData builds one TextPanel
 * per text slot from the property values, and save() writes each panel's text and the trimmed
 * title back into the same properties before hiding the dialog. Images are edited in a
 * DialogImageListEditor limited to 0 to 4 images, and the returned ids are written into the page's
 * four image properties.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.pages;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.website.WebConstants;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogPageEditor extends SMoKEDialogWithEscape {
   private static final Logger                 LOGGER              = LogManager.getLogger();
   private static final long                   serialVersionUID    = 5643471893494914926L;
   private int                                 pageNumber          = -1;

   /**
    * Every text and title property name produced by WebConstants for this page must be present,
    * otherwise loadData and save() throw a NullPointerException on the missing entry.
    */
   private LinkedHashMap<String, SMoKEProperty> propMap             = new LinkedHashMap<>();
   private HBPanel                             contentPanel        = new HBPanel(new Object());
   private HBButton                            btnSavePage         = new HBButton("Save Page");
   private DatabaseAccessLocal               db                  = SmokeUtils.getDatabaseWebsite(true);
   private JTextField                          txtTitle;
   private HBPanel                             panelTextInput      = new HBPanel(0);
   /**
    * Keyed by text slot number starting at 1, filled by loadData and read by save().
    */
   private HashMap<Integer, TextPanel>         textPanels          = new HashMap<>();

   public DialogPageEditor(HBUser user, LinkedHashMap<String, SMoKEProperty> propMap, int pageNumber) {
      super(user);
      this.propMap = propMap;
      this.pageNumber = pageNumber;
      
      buildGUI();
      loadData();
   }

   private void buildGUI() {
      setTitle("Page Editor");
      setBounds(100, 100, 1384, 912);

      contentPanel.setLayout(null);
      setContentPane(contentPanel);

      txtTitle = new JTextField();
      txtTitle.setFont(new Font("Tahoma", Font.PLAIN, 30));
      txtTitle.setBounds(72, 11, 950, 57);
      contentPanel.add(txtTitle);
      txtTitle.setColumns(10);

      HBLabel lblTitle = new HBLabel("Size:");
      lblTitle.setText("Title");
      lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
      lblTitle.setBounds(10, 11, 56, 21);
      contentPanel.add(lblTitle);

      HBButton btnEditImages = new HBButton("Edit Images");
      btnEditImages.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            editImages();
         }
      });
      btnEditImages.setBounds(1037, 11, 325, 57);
      contentPanel.add(btnEditImages);

      btnSavePage.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            save();
         }
      });
      btnSavePage.setBounds(1037, 814, 325, 55);
      contentPanel.add(btnSavePage);

      panelTextInput.setBounds(10, 78, 1025, 793);
      panelTextInput.setLayout(null);
      panelTextInput.setBorder(null);
      contentPanel.add(panelTextInput);
   }

   /**
    * Relies on loadData having created a TextPanel for every slot from 1 to the page's text count;
    * text is stored as typed, while the title is trimmed.
    */
   protected void save() {
      for (int i = 1; i <= WebConstants.getPageTextCount(pageNumber); i++) {
         TextPanel tp = textPanels.get(i);
         String text = tp.getText();

         SMoKEProperty p = propMap.get(WebConstants.getPageTextPropertyName(pageNumber, i));
         p.setValue(text);
         p.updateOrInsert(db);
      }
      
      String title = txtTitle.getText().trim();
      SMoKEProperty spTitle = propMap.get(WebConstants.getTitlePropertyName(pageNumber));
      spTitle.setValue(title);
      spTitle.updateOrInsert(db);

      setVisible(false);
   }

   private void loadData() {
      int y = 0;
      // Panels are stacked 200 pixels apart with a height of 195, so four texts sit at y 0, 200,
      // 400 and 600 with a 5 pixel gap between them.
      for (int i = 1; i <= WebConstants.getPageTextCount(pageNumber); i++) {
         String key = WebConstants.getPageTextPropertyName(pageNumber, i);
         String text = propMap.get(key).getStringValue();

         TextPanel p = new TextPanel(i, text);
         p.setBounds(0, y, 1100, 195);
         textPanels.put(i, p);
         panelTextInput.add(p);

         y = y + 200;
      }

      String title = propMap.get(WebConstants.getTitlePropertyName(pageNumber)).getStringValue();
      txtTitle.setText(title);
   }

   protected void saveNeeded() {
      btnSavePage.setBackgroundRed();
   }

   private void editImages() {
      LinkedList<Integer> imageIdsForPage = db.getImagesForPage(pageNumber);
      DialogImageListEditor d = new DialogImageListEditor(user, imageIdsForPage, 0, 4);
      d.setLocationRelativeTo(this);
      d.setVisible(true);

      // Reads whatever list the image dialog holds once setVisible returns: the table order if its
      // save() succeeded, otherwise the list passed in.
      imageIdsForPage = d.getImageIds();
      
      // Reset all to null.
      db.executeUpdateOrDelete("update properties set value = null where name = 'image_page_" + pageNumber + "_1'");
      db.executeUpdateOrDelete("update properties set value = null where name = 'image_page_" + pageNumber + "_2'");
      db.executeUpdateOrDelete("update properties set value = null where name = 'image_page_" + pageNumber + "_3'");
      db.executeUpdateOrDelete("update properties set value = null where name = 'image_page_" + pageNumber + "_4'");
      
      // Now set those we have.
      int index = 1;
      for (Integer imageId : imageIdsForPage) {
         int id = imageId.intValue();
         db.executeUpdateOrDelete("update properties set value = " + id + " where name = 'image_page_" + pageNumber + "_" + index + "'");
         index++;
      }
   }
}
