/*
 * Builds an HTML email body in one StringBuffer: the constructor writes a head whose style block
 * sizes h1 to h8 and p, and each add method appends markup and a line break in call order.
 * Formatted lines pass their text through Utils helpers, and tables are rendered by HTMLTable and
 * appended as its markup. getEmailContent closes the document once, optionally adding a signature
 * built from the current Store, and caches the result, so anything added after that is never seen.
 * The static get methods return link markup for use elsewhere without touching the buffer.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.Vector;

public class HTMLEmail extends HBObject{
	/**
	 * Holds the whole document in order; every add method appends here and getEmailContent reads
	 * it once.
	 */
	private StringBuffer sb = new StringBuffer();
	public final static int ALIGN_CENTER = 0;
	public final static int ALIGN_LEFT = 2;
	public final static int ALIGN_RIGHT = 4;
	/**
	 * Font constants name the tag that wraps the text; the constructor's styles size these tags
	 * from 100% for p up to 300% for h1, so FONT_TITLE (h7) is 150%.
	 */
	public final static String FONT_1_DEFAULT= "p";
	public final static String FONT_2 = "h8";
	public final static String FONT_3 ="h7";
	public final static String FONT_4 ="h6";
	public final static String FONT_5 ="h5";
	public final static String FONT_6 ="h4";
	public final static String FONT_7 = "h3";
	public final static String FONT_8 = "h2";
	public final static String FONT_9 = "h1";
	public final static String FONT_TITLE = FONT_3 ;
	/**
	 * Starts the buffer with the html and head elements so that every later line follows the style
	 * block.
	 */
	public HTMLEmail(){
		
		sb.append("<html><head><style>\r\n");
		sb.append("h1 {\r\n");
		sb.append("    font-size: 300%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h2 {\r\n");
		sb.append("    font-size: 275%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h3 {\r\n");
		sb.append("    font-size: 250%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h4 {\r\n");
		sb.append("    font-size: 225%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h5 {\r\n");
		sb.append("    font-size: 200%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h6 {\r\n");
		sb.append("    font-size: 175%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h7 {\r\n");
		sb.append("    font-size: 150%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("h8 {\r\n");
		sb.append("    font-size: 125%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		
		sb.append("p {\r\n");
		sb.append("    font-size: 100%;line-height: 100%;margin: 0 0 0 0;\r\n");
		sb.append("}\r\n");
		sb.append("</style></head>\r\n\r\n");
	}
	/**
	 * Appends content as given, then a br; null content is written as the text null because of the
	 * string concatenation.
	 */
	public void addLine(String content){
		sb.append(content+"<br>\r\n");
	}
	
	public void addLineBold(String content){
		addLine(content, null, true, null, null);
	}
	public void addLineCenter(String content){
		addLine(content, ALIGN_CENTER, null, null,null);
	}
	
	public void addLineCenterBold(String content){
		addLine(content, ALIGN_CENTER, true, null,null);
	}
	
	public void addLineCenterBoldLarge(String content){
		addLine(content, ALIGN_CENTER, true, FONT_TITLE,null);
	}
	
	public void addLineCenter(String content, String size){
		addLine(content, ALIGN_CENTER, null, size,null);
	}
	
	/**
	 * Wraps the text in the order bold, size, colour, then alignment, so the alignment markup ends
	 * up outermost; null arguments are handed to the Utils helpers as they are.
	 */
	public void addLine(String content, Integer alignment, Boolean bold, String size, String color ){
		content = Utils.htmlFormatBold(content,bold);
		content = Utils.htmlFormatTextSize(content, size);
		content = Utils.htmlFormatColor(content, color);
		content = Utils.htmlFormatAlignment(content, alignment);
		addLine(content);
	}
	
	
	public void addLineBreak(){
		sb.append("<br>\r\n");
	}
	
	/**
	 * The empty paragraph forces a page break after it when the email is printed.
	 */
	public void addPageBreak(){
		sb.append("<p style=\"page-break-after:always;\"></p>\r\n");
	}
	public void addTable(HTMLTable htmlTable){
		sb.append(htmlTable.getTable()+"\r\n");
	}
	
	/**
	 * Converts the HBTable through Utils.buildHTML with both flags false, then appends it like any
	 * other HTMLTable.
	 */
	public void addTable(HBTable table){
		HTMLTable htmlTable = Utils.buildHTML(table, false, false);
		addTable(htmlTable);
	}
	
	

/**
 * Writes the anchor, the image and the closing tag as three separate lines, each followed by a br;
 * the alt text repeats the link target.
 */
public void addImageLink(String clickableLink, String imageLink){
	addLine("<a href="+clickableLink+">");
	addLine("<img src="+imageLink+" alt=\""+clickableLink+"\">");
	addLine("</a>");
}
public void addLink(String text, String link){
	addLine(getLink(text, link));
}
public void addLink(String link){
	addLink(null, link);
}

/**
 * Returns an anchor that shows text, or the link itself when text is null, and an empty string
 * when link is null, so addLink then writes only a br.
 */
public static String getLink(String text, String link){
	StringBuffer sb = new StringBuffer();
	if(link!=null){
		sb.append("<a href="+link+">");
		if(text!=null){
			sb.append(text);
		}else{
			sb.append(link);
		}
		sb.append("</a>");
	}
	return sb.toString();
}

public void addEmailLink(String email){
	addLine(getEmailLink(email));
}
/**
 * Returns an empty string for null, so addEmailLink(null) still appends an empty line.
 */
public static String getEmailLink(String email){
	if(email==null){
		return "";
	}
	return "<a href=\"mailto:"+email+"\">"+email+"</a>";
}
/**
 * A null number adds nothing at all, unlike the String overload, which still appends a br after an
 * empty string.
 */
public void addTelephoneLink(Long phoneNumber){
	if(phoneNumber!=null){
		String pn = String.valueOf(phoneNumber);
		addTelephoneLink(pn);
	}
}
public static String getTelephoneLink(Long phoneNumber){
	String s = "";
	if(phoneNumber!=null){
		String pn = String.valueOf(phoneNumber);
		s = getTelephoneLink(pn);
	}
	return s;
}

public void addTelephoneLink(String phoneNumber){
	addLine(getTelephoneLink(phoneNumber));
}
/**
 * The tel href keeps the raw digits, while the visible text goes through Utils.formatPhoneNumber.
 */
public static String getTelephoneLink(String phoneNumber){
	if(phoneNumber==null){
		return "";
	}
	
	return "<a href=\"tel:"+phoneNumber+"\">"+Utils.formatPhoneNumber(phoneNumber)+"</a>";
}


/**
 * Appends a break, the store's email signature in bold and, when Utils reports that the logo
 * exists, the logo linked to the store website, straight into the buffer. The website and social
 * links are only returned, so they land after these lines when the caller adds them.
 */
private String getSignatureForMessage(){
	LOGGER.info("**************************************************");
	LOGGER.info("*************    SIGNATURE    ********************");
	LOGGER.info("**************************************************");
	Store store = SmokeUtils.getStore();
	addLineBreak();
	addLine(store.getEmailSignature(),null, true, null, null);
	boolean exists = Utils.doesImageExist(store.getLogoForEmail());
	if(exists){
		addImageLink("http://"+store.getWebsite(), store.getLogoForEmail());
	}
	
	String web = "";
	String ig = "";
	String t = "";
	String fb = "";
	// Each link block is built only when its store field is non-null, and the returned string
	// joins them as website, Instagram, Facebook, then Twitter.
	if(store.getWebsite() != null ){
		web ="<a href=\"http://"+store.getWebsite()+"\">"+ store.getWebsite() + "</a> <br>  ";
	}
	
	if(store.getInstagram() != null ){
		ig ="<a target=\"_blank\" title=\"Follow us on Instagram\" href=\"http://www.instagram.com/"+ store.getInstagram()+"\">"+
				"<img alt=\"Follow me on Instagram\" src=\"https://vendor-site.example/wp-content/uploads/2023/02/ig.jpg\" border=0></a>"+
				 "	<a href=\"http://www.instagram.com/"+store.getInstagram()+"\"> </a>   ";
				 
	}
	if(store.getTwitter() != null ){
		t ="<a target=\"_blank\" title=\"Follow us on Twitter\" href=\"http://www.twitter.com/"+ store.getTwitter()+"\">"+
				"<img alt=\"Follow us on Twitter\" src=\"https://c866088.ssl.cf3.rackcdn.com/assets/twiiter40x40.png\" border=0></a>"+
				 "<a href=\"http://www.twitter.com/"+store.getTwitter()+"\"> </a>   ";
				 
	}
	if(store.getFacebook()!= null ){
		fb = "<a target=\"_blank\" title=\"Follow us on Facebook\" href=\"http://www.facebook.com/"+ store.getFacebook()+"\">"+
				"<img alt=\"Follow us on Facebook\" src=\"https://c866088.ssl.cf3.rackcdn.com/assets/facebook40x40.png\" border=0></a>"+
				 "<a href=\"http://www.facebook.com/"+store.getFacebook()+"\"> </a>   ";
	}
	return (web+ig+fb+t);
}



public String getEmailContent(){
	return getEmailContent(true);
}
@Override
public String toString(){
	return getEmailContent();
}

private String content = null;
/**
 * The first call fixes the content: it appends a break, the signature if requested and the closing
 * html tag, then caches the string. Later calls return the cache and ignore addSignature, and
 * toString goes through here too, so logging the email also seals it.
 */
public String getEmailContent(boolean addSignature){
	if(content==null){
		addLineBreak();
		if(addSignature){
			addLine(getSignatureForMessage());
		}
		sb.append("</html>");
		content =sb.toString();
	}
    return content;
}



/**
 * Returns null; this object supplies no table row.
 */
@Override
public Vector<Object> getV(int metaDataIndex) {
	return null;
}



@Override
public int getBasicMetaDataIndex() {
	return 0;
}



public void addBlankLine() {
	addLineBreak();
}
}
