package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBComboBox;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A customized JComboBox that stores custom data
 * 
 * @param <E> the type of data to store in the JComboBox
 */
public class HBComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 6974965829888595493L;
	protected static final Logger LOGGER = LogManager.getLogger();

	private CallbackHBComboBox callback = null;
	/**
	 * Whether an exception is thrown when there is no selected value
	 */
	private boolean throwError = true;
	private String name = "Combobox";
	private static final int DEFAULT_ID = -9999;

	private Integer toStringIndex = null;
	/** A unique ID for the data structure this combo box represents */
	private int id = DEFAULT_ID;

	public HBComboBox(String name) {
		this.name = name;
		// The id defaults to the name's hash, so setName and setCallback(callback) can tell
		// whether it was ever set explicitly.
		this.id = this.name.hashCode();
	}

	/**
	 * Set the callback so that when a value is selected the callback will be called
	 * @param id the id of the callback
	 * @param callback the callback
	 */
	public void setCallback(int id, CallbackHBComboBox callback) {
		// Each call adds another listener, so calling this twice fires the callback twice per
		// selection; only the id and callback fields are replaced.
		addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Only SELECTED events pass; the DESELECTED event that Swing fires for the old
					// item is ignored.
					valueSelected((E) e.getItem());
				}

			}
		});
		this.id = id;
		this.callback = callback;
	}

	protected void valueSelected(E item) {
		// fireListener is false while addItem runs, so the automatic selection of the first added
		// item does not reach the callback.
		if (fireListener && callback != null) {
			callback.valueUpdated(id, item);
		}

	}

	public void setCallback(CallbackHBComboBox callback) {
		// An explicitly assigned id is kept; only the placeholder is replaced by the name's hash.
		if (id == DEFAULT_ID)
			id = name.hashCode();

		setCallback(id, callback);
	}

	public int getId() {
		return id;
	}

	@Override
	public void setName(String nameParam) {
		// The id follows the name only while it still equals the old name's hash or the
		// placeholder, so an id given to setCallback(int, ...) survives a rename.
		if (name.hashCode() == id || id == DEFAULT_ID) {
			id = nameParam.hashCode();
		}
		name = nameParam;
	}

	/**
	 * By default, the HBComboBox will use a HBObject's toString.  This sets the toString index applied to every HBObject added
	 * @param toStringIndex the toString index passed to each added {@link HBObject}
	 */
	public void setToStringIndex(Integer toStringIndex) {
		this.toStringIndex = toStringIndex;
	}

	/**
	 * Gets the id of the {@link #getSelectedHBObject()} selected in the combo box
	 * @return the id of the {@link #getSelectedHBObject()}, if none is selected then null is returned
	 * @throws ExceptionSaveProblem if there is no selected object and the check for an error throw was enabled
	 */
	public Integer getSelectedObjectId() throws ExceptionSaveProblem {
		// Unlike getSelectedHBObjectId, this lets ExceptionSaveProblem propagate when throwError
		// is on.
		Integer id = null;

		HBObject hbo = getSelectedHBObject();
		if (hbo != null)
			id = hbo.getId();

		return id;
	}

	/**
	 * Return the selected object from the JComboBox
	 * @return the object from the JComboBox
	 * @throws ExceptionSaveProblem if {@link #throwError} is true and the selected object is null or not a HBObject
	 */
	public HBObject getSelectedHBObject() throws ExceptionSaveProblem {
		HBObject hbo = null;
		E object = getSelectedObject();
		if (object != null) {
			if (object instanceof HBObject) {
				hbo = (HBObject) object;
			}
		}

		// With throwError on, an empty box or a selected item that is not an HBObject both throw;
		// with it off, null is returned.
		if (throwError && hbo == null) {
			throw new ExceptionSaveProblem(name + " must have a selection.");
		}

		return hbo;
	}

	/**
	 * @return the selected object in the combo box
	 */
	public E getSelectedObject() {
		// getItemAt returns null for index -1, so an empty or unselected box yields null instead
		// of throwing.
		return getItemAt(getSelectedIndex());
	}

	/**
	 * Returns the ID of the {@link #getSelectedHBObject()}
	 * @return the ID of the {@link #getSelectedHBObject()}
	 */
	public Integer getSelectedHBObjectId() {
		Integer hboId = null;
		try {
			HBObject hbo = getSelectedHBObject();
			if (hbo != null)
				hboId = hbo.getId();
		} catch (ExceptionSaveProblem e) {
			// The missing-selection error is only logged here, so callers get null rather than an
			// exception.
			LOGGER.error(e.getMessageWithOutHTML());
		}
		return hboId;
	}

	/**
	 * Set the object with the passed id to be selected
	 * @param idToSelect the id of the {@link HBObject} that must be selected.  If the id is null, then the object with the id of null
	 * in the JCombo box will be selected.
	 */
	public void setSelectedHBObjectId(Integer idToSelect) {
		Integer indexToSelect = null;
		int count = 0;
		for (E object : getObjects()) {
			if (object instanceof HBObject) {
				HBObject hbo = (HBObject) object;

				if (idToSelect != null) {
					if (hbo.getId() != null) {
						if (hbo.getId().equals(idToSelect)) {
							// No break, so when several items share the id, the last match is
							// selected.
							indexToSelect = count;
						}
					}
				} else {
					// A null argument selects the last item whose id is null, such as a "none"
					// entry.
					if (hbo.getId() == null) {
						indexToSelect = count;
					}
				}

			}
			count++;
		}

		// If nothing matches, the current selection is left unchanged.
		if (indexToSelect != null) {
			// Calls the superclass directly, bypassing the out-of-range clamp in the override
			// below.
			super.setSelectedIndex(indexToSelect);
		}
	}

	/**
	 * Set the passed object as the selected object in the JComboBox
	 * @param o the object to be set as the selected object in the JComboBox
	 */
	public void setSelectedHBObject(HBObject o) {
		if (o != null) {
			setSelectedHBObjectId(o.getId());
		}
	}

	@Override
	public void setSelectedIndex(int anIndex) {

		// An index past the end becomes 0; for example, index 5 in a three-item box selects the
		// first item. Negative indexes pass through unchanged.
		if (anIndex > getItemCount() - 1) {
			anIndex = 0;
		}
		super.setSelectedIndex(anIndex);
	}

	/**
	 * Get all the objects currently loaded in the JComboBox
	 * @return all the objects currently loaded in the JComboBox
	 */
	public LinkedList<E> getObjects() {
		LinkedList<E> list = new LinkedList<>();
		for (int i = 0; i < getItemCount(); i++) {

			list.add(getItemAt(i));
		}
		return list;
	}

	public void clear() {
		removeAllItems();
	}

	/**
	 * Add the objects to the JCombo box
	 * @param items a LinkedHashMap of items
	 */
	public void addAll(LinkedHashMap<Integer, E> items) {

		for (E o : items.values()) {
			addItem(o);
		}
	}

	/**
	 * Add the objects to the JCombo box
	 * @param items an array of items
	 */
	public void addAll(E[] items) {

		for (E o : items) {
			addItem(o);
		}
	}

	/**
	 * Turn on or off the listener for this JComboBox.  The listener should be OFF when objects are being added to the JComboBox.
	 */
	boolean fireListener = true;

	/**
	 * Add an item to this {@link HBComboBox}
	 */
	@Override
	public void addItem(E item) {
		if (toStringIndex != null) {
			if (item instanceof HBObject) {
				HBObject hbo = (HBObject) item;
				// This changes the added object itself, so the same object shown elsewhere uses
				// the new index too.
				hbo.setToStringIndex(toStringIndex);
			}
		}
		// Adding to an empty box selects the item and fires an item event; the flag keeps that
		// event from reaching the callback.
		fireListener = false;
		super.addItem(item);
		fireListener = true;
	}

	public void addItems(Collection<E> values) {
		for (E e : values) {
			addItem(e);
		}

	}

	public void addItems(E[] values) {
		for (E e : values) {
			addItem(e);
		}
	}

	public boolean hasHBObjectId(Integer objectId) {
		boolean hasHBObjectId = false;
		// A null id never matches, even if an item has a null id, unlike setSelectedHBObjectId.
		if (objectId != null) {
			for (E e : getObjects()) {
				if (e instanceof HBObject) {
					HBObject hbo = (HBObject) e;
					Integer hboId = hbo.getId();
					if (hboId != null) {
						if (objectId.equals(hboId)) {
							hasHBObjectId = true;
							break;
						}
					}
				}
			}
		}
		return hasHBObjectId;
	}

	
	public void log() {
		LOGGER.info("HBComboBox - " + name);
		LOGGER.info("  " + this.getItemCount() + " ROWS");
		for (int i = 0; i <this.getItemCount(); i++) {
			Object o = this.getItemAt(i);
			String s = "    Row #" + i + " -> ";
            if (o instanceof HBObject) {
                HBObject hbo = (HBObject) o;
                s += "[" + hbo.getId() + "] ";
            }
			LOGGER.info(s + o);
		}
		LOGGER.info("  SELECTED -> Row #" + this.getSelectedIndex() + " -> " + this.getSelectedObject());
	}

    public void setfontSize(int size) {
		Font f = this.getFont();
		// Keeps the current family and style and changes only the point size.
		super.setFont(new Font(f.getName(), f.getStyle(), size));
	}
	

}
