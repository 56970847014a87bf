/*
 * Shows the tag links of one database object in a table and lets the user add or remove tags,
 * writing each change to the database unless doNotUpdateDatabase has been called. setObject fills
 * the table from the object's own tag map, or from a database lookup by tag type and id when that
 * map is null, and records the object's id as the link target for later inserts. Adding opens a
 * tag selector seeded with the current tags. If no id is known yet and database updates are on, a
 * save callback set through setCallback may be asked to save first and supply the id. getTags and
 * getTagsInTable read the table back, keyed by tag id.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackSaveHBObject;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Panel listing the {@link TagLink}s of an object, with buttons to add and remove tags
 *
 */
public class PanelTag extends HBPanel implements CallbackHBTable {

	private static final long serialVersionUID = -7742602258769991591L;

    /**
     * Used by itemTagAdd to save the owning object when no link id exists yet; stays null unless
     * setCallback is called.
     */
    private CallbackSaveHBObject callback = null;

	public static final int PANEL_WIDTH = 321;
	public static final int PANEL_HEIGHT = 111;
	private static final int TABLE_HEIGHT = 78;

	private HBUser user = null;

	/**
	 * Index into Tag.TAG_TYPES for the panel title, and the type passed to the database lookup and
	 * the tag selector.
	 */
	private int tagType = -1;

	/**
	 * Id of the object the tags are linked to; null until setObject receives an object or the save
	 * callback returns one.
	 */
	private Integer linkId = null;

	private HBTable tableItemTags;
	private HBButton btnTagRemove = new HBButton("-");

	/**
	 * When false, adds and removes only change the table and never touch the database, so the
	 * caller must persist the tags itself.
	 */
	private boolean updateLinks = true;

	private JScrollPane scrollPane = new JScrollPane();
	
	
	public void doNotUpdateDatabase() {
		updateLinks = false;
	}

	public void setObject(HBObjectDB hbObject) {
		if (hbObject != null) {
		    linkId = hbObject.getId();
		}

		// The table is cleared even for a null object, so passing null empties the list while
		// keeping the previous linkId.
		tableItemTags.clear();

		if (hbObject == null) {
		    LOGGER.error("THIS IS AWKWARD. ERROR 1291");
        }
        else {
            LinkedHashMap<Integer, TagLink> tags = hbObject.getTags();
            // A null map means the object's tags were not loaded with it, so they are fetched by
            // tagType and the id just read.
            if (tags == null) {
                tags = SmokeUtils.getDB().tagLinkGet(tagType, linkId);
            }
            for (TagLink t : tags.values()) {
                tableItemTags.addRow(t);
            }
        }

	}

	/**
	 * Create the panel.
	 */
	public PanelTag(HBUser user, int tagType) {
		// The tag type doubles as the index into Tag.TAG_TYPES for the title, so it must be a
		// valid index or the array access throws.
		this(user, tagType, Tag.TAG_TYPES[tagType], true);
	}

	public PanelTag(HBUser user, int tagType, boolean whiteBorder) {
		this(user, tagType, Tag.TAG_TYPES[tagType], whiteBorder);
	}

    public PanelTag(HBUser user, int tagType, String title, boolean whiteBorder) {
		super(title, true, whiteBorder);

		this.user = user;
		this.tagType = tagType;

		setLayout(null);

		// Tag type 1 gets a taller list
        int h = TABLE_HEIGHT;
		if (this.tagType == 1) {
			// The table then runs 78 + 124 = 202 pixels tall from y = 21, reaching well past
			// PANEL_HEIGHT of 111.
			h += 124;
		}

        scrollPane.setBounds(10, 21, 254, h);
        add(scrollPane);

        tableItemTags = new HBTable(TagLink.getMetaData(user, this, TagLink.MDI_BASIC));
        scrollPane.setViewportView(tableItemTags);

		btnTagRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnTagRemove.setBorderWidth(2);
		btnTagRemove.setBounds(274, 64, 35, 35);
		add(btnTagRemove);

		HBButton btnTagAdd = new HBButton("+");
		btnTagAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnTagAdd.setBorderWidth(2);
		btnTagAdd.setBounds(274, 21, 35, 35);
		add(btnTagAdd);

		btnTagRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemTagRemove();
			}
		});
		btnTagAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemTagAdd();
			}
		});
	}

	/**
	 * Action for when the add tag button is pressed
	 */
	protected void itemTagAdd() {

		// A save is needed only when there is no link id and updates are on; declining, or a save
		// that returns null, leaves linkId null and the selector still opens.
		if (updateLinks && linkId == null) {
		    if (callback != null) {
                if (Utils.getUserResponseYesTrueOrNoFalse(this, "Save?", "Must save to add a tag.<br>Save now?")) {
                    linkId = callback.save();
                }
            }
            else {
                Utils.showMessageError("Must save prior to adding a tag.");
            }
        }

		DialogTagSelector d = new DialogTagSelector(user, true, tagType, getTags());
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// Tags chosen in the selector are read from it after setVisible returns; a null list adds
		// nothing.
		List<Tag> tags = d.getTags();

		if (tags != null) {
		for (Tag t : tags) {
			boolean success = true;
			TagLink tl = new TagLink(null, linkId, t.getId(), t.getTag());
			// With no link id, or with updates off, the link is only shown in the table; a
			// database write that returns null results keeps the row out.
			if (linkId != null && updateLinks) {
				HBResults hbr = tl.updateOrInsert(SmokeUtils.getDB());
				success = null != hbr;
			}
			if (success) {
				// New links go to the top of the table, whereas setObject and setTags append.
				tableItemTags.insertRow(0, tl);
			}
		}
		}
	}

	/**
	 * Replaces the tags in the list with the given tags
	 */
    public void setTags(List<Tag> tags) {
        // Existing rows are cleared from the table only; their database links are not deleted
        // here, and each new link is written whenever updates are on, even with a null linkId.
        tableItemTags.clear();

        for (Tag t : tags) {
            TagLink tl = new TagLink(null, linkId, t.getId(), t.getTag());
            boolean success = true;
            if (updateLinks) {
                HBResults hbr = tl.updateOrInsert(SmokeUtils.getDB());
                success = null != hbr;
            }
            if (success) {
                tableItemTags.addRow(tl);
            }
        }
    }

    protected void itemTagRemove() {
		// get currently selected row
		HBObject hbo = tableItemTags.getSelectedObject();
		// check if a row was selected
		if (hbo != null) {
			TagLink t = (TagLink) hbo;
			// remove it from the database
			if (updateLinks) {
				// The database delete happens only with updates on; the row is dropped from the
				// table either way.
				t.delete(SmokeUtils.getDB());
			}
			tableItemTags.removeSelectedRow();
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Get each tag displayed in tag list
	 * @return LinkedHashMap It contains a list of {@link TagLink}
	 */
	public LinkedHashMap<Integer, TagLink> getTags() {

		// Keyed by tag id, so rows sharing a tag id collapse into one entry with the later row
		// winning; iteration order follows the table's row order.
		LinkedHashMap<Integer, TagLink> tags = new LinkedHashMap<>();

		for (HBObject hbo : tableItemTags.getObjects()) {
		    TagLink t = (TagLink)hbo;
			tags.put(t.getTagId(), t);
		}

		return tags;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Set buttons' enable state
		if (table.getUniqueKeyForTable() == TagLink.MDI_BASIC) {
			// Remove is enabled only while a row is selected.
			btnTagRemove.setEnabled(selectedObject != null);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	public void setCallback(CallbackSaveHBObject callback) {
		this.callback = callback;
	}

    /**
     * Get each tag displayed in tag list
     * @return LinkedHashMap It maps each tag id to its tag text
     */
    public LinkedHashMap<Integer, String> getTagsInTable() {

        // Same traversal as getTags, but keeps only each link's tag text.
        LinkedHashMap<Integer, String> tags = new LinkedHashMap<>();

        for (HBObject hbo : tableItemTags.getObjects()) {
            TagLink t = (TagLink)hbo;
            tags.put(t.getTagId(), t.getTagText());
        }

        return tags;
	}
}
