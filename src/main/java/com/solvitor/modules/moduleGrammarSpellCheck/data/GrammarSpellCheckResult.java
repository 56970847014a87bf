/*
 * Represents one grammar and spell check as a database row plus the matches found for it.
 * getQueryBuilder names the six stored columns with id as the where column, and
 * getPreparedStatement binds the fields in that same order, so the two must change together. The
 * matches list lives only in memory. setMatches copies it and keeps matchCount equal to its size,
 * and that count is what gets stored and printed.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data;

import com.solvitor.modules.moduleGrammarSpellCheck.data.json.Matches;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.joda.time.DateTime;

/**
 * One grammar and spell check: the row kept in grammarspellcheckcall (who checked how many
 * characters for which item, and whether the call is billed) and the matches the service found.
 */
public class GrammarSpellCheckResult extends HBObjectDB {

	/**
	 * Class.hashCode is an identity hash, so this index can differ between runs and only has
	 * meaning within one run.
	 */
	public static final int MDI_BASIC = GrammarSpellCheckResult.class.hashCode();

	public static final String TABLE_NAME = "grammarspellcheckcall";

	private DateTime date = null;
	private Integer userId = null;
	private Integer itemId = null;
	private Integer characters = null;
	private Integer matchCount = null;
	private boolean billable = false;

	/**
	 * Not stored.
	 */
	private List<Matches> matches = new ArrayList<Matches>();

	public GrammarSpellCheckResult(Integer id, DateTime date, Integer userId, Integer itemId, Integer characters, Integer matchCount, boolean billable) {
		super(id);
		this.date = date;
		this.userId = userId;
		this.itemId = itemId;
		this.characters = characters;
		this.matchCount = matchCount;
		this.billable = billable;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Binding order must match the column order in getQueryBuilder, with id last.
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, i++, date);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParam(ps, i++, characters);
			Utils.psSetParam(ps, i++, matchCount);
			Utils.psSetParam(ps, i++, billable);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);
		qb.addColumn("date");
		qb.addColumn("userId");
		qb.addColumn("itemId");
		qb.addColumn("characters");
		qb.addColumn("matchCount");
		qb.addColumn("billable");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Whatever metaDataIndex is asked for, the vector holds only this object.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		return v;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	@Override
	public String toString() {
		// For example, "3 matches in 120 characters"; a null field prints as "null".
		return matchCount + " matches in " + characters + " characters";
	}

	public List<Matches> getMatches() {
		return matches;
	}

	/**
	 * A null list (no matches in the reply) keeps the list empty.
	 */
	public void setMatches(List<Matches> matches) {
		this.matches = new ArrayList<Matches>();
		if (matches != null) {
			this.matches.addAll(matches);
		}
		// This replaces any matchCount passed to the constructor, so a reply with three matches
		// stores 3 and a null list stores 0.
		this.matchCount = this.matches.size();
	}

	public DateTime getDate() {
		return date;
	}

	public boolean isBillable() {
		return billable;
	}
}
