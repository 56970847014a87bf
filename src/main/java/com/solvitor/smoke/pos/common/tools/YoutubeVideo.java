/*
 * Represents a stored video reference, made of a video id, a description and an active flag, in
 * the "youtube" table. The same four-field layout appears in three places that must stay aligned.
 * getV yields the row values in the column order of the table metadata from getMetaData.
 * getPreparedStatement binds the fields in the column order of getQueryBuilder, followed by the
 * id. The metadata index comes from the class object's hash code, so it is fixed only within one
 * running JVM.
 */
package com.solvitor.smoke.pos.common.tools;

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
import java.util.Vector;

public class YoutubeVideo extends HBObjectDB {

	public static int MDI_BASIC = YoutubeVideo.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String youTubeId = null;

	private String description = null;

	private boolean active = true;

	public YoutubeVideo(Integer id, String youTubeId, String description, boolean active) {
		super(id);
		this.youTubeId = youTubeId;
		this.description = description;
		this.active = active;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		// The first cell is the object itself, matching the object column t0, and is shown through
		// toString as the id.
		v.addElement(this);
		v.addElement(youTubeId);
		v.addElement(description);
		v.addElement(active);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Any other metadata index yields null.
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("Id", YoutubeVideo.class, null, 0, 1);

			HBTableColumn t1 = new HBTableColumn("YouTube Video Id", String.class, null, null, 115);
			HBTableColumn t2 = new HBTableColumn("Description", String.class, null, 2, 345);
			HBTableColumn t3 = new HBTableColumn("Active", Boolean.class, null, 0, 200);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			return data;
		}
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// Insert and update bind parameters 1 to 3 in the order of the query builder columns and
		// the id at 4; a delete binds the id at 1.
		int i = 1;
		// 2 = delete: only the id is bound
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, getYouTubeId());
			Utils.psSetParam(ps, i++, getDescription());
			Utils.psSetParam(ps, i++, isActive());
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The column order here must match the binding order in getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("youtube");
		qb.addColumn("youtubeId");
		qb.addColumn("description");
		qb.addColumn("active");
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * Creates a video with a null id, null strings and the active flag true.
	 */
	public YoutubeVideo() {
		super(null);
	}

	public String getYouTubeId() {
		return youTubeId;
	}

	public void setYouTubeId(String youTubeId) {
		this.youTubeId = youTubeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
