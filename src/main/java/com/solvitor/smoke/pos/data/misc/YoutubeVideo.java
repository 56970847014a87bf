/*
 * A YouTube video record stored in the youtube table with its video id, description and active
 * flag, and shown in a four-column table. The first cell holds the object itself and renders
 * through toString as the database id. The video id, description and active flag follow in column
 * order.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class YoutubeVideo extends HBObjectDB {
	/**
	 * This is the Object hashCode of the class object, fixed within one run but not across runs.
	 */
	public static int MDI_BASIC = YoutubeVideo.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String youTubeId = null;
	private String description = null;
	/**
	 * New records start active.
	 */
	private boolean active = true;

	public YoutubeVideo() {
		super(null);
	}

	public YoutubeVideo(Integer id,  String youTubeId, String description, boolean active) {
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
		
		// Returns the same four values whatever index is passed. Their order must match the
		// columns built in getMetaData.
		Vector<Object> v = new Vector<Object>();
		
		v.addElement(this);
		v.addElement(youTubeId );
		v.addElement(description );
		v.addElement(active );
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The id column is the object column, one pixel wide.
			HBTableColumn t0 = new HBTableColumn("Id" , YoutubeVideo.class , null, Integer.valueOf(0), 1);
			HBTableColumn t1 = new HBTableColumn("YouTube Video Id" 		, 	String.class , null,  null, 115);
			HBTableColumn t2 = new HBTableColumn("Description" , 	String.class , null, Integer.valueOf(2), 345);
			HBTableColumn t3 = new HBTableColumn("Active" , 	Boolean.class , null, Integer.valueOf(0), 200);

			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			return data;
		}
		// Any other index yields null.
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db , int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// Parameters follow the QueryBuilder column order: youtubeId at 1, description at 2,
		// active at 3, then the id from index 4. With mode 2 only the id is bound, at index 1.
		int i = 1;
		// 2 means only the id is set
		if(updateOrInsert != 2) {

			Utils.psSetParam(ps, i++, getYouTubeId());
			Utils.psSetParam(ps, i++, getDescription());
			Utils.psSetParam(ps, i++, isActive());
		

		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("youtube");
		qb.addColumn("youtubeId");
		qb.addColumn("description");
		qb.addColumn("active");

		qb.addWhereColumn("id");
		
		return qb;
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
