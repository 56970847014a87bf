/*
 * Holds one scheduled Instagram post as a database row object: the name, media path and type,
 * caption, schedule time, scheduling user, the post key stored once posted, and two ordered
 * hashtag sets. One set is joined onto the caption and the other is posted later as a comment. The
 * add methods keep the two sets from sharing a tag, and both are saved as space-separated strings
 * that the full constructor parses back into sets. getQueryBuilder and getPreparedStatement must
 * list the columns in the same order. getV and getMetaData together describe a three-column table
 * row.
 */
package com.solvitor.modules.instagramModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;

public class InstagramScheduledPost extends HBObjectDB{
    
    /**
     * The index comes from the class object's hash code, which is not promised to be the same
     * between JVM runs, so it is only compared within one run, as getMetaData does.
     */
    public static final int MDI_BASIC = InstagramScheduledPost.class.hashCode();
    @Override
    public int getBasicMetaDataIndex(){return MDI_BASIC;}
    
    private String name = null;
    private String description = null;
    private String pathToMedia = null;
    private int mediaType = 0;
    private String caption = null;
    private DateTime dateTime = null;
    private Integer scheduledBy = null;
    private Long postPk = null;
    /**
     * Tags joined onto the caption by getPost; LinkedHashSet keeps them in the order they were
     * added, so the saved string and the caption list them that way.
     */
    private LinkedHashSet<String> hashTagAppend = new LinkedHashSet();
    /**
     * Tags posted as a separate comment after the post; hasFollowUpComment is true whenever this
     * set is non-empty.
     */
    private LinkedHashSet<String> hashTagFollowUp = new LinkedHashSet();
    
    /**
     * Sets only the name and scheduler and passes a null id; every other field stays null, 0 or
     * empty until a setter fills it.
     */
    public InstagramScheduledPost(String name, Integer scheduledBy){
        super(null);
        this.name = name;
        this.scheduledBy = scheduledBy;
    }
    
    public InstagramScheduledPost(Integer id, String name, String description, String pathToMedia, int mediaType, 
            String caption, DateTime dateTime, Integer scheduledBy, Long postPk, String hashTagAppendString, String hashTagFollowUpString){
        super(id);
        this.name = name;
        this.description = description;
        this.pathToMedia = pathToMedia;
        this.mediaType = mediaType;
        this.caption = caption;
        this.dateTime = dateTime;
        this.scheduledBy = scheduledBy;
        this.postPk = postPk;
        // Splits on single spaces and keeps only tokens starting with '#', so plain words and the
        // empty tokens left by doubled spaces are dropped, and repeats collapse; "#a  b #a #c"
        // gives [#a, #c]. A null string throws NullPointerException. No check against the other
        // set is made here.
        String[] tags = hashTagAppendString.split(" ");
        for(String tag : tags){
            if(tag.startsWith("#")){
                this.hashTagAppend.add(tag);
            }
        }
        String[] tagsFollowUp = hashTagFollowUpString.split(" ");
        for(String tag : tagsFollowUp){
            if(tag.startsWith("#")){
                this.hashTagFollowUp.add(tag);
            }
        }
    }
    
    //SETTERS
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setDescription(String description){
        this.description = description;
    }
    
    public void setPathToMedia(String pathToMedia){
        this.pathToMedia = pathToMedia;
    }
    
    public void setMediaType(int mediaType){
        this.mediaType = mediaType;
    }
    
    public void setCaption(String caption){
        this.caption = caption;
    }
    
    public void setDateTime(DateTime dateTime){
        this.dateTime = dateTime;
    }
    
    public void setScheduledBy(Integer scheduledBy){
        this.scheduledBy = scheduledBy;
    }
    
    public void setPostPk(Long postPk){
        this.postPk = postPk;
    }
    
    /**
     * Replaces the whole set without the check that addHashTagAppend makes against the follow-up
     * set.
     */
    public void setHashTagAppend(LinkedHashSet<String> hashTagAppend){
        this.hashTagAppend = hashTagAppend;
    }
    
    public void setHashTagFollowUp(LinkedHashSet<String> hashTagFollowUp){
        this.hashTagFollowUp = hashTagFollowUp;
    }
    
    //GETTERS
    
    public String getName(){return name;}
    public String getDescription(){return description;}
    public String getPathToMedia(){return pathToMedia;}
    public int getMediaType(){return mediaType;}
    public String getCaption(){return caption;}
    public DateTime getDateTime(){return dateTime;}
    public Integer getScheduledBy(){return scheduledBy;}
    public Long getPostPk(){return postPk;}
    public LinkedHashSet<String> getHashTagListAppend(){return hashTagAppend;}
    /**
     * Refuses a tag already in the follow-up set so that no tag is in both sets; also returns
     * false when the tag is already in this set.
     */
    public boolean addHashTagAppend(String hashTag){
        if(hashTagFollowUp.contains(hashTag)){
            return false;
        }
        return hashTagAppend.add(hashTag);
    }
    
    /**
     * The old tag is removed first, so replacing a tag with itself succeeds. When the new tag is
     * refused the old one is added back, but at the end of the order rather than in its former
     * place.
     */
    public boolean updateHashTagAppend(String oldHashTag, String newHashTag){
        hashTagAppend.remove(oldHashTag);
        
        if(!addHashTagAppend(newHashTag)){
            addHashTagAppend(oldHashTag);
            return false;
        }
        
        return true;
    }
    
    public void removeHashTagAppend(String hashTag){
        hashTagAppend.remove(hashTag);
    }
    
    /**
     * Joins the tags with one space each and trims the trailing space; an empty set gives "",
     * which the constructor parses back into an empty set because "" does not start with '#'.
     */
    public String getHashTagListAppendAsString(){
        StringBuffer list = new StringBuffer();
        for(String s : hashTagAppend){
            list.append(s+" ");
        }
        return list.toString().trim();
    }
    
    public LinkedHashSet<String> getHashTagListFollowUp(){return hashTagFollowUp;}
    /**
     * Refuses a tag already in the append set, mirroring addHashTagAppend.
     */
    public boolean addHashTagFollowUp(String hashTag){
        if(hashTagAppend.contains(hashTag)){
            return false;
        }
        return hashTagFollowUp.add(hashTag);
    }
    
    /**
     * Same remove, try and restore steps as updateHashTagAppend; a refused new tag leaves the old
     * one at the end of the order.
     */
    public boolean updateHashTagFollowUp(String oldHashTag, String newHashTag){
        hashTagFollowUp.remove(oldHashTag);
        
        if(!addHashTagFollowUp(newHashTag)){
            addHashTagFollowUp(oldHashTag);
            return false;
        }
        
        return true;
    }
    
    public void removeHashTagFollowUp(String hashTag){
        hashTagFollowUp.remove(hashTag);
    }
    
    public String getHashTagListFollowUpAsString(){
        StringBuffer list = new StringBuffer();
        for(String s : hashTagFollowUp){
            list.append(s+" ");
        }
        return list.toString().trim();
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Only 1 (update) and 0 (insert) prepare a statement; the insert asks for generated keys
        // so the new id can be read back.
        PreparedStatement ps = null;
        
        // 1 = update, 0 = insert
        if(updateOrInsert == 1){
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        }else if(updateOrInsert == 0){
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }
        
        // Parameters are bound in the column order of getQueryBuilder, so a new column must be
        // added at the same position in both methods.
        int i = 1;
        Utils.psSetParam(ps, i++, name);
        Utils.psSetParam(ps, i++, description);
        Utils.psSetParam(ps, i++, pathToMedia);
        Utils.psSetParam(ps, i++, mediaType);
        Utils.psSetParam(ps, i++, caption);
        Utils.psSetParamAsTimestamp(ps, i++, dateTime);
        Utils.psSetParam(ps, i++, scheduledBy);
        Utils.psSetParam(ps, i++, postPk);
        Utils.psSetParam(ps, i++, getHashTagListAppendAsString());
        Utils.psSetParam(ps, i++, getHashTagListFollowUpAsString());
        
        // For an update the id fills the WHERE id placeholder after the ten columns, at position
        // 11.
        if(updateOrInsert == 1){
            Utils.psSetParam(ps, i++, getId());
        }
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // Column order here sets the parameter order in getPreparedStatement; "id" is the WHERE
        // column for updates.
        QueryBuilderNew qb = new QueryBuilderNew("instagramscheduledpost");
        qb.addColumn("name");
        qb.addColumn("description");
        qb.addColumn("pathToMedia");
        qb.addColumn("mediaType");
        qb.addColumn("caption");
        qb.addColumn("dateTime");
        qb.addColumn("scheduledBy");
        qb.addColumn("postPk");
        qb.addColumn("hashTagAppend");
        qb.addColumn("hashTagFollowUp");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector();
        v.addElement(this);
        v.addElement(name);
        // Stays empty when the post is neither posted nor scheduled.
        String postDetails = "";
        if(postPk != null){
            postDetails = "POSTED";
        }else if(dateTime != null){
            // daysBetween counts whole days, so 1 day 23 hours gives 1 and falls to the minutes
            // branch, showing about 2820 Minutes. A time already past gives 0 or fewer days and a
            // negative minute count.
            int daysUntil = Days.daysBetween(new DateTime(), dateTime).getDays();
            if(daysUntil > 1){
                postDetails = daysUntil+" Days";
            }else{
                int minutesUntil = Minutes.minutesBetween(new DateTime(), dateTime).getMinutes();
                postDetails = minutesUntil+" Minutes";
            }
        }
        v.addElement(postDetails);
        return v;
    }
    
    @Override
    public String toString(){
        // Serves as the text of the object column: the weekday name, then the formatted date and
        // time.
        if(dateTime != null){
            return Utils.getDayOfWeekString(dateTime.getDayOfWeek())+" - "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateTime.getMillis());
        }
        return "<UNSCHEDULED>";
    }
    
    /**
     * Builds columns only for MDI_BASIC and returns null for any other index.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
        if(metaDataIndex == MDI_BASIC){
            
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            
            HBTableColumn t0 = new HBTableColumn("Scheduled Time", InstagramScheduledPost.class, null, 2, 200);
            HBTableColumn t1 = new HBTableColumn("Post Title", String.class, null, 2, 200);
            HBTableColumn t2 = new HBTableColumn("Post Details", String.class, null, 2, 200);
            
            t0.setAsObjectColumn();
            
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            
            return data;
        }
        return null;
    }
    
    /**
     * The caption, if any, then two newlines, then the append tags; with no caption and no tags
     * the result is just "\n\n".
     */
    public String getPost(){
        String s = "";
        if(caption != null){s+=caption;}
        s+="\n\n"+getHashTagListAppendAsString();
        return s;
    }
    
    /**
     * True when at least one follow-up tag exists.
     */
    public boolean hasFollowUpComment(){
        return hashTagFollowUp.size() > 0;
    }
}
