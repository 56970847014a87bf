/*
 * A JSpinner with a 160-point font whose two arrow buttons and number editor are placed by hand
 * under a null layout.
 */
package com.solvitor.smoke.pos.common.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;
import javax.swing.plaf.basic.BasicArrowButton;

public class SpinnerSmoke extends JSpinner{

	public SpinnerSmoke() {
		super();
		
		// Without a layout manager the bounds set below are kept; each child is moved only if it
		// has the expected type at that position.
		setLayout(null);
		int width = 75;
		Component c = this.getComponent(0);
		if (c instanceof BasicArrowButton){
			BasicArrowButton b = (BasicArrowButton) c;
			// The following setSize overrides the width and height from setBounds, leaving a 75 by
			// 75 button at x 190.
			b.setBounds(190,2,200,200);
			b.setSize(width,width);
		}
		Component c2 = this.getComponent(1);
		if (c2 instanceof BasicArrowButton){
			BasicArrowButton b = (BasicArrowButton) c2;
			b.setBounds(190,width+10,200,200);
			b.setSize(width,width);
		}
		Component c3 = this.getComponent(2);
		if (c3 instanceof NumberEditor){
			NumberEditor ne = (NumberEditor) c3;
			ne.setBounds(2, 2, 10, 20);
			ne.setSize(180,160);
			ne.setAlignmentY(0f);
		}
		
		this.setFont(new Font("Tahoma", Font.PLAIN, 160));
		this.setSize(new Dimension(299, 200));
	}

}
