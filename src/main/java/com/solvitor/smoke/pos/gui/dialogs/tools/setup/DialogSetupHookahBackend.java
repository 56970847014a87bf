/*
 * Edits hookah settings that live in two stores. Timer values and three upgrade-item mappings are
 * kept as SMoKE properties, and the hookah timed items and hookah upgrades are kept as rows in the
 * local tables hookahtimeditem and hookahupgrade. The constructor builds a fixed-position layout,
 * then updateLists fills both list models, the timer fields and the mappings from what is stored.
 * Add and Set buttons open DialogFindItem and read its getItem result once setVisible returns, and
 * Remove drops the selected list entry. Nothing is stored until Save rewrites everything and hides
 * the dialog; Cancel calls close without writing.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSetupHookahBackend extends SMoKEDialogWithEscape {
  private static final Logger LOGGER = LogManager.getLogger();

  private static final long serialVersionUID = -8736366151347911516L;
  /**
   * Local database handle, taken once when the dialog is built. It is used for item lookups on
   * load and for rewriting both item tables on save.
   */
  private DatabaseAccessLocal db = SmokeUtils.getDB();
  /**
   * Brand id of the most recent item added to either list. It is passed to every DialogFindItem
   * opened here and is null until the first successful Add. The three mapping Set buttons pass it
   * but never update it.
   */
  private Integer lastBrand = null;

  /**
   * Items chosen for the three upgrade mappings. Null means no mapping and leaves the matching
   * text field empty. Each is replaced by its Set button or by updateLists.
   */
  private HBItem iceInBase = null;
  private HBItem mix2Flavors = null;
  private HBItem mix3PlusFlavors = null;
  /**
   * Backing models of the two lists. They can hold null entries for ids whose item could not be
   * loaded. Save copies their contents into the database in list order.
   */
  private DefaultListModel<HBItem> modelHookah = new DefaultListModel<HBItem>();

  private JList<HBItem> listHookah = new JList<HBItem>(modelHookah);
  private DefaultListModel<HBItem> modelHookahUpgrades = new DefaultListModel<HBItem>();

  private JList<HBItem> listHookahUpgrades = new JList<HBItem>(modelHookahUpgrades);
  private JTextField txtTimer2;
  private JTextField txtTimerEnd;
  private JTextField txtTimer3;
  private JTextField txtTimerTab;
  private JTextField txtIceInBase;
  private JTextField txtMix2;
  private JTextField txtMix3Plus;

  public DialogSetupHookahBackend(HBUser user) {
    super(user);
    setTitle("Hookah Setup");
    setBounds(100, 100, 1479, 356);
    getContentPane().setLayout(null);

    JButton btnClose = new JButton("Cancel");
    btnClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });

    btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnClose.setBounds(1329, 256, 130, 60);
    getContentPane().add(btnClose);

    JButton btnSave = new JButton("Save");
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
      }
    });
    btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
    btnSave.setBounds(1189, 256, 130, 60);
    getContentPane().add(btnSave);

    JPanel panel = new JPanel();
    panel.setBorder(
        new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Hookah Timer Settings", TitledBorder.LEADING,
            TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel.setBounds(1056, 11, 403, 84);
    getContentPane().add(panel);
    panel.setLayout(null);

    JLabel lblNewLabel = new JLabel("Second Coal");
    lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    lblNewLabel.setBounds(12, 24, 88, 16);
    panel.add(lblNewLabel);

    JLabel lblThirdcoal = new JLabel("Third Coal");
    lblThirdcoal.setHorizontalAlignment(SwingConstants.RIGHT);
    lblThirdcoal.setBounds(12, 53, 88, 16);
    panel.add(lblThirdcoal);

    JLabel lblTab = new JLabel("Tab");
    lblTab.setHorizontalAlignment(SwingConstants.RIGHT);
    lblTab.setBounds(214, 24, 88, 16);
    panel.add(lblTab);

    JLabel lblTotalSession = new JLabel("Total Session");
    lblTotalSession.setHorizontalAlignment(SwingConstants.RIGHT);
    lblTotalSession.setBounds(214, 53, 88, 16);
    panel.add(lblTotalSession);

    txtTimer2 = new JTextField();
    txtTimer2.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtTimer2.setBounds(112, 21, 42, 22);
    panel.add(txtTimer2);
    txtTimer2.setColumns(10);

    txtTimerEnd = new JTextField();
    txtTimerEnd.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtTimerEnd.setColumns(10);
    txtTimerEnd.setBounds(314, 50, 42, 22);
    panel.add(txtTimerEnd);

    txtTimer3 = new JTextField();
    txtTimer3.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtTimer3.setColumns(10);
    txtTimer3.setBounds(112, 50, 42, 22);
    panel.add(txtTimer3);

    txtTimerTab = new JTextField();
    txtTimerTab.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtTimerTab.setColumns(10);
    txtTimerTab.setBounds(314, 21, 42, 22);
    panel.add(txtTimerTab);

    JPanel panel_1 = new JPanel();
    panel_1.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Upgrade Mapping", TitledBorder.LEADING,
        TitledBorder.TOP, null, null));
    panel_1.setBounds(533, 192, 513, 124);
    getContentPane().add(panel_1);
    panel_1.setLayout(null);

    JLabel lblIceInBase = new JLabel("Ice in Base");
    lblIceInBase.setHorizontalAlignment(SwingConstants.RIGHT);
    lblIceInBase.setBounds(10, 24, 83, 20);
    panel_1.add(lblIceInBase);

    txtIceInBase = new JTextField();
    txtIceInBase.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtIceInBase.setBounds(103, 24, 290, 20);
    panel_1.add(txtIceInBase);
    txtIceInBase.setColumns(10);

    txtMix2 = new JTextField();
    txtMix2.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtMix2.setColumns(10);
    txtMix2.setBounds(103, 55, 290, 20);
    panel_1.add(txtMix2);

    txtMix3Plus = new JTextField();
    txtMix3Plus.setFont(new Font("Tahoma", Font.PLAIN, 12));
    txtMix3Plus.setColumns(10);
    txtMix3Plus.setBounds(103, 86, 290, 20);
    panel_1.add(txtMix3Plus);

    JLabel lblMixFlavors = new JLabel("Mix 2 Flavors");
    lblMixFlavors.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMixFlavors.setBounds(10, 55, 83, 20);
    panel_1.add(lblMixFlavors);

    JLabel lblMixFlavors_1 = new JLabel("Mix 3+ Flavors");
    lblMixFlavors_1.setHorizontalAlignment(SwingConstants.RIGHT);
    lblMixFlavors_1.setBounds(10, 86, 83, 20);
    panel_1.add(lblMixFlavors_1);

    JButton btnSetIceInBase = new JButton("Set");
    btnSetIceInBase.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setIceInBase();
      }
    });
    btnSetIceInBase.setBounds(403, 23, 96, 21);
    panel_1.add(btnSetIceInBase);

    JButton btnSetMix2 = new JButton("Set");
    btnSetMix2.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setMix2Flavors();
      }
    });
    btnSetMix2.setBounds(403, 55, 96, 21);
    panel_1.add(btnSetMix2);

    JButton btnSetMix3Plus = new JButton("Set");
    btnSetMix3Plus.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mix3PlusFlavors();
      }
    });
    btnSetMix3Plus.setBounds(403, 86, 96, 21);
    panel_1.add(btnSetMix3Plus);

    JPanel panel_3 = new JPanel();
    panel_3.setBorder(
        new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Hookah Upgrades For Statistics", TitledBorder.LEADING,
            TitledBorder.TOP, null, null));
    panel_3.setBounds(533, 11, 513, 178);
    getContentPane().add(panel_3);
    panel_3.setLayout(null);

    JScrollPane spHookahUpgrades = new JScrollPane();
    spHookahUpgrades.setBounds(10, 22, 381, 143);
    panel_3.add(spHookahUpgrades);

    listHookahUpgrades.setFont(new Font("Tahoma", Font.PLAIN, 12));
    listHookahUpgrades.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spHookahUpgrades.setViewportView(listHookahUpgrades);

    JButton button_1 = new JButton("Add");
    button_1.setBounds(403, 22, 97, 60);
    panel_3.add(button_1);

    JButton button = new JButton("Remove");
    button.setBounds(403, 95, 97, 60);
    panel_3.add(button);

    JPanel panel_4 = new JPanel();
    panel_4.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Hookah Items", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel_4.setBounds(10, 11, 513, 178);
    getContentPane().add(panel_4);
    panel_4.setLayout(null);

    JScrollPane spHookah = new JScrollPane();
    spHookah.setBounds(10, 23, 381, 143);
    panel_4.add(spHookah);

    listHookah.setFont(new Font("Tahoma", Font.PLAIN, 12));
    listHookah.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spHookah.setViewportView(listHookah);

    JButton btnAdd = new JButton("Add");
    btnAdd.setBounds(403, 21, 97, 60);
    panel_4.add(btnAdd);

    JButton btnRemove = new JButton("Remove");
    btnRemove.setBounds(403, 94, 97, 60);
    panel_4.add(btnRemove);
    btnRemove.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        removeHookahItem();
      }
    });
    btnAdd.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        addHookahItem();
      }
    });
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        removeHookahUpgrade();
      }
    });
    button_1.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        addHookahUpgrade();
      }
    });
    // Must run after every text field above exists, because it writes into them.
    updateLists();

  }

  /**
   * Replaces the mix 3+ mapping with whatever the search returns. If the search yields no item,
   * the mapping becomes null and the field is emptied, so a later Save writes "0" for it.
   * setMix2Flavors and setIceInBase follow the same pattern for their own mapping.
   */
  protected void mix3PlusFlavors() {
    DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    HBItem item = dialog.getItem();
    mix3PlusFlavors = item;
    if (item != null) {
      txtMix3Plus.setText(item.getName());
    } else {
      txtMix3Plus.setText("");
    }
  }

  protected void setMix2Flavors() {
    DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    HBItem item = dialog.getItem();
    mix2Flavors = item;
    if (item != null) {
      txtMix2.setText(item.getName());
    } else {
      txtMix2.setText("");
    }
  }

  protected void setIceInBase() {
    DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    HBItem item = dialog.getItem();
    iceInBase = item;
    if (item != null) {
      txtIceInBase.setText(item.getName());
    } else {
      txtIceInBase.setText("");
    }
  }

  /**
   * Removes only the selected row. With nothing selected the index is -1, so the user is warned
   * and the list is unchanged.
   */
  protected void removeHookahUpgrade() {
    int id = listHookahUpgrades.getSelectedIndex();
    if (id > -1) {
      modelHookahUpgrades.removeElementAt(id);
    } else {
      JOptionPane.showMessageDialog(this, "Must select an item.");
    }
    listHookahUpgrades.updateUI();

  }

  protected void removeHookahItem() {
    int id = listHookah.getSelectedIndex();
    if (id > -1) {
      modelHookah.removeElementAt(id);
    } else {
      JOptionPane.showMessageDialog(this, "Must select an item.");
    }
    listHookah.updateUI();

  }

  /**
   * Unlike the mapping Set buttons, a search with no result leaves the list untouched. Nothing
   * checks for duplicates, so the same item can be listed twice and is then inserted twice on
   * save. A successful add records the item's brand in lastBrand for the next search.
   */
  protected void addHookahUpgrade() {
    DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    HBItem item = dialog.getItem();
    if (item != null) {
      modelHookahUpgrades.addElement(item);
      lastBrand = item.getBrandId();
    }
  }

  /**
   * Same flow as addHookahUpgrade, but for the hookah item list.
   */
  protected void addHookahItem() {
    DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    HBItem item = dialog.getItem();
    if (item != null) {
      modelHookah.addElement(item);
      lastBrand = item.getBrandId();
    }
  }

  /**
   * Persists the four timer fields, the three upgrade mappings, writing "0" for an empty mapping,
   * and the two lists, which replace the stored hookah items and upgrades.
   */
  protected void save() {
    // Timer text is stored exactly as entered, with no trimming or number check. updateLists shows
    // it back verbatim.
    SMoKEProperties.setValue("hookah_coal_2", txtTimer2.getText());
    SMoKEProperties.setValue("hookah_coal_3", txtTimer3.getText());
    SMoKEProperties.setValue("hookah_close_tab", txtTimerTab.getText());
    SMoKEProperties.setValue("hookah_timer_end", txtTimerEnd.getText());
    // Mappings are stored as decimal item ids. updateLists turns each one back into an item with
    // Integer.parseInt and itemGetFromId.
    if (iceInBase != null) {
      SMoKEProperties.setValue("hookah_upgrade_ice_in_base", String.valueOf(iceInBase.getId()));
    } else {
      SMoKEProperties.setValue("hookah_upgrade_ice_in_base", "0");

    }
    if (mix2Flavors != null) {
      SMoKEProperties.setValue("hookah_upgrade_mix_2_flavors", String.valueOf(mix2Flavors.getId()));
    } else {
      SMoKEProperties.setValue("hookah_upgrade_mix_2_flavors", "0");

    }
    if (mix3PlusFlavors != null) {
      SMoKEProperties.setValue("hookah_upgrade_mix_3_plus_flavors", String.valueOf(mix3PlusFlavors.getId()));
    } else {
      SMoKEProperties.setValue("hookah_upgrade_mix_3_plus_flavors", "0");

    }
    // An item deleted since it was listed loads as null and is not written back.
    db.update("delete from hookahtimeditem");
    // One row is inserted per non-null entry, in list order, holding only the item id.
    for (int i = 0; i < modelHookah.size(); i++) {
      if (modelHookah.get(i) != null) {
        db.update("insert into hookahtimeditem (itemId) values (?)", modelHookah.get(i).getId());
      }
    }
    // The upgrade table is emptied and refilled the same way as the timed-item table above.
    db.update("delete from hookahupgrade");
    for (int i = 0; i < modelHookahUpgrades.size(); i++) {
      if (modelHookahUpgrades.get(i) != null) {
        db.update("insert into hookahupgrade (itemId) values (?)", modelHookahUpgrades.get(i).getId());
      }
    }

    // Hides the dialog only after all writes have returned.
    setVisible(false);
  }

  /**
   * Only adds to the models and sets fields, and never clears them. It therefore fits a single
   * call on a freshly built dialog; a second call would list every entry twice.
   */
  private void updateLists() {
    // List order follows HashSet iteration, not id or insertion order. An id for which
    // itemGetFromId returns null still adds a null entry to the model.
    HashSet<Integer> hookahItems = db.getHookahTimedItems();
    for (Integer id : hookahItems) {
      HBItem hi = db.itemGetFromId(id);
      modelHookah.addElement(hi);

    }
    HashSet<Integer> hookahUpgrades = db.getHookahUpgrades();
    for (Integer id : hookahUpgrades) {
      HBItem hi = db.itemGetFromId(id);
      modelHookahUpgrades.addElement(hi);

    }
    // Each property is read in its own try. A missing one only logs a message and leaves its field
    // blank, while the rest still load.
    try {
      SMoKEProperty propHookahTimer2 = SMoKEProperties.getProperty("hookah_coal_2");
      txtTimer2.setText(propHookahTimer2.getValue());
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
    try {
      SMoKEProperty propHookahTimer3 = SMoKEProperties.getProperty("hookah_coal_3");
      txtTimer3.setText(propHookahTimer3.getValue());
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
    try {
      SMoKEProperty propHookahTimerTab = SMoKEProperties.getProperty("hookah_close_tab");
      txtTimerTab.setText((propHookahTimerTab.getValue()));
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
    try {
      SMoKEProperty propHookahTimerEnd = SMoKEProperties.getProperty("hookah_timer_end");
      txtTimerEnd.setText((propHookahTimerEnd.getValue()));
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
    // The stored id is looked up to get the current item. When the lookup returns null, the field
    // stays empty and the mapping stays null, so Save writes "0" for it.
    try {
      SMoKEProperty propHookahUpIceInBase = SMoKEProperties.getProperty("hookah_upgrade_ice_in_base");
      this.iceInBase = db.itemGetFromId(Integer.parseInt(propHookahUpIceInBase.getValue()));
      if (null != iceInBase) {
        txtIceInBase.setText(iceInBase.getName());
      }
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
    try {
      SMoKEProperty propHookahUpMix2 = SMoKEProperties.getProperty("hookah_upgrade_mix_2_flavors");
      this.mix2Flavors = db.itemGetFromId(Integer.parseInt(propHookahUpMix2.getValue()));
      if (null != mix2Flavors) {
        txtMix2.setText(mix2Flavors.getName());
      }
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
    try {
      SMoKEProperty propHookahUpMix3Plus = SMoKEProperties.getProperty("hookah_upgrade_mix_3_plus_flavors");
      this.mix3PlusFlavors = db.itemGetFromId(Integer.parseInt(propHookahUpMix3Plus.getValue()));
      if (null != mix3PlusFlavors) {
        txtMix3Plus.setText(mix3PlusFlavors.getName());
      }
    } catch (ExceptionPropertyMissing e) {
      LOGGER.info(e.getMessage());
    }
  }
}
