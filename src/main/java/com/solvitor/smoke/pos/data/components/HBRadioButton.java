/*
 * A radio button in the system base and accent colours with a plain font, carrying an Integer id
 * for use by a button group. Every constructor ends in the four-argument one, which sets the text,
 * colours, font and id.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.Font;

import javax.swing.JRadioButton;

public class HBRadioButton extends JRadioButton{
	private static final long serialVersionUID = -1850326037968637701L;

	private String fontName = HBLNFSettings.SYSTEM_FONT_TYPE_SPACED;
	/**
	 * Font size in points; setFontSize rebuilds the font with the current name.
	 */
	private int fontSize = 12;
	
	private Integer idAssociated = null;
	
	public HBRadioButton(String text){
		this(text, false, null);
	}
	
	public HBRadioButton(String text, Integer idAssociated){
		this(text, false, idAssociated);
	}
	
	public HBRadioButton(boolean addHTML, String text){
		this(text, false, addHTML, null);
	}
	
	public HBRadioButton(String text, boolean useSecondaryFont){
		this(text, useSecondaryFont, false, null);
	}
	
	public HBRadioButton(String text, boolean useSecondaryFont, Integer idAssociated){
		this(text, useSecondaryFont, false, idAssociated);
	}
	
	public HBRadioButton(String text, boolean useSecondaryFont, boolean addHTML, Integer idAssociated){
		super(text);
		
		// The html wrapper makes Swing render the label as HTML; the id below still uses the
		// unwrapped argument.
		if(addHTML) setText("<html>" + text + "</html>");
		
		setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		
		if(useSecondaryFont) {
			changeToSecondaryFont();
		}
		updateFont();
		
		if(idAssociated != null) {
			this.idAssociated = idAssociated;
		}else{
			// With no explicit id, the hash of the text becomes the id, so a null text fails here.
			this.idAssociated = text.hashCode();
		}
	}
	
	private void updateFont(){
		setFont(new Font(fontName,Font.PLAIN, fontSize));
	}
	
	public void setFontSize(int fontSize){
		this.fontSize = fontSize;
		updateFont();
	}
	
	public void changeToSecondaryFont(){
		fontName = HBLNFSettings.SYSTEM_FONT_NORMAL;
		updateFont();
	}	
	
	public void setId(Integer id) {
		this.idAssociated = id;
	}
	public Integer getId() {
		return idAssociated;
	}

}
