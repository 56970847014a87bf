/*
 * An on/off toggle: a small-border, secondary HBPanel holding two radio buttons in one group, with
 * a border that turns green when the on option is selected and red otherwise. Construction first
 * places the buttons, then sets their ids, labels, initial selection and click listeners, and
 * colours the border once. Every later selection change, by click or by setSelectedButton,
 * recolours it.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HBPanelRadioButtonOnOff extends HBPanel {

	private static final long serialVersionUID = 7844685981768025894L;

	/**
	 * Button ids: the first option is ON and the second is OFF, whatever their labels say.
	 */
	public static final int OFF = 0;
	public static final int ON = 1;
	
	private Integer id = null;
	
	private HBButtonGroupForRadioButton bg = new HBButtonGroupForRadioButton();
	private HBRadioButton rd1 = new HBRadioButton("Option 1");
	private HBRadioButton rd2 = new HBRadioButton("Option 2");
	private boolean updateColor = true;

	
	public HBPanelRadioButtonOnOff(Integer id, String title){
		// Defaults select OFF, so the "Off" option starts selected and the border starts red.
		this(id, title, "On", "Off", OFF);
	}
	
	public HBPanelRadioButtonOnOff(String title){
		this(null, title, "On", "Off", OFF);
	}
	
	public HBPanelRadioButtonOnOff(Integer id, String title, String option1Text, String option2Text, Integer idToSelect){
		// Because the panel is secondary, setBorderColor writes the accent colour, which is the
		// colour this panel draws with.
		super(title, true, true);
		this.id = id;
		buildGUI();
		setupGUI(option1Text, option2Text, idToSelect);
	}
	
	private void setupGUI(String option1Text, String option2Text, Integer idToSelect) {
		rd1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColor();
			}});
		
		rd2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColor();
			}});
		
		// 1 on
		// 0 off
		rd1.setId(HBPanelRadioButtonOnOff.ON);
		rd2.setId(HBPanelRadioButtonOnOff.OFF);
		bg.add(rd1); 
		bg.add(rd2);
		
		rd1.setText(option1Text);
		rd2.setText(option2Text);
		
		bg.setSelectedButtonId(idToSelect);
		updateColor();
	}
	
	protected void updateColor() {
		// Recolours only while this flag is true. With no selection isOn returns false, so the
		// border turns red.
		if(updateColor) {
			if(isOn()) {
				setBorderColor(Constants.GREEN);
			}else{
				setBorderColor(Constants.RED);
			}
		}
		
	}

	private void buildGUI() {
		setLayout(null);
		
		// With a null layout, the two 70-by-23 buttons sit side by side at fixed positions.
		rd1.setBounds(17, 15, 70, 23);
		add(rd1);
		rd2.setBounds(96, 15, 70, 23);
		add(rd2);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public void addActionListenerToAll(ActionListener al) {
		bg.addActionListenerToAll(al);
	}
	
	public boolean isOn() {
		return bg.getSelectedButtonId() != null && bg.getSelectedButtonId().equals(HBPanelRadioButtonOnOff.ON);
	}

	public void setSelectedButton(int idToSelect) {
		bg.setSelectedButtonId(idToSelect);
		updateColor();
	}

}
