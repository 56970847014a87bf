/*
 * Builds an HTML e-mail in a single StringBuffer. The constructor writes the head with heading and
 * paragraph styles, the add methods append body lines that each end in <br>, and getEmailContent
 * closes the document. getEmailContent writes a break, an optional store signature and </html>
 * into the buffer itself, so a second call repeats them. toString cuts the buffer back to its
 * earlier length, so the message is unchanged afterwards. getV and getBasicMetaDataIndex only meet
 * the HBObject contract.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.util.Vector;

import javax.swing.SwingConstants;

public class HTMLEmail extends HBObject{
    
    private StringBuffer sb = new StringBuffer();
    
    public HTMLEmail(){
        // The size names passed to addLine pick these rules, stepping down from h1 at 300% to p at
        // 100%.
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
    
    public void addLine(String content) {
        sb.append(content+"<br>\r\n");
    }
    
    /**
     * size is a tag name such as "h3", giving <h3>content</h3>; null returns the content
     * unchanged.
     */
    private String addSize(String content, String size){
        if(size != null){
            return "<"+size+">"+content+"</"+size+">";
        }else{
            return content;
        }
    }
    
    /**
     * Boolean rather than boolean lets callers pass null for not bold; the null test also avoids
     * an unboxing exception.
     */
    private String addBold(String content, Boolean b){
        if(b != null && b){
            return "<b>"+content+"</b>";
        }else{
            return content;
        }
    }
    
    private String addColor(String content, String c){
        if(c != null){
            return "<font color=\""+c+"\">"+content+"</font>";
        }else{
            return content;
        }
    }
    
    /**
     * Only CENTER and RIGHT change the content; LEFT, any other value or null return it as given.
     */
    private String addAlignment(String content, Integer alignment){
        if(alignment != null){
            if(alignment == SwingConstants.CENTER){
                return "<center>"+content+"</center>";
            }else if(alignment == SwingConstants.RIGHT){
                return "<P ALIGN=\"right\">"+content+"</p>";
            }
        }
        return content;
    }
    
    public void addLineBold(String content){
        addLine(content,null,true,null,null);
    }
    
    public void addLineCenter(String content){
        addLine(content,SwingConstants.CENTER,null,null,null);
    }
    
    public void addLineCenter(String content, String size){
        addLine(content,SwingConstants.CENTER,null,size,null);
    }
    
    /**
     * The wraps are applied from the inside out, so addLine("Total", CENTER, true, "h3", "red")
     * yields <center><font color="red"><h3><b>Total</b></h3></font></center><br>.
     */
    public void addLine(String content, Integer alignment, Boolean bold, String size, String color){
        content = addBold(content,bold);
        content = addSize(content,size);
        content = addColor(content,color);
        content = addAlignment(content,alignment);
        
        addLine(content);
    }
    
    public void addLineBreak(){
        sb.append("<br>\r\n");
    }
    
    public void addPageBreak(){
        sb.append("<p style=\"page-break-after:always;\"></p>\r\n");
    }
    
    public void addTable(HTMLTable htmlTable){
        sb.append(htmlTable.getTable()+"\r\n");
    }
    
    public void addTable(HBTable table){
        // Converts the table through Utils.buildHTML with both flags false, then appends it like
        // any prebuilt HTMLTable.
        HTMLTable htmlTable = Utils.buildHTML(table, false, false);
        addTable(htmlTable);
    }
    
    public void addImageLink(String clickableLink, String imageLink){
        // Each of the three pieces goes through addLine, so each gets its own <br>.
        addLine("<a href="+clickableLink+">");
        addLine("<img src="+imageLink+" alt=\""+clickableLink+"\">");
        addLine("</a>");
    }
    
    /**Adds the link shown as the given text, or as the link itself if text is null*/
    public void addLink(String text, String link){
        addLine(getLink(text, link));
    }
    
    /**Adds the link where the text is the link*/
    public void addLink(String link){
        addLink(null,link);
    }
    
    public String getLink(String text, String link){
        // A local buffer so that building a link does not touch the message.
        StringBuffer sb = new StringBuffer();
        // A null link gives an empty string whatever the text is.
        if(link != null){
            sb.append("<a href="+link+">");
            if(text != null){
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
    
    public String getEmailLink(String email){
        // For null, addEmailLink then appends only a <br>.
        if(email == null){
            return "";
        }else{
            return "<a href=\"mailto:"+email+"\">"+email+"</a>";
        }
    }
    
    
    /**
     * This has two effects. It appends a break, the bold store signature and the logo link
     * straight into the message, and it returns the website and social-link HTML for the caller to
     * add. The order in the message is therefore signature, logo, then links.
     */
    private String getSignature(){
        Store store = SmokeUtils.getStore();
        
        addLineBreak();
        
        addLine(store.getEmailSignature(),null,true,null,null);
        
        boolean exists = Utils.doesImageExist(store.getLogoForEmail());
        // The logo link is added only when Utils.doesImageExist reports the image; it points at
        // the store website.
        if(exists){
            addImageLink("http://"+store.getWebsite(),store.getLogoForEmail());
        }
        String web = "";
        String ig = "";
        String t = "";
        String fb = "";
            
        if(store.getWebsite() != null){
            web = "<a href=\"http://"+store.getWebsite()+"\">"+store.getWebsite()+"</a> <br>  ";
        }
        if(store.getInstagram() != null){
            ig = "<a target=\"_blank\" title=\"Follow us on Instagram\" href=\"http://www.instagram.com/"+store.getInstagram()+"\"><img alt=\"Follow me on Instagram\" src=\"https://c866088.ssl.cf3.rackcdn.com/assets/instagram40x40.png\" border=0></a>\t<a href=\"http://www.instagram.com/"+store.getInstagram()+"\"> </a>   ";
        }
        if(store.getTwitter() != null){
            t = "<a target=\"_blank\" title=\"Follow us on Twitter\" href=\"http://www.twitter.com/"+store.getTwitter()+"\"><img alt\"Follow us on Twitter\" src=\"https://c866088.ssl.cf3.rackcdn.com/assets/twiiter40x40.png\" border=0></a><a href=\"http://www.twitter.com/"+store.getTwitter()+"\"> </a>   ";
        }
        if(store.getFacebook() != null){
            fb = "<a target=\"_blank\" title\"Follow us on Facebook\" href=\"http://www.facebook.com/"+store.getFacebook()+"\"><img alt=\"Follow us on Facebook\" src=\"https://c866088.ssl.cf3.rackcdn.com/assets/facebook40x40.png\" border=0></a><a href=\"http://www.facebook.com/"+store.getFacebook()+"\"> </a>   ";
        }
        // Each part is empty when the store value is null; the parts join in the order website,
        // Instagram, Facebook, Twitter.
        return web+ig+fb+t;
    }
    
    public String getEmailContent(){
        return getEmailContent(true);
    }
    
    @Override
    public String toString(){
        // Saves the length before getEmailContent appends and restores it afterwards, so repeated
        // toString calls return the same text.
        int length = sb.length();
        String content = getEmailContent();
        sb.setLength(length);
        return content;
    }
    
    public String getEmailContent(boolean addSignature){
        
        addLineBreak();
        
        // With false, no store lookup happens and the message ends with just the break and
        // </html>.
        if(addSignature){
            addLine(getSignature());
        }
        sb.append("</html>");
        
        return sb.toString();
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // Shell function.
        return null;
    }

    @Override
    public int getBasicMetaDataIndex() {
        // Shell function.
        return 0;
    }
    
}
