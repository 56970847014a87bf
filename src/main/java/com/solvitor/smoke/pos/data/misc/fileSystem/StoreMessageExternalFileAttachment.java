/*
 * Represents a named store message with a body template and a message group, whose attached file
 * exists as numbered versions stored in the database. Versions load lazily: getLatestVersion
 * fetches one row and getVersions fetches all rows, and both go through addFile, which keeps the
 * highest versionId as latest and a map keyed by row id. getV and getMetaData give a two-column
 * table row holding the message and its latest version label, and negative ids are drawn with a
 * gray background.
 */
package com.solvitor.smoke.pos.data.misc.fileSystem;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class StoreMessageExternalFileAttachment extends HBObject {

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }
    /**
     * Identity hash of the class object; it differs between runs, so it serves only as an
     * in-process key matching getV and getMetaData calls.
     */
    public static final int MDI_BASIC = StoreMessageExternalFileAttachment.class.hashCode();
    /**
     * Negative ids, which makeBackgroundGray shows with a gray background.
     */
    public static final int MESSAGE_BACKORDER_INQUIRY = -1;
    public static final int MESSAGE_BACKORDER_CANCEL = -2;
    
    /**
     * Uses upper-case placeholder words that are listed in TAGS, such as RECIPIENT_FIRST_NAME and
     * FILE_NAME_ACTUAL.
     */
    public static final String DEFAULT_TEMPLATE = "Hello RECIPIENT_FIRST_NAME,\n\n"
            +"I am sending you the latest version of MESSAGE_NAME.\n\n"
            +"Please let me know if you need anything else.\n\n"
            +"See Attachment named 'FILE_NAME_ACTUAL'.\n\n"
            +"Thank you, OWNER_FIRST_NAME\n"
            +"STORE_INFO\n\n"
            +"STORE_SIGNATURE";
    
    /**
     * Written as a readable list ending in "and FILE_NAME_ACTUAL", so it suits display text rather
     * than splitting into tag names.
     */
    public static final String TAGS = "RECIPIENT_FIRST_NAME, "
            +"RECIPIENT_LAST_NAME, "
            +"COMPANY_NAME, "
            +"MESSAGE_NAME, "
            +"OWNER_FIRST_NAME, "
            +"OWNER_LAST_NAME, "
            +"CURRENT_USER_FIRST_NAME, "
            +"CURRENT_USER_LAST_NAME, "
            +"STORE_NAME, "
            +"STORE_INFO, "
            +"STORE_SIGNATURE, "
            +"MESSAGE_NAME, "
            +"FILE_NAME, "
            +"and FILE_NAME_ACTUAL";
    
    protected String name = null;
    protected String description = null;
    protected String messageTemplate = null;
    protected int messageGroupId = -1;

    /**
     * Null until the first addFile, so getVersions returns null when the database has no rows and
     * nothing was added before.
     */
    private LinkedHashMap<Integer, StoreMessageExternalFileAttachmentVersion> versions = null;
    private StoreMessageExternalFileAttachmentVersion latestVersion = null;
    /**
     * Set after the full database load; clearVersions resets it but leaves latestVersion in place.
     */
    private boolean versionsLoaded = false;
    
    public StoreMessageExternalFileAttachment(Integer id, String name, String description, String messageTemplate, int messageGroupId) {
        super(id);
        this.name = name;
        this.description = description;
        this.messageTemplate = messageTemplate;
        this.messageGroupId = messageGroupId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
    
    public int getMessageGroupId() {
        return this.messageGroupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getMessageTemplate() {
        return messageTemplate;
    }

    public void setMessageTemplate(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }
    
    public LinkedHashMap<Integer, StoreMessageExternalFileAttachmentVersion> getVersions() {
        if(!versionsLoaded) {
            // Runs once until clearVersions is called. Entries already added by getLatestVersion or
            // addFile are kept, and rows with the same id are replaced.
            LinkedHashMap<Integer, StoreMessageExternalFileAttachmentVersion> versionsFromDB = SmokeUtils.getDB().storeMessageExternalAttachmentVersionGetAllForMessageId(id, false);
            for(StoreMessageExternalFileAttachmentVersion version : versionsFromDB.values()) {
                addFile(version);
            }
            versionsLoaded = true;
        }
        return versions;
    }
    
    /**
     * Caches the first non-null result, so later calls do not query again, even after
     * clearVersions. A null result is not cached, so the query repeats on the next call.
     */
    public StoreMessageExternalFileAttachmentVersion getLatestVersion() {
        if(latestVersion==null) {
            latestVersion = SmokeUtils.getDB().storeMessageExternalAttachmentVersionGetLatestForMessageId(id);
            if(latestVersion!=null) {
                addFile(latestVersion);
            }
        }
        return latestVersion;
    }
    
    /**
     * Null is ignored. A version replaces latestVersion only with a strictly higher versionId, so
     * a tie keeps the earlier one. The map key is the row id, so adding the same row twice keeps
     * one entry.
     */
    public void addFile(StoreMessageExternalFileAttachmentVersion fileVersion) {
        if(fileVersion!=null) {
            if(latestVersion==null || fileVersion.getVersionId()>latestVersion.getVersionId()) {
                latestVersion=fileVersion;
            }
            if(versions==null) {
                versions = new LinkedHashMap<Integer, StoreMessageExternalFileAttachmentVersion>();
            }
            versions.put(fileVersion.getId(), fileVersion);
        }
    }
    
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> vector = new Vector<Object>();
        
        if (metaDataIndex == MDI_BASIC) {
            vector.addElement(this);
            
            StoreMessageExternalFileAttachmentVersion latestVersionForVector = getLatestVersion();
            if(latestVersionForVector==null) {
                vector.addElement("No file attached to this message.");
            } else {
                vector.addElement("V " + latestVersionForVector.getVersionId());
            }
        }
        
        return vector;
    }

    public void clearVersions() {
        versions=null;
        versionsLoaded=false;
    }
    
    /**
     * Example: a name of " Price List " with latest versionId 3 becomes "Price_List_v3" followed
     * by the stored extension, after Utils.cleanFilename has run on the trimmed name. Requires a
     * latest version, and no separator is added before the extension here.
     */
    public static String getActualName(StoreMessageExternalFileAttachment file) {
        return Utils.cleanFilename(file.getName().trim()).replaceAll(" ", "_")+"_v"+file.getLatestVersion().getVersionId()+file.getLatestVersion().getExtension();
    }

    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Column order matches getV: the message object, then the version label. Any other index
     * returns null.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

        if (metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn col0 = new HBTableColumn("Message Name", StoreMessageExternalFileAttachment.class, null, 2, 100);
            HBTableColumn col1 = new HBTableColumn("Attachment", String.class, null, 2, 100);

            col0.setAsObjectColumn();

            data.addColumn(col0);
            data.addColumn(col1);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }
        return null;
    }
    
    @Override
    public boolean makeBackgroundGray() {
        return id!=null && id.intValue()<0;
    }
}
