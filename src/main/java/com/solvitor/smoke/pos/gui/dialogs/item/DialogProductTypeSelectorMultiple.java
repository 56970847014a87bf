/*
 * Dialog for picking one or several active product types from a filterable table. The constructor
 * sets the selection mode and an optional map of types to leave out, builds the layout and fills
 * the table. Each key release in the filter box reruns load, which rebuilds the rows and
 * preselects matches. OK, or a double-click, copies the selected rows into productTypes and hides
 * the dialog, while Cancel goes through close, which clears that list. Callers read the outcome
 * with getProductTypes or getProductType, where null means nothing was chosen.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogProductTypeSelectorMultiple extends SMoKEDialogWithEscape implements CallbackHBTable {

	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = -6952242654125361229L;
	/**
	 * Result of the dialog: filled by ok, cleared by close, and null until ok succeeds.
	 */
	private LinkedList<ProductType> productTypes = null;
	/**
	 * Fixed at construction; it sets the table's selection mode, whether the hint is visible and
	 * how load preselects filtered rows.
	 */
	private boolean allowMultiSelect = false;
	/**
	 * Keys are product type ids to hide. The constructor replaces this empty map with its
	 * argument, and a null argument means no type is hidden.
	 */
	private LinkedHashMap<Integer, ProductType> productTypesToLeaveOffList = new LinkedHashMap<Integer, ProductType>();

	private JTextField txtFilter;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnOk;
	private HBTable tableProductTypes;
	private HBLabel lblHint = new HBLabel(true, "Multiple selection allowed. Hint: Click and drag or hold CTRL.");

	public DialogProductTypeSelectorMultiple(final HBUser user) {
		this(user, false, null);
	}

	public DialogProductTypeSelectorMultiple(final HBUser user, final boolean allowMultiSelect) {
		this(user, allowMultiSelect, null);
	}

	/**
	 * Pass in 'productTypesToLeaveOffList' to keep items off the list for a reason.
	 *
	 * @param productTypesToLeaveOffList
	 * @param allowMultiSelect
	 */
	public DialogProductTypeSelectorMultiple(final HBUser user, final boolean allowMultiSelect, final LinkedHashMap<Integer, ProductType> productTypesToLeaveOffList) {
		super(user);
		this.allowMultiSelect = allowMultiSelect;
		this.productTypesToLeaveOffList = productTypesToLeaveOffList;
		buildGUI();
		// load must follow buildGUI because it uses txtFilter and the table that buildGUI creates.
		load();
	}

	private void buildGUI() {
		setTitle("Select Product Type");
		setBounds(100, 100, 769, 775);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnOk = new HBButton("OK");
		btnOk.setBounds(388, 650, 349, 64);
		btnOk.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ok();
			}
		});
		btnOk.setActionCommand("OK");
		// Starts disabled; doSomethingWhenTableIsSelected enables it once a row is selected.
		btnOk.setEnabled(false);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(29, 137, 708, 502);
		contentPanel.add(scrollPane);

		HBLabel lblTitle = new HBLabel("Product Type");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(30);
		lblTitle.setBounds(29, 11, 708, 51);
		contentPanel.add(lblTitle);

		final HBTableMetaData data = ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY);
		data.setVerticalScrollBarMedium();
		data.setFontSize(22);
		// The hint label is shown only in multi-select mode.
		if (allowMultiSelect) {
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			lblHint.setVisible(true);
		} else {
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lblHint.setVisible(false);
		}

		tableProductTypes = new HBTable(data);
		scrollPane.setViewportView(tableProductTypes);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(29, 650, 349, 64);
		contentPanel.add(btnCancel);

		Utils.setDefaultButton(btnOk);

		txtFilter = new JTextField();
		txtFilter.setFont(new Font("Tahoma", Font.PLAIN, 22));
		// Reloading on every key release narrows the list while the user types.
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent event) {
				load();
			}
		});
		txtFilter.setBounds(68, 90, 553, 36);
		contentPanel.add(txtFilter);
		txtFilter.setColumns(10);

		HBLabel lblFilter = new HBLabel("Filter");
		lblFilter.setBounds(29, 90, 36, 20);
		contentPanel.add(lblFilter);

		lblHint.setHorizontalAlignment(SwingConstants.CENTER);
		lblHint.setBounds(29, 53, 708, 36);
		lblHint.setFontColorToYellow();
		contentPanel.add(lblHint);

		HBButton btnClearSearch = new HBButton("Clear");
		btnClearSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				clearSearch();
			}
		});
		btnClearSearch.setBounds(631, 90, 106, 36);
		contentPanel.add(btnClearSearch);

	}

	protected void clearSearch() {
		txtFilter.setText("");
		load();
	}

	protected void load() {
		// Upper-casing and trimming make the match ignore case and surrounding spaces; an empty
		// result becomes null, which means no filter and no automatic selection.
		String filter = txtFilter.getText().toUpperCase().trim();
		if (filter.length() == 0) {
			filter = null;
		}

		tableProductTypes.clear();
		// Only active types are offered, in the order the cache returns them.
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			// A type is added only if its id is above PRODUCT_TYPE_UNKNOWN, its id is not a key in
			// the leave-off map and, when a filter is set, its upper-cased name contains the
			// filter; e.g. the filter " cig " becomes "CIG" and matches a type named "Cigars".
			boolean add = false;

			// do not put in 'NO PRODUCT TYPE' -- no point
			if (pt.getId() > Constants.PRODUCT_TYPE_UNKNOWN) {
				// either we are going off allow all or absence
				if (productTypesToLeaveOffList == null) {
					add = true;
				} else {
					// allow only those that have not been set previously
					if (!productTypesToLeaveOffList.containsKey(pt.getId())) {
						add = true;
					}
				}
			}

			// filter...
			if (filter != null && add) {
				if (!pt.getName().toUpperCase().contains(filter)) {
					add = false;
				}
			}

			// add it?
			if (add) {
				tableProductTypes.addRow(pt);
			}
		}

		// if filtering; select all or select first item if it wasn't a multiple select scenario
		if (filter != null) {
			// With a filter, multi-select mode selects every match; single-select mode selects the
			// only match, or just the first row when there are several.
			if (allowMultiSelect) {
				// allow multiple selection; not just the first
				Utils.selectAllRows(tableProductTypes);
			} else if (tableProductTypes.getRowCount() == 1) {
				// single selection; but there's only 1
				Utils.selectAllRows(tableProductTypes);
			} else {
				// only selecting the first item out of many because was not allowMultiSelect=true
				Utils.selectFirstRow(tableProductTypes);
			}
		}
	}

	@Override
	protected void close() {
		// Clearing the result makes a cancelled dialog return null from both getters.
		this.productTypes = null;
		super.close();
	}

	public List<ProductType> getProductTypes() {
		return productTypes;
	}

	/**
	 * For single-select use: returns the first chosen type, or null when nothing was chosen.
	 */
	public ProductType getProductType() {
		ProductType productType = null;
		if (null != productTypes) {
			if (productTypes.size() > 0) {
				productType = productTypes.get(0);
			}
		}
		return productType;
	}

	protected void ok() {
		// Copies the selected rows, in the order the table returns them, into a new list; with no
		// selection it shows a message and the dialog stays open.
		final LinkedList<HBObject> hbos = tableProductTypes.getSelectedObjects();
		if (null != hbos && hbos.size() > 0) {
			productTypes = new LinkedList<ProductType>();
			for (final HBObject hbo : hbos) {
				final ProductType pt = (ProductType) hbo;
				productTypes.add(pt);
			}
			// Hides the dialog instead of closing it, because close would clear productTypes
			// before the caller can read it.
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a product type.");
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject) {
		// Keeps OK enabled only while a row is selected.
		btnOk.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
		// doSomethingWhenTableIsSelected handles this
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
		// A double-click acts as OK, so a row can be picked without the button.
		ok();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {
	}
}
