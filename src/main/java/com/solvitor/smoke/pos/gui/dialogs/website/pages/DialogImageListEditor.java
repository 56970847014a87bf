/*
 * Lets the user pick, edit, add, delete and reorder the images in a list of image ids, then hands
 * back the ids in the table's row order. The constructor builds the layout, hides the detail panel
 * and loads one row per image. Selecting a row fills the detail panel through the CallbackHBTable
 * method; editing name or text turns Apply red, and Apply writes both to the image table at once.
 * Uploads and deletes also hit the database immediately, while the reordered id list only exists
 * after save() passes the min/max checks and reads the table.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.pages;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.website.WebSiteUpdater;
import com.solvitor.smoke.pos.gui.dialogs.website.data.Image;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogImageListEditor extends SMoKEDialogWithEscape implements CallbackHBTable {
   private static final Logger             LOGGER              = LogManager.getLogger();
   private static final long               serialVersionUID    = 5643471893494914926L;
   /**
    * Edge length used to render the selected image, matching the 150 x 150 bounds of
    * btnSelectedImage.
    */
   public static final int                 BUTTON_SIZE         = 150;
   /**
    * Filled by loadData from the database, keyed by image id; its iteration order decides the
    * initial row order.
    */
   private LinkedHashMap<Integer, Image>   images              = new LinkedHashMap<>();
   /**
    * Holds the caller's list until save() succeeds, then the table's current order; getImageIds
    * returns whichever is current.
    */
   private LinkedList<Integer>             imageIds            = new LinkedList<>();
   /**
    * A null bound is skipped by save(), so null means no limit on that side.
    */
   private Integer                         minImages           = 0;
   private Integer                         maxImages           = null;
   private HBPanel                         contentPanel        = new HBPanel(new Object());

   private HBTable                         tableImages;
   private HBLabel                         lblExtension        = new HBLabel("Extension: ");
   private HBLabel                         lblSize             = new HBLabel("Size:");
   private HBPanel                         panelViewImage      = new HBPanel(0);

   private HBButton                        btnApplyChanges     = new HBButton("<html><center>Apply<br>Changes</html>");
   private HBButton                        btnSelectedImage    = new HBButton();
   private HBButton                        btnDeleteThisImage  = new HBButton("Delete This Image");
   private HBButton                        btnUploadNewImage   = new HBButton("Upload New Image");
   private JScrollPane                     scrollPane_1        = new JScrollPane();
   private JTextField                      txtName             = new JTextField();
   private JTextArea                       txtText             = new JTextArea();
   private DatabaseAccessLocal           db                  = SmokeUtils.getDatabaseWebsite(true);
   private final HBLabel                   lblTableCaption     = new HBLabel("Image List (drag and drop to change the order)");

   /**
    * Create the dialog.
    */
   public DialogImageListEditor(HBUser user, LinkedList<Integer> imageIds, Integer minImages, Integer maxImages) {
      super(user);
      this.imageIds = imageIds;
      this.minImages = minImages;
      this.maxImages = maxImages;

      // buildGUI must run first because it creates tableImages, which loadData fills; setupGUI
      // then hides the detail panel until a row is selected.
      buildGUI();
      setupGUI();
      loadData();
   }

   private void setupGUI() {
      panelViewImage.setVisible(false);
   }

   private void buildGUI() {
      setTitle("Image Uploader");
      setBounds(100, 100, 1378, 902);

      contentPanel.setLayout(null);
      setContentPane(contentPanel);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBounds(19, 43, 614, 814);
      contentPanel.add(scrollPane);

      // This dialog is handed to the table metadata as its CallbackHBTable, so selection reaches
      // doSomethingWhenTableIsSelected.
      tableImages = new HBTable(Image.getMetaData(user, this, Image.MDI_BASIC));
      scrollPane.setViewportView(tableImages);

      btnUploadNewImage.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            uploadNewImage();
         }
      });
      btnUploadNewImage.setText("<html><center>Upload<br>New<br>Image</html>");
      btnUploadNewImage.setBounds(643, 755, 318, 102);
      contentPanel.add(btnUploadNewImage);

      panelViewImage.setBounds(643, 43, 719, 385);
      contentPanel.add(panelViewImage);
      panelViewImage.setLayout(null);

      btnSelectedImage.setBounds(0, 54, 150, 150);
      panelViewImage.add(btnSelectedImage);
      btnSelectedImage.setBorderWidth(0);

      lblExtension.setBounds(0, 215, 150, 21);
      panelViewImage.add(lblExtension);

      lblSize.setBounds(0, 236, 150, 21);
      panelViewImage.add(lblSize);
      scrollPane_1.setBounds(160, 54, 549, 202);
      panelViewImage.add(scrollPane_1);

      // Any key release, even an arrow key, marks the changes as needing Apply; nothing is written
      // until the button is pressed.
      txtText.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent e) {
            applyNeeded();
         }
      });
      scrollPane_1.setViewportView(txtText);

      btnDeleteThisImage.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            delete();
         }
      });
      btnDeleteThisImage.setBounds(161, 268, 254, 102);
      panelViewImage.add(btnDeleteThisImage);
      btnDeleteThisImage.setText("<html><center>Delete<br>Image</html>");

      txtName.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent e) {
            applyNeeded();
         }
      });
      txtName.setHorizontalAlignment(SwingConstants.CENTER);
      txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
      txtName.setBounds(0, 0, 709, 47);
      panelViewImage.add(txtName);

      btnApplyChanges.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateNameAndTextForImage();
         }
      });
      btnApplyChanges.setBounds(423, 267, 286, 102);
      panelViewImage.add(btnApplyChanges);

      HBButton btnSave = new HBButton("Save");
      btnSave.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            save();
         }
      });
      btnSave.setText("<html><center>Save<br>&<br>Close</html>");
      btnSave.setBounds(1166, 755, 185, 102);
      contentPanel.add(btnSave);

      lblTableCaption.setFont(new Font("Tahoma", Font.PLAIN, 18));
      lblTableCaption.setBounds(19, 11, 614, 35);
      contentPanel.add(lblTableCaption);
   }

   /**
    * Writes name and text to the database first, then copies them onto the in-memory Image and
    * refreshes its row so the table shows what was stored.
    */
   protected void updateNameAndTextForImage() {
      Image i = (Image) tableImages.getSelectedObject();
      if (i != null) {
         String name = txtName.getText();
         String text = txtText.getText();
         // Quotes are doubled so the values stay inside the SQL string literals.
         db.executeUpdateOrDelete("update image set name = '" + name.replace("'", "''") + "', text = '"
               + text.replace("'", "''") + "' where id = " + i.getId());

         i.setText(text);
         i.setName(name);
         tableImages.updateSelectedRow(i);
         btnApplyChanges.setSelected(false);
      }
   }

   protected void applyNeeded() {
      btnApplyChanges.setBackgroundRed();
   }

   /**
    * Inserts the picture at once and reads it back by the returned id, so the new row carries the
    * stored extension, size and path; it joins the saved id list only when save() runs.
    */
   protected void uploadNewImage() {
      File f = Utils.fileChooseSelectFile(this, "Find a file", "./data/images/", Utils.buildFilter("Image Files",
            "jpeg", "jpg", "png"));
      if (f != null) {
         int imageId = WebSiteUpdater.insertPicture(f.getName(), f.getAbsolutePath());
         Image i = db.getImageForId(imageId);

         tableImages.addRow(i);
         // Selecting the new last row makes it the selected object, so a following Apply or Delete
         // acts on the uploaded image.
         Utils.selectLastRow(tableImages);
      }
   }

   /**
    * Only a Yes answer proceeds, and the image is deleted from the database straight away, not
    * just removed from the list; the detail panel is hidden because the selection is gone.
    */
   protected void delete() {
      int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this image?", "Delete?",
            JOptionPane.YES_NO_OPTION);
      if (fb == JOptionPane.YES_OPTION) {
         Image i = (Image) tableImages.getSelectedObject();
         if (i != null) {
            db.deleteImage(i.getId());
            tableImages.removeRowsSelected();

            panelViewImage.setVisible(false);
         }
      }
   }

   /**
    * The row count is checked against both bounds before anything is collected; for example with
    * bounds 0 and 4 and five rows the user sees "You may only have 4 images." and the dialog stays
    * open with imageIds unchanged.
    */
   protected void save() {
      try {
         int imageCount = tableImages.getRowCount();
         if (null != minImages && imageCount < minImages) {
            throw new ExceptionSaveProblem("Must have a minimum of " + minImages + " images.");
         }

         if (null != maxImages && imageCount > maxImages) {
            throw new ExceptionSaveProblem("You may only have " + maxImages + " images.");
         }

         // A new list is built from the rows in table order, which reflects any drag and drop, and
         // replaces the caller's list.
         imageIds = new LinkedList<>();
         for (HBObject hbo : tableImages.getObjects()) {
            Image i = (Image) hbo;
            imageIds.add(i.getId());
         }

         setVisible(false);
      } catch (ExceptionSaveProblem ex) {
         JOptionPane.showMessageDialog(this, ex.getMessage());
      }
   }

   public LinkedList<Integer> getImageIds() {
      return imageIds;
   }

   /**
    * Each image from the map becomes one row, in the map's iteration order.
    */
   private void loadData() {
      images = SmokeUtils.getDatabaseWebsite(true).getImages(imageIds);
      for (Image i : images.values()) {
         tableImages.addRow(i);
      }
   }

   /**
    * This can be used if needed for TESTING only.
    */
   @SuppressWarnings("unused")
   private void loadImagesLocally() {
      images = new LinkedHashMap<>();
      images.put(1, new Image(1, "Test 1", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/26.png"));
      images.put(2, new Image(2, "Test 2", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/1.jpg"));
      images.put(3, new Image(3, "Test 3", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/3.jpg"));
      images.put(4, new Image(4, "Test 4", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/4.jpg"));
      images.put(5, new Image(5, "Test 5", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/2.jpeg"));
      images.put(6, new Image(6, "Test 6", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/2.jpeg"));
      images.put(7, new Image(7, "Test 7", null, ".png", "This is text for the picture.", 12, 12,
            "C:/smoke-pos/trunk/data/temp/2.jpeg"));
   }

   /**
    * The panel is shown on every selection event, but its fields are refilled only when the table
    * reports a selected image.
    */
   @Override
   public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
         HBObject selectedCellObject) {
      panelViewImage.setVisible(true);

      Image i = (Image) tableImages.getSelectedObject();
      if (i != null) {
         txtName.setText(i.getName());
         txtText.setText(i.getText());
         // The image is drawn onto btnSelectedImage at BUTTON_SIZE on both sides, using the stored
         // path.
         SmokeUtils.setupButton(String.valueOf(i.getId()), "", i.getImagePath(), 10, null, null, null, BUTTON_SIZE,
               BUTTON_SIZE, btnSelectedImage, true);
         lblExtension.setText("Extension: " + i.getExtension());
         lblSize.setText("Size: " + i.getWidth() + " x " + i.getHeight());
      }
   }

   /**
    * Double-click, drop and single-click need no action here; the new order after a drop is read
    * from the table when save() runs.
    */
   @Override
   public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
   }

   @Override
   public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
   }

   @Override
   public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
   }
}
