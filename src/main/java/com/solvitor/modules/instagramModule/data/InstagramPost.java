/*
 * Holds one Instagram post, with its counts, code and media links, and stores it in the
 * instagrampost table. getPreparedStatement binds the fields in the same order in which
 * getQueryBuilder adds the columns, with the database id appended for updates. getV returns null,
 * so no table rows come from this class.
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

public class InstagramPost extends HBObjectDB {

	public static final int MDI_BASIC = InstagramPost.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * The post's Instagram id, separate from the database id passed to the superclass.
	 */
	private Long pk				= null;
	private String caption      = null;
	private DateTime dateTime   = null;
	/**
	 * Primitive counts, so they default to 0 and are never null when bound.
	 */
	private int numberOfLikes   = 0;
	private int numberOfComments = 0;
	private String code  		= null;

	// Maybe Video
	private Boolean hasAudio	= null;
	/**
	 * Together with hasAudio above, these boxed fields can hold null for a post without video
	 * data.
	 */
	private Double videoDuration= null;
	private Integer viewCount	= null;

	private String link  		= null;
	private String thumbnail	= null;
	private String smallVideoLink	= null;
	private String largeVideoLink	= null;


	public InstagramPost(Integer id, Long pk, String caption, DateTime dateTime, int numberOfLikes,
			int numberOfComments, String code, Boolean hasAudio, Double videoDuration, Integer viewCount, String link,
			String thumbnail, String smallVideoLink, String largeVideoLink) {
		super(id);
		this.pk = pk;
		this.caption = caption;
		this.dateTime = dateTime;
		this.numberOfLikes = numberOfLikes;
		this.numberOfComments = numberOfComments;
		this.code = code;

		this.hasAudio = hasAudio;
		this.videoDuration = videoDuration;
		this.viewCount = viewCount;

		this.link = link;
		this.thumbnail = thumbnail;
		this.smallVideoLink = smallVideoLink;
		this.largeVideoLink = largeVideoLink;

	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;

		// 1 prepares the update, and 0 prepares the insert that asks for generated keys.
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// Thirteen values follow, one per column in getQueryBuilder and in the same order, so a
		// new field must be added at the same position in both methods.
		int i = 1;
		Utils.psSetParam(ps, i++, pk);
		Utils.psSetParam(ps, i++, caption);
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, i++, numberOfLikes);
		Utils.psSetParam(ps, i++, numberOfComments);
		Utils.psSetParam(ps, i++, code);

		Utils.psSetParam(ps, i++, hasAudio);
		Utils.psSetParam(ps, i++, videoDuration);
		Utils.psSetParam(ps, i++, viewCount);

		Utils.psSetParam(ps, i++, link);
		Utils.psSetParam(ps, i++, thumbnail);
		Utils.psSetParam(ps, i++, smallVideoLink);
		Utils.psSetParam(ps, i++, largeVideoLink);

		// For updates the id is bound after the data columns, for the id where column.
		if (updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("instagrampost");
		qb.addColumn("pk");
		qb.addColumn("caption");
		qb.addColumn("dateTime");
		qb.addColumn("numberOfLikes");
		qb.addColumn("numberOfComments");
		qb.addColumn("code");

		qb.addColumn("hasAudio");
		qb.addColumn("videoDuration");
		qb.addColumn("viewCount");

		qb.addColumn("link");
		qb.addColumn("thumbnail");
		qb.addColumn("smallVideoLink");
		qb.addColumn("largeVideoLink");

		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

}
