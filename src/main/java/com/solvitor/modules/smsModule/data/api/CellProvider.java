/*
 * Maps cell provider names to numeric ids, backed by the cellprovider table, which has one
 * provider column keyed by id. Each instance is one row: getQueryBuilder and getPreparedStatement
 * supply the SQL and the bindings that the inherited updateOrInsert uses, and getMetaData and getV
 * describe a two-column table view. Static caches, filled on first use, translate between ids and
 * names and from phone numbers to provider ids. getIdForProvider inserts any unknown name and adds
 * it to both caches, so later lookups stay in memory.
 */
package com.solvitor.modules.smsModule.data.api;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class CellProvider extends HBObjectDB {

  /**
   * Display-index keys are derived from the class hash, and the +1 keeps the to-string-only index
   * distinct from the basic one.
   */
  public static final int MDI_BASIC = CellProvider.class.hashCode();
  public static final int MDI_BASIC_TO_STRING_ONLY = CellProvider.class.hashCode()+1;

  /**
   * Stored in place of a null provider name, so a null lookup still resolves to a real row id.
   */
  private static final String NOT_A_MOBILE = "<NOT A MOBILE>";

  private String provider = null;

  public CellProvider(Integer id, String provider) {
    super(id);
    this.provider = provider;
  }

  @Override
  public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
    PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
    // Bindings follow getQueryBuilder's column order, with provider in slot 1 and then the id. For
    // a delete (code 2) the id is handed slot 1 instead.
    int i = 1;
    // a delete only binds the id
    if (updateOrInsert != 2) {
      Utils.psSetParam(ps, i++, provider);
    }
    super.setIdToPreparedSet(ps, i++, updateOrInsert);
    return ps;
  }
  
  @Override
  public QueryBuilderNew getQueryBuilder() {
    QueryBuilderNew qb = new QueryBuilderNew("cellprovider");
    qb.addColumn("provider");
    qb.addWhereColumn("id");
    return qb;
  }

  @Override
  public Vector<Object> getV(int metaDataIndex) {
    Vector<Object> v = new Vector<>();
    // Basic rows hold the object itself plus the name, matching the two columns of getMetaData.
    // Any other index yields an empty vector.
    if (metaDataIndex == MDI_BASIC) {
      v.addElement(this);
      v.addElement(provider);
    } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
      v.addElement(this);
    }
    return v;
  }
  
  @Override
  public String toString() {
    // The object column renders through this method, so it shows the id.
    return String.valueOf(id);
  }
  
  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  }

  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
    HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CellProvider.class, null, 0, 50);
    HBTableColumn tc1 = new HBTableColumn("<html><center>provider</html>", String.class, null, SwingUtilities.LEFT, 50);
    data.addColumn(tc0);
    data.addColumn(tc1);
    // Column 0 carries the CellProvider instance placed first by getV, not a plain value.
    tc0.setAsObjectColumn();
    data.setFontSize(12);
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    return data;
  }

  public static CellProvider createFromResultSet(ResultSet rs) throws SQLException {
    int id = rs.getInt("id");
    String provider = Utils.resultSetGetString(rs, "provider");
    return new CellProvider(id, provider);
  }

  public String getProvider() {
    return this.provider;
  }
  

  /**
   * Filled on first use and not reloaded afterwards. The two provider maps are inverses of each
   * other.
   */
  private static HashMap<Integer, String> mapOfProvidersById = null;
  private static HashMap<String, Integer> mapOfProvidersByProvider = null;
  private static HashMap<Long, Integer> mapOfAccountProviders = null; // key = phone number, value = provider id

  private static HashMap<Integer, String> getMapOfProvidersById() {
    loadMaps();
    return mapOfProvidersById;
  }

  private static HashMap<String, Integer> getMapOfProvidersByProvider() {
    loadMaps();
    return mapOfProvidersByProvider;
  }

  private static void loadMaps() {
    // Reloads both maps if either is null. The reverse map is rebuilt from the id map, so if two
    // ids share a name, only one of them survives there.
    if (mapOfProvidersById == null || mapOfProvidersByProvider == null) {
      mapOfProvidersById = SmokeUtils.getDB().cellProviderGet();
      mapOfProvidersByProvider = new HashMap<>();
      for (Map.Entry<Integer, String> e : mapOfProvidersById.entrySet()) {
        mapOfProvidersByProvider.put(e.getValue(), e.getKey());
      }
    }
  }

  public static Integer getIdForProvider(DatabaseAccessLocal db, String provider) {
    if (provider == null) {
      provider = NOT_A_MOBILE;
    }
    // Calling the getter first ensures both maps are loaded before the puts below touch them.
    Integer id = getMapOfProvidersByProvider().get(provider);
    if (id == null) {
      // A new name is written as a row with a null id, and the id reported by getId afterwards is
      // cached under that name in both maps.
      CellProvider cp = new CellProvider(null, provider);
      cp.updateOrInsert(db);
      id = cp.getId();
      // add the new provider to both maps
      mapOfProvidersById.put(id, provider);
      mapOfProvidersByProvider.put(provider, id);
    }
    return id;
  }

  public static String getProviderById(Integer providerId) {
    return getMapOfProvidersById().get(providerId);
  }

  public static Integer getProviderForPhoneNumber(Long phoneNumber) {
    // Loads the whole phone-number cache in one query on the first call. Misses fall back to the
    // account lookup below.
    if (mapOfAccountProviders == null) {
      mapOfAccountProviders = SmokeUtils.getDB().cellProvidersByPhoneNumber();
    }
    Integer provider = mapOfAccountProviders.get(phoneNumber);
    if (provider == null) {
      DatabaseAccessLocal db = SmokeUtils.getDB();
      // look up the account for this phone number
      HBAccount a = db.getAccountByPhoneNumber(phoneNumber);
      // With no account, the result is null and nothing is cached, so the same number goes to the
      // database again on the next call.
      if (a != null) {
        if (a.getCellProvider() == null) {
          // let's set the cell provider in the account to -1
          a.updatePhoneNumberProvider(db, -1);
        }
        // Re-read after the update, and only a non-null provider is cached.
        provider = a.getCellProvider();
        if (provider != null) {
          mapOfAccountProviders.put(phoneNumber, provider);
        }
      }
    }
    return provider;
  }
}
