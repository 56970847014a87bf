/*
 * Holds one numbered version of a message attachment: its owner message id, version number, time,
 * notes, author id and file extension, plus the file content as a stream. getQueryBuilder names
 * the storeMessageExternalAttachment columns, and getPreparedStatement binds values in that same
 * order, with the stream bound as the content blob. updateOrInsert raises the MySQL server's
 * packet limit to fit the file before the inherited save runs. Versions built from the constructor
 * have no file or stream until setFile is called.
 */
package com.solvitor.smoke.pos.data.misc.fileSystem;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class StoreMessageExternalFileAttachmentVersion extends HBObjectDB {

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }
    /**
     * Identity hash of the class object, so it is meaningful only within one run.
     */
    public static final int MDI_BASIC = StoreMessageExternalFileAttachmentVersion.class.hashCode();

    private static final Logger LOGGER = LogManager.getLogger();
    
    private int storeMessageExternalId = -1;
    private int versionId = -1;
    private DateTime dateTime = null;
    private String notes = null;
    private String extension=null;
    private int userId = -1;
    /**
     * Opened by setFile and handed to the statement as the content blob; it stays null for
     * versions built only from the constructor.
     */
    private InputStream fileInputStream = null;
    private File file = null;
    
    public StoreMessageExternalFileAttachmentVersion(Integer id, int storeMessageExternalId, int versionId, DateTime dateTime, String notes, String extension, int userId) {
        super(id);
        this.storeMessageExternalId = storeMessageExternalId;
        this.versionId = versionId;
        this.dateTime = dateTime;
        this.notes = notes;
        this.extension = extension;
        this.userId = userId;
    }

    public int getStoreMessageExternalId() {
        return storeMessageExternalId;
    }

    public void setStoreMessageExternalId(int storeMessageExternalId) {
        this.storeMessageExternalId = storeMessageExternalId;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    
    /**
     * Opens the stream first, so a missing file throws FileNotFoundException before file or
     * extension change. The extension taken from the file overrides the one passed to the
     * constructor.
     */
    public void setFile(File file) throws FileNotFoundException {
        fileInputStream = new FileInputStream(file);
        this.file = file;
        extension = Utils.getFileExtension(file);
    }
    
    public File getFile() {
        return this.file;
    }
    
    public InputStream getFileInputStream() {
        return fileInputStream;
    }

    @Override
    public String toString() {
        return "V "+versionId;
    }

    /**
     * Four values in the order of getMetaData's columns; the user column holds whatever
     * SMoKEMetaData.getUserById returns for userId.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();

        if(metaDataIndex==MDI_BASIC) {
            v.addElement(this);
            v.addElement(dateTime);
            v.addElement(SMoKEMetaData.getUserById(userId));
            v.addElement(notes);
        }

        return v;
    }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

        if (metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn col0 = new HBTableColumn("Version", StoreMessageExternalFileAttachmentVersion.class, null, 2, 100);
            HBTableColumn col1 = new HBTableColumn("Date/Time", DateTime.class, 72, 2, 100);
            HBTableColumn col2 = new HBTableColumn("User", String.class, null, 2, 100);
            HBTableColumn col3 = new HBTableColumn("Notes", String.class, null, 2, 100);

            col0.setAsObjectColumn();

            data.addColumn(col0);
            data.addColumn(col1);
            data.addColumn(col2);
            data.addColumn(col3);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }
        return null;
    }

    public String getExtension() {
        return this.extension;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

        PreparedStatement statement = null;

        if (updateOrInsert == 1) {
            statement = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        } else if (updateOrInsert == 0) {
            statement = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }

        // Parameters 1 to 7 follow the column order of getQueryBuilder exactly; changing the order
        // in only one of the two binds values to the wrong columns.
        int index = 1;
        Utils.psSetParam(statement, index++, getStoreMessageExternalId());
        Utils.psSetParam(statement, index++, getVersionId());
        Utils.psSetParamAsTimestamp(statement, index++, getDateTime());
        Utils.psSetParam(statement, index++, getNotes());
        Utils.psSetParam(statement, index++, getUserId());
        // The content column is bound from the stream opened by setFile rather than from an
        // in-memory byte array.
        statement.setBlob(index++, getFileInputStream());
        Utils.psSetParam(statement, index++, getExtension());

        // For an update, parameter 8 is the row id, filling the WHERE clause on the id column set
        // by setWhereColumn.
        if (updateOrInsert == 1) {
            statement.setInt(index++, getId());
        }

        return statement;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {

        QueryBuilderNew queryBuilder = new QueryBuilderNew("storeMessageExternalAttachment");
        queryBuilder.addColumn("storeMessageExternalId");
        queryBuilder.addColumn("versionId");
        queryBuilder.addColumn("dateTime");
        queryBuilder.addColumn("notes");
        queryBuilder.addColumn("userId");
        queryBuilder.addColumn("content");
        queryBuilder.addColumn("fileExtension");
        queryBuilder.setWhereColumn("id");

        return queryBuilder;
    }
    
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        // Raises the packet size to at least the file length plus 2048 bytes when a file is set,
        // never lowering it. This runs as a global server setting before the save.
        if (getFile() != null) {
            // Example: a 5,000,000-byte file sends GREATEST(current, 5002048), so a limit already
            // above that is left as it is.
            db.executeUpdateOrDelete("SET GLOBAL max_allowed_packet=GREATEST(@@GLOBAL.max_allowed_packet,"+(getFile().length()+2048)+")");
        }
        return super.updateOrInsert(db);
    }
}
