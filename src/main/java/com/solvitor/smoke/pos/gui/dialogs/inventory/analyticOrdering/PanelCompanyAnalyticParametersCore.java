/*
 * An editable form for a single CompanyAnalyticParameters set. It holds a name, two mode
 * checkboxes that each reveal a sub-panel, the burn-rate, reorder-days and incomplete-box
 * threshold numbers, and a desired backstock and display profile picked through a dialog.
 * setParams copies an object into the widgets and then resyncs the panels' visibility through
 * setProfile. getCompanyAnalyticParameters runs save, which validates the widgets, writes them
 * into the same object (or a new one when none was set) and stores it with updateOrInsert. A
 * validation failure surfaces as ExceptionSaveProblem.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class PanelCompanyAnalyticParametersCore extends HBPanel {

	private static final long serialVersionUID = 3437974009615160444L;
	private HBUser user = null;

	/**
	 * The object given to setParams is the one save mutates, so any holder of that reference sees
	 * the saved values.
	 */
	private CompanyAnalyticParameters params = null;
	/**
	 * Shown as-is by the help button next to the threshold field.
	 */
	private static final String HELP_THRESHOLD = "Note: Complete Box/Case Threshold is a percentage based field<br>and the % you input will determine whether or not a box is added.<br><br>For example, a  box has 10 items in it. If Analytics determine<br>that you need 6 items, then you are at 60% of a box. If you have<br>it set to 70% then it will not be added.<br><br>Typically you would have a lower percentage for Group 1 and higher<br>for Group 2. This will prevent you from adding on a box for a<br>Group 3 item if you only need a small portion of that box to meet<br>your Analytics.";

	private HBLabel lblInterval = new HBLabel("");
	private HBLabel lblReorderUsingAverages = new HBLabel();
	private HBButton btnHelpThreshold = new HBButton("?");

	private HBTextField txtBurnRateValue = new HBTextField("Burn Rate Days", 1, null, true, false, true);
	/**
	 * Holds the percentage of a box described in HELP_THRESHOLD; the text after it reads "% of a
	 * case/box".
	 */
	private HBTextField txtAddOnBoxThreshold = new HBTextField("Incomplete Box Reorder Threshold", 1, 100, true, false, true);
	private HBTextField txtReorderDays = new HBTextField("Number of Days To Reorder", 0, null, true, false, true);

	/**
	 * Placeholder text until setProfile stores a profile object in this label.
	 */
	private HBLabel lblDesiredProfile1 = new HBLabel(true, "<center>DO<br>ABSOLUTELY<br>NOTHING");

	private HBCheckBox cbUseAnalytics = new HBCheckBox("Use Analytics");
	private HBCheckBox cbAlwaysMeetDesired = new HBCheckBox("Always Meet Desired");
	private HBTextField txtName = new HBTextField("Parameters Name", true, 3, null, false, true);
	private HBPanel panelDesired = new HBPanel("Desired Backstock & Display", true, false);
	private HBPanel panelAnalytics = new HBPanel("Analytic Parameters", true, false);
	public PanelCompanyAnalyticParametersCore(HBUser user, CompanyAnalyticParameters params) {
		super(0);
		this.user = user;
		buildGUI();
		// Without a user the widgets keep their build-time defaults and no database lookup
		// happens.
		if(user != null){
			setParams(params);
		}
	}

	public void setParams(CompanyAnalyticParameters params){
		// The reference is stored even when null, so a later save creates a fresh object instead
		// of reusing an old one.
		this.params = params;
		if(params != null){
			txtName.setText(params.getName());
			txtBurnRateValue.setObject(params.getBurnRateValue());
			// Shown as "start - end." using the full-date format, next to the burn-rate sentence.
			lblInterval.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(params.getAnalyticInterval().
					getStartMillis())+ " - "+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(params.getAnalyticInterval().getEndMillis())+".");
			txtReorderDays.setObject(params.getReorderDays());
			txtAddOnBoxThreshold.setObject(params.getAddOnBoxThreshold());
			cbUseAnalytics.setSelected(params.useAnalytics());
			cbAlwaysMeetDesired.setSelected(params.alwaysMeetDesired());
			setProfile(params.getDesiredProfile());
		} else {
			// With no parameters, only the profile is reset, to the database's do-nothing profile;
			// the other fields keep whatever they showed before.
			setProfile(SmokeUtils.getDB().desiredBackstockDisplayProfileGetDoNothing());
		}
	}

	private void buildGUI(){
		this.setLayout(null);
		this.setBounds(1, 1, 1017, 308);

		
		// Ticking or unticking shows or hides the analytics sub-panel to match.
		cbUseAnalytics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedUseAnalytics();
			}
		});
		// Both modes start ticked, so both sub-panels are visible until a parameter set says
		// otherwise.
		cbUseAnalytics.setSelected(true);
		cbUseAnalytics.setFontSize(18);
		
		cbAlwaysMeetDesired.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedMeetDesired();
			}
		});
		cbAlwaysMeetDesired.setSelected(true);
		cbAlwaysMeetDesired.setFontSize(18);
		txtName.setFontSize(18);
		HBLabel lblReorderUsingAverages_1 = new HBLabel();
		lblReorderUsingAverages_1.setText("Name:");
		lblReorderUsingAverages_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReorderUsingAverages_1.setFontSize(18);
		lblReorderUsingAverages_1.setBounds(0, 0, 51, 22);
		add(lblReorderUsingAverages_1);
		txtName.setBounds(61, 0, 952, 22);
		add(txtName);
		cbUseAnalytics.setBounds(10, 33, 155, 22);
		add(cbUseAnalytics);
		cbAlwaysMeetDesired.setBounds(650, 29, 258, 22);
		add(cbAlwaysMeetDesired);

		panelDesired.setBounds(650, 52, 365, 91);
		add(panelDesired);
		panelDesired.setLayout(null);
		lblDesiredProfile1.setBounds(11, 15, 274, 65);
		panelDesired.add(lblDesiredProfile1);
		lblDesiredProfile1.setHorizontalAlignment(SwingConstants.CENTER);
		lblDesiredProfile1.setFontSize(18);
		HBButton btnDesiredProfileSet1 = new HBButton("*");
		btnDesiredProfileSet1.setVerticalAlignment(SwingConstants.BOTTOM);
		btnDesiredProfileSet1.setFontSize(30);
		btnDesiredProfileSet1.setBounds(295, 23, 57, 57);
		panelDesired.add(btnDesiredProfileSet1);
		btnDesiredProfileSet1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				desiredProfileSet();
			}
		});

		panelAnalytics.setLayout(null);
		panelAnalytics.setBounds(10, 52, 638, 91);
		add(panelAnalytics);
		txtBurnRateValue.setBounds(281, 18, 38, 22);
		panelAnalytics.add(txtBurnRateValue);
		txtBurnRateValue.setHorizontalAlignment(SwingConstants.CENTER);
		txtBurnRateValue.setColumns(10);
		txtBurnRateValue.setFontSize(16);

		txtReorderDays.setFontSize(16);
		txtReorderDays.setBounds(352, 37, 38, 22);
		panelAnalytics.add(txtReorderDays);
		txtReorderDays.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtReorderDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtReorderDays.setColumns(10);

		// This text starts just right of txtAddOnBoxThreshold, which sits after "If within
		// needing", so the three read as one sentence.
		HBLabel lblTopThird_1_1_1_1_1 = new HBLabel(" % of a case/box, then add it on to the order.");
		lblTopThird_1_1_1_1_1.setBounds(180, 58, 331, 22);
		panelAnalytics.add(lblTopThird_1_1_1_1_1);
		lblTopThird_1_1_1_1_1.setFontSize(16);

		txtAddOnBoxThreshold.setFontSize(16);
		txtAddOnBoxThreshold.setBounds(137, 57, 38, 22);
		panelAnalytics.add(txtAddOnBoxThreshold);
		txtAddOnBoxThreshold.setHorizontalAlignment(SwingConstants.CENTER);
		txtAddOnBoxThreshold.setColumns(10);
		txtAddOnBoxThreshold.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		HBLabel lblTopThird_1_1_1_1 = new HBLabel(true, "If within needing ");
		lblTopThird_1_1_1_1.setBounds(10, 58, 140, 22);
		panelAnalytics.add(lblTopThird_1_1_1_1);
		lblTopThird_1_1_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblTopThird_1_1_1_1.setFontSize(16);
		btnHelpThreshold.setBounds(507, 58, 22, 22);
		panelAnalytics.add(btnHelpThreshold);
		btnHelpThreshold.setBorderWidth(0);
		btnHelpThreshold.setFontSize(10);
		HBLabel lblTopThird_1_1_1_2 = new HBLabel(true, "days.");
		lblTopThird_1_1_1_2.setBounds(396, 38, 44, 22);
		panelAnalytics.add(lblTopThird_1_1_1_2);
		lblTopThird_1_1_1_2.setFontSize(16);
		lblReorderUsingAverages.setBounds(10, 18, 470, 22);
		panelAnalytics.add(lblReorderUsingAverages);
		lblReorderUsingAverages.setFontSize(16);
		// The run of spaces leaves room for txtBurnRateValue, placed over the label at x 281. The
		// interval label continues the sentence at x 426.
		lblReorderUsingAverages.setText("Reorder using burn rate from the last          days, which is ");
		lblReorderUsingAverages.setHorizontalAlignment(SwingConstants.LEFT);
		
		HBLabel lblTopThird_1_1_1 = new HBLabel(true, "Applying that burn rate, reorder for a supply of");
		lblTopThird_1_1_1.setBounds(10, 38, 385, 22);
		panelAnalytics.add(lblTopThird_1_1_1);
		lblTopThird_1_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblTopThird_1_1_1.setFontSize(16);
		lblInterval.setBounds(426, 18, 222, 22);
		panelAnalytics.add(lblInterval);
		lblInterval.setHorizontalAlignment(SwingConstants.LEFT);
		lblInterval.setFontSize(16);
		// The method name aside, this button only shows the threshold help text.
		btnHelpThreshold.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeAdd();
			}
		});
		lblDesiredProfile1.centerText();
	}
	/**
	 * Visibility follows the checkbox; the stored values are kept and still validated by save
	 * while the panel is hidden.
	 */
	protected void selectedUseAnalytics() {
		panelAnalytics.setVisible(this.cbUseAnalytics.isSelected());
	}
	protected void selectedMeetDesired() {
		panelDesired.setVisible(this.cbAlwaysMeetDesired.isSelected());
	}
	protected void modeAdd(){
		Utils.showMessageInformation(HELP_THRESHOLD);
	}
	/**
	 * Also resyncs both sub-panels, because setParams ticks the checkboxes directly and relies on
	 * this call to update their visibility.
	 */
	private void setProfile(DesiredBackstockDisplayProfile profile){
		lblDesiredProfile1.setObjectInLabel(profile, true);
		selectedMeetDesired();
		selectedUseAnalytics();
	}
	/**
	 * Returns null when the label holds no object; otherwise it casts, assuming the label only
	 * ever holds a profile.
	 */
	private DesiredBackstockDisplayProfile getProfileFromLabel(){
		DesiredBackstockDisplayProfile dbdp = null;
		HBObject hbo = lblDesiredProfile1.getObjectInLabelAsHBObject();
		if(hbo!=null){
			dbdp = (DesiredBackstockDisplayProfile) hbo;
		}
		return dbdp;
	}
	protected void desiredProfileSet() {
		DesiredBackstockDisplayProfile p = getProfileFromLabel();
		// The viewer is seeded with the current profile; a null result keeps the current one.
		DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer d = new DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer(user,true, p);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		DesiredBackstockDisplayProfile profile = d.getProfile();
		if(profile!=null){
			setProfile(profile);
		}
	}
	/**
	 * Each field is written into params as it validates, so a failure midway leaves the earlier
	 * fields already changed on the object.
	 */
	protected void save() throws ExceptionSaveProblem{
		if(this.params == null){
			params = new CompanyAnalyticParameters();
		}
		params.setName(txtName.validateString());

		// ANALYTICS
		if(!cbUseAnalytics.isSelected() && !cbAlwaysMeetDesired.isSelected()){
			// At least one mode must be on; with both off, the parameters would do nothing.
			throw new ExceptionSaveProblem("Must select either USE ANALYTICS or ALWAYS MEET DESIRED");
		}
		params.setUseAnalytics(cbUseAnalytics.isSelected());
		params.setAlwaysMeetDesired(cbAlwaysMeetDesired.isSelected());
		// The burn rate is validated as an integer but stored as its string form.
		params.setBurnRateValue(txtBurnRateValue.validateInteger().toString());
		params.setReorderDays(txtReorderDays.validateInteger());
		params.setAddOnBoxThreshold(txtAddOnBoxThreshold.validateInteger());

		// DESIRED
		Integer desiredProfileId = lblDesiredProfile1.getObjectInLabelHBObjectId();
		// The profile id comes from the label's object, so the do-nothing profile still counts as
		// a choice, but an empty label does not.
		if(desiredProfileId==null){
			throw new ExceptionSaveProblem("Must select what to do with desired fields.");
		}
		DesiredBackstockDisplayProfile p = getProfileFromLabel();
		params.setDesiredProfileGroup(desiredProfileId, p);
		// Persists the object only after every check has passed; any exception above skips this
		// write.
		params.updateOrInsert(SmokeUtils.getDB());
	}
	public CompanyAnalyticParameters getCompanyAnalyticParameters()
			throws ExceptionSaveProblem{
		// Reading the parameters always validates and persists first, so the caller must handle
		// ExceptionSaveProblem.
		save();
		return params;
	}
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// Forces the help button on regardless of the flag, so the explanation stays reachable
		// while the form is disabled.
		btnHelpThreshold.setEnabled(true);
	}
}
