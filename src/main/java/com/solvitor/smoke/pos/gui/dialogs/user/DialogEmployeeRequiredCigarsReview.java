/*
 * Shows one EmployeeSmokeList entry for review, letting a reviewer set a rating, strength and body
 * on three sliders and write notes, then saves the entry to the database. The constructor places
 * the components, then loads the entry's values into them and sets up the sliders. Each slider
 * listener rewrites its label's text and colour and stores the numeric value inside that label.
 * reviewItem reads those stored values back, not the sliders. Saving changes the entry in place
 * and persists it, while both cancel paths set the entry to null, so getSmokeListItem returns null
 * after a cancel and the entry after a save.
 */
package com.solvitor.smoke.pos.gui.dialogs.user;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBColorForRangeFinder;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.AccountReviewTastingNote;
import com.solvitor.smoke.pos.data.user.EmployeeSmokeList;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so the dialog can be passed as the callback when the tasting-note
 * table is built.
 */
public class DialogEmployeeRequiredCigarsReview extends SMoKEDialogWithEscape implements CallbackHBTable{

    private static final long serialVersionUID = 3531885587900128673L;
    private HBPanel contentPane = new HBPanel(new Object());
    private HBLabel lblItem = new HBLabel("");
    private JSlider sliderRating = new JSlider();
    private JSlider sliderStrength = new JSlider();
    private JSlider sliderBody = new JSlider();
    private JTextArea txtReview = new JTextArea();
    private HBLabel lblRating = new HBLabel("3.5");
    private HBLabel lblStrength = new HBLabel("Strength");
    private HBLabel lblBody = new HBLabel("Body");
    /**
     * The entry under review; reviewItem changes it in place, and cancel or close sets it to null.
     */
    private EmployeeSmokeList employeeSmokeList = null;
    private HBButton btnCancel = new HBButton("Cancel");
    private HBButton btnReviewItem = new HBButton("Review Item");
    private HBLabel lblUser = new HBLabel("");
    private HBLabel lblReviewer = new HBLabel("Reviewer:");
    private HBLabel lblItem_1 = new HBLabel("Item:");
    /**
     * Built in buildGUI but hidden in setupGUI along with its scroll pane.
     */
    private HBTable table;
    private JScrollPane scrollPane_1 = new JScrollPane();

    /**
     * Create the dialog.
     */
    public DialogEmployeeRequiredCigarsReview(HBUser user, EmployeeSmokeList smokeListItem, boolean viewOnly) {
	// The parent constructor sets the inherited user, which buildGUI needs to build the table
	// metadata.
	super(user);
	this.employeeSmokeList = smokeListItem;
	buildGUI();
	setupGUI(viewOnly);
    }

    private void setupGUI(boolean viewOnly) {
	//Set sliders to the system base color.
	sliderStrength.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
	sliderBody.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
	sliderRating.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);

	// The reviewer shown is the employee named by the entry's id, not the user who opened the
	// dialog.
	HBUser userForReview = SMoKEMetaData.getUserById(employeeSmokeList.getEmployeeId());
	lblUser.setText(userForReview.getName());
	lblItem.setText(employeeSmokeList.getBrand()+" - "+employeeSmokeList.getName());
	txtReview.setText(employeeSmokeList.getReview());
	scrollPane_1.setVisible(false);
	// Renders the rating slider's construction-time value; setupSliderRating sets the real value
	// below and renders it again.
	updateRating();
	// View-only mode locks the rating slider and the notes and hides the save button; both Cancel
	// buttons stay active.
	if(viewOnly){
	    sliderRating.setEnabled(false);
	    txtReview.setEditable(false);
	    btnReviewItem.setVisible(false);
	}

	// Keys match the 2 to 6 range passed to the strength and body setup calls below, so every tick
	// has a word.
	Hashtable<Integer, JLabel> labelTableStrength = new Hashtable<Integer, JLabel>();
	labelTableStrength.put(2, new JLabel("Mild"));
	labelTableStrength.put(3, new JLabel("Mild-Medium"));
	labelTableStrength.put(4, new JLabel("Medium"));
	labelTableStrength.put(5, new JLabel("Medium-Full"));
	labelTableStrength.put(6, new JLabel("Full"));

	Hashtable<Integer, JLabel> labelTableBody = new Hashtable<Integer, JLabel>();
	labelTableBody.put(2, new JLabel("Mild"));
	labelTableBody.put(3, new JLabel("Mild-Medium"));
	labelTableBody.put(4, new JLabel("Medium"));
	labelTableBody.put(5, new JLabel("Medium-Full"));
	labelTableBody.put(6, new JLabel("Full"));

	setupSliderRating();

	// Arguments are major tick spacing 1, the label table, range 2 to 6, and default 4 ("Medium"),
	// which is used when the entry has no saved value.
	setupSliderStrength(1, labelTableStrength, 2, 6, 4);

	setupSliderBody(1, labelTableBody, 2, 6, 4);

	// Runs after all three label tables are installed, since it walks each slider's current table.
	setLabelsToWhite(sliderRating);
	setLabelsToWhite(sliderStrength);
	setLabelsToWhite(sliderBody);
    }

    /**
     * Turns every label in the slider's label table white and does nothing when there is no table.
     * The cast assumes every entry is a JLabel, which holds for the tables built in this class.
     */
    private void setLabelsToWhite(JSlider slider){
	Dictionary dictionary = slider.getLabelTable();
	if (dictionary != null) {
	    Enumeration keys = dictionary.keys();
	    while (keys.hasMoreElements()) {
		JLabel label = (JLabel) dictionary.get(keys.nextElement());
		label.setForeground(Color.WHITE);
	    }
	}
    }

    /**
     * The rating works in tenths. The range 0 to 50 maps to 0.0 to 5.0, and the labels at every 10
     * show whole numbers. The default is 25 (2.5); if the entry has a review, the value is its
     * rating times ten, cut to an int, so 3.7 becomes 37.
     */
    private void setupSliderRating() {
	int majorTickSpacing = 10;
	int min = 0;
	int max = 50;
	Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
	labelTable.put(0, new JLabel("0"));
	labelTable.put(10, new JLabel("1"));
	labelTable.put(20, new JLabel("2"));
	labelTable.put(30, new JLabel("3"));
	labelTable.put(40, new JLabel("4"));
	labelTable.put(50, new JLabel("5"));
	int value = 25;
	if (employeeSmokeList.getReview() != null){
	    value = (int) (employeeSmokeList.getRating()*10);
	}
	sliderRating.setValue(value);
	// The listener is added afterwards, so the first label update is made by hand here.
	updateRating();
	sliderRating.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent event) {
		updateRating();
	    }
	});

	sliderRating.setBackground(new Color(64,64,64));
	sliderRating.setForeground(Color.WHITE);
	sliderRating.setFont(new Font("Tahoma", Font.PLAIN, 25));
	sliderRating.setPaintLabels(true);
	sliderRating.setPaintTicks(true);
	sliderRating.setLabelTable(labelTable);
	sliderRating.setMinorTickSpacing(1);
	sliderRating.setMajorTickSpacing(majorTickSpacing);
	sliderRating.setSnapToTicks(true);
	// The bounds are set after the listener is registered, so a stored value above 50 is clamped
	// and the label is refreshed through the listener.
	sliderRating.setMinimum(min);
	sliderRating.setMaximum(max);
    }

    /**
     * The saved body replaces the default only when the entry has a review and a non-null body.
     * Min and max are set before the value, so the value is clamped into 2 to 6.
     */
    private void setupSliderBody(int majorTickSpacing, Hashtable<Integer, JLabel> labelTable, int min, int max, int value) {
	sliderBody.setBackground(new Color(64,64,64));
	sliderBody.setForeground(Color.WHITE);
	sliderBody.setFont(new Font("Tahoma", Font.PLAIN, 25));
	sliderBody.setPaintLabels(true);
	sliderBody.setPaintTicks(true);
	sliderBody.setLabelTable(labelTable);
	sliderBody.setMinorTickSpacing(1);
	sliderBody.setMajorTickSpacing(majorTickSpacing);
	sliderBody.setSnapToTicks(true);
	sliderBody.setMinimum(min);
	sliderBody.setMaximum(max);
	if (employeeSmokeList.getReview() != null){
	    if( employeeSmokeList.getBody() != null){
		value = employeeSmokeList.getBody();
	    }
	}
	sliderBody.setValue(value);
	updateBody();
	sliderBody.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent event) {
		updateBody();
	    }
	});
    }

    /**
     * Works the same way as setupSliderBody, with the saved strength taking the place of the
     * default.
     */
    private void setupSliderStrength(int majorTickSpacing, Hashtable<Integer, JLabel> labelTable, int min, int max, int value) {
	sliderStrength.setBackground(new Color(64,64,64));
	sliderStrength.setForeground(Color.WHITE);
	sliderStrength.setFont(new Font("Tahoma", Font.PLAIN, 25));
	sliderStrength.setPaintLabels(true);
	sliderStrength.setPaintTicks(true);
	sliderStrength.setLabelTable(labelTable);
	sliderStrength.setMinorTickSpacing(1);
	sliderStrength.setMajorTickSpacing(majorTickSpacing);
	sliderStrength.setSnapToTicks(true);
	sliderStrength.setMinimum(min);
	sliderStrength.setMaximum(max);
	if (employeeSmokeList.getReview() != null){
	    if (employeeSmokeList.getStrength() != null){
		value = employeeSmokeList.getStrength();
	    }
	}
	sliderStrength.setValue(value);
	updateStrength();
	sliderStrength.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent event) {
		updateStrength();
	    }
	});
    }

    /**
     * Uses a null layout with absolute pixel bounds in a 756 by 875 window, so moving a component
     * means editing its bounds directly.
     */
    private void buildGUI() {
	setBounds(0,0, 756,875);
	contentPane.setLayout(null);
	setContentPane(contentPane);
	
	lblItem.setFont(new Font("Tahoma", Font.PLAIN, 30));
	lblItem.setBounds(21, 94, 698, 37);
	contentPane.add(lblItem);
	
	btnReviewItem.setFont(new Font("Tahoma", Font.PLAIN, 18));
	// The save button goes through reviewItem, which may refuse and leave the dialog open.
	btnReviewItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		reviewItem();
	    }
	});
	btnReviewItem.setBounds(374, 753, 345, 62);
	contentPane.add(btnReviewItem);
	
	JScrollPane scrollPane = new JScrollPane();
	scrollPane.setBounds(21, 497, 698, 245);
	contentPane.add(scrollPane);
	
	txtReview.setFont(new Font("Monospaced", Font.PLAIN, 18));
	// The notes wrap at word boundaries inside their own scroll pane.
	txtReview.setLineWrap(true);
	txtReview.setWrapStyleWord(true);
	scrollPane.setViewportView(txtReview);
	contentPane.add(lblRating);
	btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
	btnCancel.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		close();
	    }
	});
	btnCancel.setBounds(1461, 991, 213, 66);
	contentPane.add(btnCancel);
	lblUser.setFont(new Font("Tahoma", Font.PLAIN, 30));
	
	lblUser.setBounds(21, 38, 698, 37);
	contentPane.add(lblUser);
	lblReviewer.setBounds(21, 16, 94, 14);
	
	contentPane.add(lblReviewer);
	lblItem_1.setBounds(21, 75, 94, 14);
	contentPane.add(lblItem_1);
	sliderRating.setBounds(21, 182, 698, 62);
	
	contentPane.add(sliderRating);
	sliderStrength.setBounds(21, 282, 698, 62);
	contentPane.add(sliderStrength);
	sliderBody.setBounds(21, 384, 698, 62);
	contentPane.add(sliderBody);
	lblStrength.setHorizontalAlignment(SwingConstants.CENTER);
	
	lblStrength.setFont(new Font("Tahoma", Font.PLAIN, 30));
	lblStrength.setBounds(21, 245, 698, 37);
	contentPane.add(lblStrength);
	lblBody.setHorizontalAlignment(SwingConstants.CENTER);
	
	lblBody.setFont(new Font("Tahoma", Font.PLAIN, 30));
	lblBody.setBounds(21, 344, 698, 37);
	contentPane.add(lblBody);
	
	HBLabel lblNotes = new HBLabel("Notes");
	lblNotes.setHorizontalAlignment(SwingConstants.CENTER);
	lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 30));
	lblNotes.setBounds(21, 457, 698, 37);
	contentPane.add(lblNotes);
	
	scrollPane_1.setBounds(534, 16, 351, 304);
	contentPane.add(scrollPane_1);
	
	// Builds the table with this dialog as its callback and the user set by the parent
	// constructor.
	table = new HBTable(AccountReviewTastingNote.getMetaData(user, this, AccountReviewTastingNote.MDI_BASIC));
	scrollPane_1.setViewportView(table);
	lblRating.setHorizontalAlignment(SwingConstants.CENTER);
	
	lblRating.setFont(new Font("Tahoma", Font.PLAIN, 30));
	lblRating.setBounds(21, 142, 698, 37);
	contentPane.add(lblRating);
	
	// This second Cancel button, placed beside the save button, calls cancel(), which has the same
	// effect as close().
	HBButton btnReviewItem_1 = new HBButton("Cancel");
	btnReviewItem_1.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		cancel();
	    }
	});
	btnReviewItem_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
	btnReviewItem_1.setBounds(21, 753, 345, 62);
	contentPane.add(btnReviewItem_1);
    }

    /**
     * Sets the entry to null so getSmokeListItem reports that nothing was saved, then closes
     * through the parent.
     */
    protected void cancel() {
	employeeSmokeList = null;
	super.close();
    }

    /**
     * Turns tenths into a rating, for example 37 into 3.7, rounding to one decimal to drop
     * floating-point residue. The double is stored in the label for reviewItem, and the colour is
     * taken from the 0.0 to 5.0 range.
     */
    protected void updateRating(){
	double rating = Utils.round(((double)sliderRating.getValue())/10, 1);
	lblRating.setObjectInLabel(rating, false);
	lblRating.setText("Rating: "+String.valueOf(rating));
	lblRating.setFontColor(HBColorForRangeFinder.getBackgroundColorGradientDown(rating, 0.0, 5.0));
    }

    /**
     * Looks up the display text for the slider value in SMoKEMetaData and stores the Integer in
     * the label for reviewItem. The colour is taken from a 0 to 7 range.
     */
    protected void updateStrength(){
	int strength = sliderStrength.getValue();
	lblStrength.setObjectInLabel(strength, false);
	lblStrength.setText("Strength: "+SMoKEMetaData.getStrengths().get(strength).getValue());
	lblStrength.setFontColor(HBColorForRangeFinder.getBackgroundColorGradientUp(strength, 0, 7));
    }

    /**
     * Mirrors updateStrength, using the body lookup and storing the body value in its label.
     */
    protected void updateBody(){
	int body = sliderBody.getValue();
	lblBody.setObjectInLabel(body, false);
	lblBody.setText("Body: "+SMoKEMetaData.getBodies().get(body).getValue());
	lblBody.setFontColor(HBColorForRangeFinder.getBackgroundColorGradientUp(body, 0, 7));
    }

    /**
     * Reads the values stored in the labels, not the sliders.
     */
    protected void reviewItem() {
	Double rating = lblRating.getObjectInLabelAsDouble();
	Integer strength = lblStrength.getObjectInLabelAsInteger();
	Integer body = lblBody.getObjectInLabelAsInteger();
	// A slider left at 0 stores 0.0, which fails this check and counts as no rating.
	if (rating != null && rating > 0){
	    String review = txtReview.getText();
	    review = review.trim();
	    // The trimmed notes must be strictly longer than the threshold from
	    // EmployeeDiscountCalculator.
	    if (review.length() > EmployeeDiscountCalculator.getEmployeePointsReviewLength()){
		employeeSmokeList.setReview(review);
		employeeSmokeList.setRating(rating);
		employeeSmokeList.setStrength(strength);
		employeeSmokeList.setBody(body);
		// Persists the changed entry, then calls the parent close directly, skipping this class's
		// override, so the entry stays non-null for getSmokeListItem.
		employeeSmokeList.updateOrInsert(SmokeUtils.getDB());
		super.close();
	    } else{
		JOptionPane.showMessageDialog(this, "<html>Review must be at least "
			+ "100 characters long.<br><br>Poorly written reviews may result in loss<br>of privilege to buy cigars with points.<br><br>If you don't want to write a good review,<br>then just buy a cigar with your discount,<br>not points.</html>");
	    }

	} else{
	    JOptionPane.showMessageDialog(this, "<html>Must provide a rating.<br><br>Slide the scale to where you think it ranks.</html>");
	}
    }

    /**
     * The close path also sets the entry to null, so closing counts the same as cancelling.
     */
    @Override
    protected void close() {
	employeeSmokeList = null;
	super.close();
    }

    /**
     * Returns null after a cancel or close, and the updated entry after a successful save.
     */
    public EmployeeSmokeList getSmokeListItem() {
	return employeeSmokeList;
    }

    /**
     * All four table callbacks are empty, so selecting, clicking or dropping on the table does
     * nothing here.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent listSelectionEvent, HBObject objectSelected, HBObject cellObjectSelected) {

    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject objectSelected) {

    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject objectSelected) {

    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

    }
}
