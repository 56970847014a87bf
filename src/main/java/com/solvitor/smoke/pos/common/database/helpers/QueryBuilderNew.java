/*
 * Builds UPDATE, INSERT, DELETE and SELECT text for one table from column names and where columns.
 * SELECT can also use value-carrying parameter fragments, one text search, group by, order by and
 * a limit. Only the SELECT path prepares a statement: it binds the values of the params list
 * first, then those of the search, matching the order their fragments appear in the text. For the
 * other three kinds only the text is returned, and the caller binds one value per "?". Extending
 * HBObject lets toStringForIndex render any of the four kinds from the integer constants.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import org.joda.time.DateTime;

public class QueryBuilderNew extends HBObject {

	/**
	 * Statement kinds for getStatement and toStringForIndex. getStatement has no SELECT case and
	 * returns null for it.
	 */
	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;
	public static final int SELECT = 3;

	private String tableName = null;
	private LinkedList<String> columnNames = new LinkedList<String>();
	/**
	 * In UPDATE and DELETE each name becomes "name = ?". In SELECT the entry is inserted as
	 * written, so it must hold its whole condition, because setParams binds nothing for it.
	 */
	private LinkedList<String> whereColumns = new LinkedList<String>();
	/**
	 * Only a positive value adds a limit clause; null or 0 leaves it out.
	 */
	private Integer limit = null;
	/**
	 * Fragments ANDed into the SELECT where clause after the where columns. Their objects are
	 * bound in list order.
	 */
	private LinkedList<QueryBuilderParam> params = new LinkedList<QueryBuilderParam>();
	/**
	 * At most one text search. Each addParamSearch call replaces it, or clears it when the input
	 * is empty.
	 */
	private QueryBuilderParam paramSearch = null;

	private String orderBy = "";
	private String groupBy = "";

	public QueryBuilderNew(final String tableName) {
		this.tableName = tableName;
	}

	public void addColumn(final String columnName) {
		columnNames.add(columnName);
	}

	/**
	 * Appends like addWhereColumn; earlier where columns stay.
	 */
	public void setWhereColumn(final String whereColumn) {
		addWhereColumn(whereColumn);
	}

	public void addWhereColumn(final String whereColumn) {
		whereColumns.add(whereColumn);
	}

	/**
	 * Columns a, b with where column id give "UPDATE t SET a = ?, b = ? where id = ?". The set
	 * values are bound before the where values. Without a where column it logs an error and
	 * returns null rather than updating every row.
	 */
	public String getUpdateStatement() {
		
		if(whereColumns.size() == 0) {
			LOGGER.error("NO WHERE COLUMN SET FOR QUERY BUILDER FOR " + tableName);
			return null;
		}
		
		String q = "UPDATE " + tableName + " SET ";

		for (String c : columnNames) {
			q += c + " = ?, ";
		}

		q = Utils.stringRemoveCharactersFromEnd(q, 2);
		if (whereColumns.size() > 0) {
			q += " where ";
			for (String w : whereColumns) {
				q += w + " = ? and ";
			}
			q = Utils.stringRemoveCharactersFromEnd(q, 5);
		}
		return q;
	}

	/**
	 * Columns a, b give "INSERT INTO t (a, b) VALUES (?, ?)", with placeholders in column order.
	 */
	public String getInsertStatement() {
		String q = "INSERT INTO " + tableName + " (";

		for (String c : columnNames) {
			q += c + ", ";
		}

		q = Utils.stringRemoveCharactersFromEnd(q, 2);
		q += ") VALUES (";
		for (String c : columnNames) {
			q += "?, ";
		}
		q = Utils.stringRemoveCharactersFromEnd(q, 2);
		q += ")";
		return q;
	}

	/**
	 * SELECT or any unknown value gives null. Select text is built only inside
	 * getSelectStatementMethod and toStringForIndex.
	 */
	public String getStatement(final int updateOrInsert) {
		if (updateOrInsert == UPDATE) {
			return getUpdateStatement();
		} else if (updateOrInsert == INSERT) {
			return getInsertStatement();
		} else if (updateOrInsert == DELETE) {
			return getDeleteStatement();
		} else {
			return null;
		}
	}

	/**
	 * Where columns id and kind give "delete from t where id = ? and kind = ?". With none it logs
	 * an error and returns null.
	 */
	public String getDeleteStatement() {
		
		if(whereColumns.size() == 0) {
			LOGGER.error("NO WHERE COLUMN SET FOR QUERY BUILDER FOR " + tableName);
			return null;
		}
		
		String q = "delete from " + tableName;

		if (whereColumns.size() > 0) {
			q += " where ";
			for (String w : whereColumns) {
				q += w + " = ? and ";
			}
			q = Utils.stringRemoveCharactersFromEnd(q, 5);
		}
		return q;
	}

	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The replace covers every lowercase " and " in the text, including those inside param
	 * fragments and the search's joins. For example, "where a = 1 and b = ?" becomes "where a = 1
	 * or b = ?". " AND " is left alone. The scrollable form is read-only and insensitive to later
	 * changes.
	 */
	public PreparedStatement getSelectStatementMethod(final Connection db, final boolean changeAndsToOrs,
			final boolean makeScrollable) throws SQLException {
		String query = getSelectStatement();
		if (changeAndsToOrs) {
			query = query.replaceAll(" and ", " or ");
		}

		PreparedStatement ps = null;
		if (makeScrollable) {
			ps = db.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} else {
			ps = db.prepareStatement(query);
		}
		// The returned next index is not needed here.
		setParams(ps);

		return ps;
	}

	public PreparedStatement getSelectStatement(final Connection db) throws SQLException {
		return getSelectStatementMethod(db, false, false);
	}

	public PreparedStatement getSelectStatementChangeAndsToOrs(final Connection db) throws SQLException {
		return getSelectStatementMethod(db, true, false);
	}

	/**
	 * Like the plain one, keeping every " and ", but with a result set that can scroll.
	 */
	public PreparedStatement getSelectStatementScrollable(final Connection db) throws SQLException {
		return getSelectStatementMethod(db, false, true);
	}

	/**
	 * No columns, where column "active = 1", param "id = ?", order "name" and limit 10 give
	 * "select * from t where active = 1 and id = ? order by name limit 10".
	 */
	private String getSelectStatement() {
		String columns = "*";
		if (columnNames != null && columnNames.size() > 0) {
			columns = "";
			for (String c : columnNames) {
				columns += c + ", ";
			}
			columns = Utils.stringRemoveCharactersFromEnd(columns, 2);
		}
		String q = "select " + columns + " from " + tableName;

		boolean whereAdded = false;
		if (whereColumns.size() > 0) {
			q += " where ";
			for (String w : whereColumns) {
				q += w + " and ";
			}
			q = Utils.stringRemoveCharactersFromEnd(q, 5);
			whereAdded = true;
		}

		// Each block checks whereAdded, so the first condition of any kind opens the where clause
		// and later ones join with " and ".
		if (params.size() > 0) {
			if (!whereAdded) {
				q += " where ";
				whereAdded = true;
			} else {
				q += " and ";
			}
			for (QueryBuilderParam qbp : params) {
				final String param = qbp.getParam();
				q += param + " and ";
			}

			q = Utils.stringRemoveCharactersFromEnd(q, 5);
		}
		// The search comes last, so its values are bound after every param's, as setParams does.
		if (paramSearch != null) {
			if (!whereAdded) {
				q += " where ";
				whereAdded = true;
			} else {
				q += " and ";
			}
			q += paramSearch.getParam();
		}

		if (groupBy != null && groupBy.length() > 0) {
			q += " group by " + groupBy;
		}

		if (orderBy != null && orderBy.length() > 0) {
			q += " order by " + orderBy;
		}

		if (limit != null && limit>0) {
			q += " limit " + limit;
		}
	
		return q;
	}

	public void setOrderBy(final String orderBy) {
		this.orderBy = orderBy;
	}

	public void setGroupBy(final String groupBy) {
		this.groupBy = groupBy;
	}

	public void addParamSearch(final String field, final String searchText, final boolean containsAllOfSearchText,
			final boolean exactMatch) {
		ArrayList<String> fields = new ArrayList<String>();
		fields.add(field);
		addParamSearch(fields, searchText, containsAllOfSearchText, exactMatch);
	}

	/**
	 * The fields are joined with "," inside CONCAT_WS('', ...), so matching runs against their
	 * concatenated text. An exact match binds the whole searchText to one "= ?". Otherwise the
	 * text is split on single spaces, and each word adds "LIKE ?" bound to "%word%", joined by
	 * "and" if all words must appear or "or" if any may. For example, "red box" over name, code
	 * binds "%red%" and "%box%". Two spaces in a row yield an empty word whose pattern "%%"
	 * matches any value.
	 */
	public void addParamSearch(final ArrayList<String> fields, final String searchText,
			final boolean containsAllOfSearchText, final boolean exactMatch) {
		paramSearch = new QueryBuilderParam();
		String search = "";
		if (fields != null && fields.size() > 0 && searchText != null && searchText.length() > 0) {
			search += " (";
			final String fieldString = Utils.convertCollectionToString(fields, ",");
			if (exactMatch) {
				search += " CONCAT_WS('', " + fieldString + ") = ? ";
				paramSearch.addSearchParam(searchText);
			} else {
				final String[] s = searchText.split(" ");
				for (final String element : s) {
					paramSearch.addSearchParam("%" + element + "%");
					search += " CONCAT_WS('', " + fieldString + ") LIKE ? ";
					if (containsAllOfSearchText) {
						search += " and";
					} else {
						search += "  or";
					}
				}
				search = Utils.stringRemoveCharactersFromEnd(search, 3);
			}
			search += ") ";
		}
		// search is still "" only when fields or text were null or empty. The search is then
		// dropped rather than left with no fragment.
		if (search.length() == 0) {
			search = null;
		}
		if (search != null) {
			paramSearch.setParam(search);
		} else {
			paramSearch = null;
		}
	}

	/**
	 * Numbering starts at 1 and carries across all params and then the search. The result is one
	 * past the last index used.
	 */
	private int setParams(final PreparedStatement ps) throws SQLException {
		int pIndex = 1;
		for (QueryBuilderParam param : params) {
			pIndex = setParams(ps, pIndex, param);
		}
		pIndex = setParams(ps, pIndex, paramSearch);

		return pIndex;
	}

	/**
	 * The index advances for null and for unknown types too, so later values keep their
	 * placeholder positions. Date types are bound as a date or a timestamp according to the
	 * param's cast kind.
	 */
	private int setParams(final PreparedStatement ps, int pIndex, final QueryBuilderParam param) throws SQLException {
		if (param != null && param.getObjects() != null) {
			for (final Object o : param.getObjects()) {
				if (o instanceof Integer) {
					Utils.psSetParam(ps, pIndex++, (Integer) o);
				} else if (o instanceof String) {
					Utils.psSetParam(ps, pIndex++, (String) o);
				} else if (o instanceof Boolean) {
					Utils.psSetParam(ps, pIndex++, (Boolean) o);
				} else if (o instanceof Long) {
					Utils.psSetParam(ps, pIndex++, (Long) o);
				} else if (o instanceof Double) {
					Utils.psSetParam(ps, pIndex++, (Double) o);
				} else if (o instanceof DateTime) {
					final int type = param.getHowToCastDateTime();
					if (type == QueryBuilderParam.SQL_DATE) {
						Utils.psSetParamAsDate(ps, pIndex++, (DateTime) o);
					} else if (type == QueryBuilderParam.SQL_TIMESTAMP) {
						Utils.psSetParamAsTimestamp(ps, pIndex++, (DateTime) o);
					}
				} else if (o instanceof LocalDate) {
					final int type = param.getHowToCastDateTime();
					if (type == QueryBuilderParam.SQL_DATE) {
						Utils.psSetParamAsDate(ps, pIndex++, (LocalDate) o);
					} else if (type == QueryBuilderParam.SQL_TIMESTAMP) {
						Utils.psSetParamAsTimestamp(ps, pIndex++, (LocalDate) o);
					}
				} else if (o instanceof LocalDateTime) {
					final int type = param.getHowToCastDateTime();
					if (type == QueryBuilderParam.SQL_DATE) {
						Utils.psSetParamAsDate(ps, pIndex++, (LocalDateTime) o);
					} else if (type == QueryBuilderParam.SQL_TIMESTAMP) {
						Utils.psSetParamAsTimestamp(ps, pIndex++, (LocalDateTime) o);
					}
				} else if (o == null) {
					ps.setNull(pIndex++, Types.NULL);
				} else {
					LOGGER.info("NOT SETTING PARAMETER #" + pIndex++ + ". NEED TO DEFINE HOW TO!");
				}
			}
		}

		return pIndex;
	}

	/**
	 * A null param is ignored.
	 */
	public void addParam(final QueryBuilderParam qbParam) {
		if (qbParam != null) {
			params.add(qbParam);
		}
	}

	public void setLimit(final Integer limitParam) {
		this.limit = limitParam;
	}
	
	/**
	 * The objects go to QueryBuilderParam's constructor. A date followed by exactly one more value
	 * is read there as a date plus a cast constant, not as two values.
	 */
	public void addParam(final String param, final Object... objects) {
		addParam(new QueryBuilderParam(param, objects));
	}

	/**
	 * Builds the date-plus-cast-kind pair that the QueryBuilderParam constructor splits into one
	 * value and its cast.
	 */
	public void addParamAsTimestamp(final String param, final DateTime dateTime) {
		addParam(new QueryBuilderParam(param, dateTime, QueryBuilderParam.SQL_TIMESTAMP));
	}

	public void addParamAsDate(final String param, final DateTime dateTime) {
		addParam(new QueryBuilderParam(param, dateTime, QueryBuilderParam.SQL_DATE));
	}

	public void addParamAsTimestamp(final String param, final LocalDate dateTime) {
		addParam(new QueryBuilderParam(param, dateTime, QueryBuilderParam.SQL_TIMESTAMP));
	}

	public void addParamAsDate(final String param, final LocalDate dateTime) {
		final QueryBuilderParam qbp = new QueryBuilderParam(param, dateTime, QueryBuilderParam.SQL_DATE);
		addParam(qbp);
	}

	/**
	 * A null list is ignored. Null elements are not filtered, unlike in addParam.
	 */
	public void addParams(final LinkedList<QueryBuilderParam> qbParams) {
		if (qbParams != null) {
			params.addAll(qbParams);
		}
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return 0;
	}
	
	/**
	 * An index matching no constant returns the placeholder message. UPDATE and DELETE can return
	 * null when no where column is set, and a null index throws on intValue.
	 */
	@Override
	public String toStringForIndex(final Integer toStringIndex) {
		String s = "<INVALID TO STRING INDEX. PLEASE SET IT!>";
		
		if (toStringIndex.intValue() == QueryBuilderNew.SELECT) {
			s = getSelectStatement();
		} else if (toStringIndex.intValue() == QueryBuilderNew.INSERT) {
			s = getInsertStatement();
		} else if (toStringIndex.intValue() == QueryBuilderNew.DELETE) {
			s = getDeleteStatement();
		} else if (toStringIndex.intValue() == QueryBuilderNew.UPDATE) {
			s = getUpdateStatement();
		} 
		
		return s;
	}

	/**
	 * Calls HBObject's own toStringForIndex with the inherited toStringIndex, not the override
	 * above.
	 */
	@Override
	public String toString() {
		return super.toStringForIndex(toStringIndex);
	}
}
