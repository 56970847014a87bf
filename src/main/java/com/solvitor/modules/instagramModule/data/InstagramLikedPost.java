/*
 * Records that a post was liked for an account, pairing the account's pk with the post's pk and a
 * time, and stores the record in the instagramlikedpost table. It is only saved, never shown: getV
 * returns null. getPreparedStatement binds in the column order set by getQueryBuilder.
 */
package com.solvitor.modules.instagramModule.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

public class InstagramLikedPost extends HBObjectDB {

	public static final int MDI_BASIC = InstagramLikedPost.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Long instagramFriendPk	= null;
	private Long instagramPostPk	= null;
	private DateTime dateTime		= null;

	public InstagramLikedPost(Long instagramFriendPk, Long instagramPostPk) {
		// Builds a new record: it has no database id yet, and the time of the like is taken as
		// now.
		super(null);
		this.instagramFriendPk = instagramFriendPk;
		this.instagramPostPk = instagramPostPk;
		this.dateTime = new DateTime();
	}

	public InstagramLikedPost(Integer id, Long instagramFriendPk, Long instagramPostPk, DateTime dateTime) {
		// Rebuilds a stored record with its id and its saved time.
		super(id);
		this.instagramFriendPk = instagramFriendPk;
		this.instagramPostPk = instagramPostPk;
		this.dateTime = dateTime;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;

		// 1 prepares the update, and 0 prepares the insert that asks for generated keys. The id is
		// bound last, and only for updates, for the id where column.
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i = 1;
		Utils.psSetParam(ps, i++, instagramFriendPk);
		Utils.psSetParam(ps, i++, instagramPostPk);
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		
		if (updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("instagramlikedpost");
		qb.addColumn("instagramFriendPk");
		qb.addColumn("instagramPostPk");
		qb.addColumn("dateTime");
		
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

}
