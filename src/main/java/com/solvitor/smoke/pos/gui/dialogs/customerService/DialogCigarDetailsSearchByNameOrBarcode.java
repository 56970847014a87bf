/*
 * Presents a customer-facing cigar search. Text typed or scanned into the field, or entered
 * through the on-screen input button, is matched first as a barcode, then as a numeric item id,
 * and last as a name search, and the hits are shown in a table. Choosing View Details or
 * double-clicking a row stores the selected item and closes the dialog, so the caller reads it
 * back through getItem. Cancel clears the item to null before closing. The database handle is
 * fetched only when a user is supplied, so the search methods rely on the constructor having had a
 * non-null user.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackButtonInputDevice;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonInputDevice;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCigarDetailsSearchByNameOrBarcode extends SMoKEDialogCustomerService implements CallbackButtonInputDevice, CallbackHBTable
{
   /**
    * Opens the dialog on its own with the user returned by SystemAccess, without the rest of the
    * application around it.
    */
   public static void main(final String ... args)
   {
      final HBUser user = (HBUser) SystemAccess.getSolvitorBAEUser();
      final DialogCigarDetailsSearchByNameOrBarcode d = new DialogCigarDetailsSearchByNameOrBarcode(user);
      d.setVisible(true);
   }

   /**
    * Taken from SmokeUtils in setupGUI; it stays null when the dialog is built without a user.
    */
   private DatabaseAccessLocal db = null;
   /**
    * Key releases run a search only while this is false, but the Enter action ignores it.
    */
   private boolean adding = false;
   private final HBPanel contentPanel = new HBPanel(new Object());
   private final HBButton btnClose = new HBButton("Cancel");
   private JTextField txtSearchName;
   private HBTable tableSearch;
   private HBLabel lblSearchResults = new HBLabel("Input at least 3 characters above to search...");

   public DialogCigarDetailsSearchByNameOrBarcode(final HBUser user)
   {
      super(user);

      // The layout is built first because setupGUI and load both use the text field that buildGUI
      // creates.
      buildGUI();
      // With a null user only the layout exists: no focus, colour or database setup happens.
      if (null != user)
      {
         setupGUI();
         load();
      }
   }

   private void setupGUI()
   {
      lblSearchResults.setFontColorToYellow();
      txtSearchName.requestFocus();
      db = SmokeUtils.getDB();
   }

   private void load()
   {
      Utils.highlightContentsWhenGainingFocusListener(txtSearchName);
   }

   @Override
   protected void close()
   {
      // Clearing the item here makes Cancel report no selection. viewDetails instead calls the
      // parent close directly, so it keeps its choice.
      item = null;
      super.close();
   }

   private void buildGUI()
   {
      final int height = 86;
      contentPanel.setLayout(null);
      setContentPane(contentPanel);

      btnClose.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            close();
         }
      });
      btnClose.setBounds(25, 967, 929, height);
      contentPanel.add(btnClose);

      final JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBounds(155, 392, 1610, 564);
      contentPanel.add(scrollPane);

      // Columns come from the item metadata for brand and item name. This dialog is passed as the
      // table callback, which is how double clicks reach doSomethingWhenTableIsDoubleClicked.
      final HBTableMetaData metaData = HBItem.getMetaData(user, this, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME);
      metaData.setFontSize(45);
      metaData.setVerticalScrollBarWide();
      tableSearch = new HBTable(metaData);
      scrollPane.setViewportView(tableSearch);

      lblSearchResults.setHorizontalAlignment(SwingConstants.CENTER);
      lblSearchResults.setFontSize(22);
      // The label spans y 355 to 392, so it ends exactly where the scroll pane begins and reads as
      // the table's caption.
      lblSearchResults.setBounds(657, 388 - 33, 606, 37);
      contentPanel.add(lblSearchResults);

      // Opens an input device that asks for the item name; the entered text comes back through
      // setString.
      final HBButtonInputDevice btnItemNameInput = new HBButtonInputDevice(this, 1, 0, "What is the item name?", "");
      btnItemNameInput.setBounds(1631, 226, 75, 45);
      contentPanel.add(btnItemNameInput);

      final HBLabel lblTitle = new HBLabel("Search for a Cigar");
      lblTitle.setFontColorToSolvitorBAEPrimary();
      lblTitle.setFontSize(120);
      lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
      lblTitle.setBounds(25, 21, 1868, 149);
      contentPanel.add(lblTitle);

      // Focus is requested once the field joins a displayed hierarchy, so a barcode scanner can
      // type into it without a click.
      txtSearchName = new JTextField()
      {
         private static final long serialVersionUID = -9006808566904295128L;

         @Override
         public void addNotify()
         {
            super.addNotify();
            requestFocus();
         }
      };
      txtSearchName.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 60));
      txtSearchName.setBounds(695 + 254, 194, 672, 108);
      contentPanel.add(txtSearchName);

      final HBLabel lblClickInText = new HBLabel(true, "<center>Click here search for a cigar or scan barcode");
      lblClickInText.setHorizontalAlignment(SwingConstants.RIGHT);
      lblClickInText.setFontSize(35);
      lblClickInText.setBounds(127 + 87, 194, 729, 108);

      contentPanel.add(lblClickInText);

      final HBButton btnViewDetails = new HBButton("View Details");
      btnViewDetails.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            viewDetails();
         }
      });
      btnViewDetails.setBounds(955 + 9, 967, 929, height);
      contentPanel.add(btnViewDetails);

      // Each key release clears the table and searches again, so the table always reflects the
      // field's whole current text.
      txtSearchName.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyReleased(final KeyEvent event)
         {
            if (!adding)
            {
               resetView();
               processSearchText();
            }
         }
      });

      // Pressing Enter also resets the view and searches, whatever the adding flag holds.
      txtSearchName.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            resetView();
            processSearchText();
         }
      });
   }

   /**
    * Empties and hides the table before each new search so rows from earlier text never mix with
    * new results.
    */
   protected void resetView()
   {
      tableSearch.clear();
      tableSearch.setVisible(false);
      lblSearchResults.setText("Type at least 3 characters above to search for a cigar");
   }

   /**
    * The selection handed back to the caller. It is null until a row is chosen and is reset to
    * null by close.
    */
   private HBItem item = null;

   public HBItem getItem()
   {
      return item;
   }

   protected void viewDetails()
   {
      // The cast relies on the table holding only HBItem rows, which processSearchText adds.
      item = (HBItem) tableSearch.getSelectedObject();
      super.close();
   }

   protected void processSearchText()
   {
      final String input = txtSearchName.getText().trim();
      // A search runs when the trimmed input is three or more characters or ends in a [CR] marker.
      // For example, "ab" does nothing and leaves the reset view, while "abc" searches.
      if (input.endsWith("[CR]") || input.endsWith("[cr]") || input.trim().length() >= 3)
      {
         Utils.setWaitCursor(DialogCigarDetailsSearchByNameOrBarcode.this);
         LOGGER.info("INPUT: " + input);
         // For "12345", a barcode miss leads to itemGetFromId(12345), and only if that also yields
         // nothing does the name search run.
         HBItem c = addCigarFromBarcode(input);
         if (c == null)
         {
            try
            {
               // Text that is not an integer throws here and falls through to the name search.
               final Integer itemId = Integer.parseInt(input);
               c = db.itemGetFromId(itemId);
            }
            catch (final NumberFormatException nfe)
            {

            }
         }

         if (c == null)
         {
            final LinkedList<HBItem> items = search(input);
            lblSearchResults.setText(items.size() + " Items Located!");
            tableSearch.setVisible(true);

            for (final HBItem item : items)
            {
               tableSearch.addRow(item);
            }
         }
         else
         {
            // A direct barcode or id match shows just that single item.
            lblSearchResults.setText("Found 1 item!");
            tableSearch.setVisible(true);
            tableSearch.addRow(c);
         }

         // The cursor is restored and focus returned so the next scan lands in the field.
         Utils.setDefaultCursor(DialogCigarDetailsSearchByNameOrBarcode.this);
         txtSearchName.grabFocus();
      }
   }

   /**
    * Empty text returns an empty list without a database call. Otherwise the list follows the
    * map's iteration order.
    */
   private LinkedList<HBItem> search(final String search)
   {
      final LinkedList<HBItem> items = new LinkedList<>();
      if (search.length() > 0)
      {
         final LinkedHashMap<Integer, HBItem> cigars = db.searchItems(true, false, false, search.trim(), null, true);
         items.addAll(cigars.values());
      }
      return items;
   }

   /**
    * Looks up a location by the text in one query position and, if nothing matches, in the other.
    * A location is returned only when exactly one matches; zero or several matches give null.
    */
   private InventoryLocation getLocation(final String searchText)
   {
      InventoryLocation il = null;

      LinkedList<InventoryLocation> ils = db.inventoryLocationGet(null, null, 0, true, searchText, null);
      if (ils.size() == 0)
      {
         ils = db.inventoryLocationGet(null, null, 0, true, null, searchText);
      }

      if (ils.size() == 1)
      {
         il = ils.get(0);
      }

      return il;
   }

   /**
    * Returns null when the barcode yields no SKU or parsing throws NumberFormatException, which
    * lets processSearchText try the next kind of lookup.
    */
   protected HBItem addCigarFromBarcode(final String input)
   {
      HBItem item = null;
      try
      {
         final ItemSku sku = BarcodeFactory.itemSkuGetFromBarcode(input);
         if (sku != null)
         {
            item = db.itemGetFromId(sku.getItemId());
         }
      }
      catch (final NumberFormatException nfe)
      {
      }

      return item;
   }

   @Override
   public void setDouble(final int buttonType, final Double doubleValue)
   {
   }

   @Override
   public void setInteger(final int buttonType, final Integer integerValue)
   {
   }

   /**
    * Text from the input device replaces the field and runs the same search path as typing.
    */
   @Override
   public void setString(final int buttonType, final String stringValue)
   {
      if (null != stringValue)
      {
         resetView();
         txtSearchName.setText(stringValue);
         processSearchText();
         txtSearchName.grabFocus();
      }
   }

   @Override
   public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject)
   {
   }

   @Override
   public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject)
   {
   }

   /**
    * Double-clicking a row works as a shortcut for View Details.
    */
   @Override
   public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject)
   {
      viewDetails();
   }

   @Override
   public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table)
   {
   }
}
