/*
 * Swing dialog for composing a hookah order from up to four flavor slots, each with a percentage
 * spinner, and returning the result as a HookahStatus. The constructor lays out fixed-position
 * components, then loads flavors from the local database and groups them into brand buttons. It
 * then either preloads a given house blend or shows the house blend list. Clicking a flavor fills
 * the first empty slot, or, for a house blend, all four slots; clicking a slot empties it, and
 * both paths can reset the enabled spinners to an even split. Each spinner change recomputes the
 * total, and Place Order works only at exactly 100%, when buildHookahStatus stores the order and
 * hides the dialog for the caller to read through getHookahStatus.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBButtonHookahFlavor;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HookahFlavor;
import com.solvitor.smoke.pos.data.item.HookahFlavorHouse;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogHookahSelectionSMoKE extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 1200692052790150350L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Shown on the top-left button; it must be set and non-null before buildGUI runs, because
	 * buildGUI reads its name.
	 */
	private HBUser hookahBuilder = null;
	/**
	 * Stays null until Place Order builds it, so a caller that reads it after Cancel gets null.
	 */
	private HookahStatus hookahStatus = null;
	private String notes = "";
	/**
	 * Shown in lblMixName; any spinner change sets it to "CUSTOM BLEND", while a house blend click
	 * sets it to the blend's own name.
	 */
	private String mixName = "";
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel panelBrands = new HBPanel(2);
	private HBPanel panelFlavors = new HBPanel(0);
	private Border borderSmall = BorderFactory.createLineBorder(Color.BLACK, 1);
	private Border borderLarge = BorderFactory.createLineBorder(Color.BLACK, 4);
	private Border borderSmallWhite = BorderFactory.createLineBorder(Color.WHITE, 1);
	private Border borderLargeWhite = BorderFactory.createLineBorder(Color.WHITE, 4);
	/**
	 * Keyed by String.hashCode of the brand name, the same key used as the button id in bg, so
	 * brandSelected can find the list from the switched button id; house blends sit under the hash
	 * of "House Blend".
	 */
	private LinkedHashMap<Integer, LinkedList<HookahFlavor>> flavorsByBrand = new LinkedHashMap<Integer, LinkedList<HookahFlavor>>();
	/**
	 * The ids 1 to 4 given here tie each slot button to the spinner of the same number in clear.
	 */
	private HBButtonHookahFlavor btnF1 = new HBButtonHookahFlavor(1);
	private HBButtonHookahFlavor btnF2 = new HBButtonHookahFlavor(2);
	private HBButtonHookahFlavor btnF3 = new HBButtonHookahFlavor(3);
	private HBButtonHookahFlavor btnF4 = new HBButtonHookahFlavor(4);
	private HBButton btnIceInBase = new HBButton("ICE IN BASE");
	/**
	 * Starts true, but setupGUI toggles it once, so a new dialog opens with ice in base off and
	 * the button red.
	 */
	private boolean iceInBase = true;
	private JSpinner spinner1 = new JSpinner();
	private JSpinner spinner2 = new JSpinner();
	private JSpinner spinner3 = new JSpinner();
	private JSpinner spinner4 = new JSpinner();
	private JSpinner spinnerDisposableHoses = new JSpinner();
	private HBLabel lblTotalPercentage = new HBLabel("<html><center>Total Percentage<br>0%</html>");
	private HBButton btnHookahBuilder = new HBButton("<html><center>Hookah Builder<br>XX0000</html>");
	private HBButton btnPlaceHookahOrder = new HBButton("<html><center>\r\nPlace<br>\r\nOrder\r\n</html>");
	private final HBButton btnAddNotes = new HBButton("Add Notes");
	private HBLabel lblMixName = new HBLabel("");
	private final HBButton btnCancel = new HBButton("Cancel");
	
	/**
	 * Fires when a brand button in bg is clicked and redraws the flavor grid for that brand.
	 */
	private ActionListener listener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			brandSelected();
		}
	};
	
	private HBButtonGroupForHBButtonNew bg = new HBButtonGroupForHBButtonNew(listener, null, false);
	
	public DialogHookahSelectionSMoKE(HBUser user, HBUser hookahBuilder)
	{
		this(user, hookahBuilder, null);
	}

	/**
	 * buildGUI must run before setupGUI, because setupGUI fills panelBrands and the spinners that
	 * buildGUI creates and configures.
	 */
	public DialogHookahSelectionSMoKE(HBUser user, HBUser hookahBuilder, HookahFlavorHouse hfh)
	{
		super(user);
		
		this.hookahBuilder = hookahBuilder;
		buildGUI();
		setupGUI(hfh);
	}
	
	private void setupGUI(HookahFlavorHouse hfh)
	{
		// Disabled spinners are left out of both the total and the even split, so an empty slot
		// adds nothing to the percentage.
		spinner1.setEnabled(false);
		spinner2.setEnabled(false);
		spinner3.setEnabled(false);
		spinner4.setEnabled(false);
		
		// Making the text fields read-only means values change only through the arrows, in steps
		// of 5 within 0 to 100.
		JFormattedTextField tf1 = ((JSpinner.DefaultEditor)spinner1.getEditor()).getTextField();
		tf1.setEditable(false);
		tf1.setBackground(Color.white);
		JFormattedTextField tf2 = ((JSpinner.DefaultEditor)spinner2.getEditor()).getTextField();
		tf2.setEditable(false);
		tf2.setBackground(Color.white);
		JFormattedTextField tf3 = ((JSpinner.DefaultEditor)spinner3.getEditor()).getTextField();
		tf3.setEditable(false);
		tf3.setBackground(Color.white);
		JFormattedTextField tf4 = ((JSpinner.DefaultEditor)spinner4.getEditor()).getTextField();
		tf4.setEditable(false);
		tf4.setBackground(Color.white);
		JFormattedTextField tf5 = ((JSpinner.DefaultEditor)spinnerDisposableHoses.getEditor()).getTextField();
		tf5.setEditable(false);
		tf5.setBackground(Color.white);

		LinkedHashSet<HookahFlavor> flavors = db.getHookahFlavors(true);
		LinkedList<HookahFlavor> houseFlavors = db.getHookahFlavorsHouse(true);
		
		String house = "House Blend";
		// The house list goes in first so that its button is the first one added to bg and
		// panelBrands.
		flavorsByBrand.put(house.hashCode(), houseFlavors);
		
		LinkedHashMap<Integer, String> brandMap = new LinkedHashMap<Integer, String>();
		brandMap.put(house.hashCode(), house);
		
		// Groups each flavor under its brand's hash, creating the list the first time a brand
		// appears; brandMap remembers the display name for that hash.
		for (HookahFlavor fl : flavors)
		{
			int brandHash = fl.getBrand().hashCode();
			LinkedList<HookahFlavor> flavorsForBrand = flavorsByBrand.get(brandHash);
			if (flavorsForBrand == null)
			{
				flavorsForBrand = new LinkedList<HookahFlavor>();
			}
			flavorsForBrand.add(fl);
			flavorsByBrand.put(brandHash, flavorsForBrand);
			brandMap.put(brandHash, fl.getBrand());
		}
		
		// One button per brand in first-seen order; a failed add to bg is reported in a message
		// box, but the button is still put on the panel.
		for (Map.Entry<Integer, String> e : brandMap.entrySet())
		{
			HBButton b = new HBButton(e.getValue());
			b.setPreferredSize(new Dimension(200, 50));
			try
			{
				bg.add(e.getKey(), b);
			}
			catch (ExceptionSmokeBasic e1)
			{
				JOptionPane.showMessageDialog(this, e1);
			}
			panelBrands.add(b);
		}
		
		// This first toggle flips iceInBase from true to false, so the button starts red.
		iceInBaseSelected();
		btnF1.setBackground(Constants.RED);
		btnF1.setName("1");
		btnF2.setBackground(Constants.RED);
		btnF2.setName("2");
		btnF3.setBackground(Constants.RED);
		btnF3.setName("3");
		btnF4.setBackground(Constants.RED);
		btnF4.setName("4");
		
		// Preloads the given blend into the four slots, and the brand grid stays empty until a
		// brand is picked.
		if (hfh != null)
		{
			btnF1.setFlavor(db.getHookahFlavor(hfh.getFlavor1()));
			btnF2.setFlavor(db.getHookahFlavor(hfh.getFlavor2()));
			btnF3.setFlavor(db.getHookahFlavor(hfh.getFlavor3()));
			btnF4.setFlavor(db.getHookahFlavor(hfh.getFlavor4()));

			// A stored fraction becomes a whole percentage, e.g. 0.25 gives 25; a null fraction
			// gives 0. Each value change fires the spinner listener, which sets mixName to "CUSTOM
			// BLEND" and recomputes the total while the spinners are still disabled.
			if (hfh.getFlavor1Percentage() != null)
				spinner1.setValue((int)(hfh.getFlavor1Percentage() * 100));
			else
				spinner1.setValue(0);
			if (hfh.getFlavor2Percentage() != null)
				spinner2.setValue((int)(hfh.getFlavor2Percentage() * 100));
			else
				spinner2.setValue(0);
			if (hfh.getFlavor3Percentage() != null)
				spinner3.setValue((int)(hfh.getFlavor3Percentage() * 100));
			else
				spinner3.setValue(0);
			if (hfh.getFlavor4Percentage() != null)
				spinner4.setValue((int)(hfh.getFlavor4Percentage() * 100));
			else
				spinner4.setValue(0);

			notes = hfh.getNotes();
			
			// Stored inverted because the next call toggles it back, leaving iceInBase equal to
			// the blend's setting.
			iceInBase = !hfh.isIceInBase();
			iceInBaseSelected();

			// Spinners are enabled only for slots that have a flavor id, and only after their
			// values are set, so the final total below counts exactly those slots.
			if (hfh.getFlavor1() != null)
				spinner1.setEnabled(true);
			if (hfh.getFlavor2() != null)
				spinner2.setEnabled(true);
			if (hfh.getFlavor3() != null)
				spinner3.setEnabled(true);
			if (hfh.getFlavor4() != null)
				spinner4.setEnabled(true);

			// Recomputes the total now that the right spinners are enabled, which decides whether
			// Place Order starts enabled.
			getTotalOnSpinners();
		}
		else
		{
			// With no blend given, the house brand is switched on and its flavors are drawn
			// directly.
			bg.setSwitchedButtonId(house.hashCode());

			brandSelected();
		}		
	}
	
	/**
	 * Places every component at absolute pixel positions on contentPanel, which has a null layout.
	 */
	private void buildGUI()
	{
		setTitle("Hookah Flavor Builder");
		setBounds(1, 1, 1923, 1008);
		getContentPane().setLayout(null);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		panelBrands.setAsSecondary();
		panelBrands.setBounds(273, 15, 1621, 75);
		
		contentPanel.add(panelBrands);
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(20, 90, 1874, 706);
			contentPanel.add(scrollPane);
			{
				scrollPane.setViewportView(panelFlavors);
			}
		}
		btnF1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear((HBButtonHookahFlavor) e.getSource());
			}
		});
		btnF1.setBounds(20, 807, 150, 150);
		
		contentPanel.add(btnF1);
		btnF2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear((HBButtonHookahFlavor) e.getSource());
			}
		});
		btnF2.setBounds(273, 807, 150, 150);
		
		contentPanel.add(btnF2);
		btnF3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear((HBButtonHookahFlavor) e.getSource());
			}
		});
		btnF3.setBounds(527, 807, 150, 150);
		
		contentPanel.add(btnF3);
		btnF4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear((HBButtonHookahFlavor) e.getSource());
			}
		});
		btnF4.setBounds(777, 807, 150, 150);
		
		contentPanel.add(btnF4);
		btnIceInBase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iceInBaseSelected();
			}
		});
		btnIceInBase.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnIceInBase.setBounds(1317, 807, 150, 70);
		
		contentPanel.add(btnIceInBase);
		{
			HBLabel brandsLabel = new HBLabel("Select a brand: ");
			brandsLabel.setFont(HBLNFSettings.FONT_35);
			panelBrands.add(brandsLabel);
		}			
		// Each flavor spinner runs from 0 to 100 in steps of 5 and starts at 0.
		SpinnerNumberModel spinnerModel1 = new SpinnerNumberModel(0, 0, 100, 5);
		SpinnerNumberModel spinnerModel2 = new SpinnerNumberModel(0, 0, 100, 5);
		SpinnerNumberModel spinnerModel3 = new SpinnerNumberModel(0, 0, 100, 5);
		SpinnerNumberModel spinnerModel4 = new SpinnerNumberModel(0, 0, 100, 5);
		
		spinner1.setFont(new Font("Tahoma", Font.PLAIN, 37));
		spinner1.setModel(spinnerModel1);
		spinner1.setBounds(180, 807, 81, 150);
		contentPanel.add(spinner1);
		spinner2.setFont(new Font("Tahoma", Font.PLAIN, 37));
		spinner2.setModel(spinnerModel2);
		spinner2.setBounds(433, 807, 69, 150);
		contentPanel.add(spinner2);
		spinner3.setFont(new Font("Tahoma", Font.PLAIN, 37));
		spinner3.setModel(spinnerModel3);
		spinner3.setBounds(687, 807, 69, 150);
		contentPanel.add(spinner3);
		spinner4.setFont(new Font("Tahoma", Font.PLAIN, 37));
		spinner4.setModel(spinnerModel4);
		spinner4.setBounds(937, 807, 69, 150);
		contentPanel.add(spinner4);
		lblTotalPercentage.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblTotalPercentage.setHorizontalAlignment(SwingConstants.CENTER);
		lblTotalPercentage.setBounds(1041, 887, 262, 70);
		contentPanel.add(lblTotalPercentage);
		// Each change marks the mix as custom and refreshes the total label and the Place Order
		// state.
		spinner1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixName = "CUSTOM BLEND";
				getTotalOnSpinners();
			}
		});
		spinner2.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixName = "CUSTOM BLEND";
				getTotalOnSpinners();
			}
		});
		spinner3.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixName = "CUSTOM BLEND";
				getTotalOnSpinners();
			}
		});
		spinner4.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixName = "CUSTOM BLEND";
				getTotalOnSpinners();
			}
		});
		lblTotalPercentage.setForeground(Constants.RED);
		btnF1.setForeground(Color.WHITE);
		btnF2.setForeground(Color.WHITE);
		btnF3.setForeground(Color.WHITE);
		btnF4.setForeground(Color.WHITE);
		btnIceInBase.setForeground(Color.WHITE);
		// Place Order builds the HookahStatus and hides the dialog; it is only clickable when the
		// total is exactly 100.
		btnPlaceHookahOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				buildHookahStatus();
			}
		});
		btnPlaceHookahOrder.setForeground(Color.BLACK);
		btnPlaceHookahOrder.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnPlaceHookahOrder.setBounds(1637, 807, 257, 84);
		contentPanel.add(btnPlaceHookahOrder);
		btnHookahBuilder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeHookahBuilder();
			}
		});
		btnHookahBuilder.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnHookahBuilder.setBounds(20, 19, 247, 70);
		contentPanel.add(btnHookahBuilder);
		
		// Reads the builder's name, so a null hookahBuilder passed to the constructor fails here.
		btnHookahBuilder.setText("<html><center>Hookah Builder<br>" + hookahBuilder.getName() + "</html>");
		
		btnAddNotes.setFontSize(20);
		btnAddNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addHookahNotes();
			}
		});
		btnAddNotes.setForeground(Color.BLACK);
		btnAddNotes.setBounds(1477, 807, 150, 70);
		contentPanel.add(btnAddNotes);
		// Disabled until getTotalOnSpinners sees a total of exactly 100.
		btnPlaceHookahOrder.setEnabled(false);
		lblMixName.setHorizontalAlignment(SwingConstants.CENTER);
		lblMixName.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblMixName.setBounds(1039, 807, 264, 70);
		contentPanel.add(lblMixName);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setForeground(Color.BLACK);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setBounds(1637, 908, 257, 51);
		contentPanel.add(btnCancel);
		
		// Disposable hoses start at 1, cannot go below 0 and have no upper limit.
		spinnerDisposableHoses.setModel(new SpinnerNumberModel(new Integer(1), new Integer(0), null, new Integer(1)));
		spinnerDisposableHoses.setFont(new Font("Tahoma", Font.PLAIN, 37));
		spinnerDisposableHoses.setBounds(1558, 887, 69, 70);
		contentPanel.add(spinnerDisposableHoses);
		
		HBLabel lblTotalPercentage_1 = new HBLabel("Disposable Hoses");
		lblTotalPercentage_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPercentage_1.setForeground(new Color(255, 46, 46));
		lblTotalPercentage_1.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblTotalPercentage_1.setBounds(1317, 888, 231, 70);
		contentPanel.add(lblTotalPercentage_1);
	}
	
	/**
	 * Cancelling the prompt or entering only whitespace keeps the previous notes, so notes cannot
	 * be cleared back to empty here.
	 */
	protected void addHookahNotes()
	{
		String input = JOptionPane.showInputDialog(this, "What would you like to add to this order?", notes);
		if (null != input)
		{
			input = input.trim();
			if (input.length() > 0)
			{
				notes = input;
			}
		}
	}

	/**
	 * Keeps the current builder and says so when the employee picker returns null.
	 */
	protected void changeHookahBuilder()
	{
		HBUser u = SmokeUtils.selectEmployee(this, user, "Who is building this hookah?");
		if (u != null)
		{
			hookahBuilder = u;
			
			btnHookahBuilder.setText("<html><center>Hookah Builder<br>" + hookahBuilder.getName() + "</html>");
		}
		else
		{
			JOptionPane.showMessageDialog(this, "No change made to hookah builder.");
		}
	}

	/**
	 * Flips iceInBase and shows the new state: a thick white border on green when on, a thin white
	 * border on red when off.
	 */
	protected void iceInBaseSelected()
	{
		iceInBase = !iceInBase;
		
		if (iceInBase)
		{
			btnIceInBase.setBorder(borderLargeWhite);
			btnIceInBase.setBackground(Constants.GREEN);
		}
		else
		{
			btnIceInBase.setBorder(borderSmallWhite);
			btnIceInBase.setBackground(Constants.RED);			
		}
	}

	/**
	 * Empties a slot, zeroes and disables its spinner, then resets the remaining enabled spinners
	 * to an even split, e.g. clearing one of three slots leaves 50 and 50.
	 */
	protected void clear(HBButtonHookahFlavor button)
	{
		button.setFlavor(null);
		if (button.getId() == 1)
		{
			// The value is zeroed while the spinner is still enabled, so the listener's total
			// briefly counts it as 0 before it is disabled.
			spinner1.setValue(0);
			spinner1.setEnabled(false);
		}
		else if (button.getId() == 2)
		{
			spinner2.setValue(0);
			spinner2.setEnabled(false);
		}
		else if (button.getId() == 3)
		{
			spinner3.setValue(0);
			spinner3.setEnabled(false);
		}
		else if (button.getId() == 4)
		{
			spinner4.setValue(0);
			spinner4.setEnabled(false);
		}
		setValueOnSpinners();
	}

	/**
	 * Rebuilds the flavor grid for the brand whose id bg reports as switched on, looking its list
	 * up in flavorsByBrand.
	 */
	protected void brandSelected()
	{
		panelFlavors.removeAll();
		panelFlavors.revalidate();
		panelFlavors.repaint();

		panelFlavors.setLayout(new GridBagLayout());
		
		LinkedList<HookahFlavor> flavors = flavorsByBrand.get(bg.getSwitchedButtonId());
		
		int x = 0;
		int y = 0;
		// Rows wrap after 11 buttons: with 23 flavors, rows 0 and 1 hold 11 each and row 2 holds
		// one.
		int maxAcross = 11;
		
		for (HookahFlavor hf : flavors)
		{
			// Grid buttons use id 0, so they are never confused with the four slot buttons in
			// clear.
			HBButtonHookahFlavor b = new HBButtonHookahFlavor(hf, 0);
			b.setActionCommand(String.valueOf(hf.getId()));
			b.setPreferredSize(new Dimension(150, 150));
			b.setBorder(borderSmall);
			
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					HBButtonHookahFlavor thisButton = (HBButtonHookahFlavor)e.getSource();
					flavorSelected(thisButton.getFlavor());
				}
			});

			panelFlavors.add(b, new GridBagConstraints(x++, y, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST
					, GridBagConstraints.BOTH
					, new Insets(5, 5, 5, 5)
					, 5, 5));
			
			if (x == maxAcross)
			{
				x = 0;
				y++;
			}
		}
	}
	
	/**
	 * A house blend replaces all four slots with its stored mix; any other flavor goes into the
	 * first empty slot.
	 */
	protected void flavorSelected(HookahFlavor flavor)
	{
		if (flavor instanceof HookahFlavorHouse)
		{
			HookahFlavorHouse hfh = (HookahFlavorHouse)flavor;
			
			// Each stored flavor id is resolved through the database, and a null result empties
			// that slot and zeroes its spinner.
			HookahFlavor h1 = db.getHookahFlavor(hfh.getFlavor1());
			HookahFlavor h2 = db.getHookahFlavor(hfh.getFlavor2());
			HookahFlavor h3 = db.getHookahFlavor(hfh.getFlavor3());
			HookahFlavor h4 = db.getHookahFlavor(hfh.getFlavor4());
			
			if (h1 != null)
			{
				btnF1.setFlavor(h1);
				spinner1.setEnabled(true);
				// The spinner is enabled before its value is set, e.g. a stored 0.5 becomes 50.
				spinner1.setValue((int)(hfh.getFlavor1Percentage() * 100));
			}
			else
			{
				btnF1.setFlavor(null);
				spinner1.setValue(0);
				spinner1.setEnabled(false);
			}
			
			if (h2 != null)
			{
				btnF2.setFlavor(h2);
				spinner2.setEnabled(true);
				spinner2.setValue((int)(hfh.getFlavor2Percentage() * 100));
			}
			else
			{
				btnF2.setFlavor(null);
				spinner2.setValue(0);
				spinner2.setEnabled(false);
			}

			if (h3 != null)
			{
				btnF3.setFlavor(h3);
				spinner3.setEnabled(true);
				spinner3.setValue((int)(hfh.getFlavor3Percentage() * 100));
			}
			else
			{
				btnF3.setFlavor(null);
				spinner3.setValue(0);
				spinner3.setEnabled(false);
			}

			if (h4 != null)
			{
				btnF4.setFlavor(h4);
				spinner4.setEnabled(true);
				spinner4.setValue((int)(hfh.getFlavor4Percentage() * 100));
			}
			else
			{
				btnF4.setFlavor(null);
				spinner4.setValue(0);
				spinner4.setEnabled(false);
			}

			//reverse it, since iceInBaseSelected toggles it back
			iceInBase = !hfh.isIceInBase();
			iceInBaseSelected();

			// mixName is set after the spinner values, because their listeners just overwrote it
			// with "CUSTOM BLEND"; the call below then shows the blend's name and the new total.
			notes = hfh.getNotes();
			mixName = hfh.getFlavor();
			getTotalOnSpinners();
		}
		else
		{
			mixName = "CUSTOM BLEND";
			
			// When all four slots already hold flavors, the clicked flavor is dropped, but the
			// even split below still runs.
			if (btnF1.getFlavor() == null)
			{
				btnF1.setFlavor(flavor);
				spinner1.setEnabled(true);
			}
			else if (btnF2.getFlavor() == null)
			{
				btnF2.setFlavor(flavor);
				spinner2.setEnabled(true);
			}
			else if (btnF3.getFlavor() == null)
			{
				btnF3.setFlavor(flavor);
				spinner3.setEnabled(true);
			}
			else if (btnF4.getFlavor() == null)
			{
				btnF4.setFlavor(flavor);
				spinner4.setEnabled(true);
			}
			
			// Resets all enabled spinners to an even split, discarding any percentages adjusted by
			// hand.
			setValueOnSpinners();
		}
	}

	/**
	 * Sums only enabled spinners, shows the total and the mix name, and enables Place Order only
	 * when the sum is exactly 100; for example, 50, 30 and 15 give 95 and keep it red.
	 */
	private int getTotalOnSpinners()
	{
		int total = 0;
		
		if (spinner1.isEnabled())
		{
			total += (Integer)spinner1.getValue();
		}
		if (spinner2.isEnabled())
		{
			total += (Integer)spinner2.getValue();
		}
		if (spinner3.isEnabled())
		{
			total += (Integer)spinner3.getValue();
		}
		if (spinner4.isEnabled())
		{
			total += (Integer)spinner4.getValue();
		}
		
		lblTotalPercentage.setText("<html><center>Total Percentage<br>" + total + "%</html>");
		
		if (total == 100)
		{
			lblTotalPercentage.setForeground(Constants.GREEN);
			btnPlaceHookahOrder.setEnabled(true);
		}
		else
		{
			lblTotalPercentage.setForeground(Constants.RED);
			btnPlaceHookahOrder.setEnabled(false);
		}
		
		lblMixName.setText("<html><center>" + mixName + "</html>");
		
		return total;
	}

	/**
	 * Splits 100 evenly over the enabled spinners in slot order; with three, the first gets 34 and
	 * the others 33, so the sum stays 100. With none enabled, nothing changes.
	 */
	private void setValueOnSpinners()
	{
		int total = 0;
		ArrayList<JSpinner> spinners = new ArrayList<JSpinner>();
		
		if (spinner1.isEnabled())
		{
			spinners.add(spinner1);
			total++;
		}
		if (spinner2.isEnabled())
		{
			spinners.add(spinner2);
			total++;
		}
		if (spinner3.isEnabled())
		{
			spinners.add(spinner3);
			total++;
		}
		if (spinner4.isEnabled())
		{
			spinners.add(spinner4);
			total++;
		}

		// The count here is of enabled spinners, not of percentage points.
		if (total == 1)
		{
			spinners.get(0).setValue(100);
		}
		else if (total == 2)
		{
			spinners.get(0).setValue(50);
			spinners.get(1).setValue(50);
		}
		else if (total == 3)
		{
			spinners.get(0).setValue(34);
			spinners.get(1).setValue(33);
			spinners.get(2).setValue(33);
		}
		else if (total == 4)
		{
			spinners.get(0).setValue(25);
			spinners.get(1).setValue(25);
			spinners.get(2).setValue(25);
			spinners.get(3).setValue(25);
		}
	}

	/**
	 * Gathers each filled slot's item id, a "brand - flavor" label and its percentage into a
	 * HookahStatus, then hides the dialog.
	 */
	protected void buildHookahStatus()
	{
		// The brand id that every chosen flavor must have for the order to count as basic.
		int alFakher = 2000000;
		
		int mixCount = 0;
		Integer f1Id = null;
		Integer f2Id = null;
		Integer f3Id = null;
		Integer f4Id = null;
		String flavorName1 = null;
		String flavorName2 = null;
		String flavorName3 = null;
		String flavorName4 = null;
		
		HookahFlavor flavor1 = btnF1.getFlavor();
		HookahFlavor flavor2 = btnF2.getFlavor();
		HookahFlavor flavor3 = btnF3.getFlavor();
		HookahFlavor flavor4 = btnF4.getFlavor();
		
		boolean basic = true;

		// A filled slot adds to the mix count and, if its brand id from the database differs from
		// the fixed brand id, makes the order non-basic.
		if (flavor1 != null)
		{
			f1Id = flavor1.getItemId();
			flavorName1 = flavor1.getBrand() + " - " + flavor1.getFlavor();
			mixCount++;
			
			int brandId = db.getBrandIdForItemId(f1Id);
			if (brandId != alFakher)
			{
				basic = false;
			}
		}
		if (flavor2 != null)
		{
			f2Id = flavor2.getItemId();
			flavorName2 = flavor2.getBrand() + " - " + flavor2.getFlavor();
			mixCount++;

			int brandId = db.getBrandIdForItemId(f2Id);
			if (brandId != alFakher)
			{
				basic = false;
			}
		}
		if (flavor3 != null)
		{
			f3Id = flavor3.getItemId();
			flavorName3 = flavor3.getBrand() + " - " + flavor3.getFlavor();
			mixCount++;

			int brandId = db.getBrandIdForItemId(f3Id);
			if (brandId != alFakher)
			{
				basic = false;
			}
		}
		if (flavor4 != null)
		{
			f4Id = flavor4.getItemId();
			flavorName4 = flavor4.getBrand() + " - " + flavor4.getFlavor();
			mixCount++;

			int brandId = db.getBrandIdForItemId(f4Id);
			if (brandId != alFakher)
			{
				basic = false;
			}
		}
		
		//upgrades
		HashSet<Integer> upgrades = new HashSet<Integer>();
		// More than two flavors is never basic, whatever their brands.
		if (mixCount > 2)
			basic = false;
		
		// The ice-in-base upgrade id is added only when ice is on and the configured id is
		// positive.
		if (iceInBase && SMoKEMetaData.getHookahUpgradeIceInBase() > 0)
		{
			upgrades.add(SMoKEMetaData.getHookahUpgradeIceInBase());
		}
		
		//percentages
		Double flavor1Percentage = getPercentage(spinner1);
		Double flavor2Percentage = getPercentage(spinner2);
		Double flavor3Percentage = getPercentage(spinner3);
		Double flavor4Percentage = getPercentage(spinner4);
		
		// The hose spinner has no upper limit, so any non-negative count can reach the order.
		int disposableHoseCount = (Integer)spinnerDisposableHoses.getValue();
		
		hookahStatus = new HookahStatus
					(
							hookahBuilder.getId()
							, mixName
							, f1Id
							, flavor1Percentage
							, f2Id
							, flavor2Percentage
							, f3Id
							, flavor3Percentage
							, f4Id
							, flavor4Percentage
							, iceInBase
							, notes
							, upgrades
							, flavorName1
							, flavorName2
							, flavorName3
							, flavorName4
							, disposableHoseCount
					);
		
		// basic is true only with at most two flavors, all of the fixed brand; an empty mix stays
		// basic, though Place Order cannot fire at a total of 0.
		hookahStatus.setBasic(basic);
		
		// Hiding rather than closing lets the caller read getHookahStatus once the dialog returns.
		this.setVisible(false);
	}

	/**
	 * Turns a whole percentage into a fraction, e.g. 35 gives 0.35; a value of 0, as on every
	 * disabled spinner, gives null, so empty slots carry no percentage.
	 */
	private Double getPercentage(JSpinner spinner)
	{
		Double p = null;
		
		int val = ((Integer)spinner.getValue()).intValue();
		if (val > 0)
		{
			p = val / 100.0;
		}
		return p;
	}

	/**
	 * Returns null unless Place Order was pressed.
	 */
	public HookahStatus getHookahStatus()
	{
		return hookahStatus;
	}
}
