/*
 * Edits a company's analytic ordering parameters in a Swing dialog whose components sit at fixed
 * pixel positions. The constructor builds the components, fills both combo boxes and then copies
 * the company's stored values into them. Each of three reorder groups has a reorder day count, a
 * box/case threshold and a desired backstock & display profile, which is held as the object inside
 * a label. The profile buttons open editor or viewer dialogs and write the chosen profile back
 * into that label. validateCompanyParameters copies the controls back into the shared company
 * object; apply keeps those values in memory and closes, while save also writes them to the
 * database first.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The dialog works directly on the Company passed in, so edits made by validateCompanyParameters
 * are visible to the caller even before the database is touched.
 */
public class DialogAnalyticOrderingCompanyParameters extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -7778533635354364740L;
	/**
	 * The company being edited; close sets it to null, so getCompany returns null after Cancel,
	 * while apply closes through the superclass and leaves it set.
	 */
	private Company company = null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblCompany = new HBLabel();
	/**
	 * Shows the date range of the analytic interval as "start - end."; load fills it and
	 * validateCompanyParameters refreshes it.
	 */
	private HBLabel lblInterval = new HBLabel("");
	/**
	 * The selected index is stored as the company's ordering type, so the order of items added in
	 * setup is the stored encoding.
	 */
	private JComboBox<String> cboAnalyticType = new JComboBox<>();
	private HBLabel lblReorderUsingAverages = new HBLabel();
	private HBButton btnApplyOnlyToThisAnalyticOrder = new HBButton("Apply Only to this Analytic Order");
	
	/**
	 * The text set in buildGUI is only a placeholder, because load later overwrites it with the
	 * company's value.
	 */
	private HBTextField txtIntervalDays = new HBTextField("Interval Days", 1, null);
	private HBTextField txtReorderThreshold1 = new HBTextField("Group 1 Reorder Threshold", 0, 100);
	private HBTextField txtReorderThreshold2 = new HBTextField("Group 2 Reorder Threshold", 0, 100);
	private HBTextField txtReorderThreshold3 = new HBTextField("Group 3 Reorder Threshold", 0, 100);
	private HBTextField txtReorderDays1 = new HBTextField("Group 1 Reorder Days", 0, null);
	private HBTextField txtReorderDays2 = new HBTextField("Group 2 Reorder Days", 0, null);
	private HBTextField txtReorderDays3 = new HBTextField("Group 3 Reorder Days", 0, null);
	/**
	 * Index 0 means overall ranking and index 1 means product type ranking; load and
	 * validateCompanyParameters convert between this index and a boolean.
	 */
	private JComboBox<String> cboSkuRankingToUse = new JComboBox<>();
	
	/**
	 * Created in buildGUI rather than here, because its constructor takes the panel's title.
	 */
	private HBPanel panelAnalyticParameters;
	/**
	 * Shown only when a "Just Meet Desired" ordering type is selected; see analyticTypeSelected.
	 */
	private HBPanel panelDesiredOnly = new HBPanel(0);
	private HBPanel panelDesiredOnly2 = new HBPanel(0);
	/**
	 * The profile labels carry the DesiredBackstockDisplayProfile object itself, and getProfile
	 * reads it back from them, so each label is the only store of its group's profile until save.
	 */
	private HBLabel lblDesiredProfile1 = new HBLabel(true, "DO NOTHING");
	private HBLabel lblDesiredProfile2 = new HBLabel(true, "DO NOTHING");
	private HBLabel lblDesiredProfile3 = new HBLabel(true, "DO NOTHING");
	
	/**
	 * The order matters: load calls setSelectedIndex, which throws IllegalArgumentException for an
	 * index outside the items that setup adds, so setup must run before load.
	 */
	public DialogAnalyticOrderingCompanyParameters(HBUser user, Company company) {
		super(user);
		this.company = company;
		buildGUI();
		setup();
		load();
		
	}

	/**
	 * The nine ordering types form three blocks of three: pure analytics, analytics that always
	 * meets desired, and desired only. Within each block the options go from no PO, to auto
	 * create, to auto create and send. For example, index 7 is "Ignore Analytics & Just Meet
	 * Desired | Auto Create PO".
	 */
	private void setup() {
		cboSkuRankingToUse.addItem("Overall");
		cboSkuRankingToUse.addItem("Product Type");
		
		cboAnalyticType.addItem("Use Analytic Ordering");
		cboAnalyticType.addItem("Use Analytic Ordering | Auto Create PO");
		cboAnalyticType.addItem("Use Analytic Ordering | Auto Create PO | Auto Send PO");
		cboAnalyticType.addItem("Use Analytic Ordering & Always Meet Desired");
		cboAnalyticType.addItem("Use Analytic Ordering & Always Meet Desired | Auto Create PO");
		cboAnalyticType.addItem("Use Analytic Ordering & Always Meet Desired | Auto Create PO | Auto Send PO");
		cboAnalyticType.addItem("Ignore Analytics & Just Meet Desired");
		cboAnalyticType.addItem("Ignore Analytics & Just Meet Desired | Auto Create PO");
		cboAnalyticType.addItem("Ignore Analytics & Just Meet Desired | Auto Create PO | Auto Send PO");
		
		
	}

	/**
	 * Copies the company's stored values into the controls. This replaces the defaults set in
	 * buildGUI, such as "120" interval days and "100" for thresholds.
	 */
	private void load() {
		lblCompany.setText(company.getName());
		txtIntervalDays.setText(company.getAnalyticIntervalValue());
		lblInterval.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getStartMillis() ) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getEndMillis())  + ".");
		
		txtReorderDays1.setObject(company.getOrderIntervalValueGroup1());		
		txtReorderDays2.setObject(company.getOrderIntervalValueGroup2());
		txtReorderDays3.setObject(company.getOrderIntervalValueGroup3());
		
		txtReorderThreshold1.setObject(company.getOrderIntervalThresholdGroup1());
		txtReorderThreshold2.setObject(company.getOrderIntervalThresholdGroup2());
		txtReorderThreshold3.setObject(company.getOrderIntervalThresholdGroup3());
		
		// Setting the index fires the combo's action listener, so analyticTypeSelected runs and
		// the desired-only panels match the stored type.
		cboAnalyticType.setSelectedIndex(company.getOrderingType());
		// toInteger maps true to 1 (Product Type) and false to 0 (Overall), matching the item
		// order in setup.
		cboSkuRankingToUse.setSelectedIndex(BooleanUtils.toInteger(company.useProductTypeForSkuRankings()));
		
		// Each group's profile is looked up by the id stored on the company and then placed into
		// its label. Later edits work on these label objects.
		DesiredBackstockDisplayProfile desiredProfile1 = SmokeUtils.getDB().desiredBackstockDisplayProfileGetById(company.getDesiredProfileGroup1());
		DesiredBackstockDisplayProfile desiredProfile2 = SmokeUtils.getDB().desiredBackstockDisplayProfileGetById(company.getDesiredProfileGroup2());
		DesiredBackstockDisplayProfile desiredProfile3 = SmokeUtils.getDB().desiredBackstockDisplayProfileGetById(company.getDesiredProfileGroup3());
		lblDesiredProfile1.centerText();
		lblDesiredProfile2.centerText();
		lblDesiredProfile3.centerText();
		lblDesiredProfile1.setObjectInLabel(desiredProfile1, true);
		lblDesiredProfile2.setObjectInLabel(desiredProfile2, true);
		lblDesiredProfile3.setObjectInLabel(desiredProfile3, true);
		
	}
	
	/**
	 * Indexes 6 to 8 are the three "Ignore Analytics & Just Meet Desired" variants, so the two
	 * panels are visible only for those types and hidden for indexes 0 to 5.
	 */
	protected void analyticTypeSelected() {
		panelDesiredOnly.setVisible(true);
		panelDesiredOnly2.setVisible(true);
		panelDesiredOnly.setVisible(cboAnalyticType.getSelectedIndex() >= 6);
		panelDesiredOnly2.setVisible(cboAnalyticType.getSelectedIndex() >= 6);
	}

	/**
	 * Uses absolute positioning (null layout) throughout, so every component's bounds are given in
	 * pixels relative to its parent panel.
	 */
	private void buildGUI(){
		setTitle("Company Analytic Parameters");
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		setBounds(100, 100, 1349, 760);
		
		lblCompany.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompany.setFontSize(45);
		lblCompany.setBounds(30, 11, 1161, 67);
		contentPanel.add(lblCompany);
		
		lblInterval.setBounds(812, 83, 525, 37);
		contentPanel.add(lblInterval);
		
		txtIntervalDays.setBounds(539, 81, 69, 41);
		contentPanel.add(txtIntervalDays);
		txtIntervalDays.setText("120");
		txtIntervalDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtIntervalDays.setColumns(10);
		
		lblReorderUsingAverages.setFontSize(30);
		lblReorderUsingAverages.setBounds(30, 80, 781, 42);
		contentPanel.add(lblReorderUsingAverages);
		// The run of spaces leaves room for txtIntervalDays, whose bounds (x 539) fall inside this
		// label's span from x 30 to 811.
		lblReorderUsingAverages.setText("Reorder using burn rate from the last          days, which is ");
		lblReorderUsingAverages.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblWhenReordering = new HBLabel("When Reordering...");
		lblWhenReordering.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 30));
		lblWhenReordering.setBounds(30, 133, 295, 45);
		contentPanel.add(lblWhenReordering);
		lblWhenReordering.setHorizontalAlignment(SwingConstants.LEFT);
		
		cboAnalyticType.setFont(HBLNFSettings.FONT_COMBOBOX);
		cboAnalyticType.setBounds(30, 177, 1283, 55);
		contentPanel.add(cboAnalyticType);
		
		txtReorderThreshold2.setText("100");
		txtReorderThreshold2.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderThreshold2.setColumns(10);
		
		txtReorderThreshold1.setText("100");
		txtReorderThreshold1.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderThreshold1.setColumns(10);
		
		// Keeps the edited values on the company object only and closes without writing to the
		// database.
		btnApplyOnlyToThisAnalyticOrder.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				apply();
			}
			
		});
		btnApplyOnlyToThisAnalyticOrder.setBounds(454, 646, 424, 48);
		contentPanel.add(btnApplyOnlyToThisAnalyticOrder);
		
		HBButton btnSaveCompanyParametersForFuture = new HBButton("Save to Company for Future Usage");
		// Writes the edited values to the database before closing.
		btnSaveCompanyParametersForFuture.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSaveCompanyParametersForFuture.setBounds(888, 646, 425, 48);
		contentPanel.add(btnSaveCompanyParametersForFuture);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 646, 424, 48);
		contentPanel.add(btnCancel);
		
		// Holds the three group rows. Its children's coordinates are relative to this panel, not
		// to the content panel.
		panelAnalyticParameters = new HBPanel("Ordering Parameters");
		panelAnalyticParameters.setBounds(20, 263, 1293, 372);
		contentPanel.add(panelAnalyticParameters);
		panelAnalyticParameters.setLayout(null);
		
		
		HBLabel lblTopThird = new HBLabel();
		HBLabel lblMiddleThird = new HBLabel();
		HBLabel lblBottomThird = new HBLabel();
		
		lblTopThird.setBounds(20, 94, 114, 37);
		panelAnalyticParameters.add(lblTopThird);
		lblTopThird.setFontSize(30);
		lblTopThird.setText("Group 1");
		lblTopThird.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblMiddleThird.setBounds(20, 142, 114, 37);
		panelAnalyticParameters.add(lblMiddleThird);
		lblMiddleThird.setFontSize(30);
		lblMiddleThird.setText("Group 2");
		lblMiddleThird.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblBottomThird.setBounds(20, 190, 114, 37);
		panelAnalyticParameters.add(lblBottomThird);
		lblBottomThird.setFontSize(30);
		lblBottomThird.setText("Group 3");
		lblBottomThird.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtReorderDays1.setBounds(378, 94, 86, 37);
		panelAnalyticParameters.add(txtReorderDays1);
		txtReorderDays1.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtReorderDays1.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderDays1.setColumns(10);
		
		
		txtReorderDays2.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderDays2.setColumns(10);
		txtIntervalDays.setFont(new Font("Tahoma", Font.PLAIN, 30));
		lblInterval.setHorizontalAlignment(SwingConstants.LEFT);
		lblInterval.setFontSize(30);
		txtReorderDays2.setBounds(378, 142, 86, 37);
		panelAnalyticParameters.add(txtReorderDays2);
		txtReorderDays2.setFont(new Font("Tahoma", Font.PLAIN, 30));
		
		
		txtReorderDays3.setBounds(378, 190, 86, 37);
		panelAnalyticParameters.add(txtReorderDays3);
		txtReorderDays3.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtReorderDays3.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderDays3.setColumns(10);
		
		
		txtReorderThreshold1.setBounds(548, 94, 86, 37);
		panelAnalyticParameters.add(txtReorderThreshold1);
		txtReorderThreshold1.setFont(new Font("Tahoma", Font.PLAIN, 30));
		
		
		txtReorderThreshold2.setBounds(548, 142, 86, 37);
		panelAnalyticParameters.add(txtReorderThreshold2);
		txtReorderThreshold2.setFont(new Font("Tahoma", Font.PLAIN, 30));
		
		
		txtReorderThreshold3.setBounds(548, 190, 86, 37);
		panelAnalyticParameters.add(txtReorderThreshold3);
		txtReorderThreshold3.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtReorderThreshold3.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderThreshold3.setColumns(10);
		
		
		HBLabel lblNote = new HBLabel();
		lblNote.setBounds(20, 238, 1252, 65);
		panelAnalyticParameters.add(lblNote);
		// The threshold is compared against the fraction of a box that analytics asks for. In the
		// example, 6 of 10 items is 60%, which is below a 70% threshold, so the box is not added.
		lblNote.setText("<html>Note: Complete Box/Case Threshold is a percentage based field and the % you input will determine whether or not a box is added. For example, a  box has 10 items in it. If Analytics determine that you need 6 items, then you are at 60% of a box. If you have it set to 70% then it will not be added. Typically you would have a lower percentage for Group 1 and higher for Group 2. This will prevent you from adding on a box for a Group 3 item if you only need a small portion of that box to meet your Analytics.</html>");
		lblNote.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNote.setFontSize(16);
		lblNote.setFontColorToYellow();
		
		HBLabel lblTopThirdHeading = new HBLabel();
		lblTopThirdHeading.setText("Top 1/3");
		lblTopThirdHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblTopThirdHeading.setFontSize(30);
		lblTopThirdHeading.setBounds(169, 94, 161, 37);
		panelAnalyticParameters.add(lblTopThirdHeading);
		
		HBLabel lblMiddleThirdHeading = new HBLabel();
		lblMiddleThirdHeading.setText("Middle 1/3");
		lblMiddleThirdHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblMiddleThirdHeading.setFontSize(30);
		lblMiddleThirdHeading.setBounds(169, 142, 161, 37);
		panelAnalyticParameters.add(lblMiddleThirdHeading);
		
		HBLabel lblBottomThirdHeading = new HBLabel();
		lblBottomThirdHeading.setText("Bottom 1/3");
		lblBottomThirdHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblBottomThirdHeading.setFontSize(30);
		lblBottomThirdHeading.setBounds(169, 190, 161, 37);
		panelAnalyticParameters.add(lblBottomThirdHeading);
		
		HBLabel lblItemPositionHeading = new HBLabel(true, "<center>Item Position<br>in Sales");
		lblItemPositionHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemPositionHeading.setFontSize(18);
		lblItemPositionHeading.setBounds(169, 54, 161, 37);
		panelAnalyticParameters.add(lblItemPositionHeading);
		
		HBLabel lblReorderDaysHeading = new HBLabel(true, "<center># Days<br>of Inventory<br>to Reorder");
		lblReorderDaysHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblReorderDaysHeading.setFontSize(18);
		lblReorderDaysHeading.setBounds(340, 26, 161, 65);
		panelAnalyticParameters.add(lblReorderDaysHeading);
		
		HBLabel lblThresholdHeading = new HBLabel(true, "<center>Complete<br>Box/Case<br>Threshold");
		lblThresholdHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblThresholdHeading.setFontSize(18);
		lblThresholdHeading.setBounds(511, 26, 161, 65);
		panelAnalyticParameters.add(lblThresholdHeading);
		
		HBLabel lblSkuRankingQuestion = new HBLabel();
		lblSkuRankingQuestion.setBounds(20, 306, 753, 55);
		panelAnalyticParameters.add(lblSkuRankingQuestion);
		lblSkuRankingQuestion.setText("Use Overall Sku Ranking or Product Type Sku Ranking?");
		lblSkuRankingQuestion.setHorizontalAlignment(SwingConstants.LEFT);
		lblSkuRankingQuestion.setFontSize(30);
		
		
		cboSkuRankingToUse.setFont(new Font("Tahoma", Font.PLAIN, 35));
		
		HBLabel lblPoNotice = new HBLabel();
		lblPoNotice.setBounds(30, 232, 1293, 35);
		contentPanel.add(lblPoNotice);
		lblPoNotice.setText("<html>Auto Create PO and Auto Send PO are not currently implemented. Setting this will not affect anything yet. Feel free to set them if you plan to use that in the future.</html>");
		lblPoNotice.setFontColor(Constants.RED);
		lblPoNotice.setHorizontalAlignment(SwingConstants.CENTER);
		lblPoNotice.setFontSize(16);
		
		// Registered here in buildGUI, before setup adds the items, so adding the first item and
		// the later setSelectedIndex in load both reach analyticTypeSelected.
		cboAnalyticType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				analyticTypeSelected();
			}
		});

		
		cboSkuRankingToUse.setBounds(774, 306, 412, 55);
		panelAnalyticParameters.add(cboSkuRankingToUse);
		
		HBLabel lblDesired = new HBLabel(true, "<center>Update Desired<br>Backstock & Display<br>Profile");
		lblDesired.setHorizontalAlignment(SwingConstants.CENTER);
		lblDesired.setFontSize(18);
		lblDesired.setBounds(682, 26, 161, 65);
		panelAnalyticParameters.add(lblDesired);
		
		lblDesiredProfile1.setHorizontalAlignment(SwingConstants.CENTER);
		lblDesiredProfile1.setFontSize(15);
		lblDesiredProfile1.setBounds(644, 94, 235, 37);
		panelAnalyticParameters.add(lblDesiredProfile1);
		
		lblDesiredProfile2.setHorizontalAlignment(SwingConstants.CENTER);
		lblDesiredProfile2.setFontSize(15);
		lblDesiredProfile2.setBounds(644, 142, 235, 37);
		panelAnalyticParameters.add(lblDesiredProfile2);
		
		lblDesiredProfile3.setHorizontalAlignment(SwingConstants.CENTER);
		lblDesiredProfile3.setFontSize(15);
		lblDesiredProfile3.setBounds(644, 190, 235, 37);
		panelAnalyticParameters.add(lblDesiredProfile3);
		
		// The three Set buttons differ only in the group number they pass to desiredProfileSet.
		HBButton btnDesiredProfileSet1 = new HBButton("Set New<br>Desired Profile");
		btnDesiredProfileSet1.setBounds(1072, 94, 173, 37);
		panelAnalyticParameters.add(btnDesiredProfileSet1);
		
		HBButton btnDesiredProfileSet2 = new HBButton("Set New<br>Desired Profile");
		btnDesiredProfileSet2.setBounds(1072, 142, 173, 37);
		panelAnalyticParameters.add(btnDesiredProfileSet2);
		
		HBButton btnDesiredProfileSet3 = new HBButton("Set New<br>Desired Profile");
		btnDesiredProfileSet3.setBounds(1072, 190, 173, 37);
		panelAnalyticParameters.add(btnDesiredProfileSet3);
		
		btnDesiredProfileSet1.setSmallButton();
		btnDesiredProfileSet2.setSmallButton();
		btnDesiredProfileSet3.setSmallButton();
		
		btnDesiredProfileSet1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desiredProfileSet(1);
			}
		});
		btnDesiredProfileSet2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desiredProfileSet(2);
			}
		});
		btnDesiredProfileSet3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desiredProfileSet(3);
			}
		});
		
		// The three Adjust buttons differ only in the group number they pass to
		// desiredProfileAdjust.
		HBButton btnDesiredProfileAdjust1 = new HBButton("Adjust Current<br>Desired Profile");
		btnDesiredProfileAdjust1.setBounds(889, 94, 173, 37);
		panelAnalyticParameters.add(btnDesiredProfileAdjust1);
		
		HBButton btnDesiredProfileAdjust2 = new HBButton("Adjust Current<br>Desired Profile");
		btnDesiredProfileAdjust2.setBounds(889, 142, 173, 37);
		panelAnalyticParameters.add(btnDesiredProfileAdjust2);
		
		HBButton btnDesiredProfileAdjust3 = new HBButton("Adjust Current<br>Desired Profile");
		btnDesiredProfileAdjust3.setBounds(889, 190, 173, 37);
		panelAnalyticParameters.add(btnDesiredProfileAdjust3);
		
		// These bounds cover the reorder-days and threshold columns of the three group rows, which
		// are the inputs that only matter when analytics is used.
		panelDesiredOnly.setBounds(338, 26, 334, 201);
		panelAnalyticParameters.add(panelDesiredOnly);
		
		// These bounds match the note and the SKU ranking row.
		panelDesiredOnly2.setBounds(20, 238, 1241, 123);
		panelAnalyticParameters.add(panelDesiredOnly2);
		
		btnDesiredProfileAdjust1.setSmallButton();
		btnDesiredProfileAdjust2.setSmallButton();
		btnDesiredProfileAdjust3.setSmallButton();
		
		btnDesiredProfileAdjust1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desiredProfileAdjust(1);
			}
		});
		btnDesiredProfileAdjust2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desiredProfileAdjust(2);
			}
		});
		btnDesiredProfileAdjust3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desiredProfileAdjust(3);
			}
		});
		
	}

	/**
	 * Passes the group's current profile to the editor and reads the editor's profile once
	 * setVisible returns. A null result leaves the group's label unchanged, and a non-null one is
	 * pushed through setProfile so other groups sharing it are refreshed too.
	 */
	protected void desiredProfileAdjust(int reorderGroup) {
		DesiredBackstockDisplayProfile profile = getProfile(reorderGroup);
		DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor editor = new DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor(user, profile);
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
		profile = editor.getProfile();
		if (profile != null){
			setProfile(reorderGroup, profile);
		}
	}

	/**
	 * Group numbers other than 1, 2 or 3 fall through every branch, so nothing is updated.
	 */
	private void setProfile(int reorderGroup, DesiredBackstockDisplayProfile profile) {
		// For group 1 the other two groups to check are 2 and 3, and the same pattern applies to
		// each branch.
		if (reorderGroup == 1){
			lblDesiredProfile1.setObjectInLabel(profile, true);			
			updateProfileNameIfUsed(2, 3, profile);
		} else if (reorderGroup == 2){
			lblDesiredProfile2.setObjectInLabel(profile, true);
			updateProfileNameIfUsed(1, 3, profile);
		} else if (reorderGroup == 3){
			lblDesiredProfile3.setObjectInLabel(profile, true);
			updateProfileNameIfUsed(1, 2, profile);
		}
	}

	// Refreshes the other groups' labels when they show the same profile
	private void updateProfileNameIfUsed(int index1, int index2, DesiredBackstockDisplayProfile profile) {
		DesiredBackstockDisplayProfile profile1 = getProfile(index1);
		// Profiles are matched by id, not by reference. For example, if groups 1 and 3 both hold
		// id 5 and group 1's profile is edited, group 3's label also gets the edited object. A
		// group whose label holds no profile is skipped.
		if (profile1 != null && profile1.getId().equals(profile.getId())){
			HBLabel lbl = getLabel(index1);
			lbl.setObjectInLabel(profile, true);
		}
		DesiredBackstockDisplayProfile profile2 = getProfile(index2);
		if (profile2 != null && profile2.getId().equals(profile.getId())){
			HBLabel lbl = getLabel(index2);
			lbl.setObjectInLabel(profile, true);
		}
	}

	/**
	 * Returns null for any group number other than 1 to 3.
	 */
	private HBLabel getLabel(int reorderGroup){
		HBLabel lbl = null;
		if (reorderGroup == 1){
			lbl = lblDesiredProfile1;
		} else if (reorderGroup == 2){
			lbl = lblDesiredProfile2;
		} else if (reorderGroup == 3){
			lbl = lblDesiredProfile3;
		}
		return lbl;
	}
	/**
	 * Returns null for an unknown group number, or when the label holds no object.
	 */
	private DesiredBackstockDisplayProfile getProfile(int reorderGroup) {
		DesiredBackstockDisplayProfile profile = null;
		if (reorderGroup == 1){
			profile = (DesiredBackstockDisplayProfile) lblDesiredProfile1.getObjectInLabel();
		} else if (reorderGroup == 2){
			profile = (DesiredBackstockDisplayProfile) lblDesiredProfile2.getObjectInLabel();
		} else if (reorderGroup == 3){
			profile = (DesiredBackstockDisplayProfile) lblDesiredProfile3.getObjectInLabel();
		} 
		return profile;
	}

	/**
	 * Opens the viewer with the group's current profile. After setVisible returns, a non-null
	 * selection replaces that group's profile, and null keeps the current one.
	 */
	protected void desiredProfileSet(int reorderGroup) {
		DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer viewer = new DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer(user, true, getProfile(reorderGroup));
		viewer.setLocationRelativeTo(this);
		viewer.setVisible(true);
		DesiredBackstockDisplayProfile profile = viewer.getProfile();
		if (profile != null){
			setProfile(reorderGroup, profile);
		}
		
	}

	/**
	 * Copies every control into the company in a fixed order. validateInteger can throw
	 * ExceptionSaveProblem, and when a field fails, the setters before it have already changed the
	 * company, so the object may hold a mix of old and new values.
	 */
	protected void validateCompanyParameters() throws ExceptionSaveProblem {
		
		company.setAutoOrderingType(cboAnalyticType.getSelectedIndex());
		// The interval day count is stored on the company as a string, so the validated integer is
		// converted back to text.
		company.setAnalyticIntervalValue(String.valueOf(txtIntervalDays.validateInteger()));
		company.setOrderIntervalValueGroup1(txtReorderDays1.validateInteger());
		company.setOrderIntervalValueGroup2(txtReorderDays2.validateInteger());
		company.setOrderIntervalValueGroup3(txtReorderDays3.validateInteger());
		company.setOrderIntervalThresholdGroup1(txtReorderThreshold1.validateInteger());
		company.setOrderIntervalThresholdGroup2(txtReorderThreshold2.validateInteger());
		company.setOrderIntervalThresholdGroup3(txtReorderThreshold3.validateInteger());
		// Profiles are saved by the id of the object held in each label, not from a separate
		// field.
		company.setDesiredProfileGroup1(lblDesiredProfile1.getObjectInLabelHBObjectId());
		company.setDesiredProfileGroup2(lblDesiredProfile2.getObjectInLabelHBObjectId());
		company.setDesiredProfileGroup3(lblDesiredProfile3.getObjectInLabelHBObjectId());
		// The stored interval is cleared here, and the label below is then rebuilt from
		// getAnalyticInterval on the updated company.
		company.setAnalyticInterval(null);
		// toBoolean treats any nonzero index as true, so index 1 (Product Type) becomes true and
		// index 0 becomes false.
		company.setUseProductTypeForSkuRankings(BooleanUtils.toBoolean(cboSkuRankingToUse.getSelectedIndex()));
		
		lblInterval.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getStartMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getEndMillis()) + ".");
		
		cboAnalyticType.setEnabled(true);
	}

	@Override
	public void close(){
		this.company = null;
		super.close();
	}

	
	/**
	 * Calls the superclass close rather than this class's close, so the company reference survives
	 * and getCompany returns the updated object. A validation error keeps the dialog open.
	 */
	public void apply() {
		try{
			validateCompanyParameters();
			super.close();	
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Validates and writes to the database, then calls apply, which validates the same controls
	 * again before closing. An ExceptionSaveProblem from either step is shown to the user and the
	 * dialog stays open.
	 */
	public void save() {
		try{
			validateCompanyParameters();
			company.updateOrInsert(SmokeUtils.getDB());
			apply();
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Returns null once close has run; otherwise returns the same Company instance passed to the
	 * constructor, with any applied edits.
	 */
	public Company getCompany() {
		return this.company;
	}
}
