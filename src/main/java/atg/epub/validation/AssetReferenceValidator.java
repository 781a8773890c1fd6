package atg.epub.validation;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.perfmonitor.PerformanceMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *
 * This class validates references to assets.  It ensures that:
 * 1.  There's only one asset on the main integer branch with that id.
 *
 **/

public class AssetReferenceValidator implements IterativeValidationService {

  //-------------------------------------
  // class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/AssetReferenceValidator.java#2 $$Change: 532316 $";

  //-------------------------------------
  // static variables
  //-------------------------------------
  /** The name of the resource bundle */
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.validation.Resources";
  /** The resource bundle that holds this class's messages */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //-------------------------------------
  // member variables
  //-------------------------------------
  /** Stores the publishing repository's main integer branch */
  private RepositoryItem mMainBranch = null;
  /** A map of prepared statements */
  private HashMap mPreparedStatements = new HashMap(11);
  /** A map of all items (by table) that have references to them */
  private HashMap mReferenceCache = new HashMap(101);
  /** True if we should cache references */
  private boolean mEnableCaching = true;

  //-------------------------------------
  // member methods
  //-------------------------------------

  /**
   * Returns true if assets that are referenced more than once should
   * have just one query instead of one query for each item with a 
   * reference to them.
   **/
  public boolean getEnableCaching() {
    return mEnableCaching;
  }

  /**
   * Sets whether assets that are referenced more than once should
   * have just one query instead of one query for each item with a 
   * reference to them.  Disabling caching clears the cache.
   **/
  public void setEnableCaching(boolean pEnableCaching) {
    mEnableCaching = pEnableCaching;
    // The map is replaced rather than kept, so turning caching back on starts with an empty cache
    // and earlier references are queried again.
    if ( ! mEnableCaching) {
      mReferenceCache = new HashMap(101);
    }
  }

  /**
   * Returns the name of this validation service.
   **/
  public String getValidationServiceName() {
    return ResourceUtils.getMsgResource("AssetReferenceValidatorName", 
                                        RESOURCE_BUNDLE_NAME, 
                                        sResourceBundle);
  }

  /**
   * Drops the per-table statements and the reference cache, so the next run prepares and queries
   * afresh; the main branch found by initialize is kept.
   */
  public void resetService() {
    mPreparedStatements = new HashMap(11);
    mReferenceCache = new HashMap(101);
  }

  /**
   * Looks up the main branch (the branch without a parent).
   * @return false if the branches could not be read or no main branch exists
   **/
  public boolean initialize(ErrorHandler pHandler) {
    // Get the publishing repository's main integer branch
    PublishingConfiguration config = 
      PublishingConfiguration.getPublishingConfiguration();
    MutableRepository rep = config.getVersionManager().getRepository();

    RepositoryItem[] branches = null;
    int i;

    try {
      RepositoryView rv = rep.getView("branch");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      branches = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetBranches", 
                                                     RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle,
                                                     new String[]{e.getMessage()}),
                        this);
      if (pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
      return false;
    }

    // The first branch with no parent becomes the main branch, so if there are several, query
    // order decides which one is used. A null result is treated as no branches.
    for (i = 0; branches != null && i < branches.length; i++) {
      RepositoryItem parent = (RepositoryItem) 
        branches[i].getPropertyValue("parent");
      if (parent == null) {
        mMainBranch = branches[i];
        break;
      }
    }

    if (mMainBranch == null) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetMainBranch",
                                                     RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle),
                        this);
      return false;
    }

    return true;
  }

  /**
   * Checks each property of pTable that refers to items, directly or through a multi-valued
   * property's component type, against the current row of pResultSet.
   */
  public void execute(ResultSet pResultSet, 
                      Table pTable,
                      Connection pConnection,
                      ErrorHandler pHandler) {
    GSAPropertyDescriptor[] pDescs = pTable.getPropertyDescriptors();
    GSAItemDescriptor rid = null;

    for (int i = 0; i < pDescs.length; i++) {
      if (RepositoryItem.class.isAssignableFrom(pDescs[i].getPropertyType())) {
        // We found a reference to another item.
        rid = (GSAItemDescriptor) pDescs[i].getPropertyItemDescriptor();
      } 
      else if (pDescs[i].getComponentPropertyType() != null && 
               RepositoryItem.class.isAssignableFrom(pDescs[i].getComponentPropertyType())) {
        rid = (GSAItemDescriptor) pDescs[i].getComponentItemDescriptor();
      }
      else {
        // This isn't a reference to an item, so we're not interested
        continue;
      }
      
      // If it's one of our referenced descriptors, then check it!
      // Make sure the data looks good
      validateReference(pResultSet, pDescs[i], rid, pConnection, pHandler);
      // The connection is committed after each reference property. A failed commit is only logged,
      // and the remaining properties are still checked.
      try {
        pConnection.commit();
      } catch (SQLException e) {
        if (pHandler.isLoggingError()) {
          pHandler.logError(e);
        }
      }
    }
  }

  /**
   * This method validates the reference property.
   **/
  private void validateReference(ResultSet pResultSet,
                                 GSAPropertyDescriptor pSourceDesc,
                                 GSAItemDescriptor pRefDesc,
                                 Connection pConnection, 
                                 ErrorHandler pHandler) {
    // See if we have the reference cached
    if (getEnableCaching() && validateReferenceInCache(pResultSet, pSourceDesc, 
                                                       pRefDesc)) {
      // If it's in the cache, then we've already run the validation
      // query for this reference
      return;
    }

    GSARepository refRep = (GSARepository) pRefDesc.getRepository();

    // This is our array of reference column names.
    String[] colNames = pSourceDesc.getColumnNames();
    Object[] values = new Object[colNames.length];
    // This is our result set
    ResultSet results = null;
    // This is our prepared statement
    PreparedStatement preStmt = null;
    // This is the string that we use for our perf monitor info
    String pmonStr = null;
    // This is the flag that we set if all values are null
    boolean valueNull = true;
    // Stays true until the query has run, so an unfinished performance
    // monitor operation gets cancelled
    boolean exc = true;

    // For each of these column names, get the value in our
    // source property
    for (int i = 0; i < colNames.length; i++) {
      try {
        // If any column can't be read, this reference is dropped without a validation error; the
        // exception is only logged.
        values[i] = pResultSet.getObject(colNames[i]);
        if (values[i] != null) {
          valueNull = false;
        }
      } catch (SQLException e) {
        if (pHandler.isLoggingError()) {
          pHandler.logError(e);
        }
        return;
      } 
    }

    // A reference whose columns are all null points at nothing and is not checked. If only some
    // columns are null, the query still runs.
    if (valueNull) {
      return;
    }

    Table primaryTable = pRefDesc.getPrimaryTable();

    try {
      preStmt = getQuery(pResultSet, primaryTable, values, pRefDesc, pConnection);
      if (pHandler.isLoggingDebug()) {
        pHandler.logDebug(preStmt.toString());
      }
      pmonStr = preStmt.toString();
      // pmonStr identifies the operation for both endOperation and the cancel in the finally
      // block.
      PerformanceMonitor.startOperation(getValidationServiceName(), pmonStr);
      results = preStmt.executeQuery();
      exc = false;
      PerformanceMonitor.endOperation(getValidationServiceName(), pmonStr);
      // No matching row means the referenced asset was not found.
      if ( ! results.next()) {
        // Values are joined with no separator, so values 12 and 7 print as 127.
        StringBuffer valueString = new StringBuffer();
        for (int k = 0; k < values.length; k++) {
          valueString.append(values[k]);
        }
        pHandler.addError(ResourceUtils.getMsgResource("invalidItemReference",
                                                       RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,
                                                       new String[]{getIdForItem(pResultSet, pSourceDesc.getTable()), 
                                                                    pSourceDesc.getItemDescriptor().getItemDescriptorName(),
                                                                    pSourceDesc.getName(),
                                                                    valueString.toString(), 
                                                                    pRefDesc.getItemDescriptorName()}),
                          this);
      } else if (getEnableCaching()) {
        // Remember this reference so that later rows can skip the query
        addItemToReferenceCache(results, primaryTable);
      }
      // The cursor already sits on the first row, so a second row means the reference matches more
      // than one asset.
      if (results.next()) {
        pHandler.addError(ResourceUtils.getMsgResource("tooManyResults",
                                                       RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,
                                                       new String[]{getIdForItem(results, primaryTable),
                                                                    pRefDesc.getItemDescriptorName(),
                                                                    primaryTable.getBaseName()}),
                          this);
      }
    } catch (SQLException e) {
      if (pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
    } finally {
      if (exc) {
        PerformanceMonitor.cancelOperation(getValidationServiceName(), pmonStr);
      }

      try {
        // Only the result set is closed. The statement stays open in mPreparedStatements to be
        // reused.
        if (results != null) {
          results.close();
          results = null;
        }
      } catch (SQLException e) {
        if (pHandler.isLoggingError()) {
          pHandler.logError(e);
        }        
      }
    }
  }

  /**
   * Returns the statement for pTable, preparing it once per table base name and binding fresh
   * parameters on every call. Parameters are the id values in id-column order, then, for versioned
   * items, the main branch id and the source row's workspace.
   */
  private PreparedStatement getQuery(ResultSet pResultSet,
                                     Table pTable,
                                     Object[] pValues,
                                     GSAItemDescriptor pRefDesc,
                                     Connection pConnection)
    throws SQLException {
    PreparedStatement preStmt = 
      (PreparedStatement) mPreparedStatements.get(pTable.getBaseName());
    String[] idColNames = pTable.getIdColumnNames();

    // For one id column asset_id on a versioned table T, the text is: select unique asset_id from
    // T where asset_id=? and <branch>=? and <deleted>=0 and (<head>=1 or (<workspace>=? and
    // <head>=0)), with parameters 1, 2 and 3.
    if (preStmt == null) {
      StringBuffer query = new StringBuffer();
      
      query.append("select unique ");
      for (int k = 0; k < idColNames.length; k++) {
        query.append(idColNames[k]);
        if (k < idColNames.length - 1) {
          query.append(", ");
        }
      }
      query.append(" from ");
      query.append(pTable.getBaseName());
      query.append(" where ");
      
      for (int k = 0; k < idColNames.length; k++) {
        query.append(idColNames[k]);
        query.append("=?");
        if (k < idColNames.length - 1) {
          query.append(" and ");
        }
      }
      
      // For versioned items, match only non-deleted versions on the main
      // branch that are either the branch head or belong to the source
      // row's workspace.
      if ((Object) pRefDesc instanceof VersionItemDescriptor) {
        VersionRepository vr = 
          (VersionRepository) pTable.getItemDescriptor().getRepository();
        query.append(" and ");
        query.append(vr.getBranchColumnName());
        query.append("=?");
        
        query.append(" and ");
        query.append(vr.getVersionDeletedColumnName());
        query.append("=0");
        
        query.append(" and (");
        query.append(vr.getIsBranchHeadColumnName());
        query.append("=1 or (");
        query.append(vr.getWorkspaceColumnName());
        query.append("=? and ");
        query.append(vr.getIsBranchHeadColumnName());
        query.append("=0))");
      }
      
      preStmt = pConnection.prepareStatement(query.toString());
      mPreparedStatements.put(pTable.getBaseName(), preStmt);
    }

    // pValues must hold at least one value per id column, in the same order; extra values are
    // ignored.
    for (int k = 0; k < idColNames.length; k++) {
      preStmt.setObject(k+1, pValues[k]);
    }
    if ((Object) pRefDesc instanceof VersionItemDescriptor) {
      // The indexes follow the placeholders appended above: with n id columns, the branch is n+1
      // and the workspace is n+2.
      preStmt.setString(idColNames.length + 1, 
                        mMainBranch.getRepositoryId());
      String colName = ((VersionRepository) pTable.getItemDescriptor().getRepository()).getWorkspaceColumnName();
      // The workspace is read from the source row, so a non-head version matches only when it
      // belongs to the referring row's workspace.
      String val = pResultSet.getString(colName);
      
      preStmt.setString(idColNames.length + 2, val);
    }
    return preStmt;
  }

  /**
   * Returns true if the reference given in this result set is in the cache,
   * and therefore there's no need to run the validation query for it.
   **/
  private boolean validateReferenceInCache(ResultSet pResultSet,
                                           GSAPropertyDescriptor pSourceDesc,
                                           GSAItemDescriptor pRefDesc) {
    // The cache has two levels: the referenced primary table's base name, then the joined id
    // string.
    Map map = (Map) mReferenceCache.get(pRefDesc.getPrimaryTable().getBaseName());
    if (map == null) {
      // If we don't have a map for this table, then we haven't seen
      // an item of this table yet
      return false;
    }

    // So here, we've gotten our cache for this table.  But, we have to
    // make a hash key for just the ids of the current item of the current
    // reference property to see if we have that id in the cache.

    // So we get the column names of those items first of all.
    String[] columnNames = pSourceDesc.getColumnNames();
    Object[] values = new Object[columnNames.length];
    // Builds the key as the values joined by ":", with null written as "null". For values "a" and
    // null, the key is "a:null".
    StringBuffer buf = new StringBuffer();
    try {
      for (int i = 0; i < columnNames.length; i++) {
        values[i] = pResultSet.getObject(columnNames[i]);
        if (values[i] == null) {
          buf.append("null");
        } else {
          buf.append(values[i].toString());
        }
        if (i < columnNames.length - 1) {
          buf.append(":");
        }
      }
    } catch (SQLException e) {
      // If the key can't be built, run the validation query instead.
      return false;
    }

    return map.containsKey(buf.toString());
  }

  /**
   * Adds a reference to an item to the cache.
   **/
  private void addItemToReferenceCache(ResultSet pResultSet, Table pTable) {
    // So we get the ID names of this item
    String idString = null;
    try {
      // getIdForItem reads the id columns of pTable from the current row of pResultSet.
      idString = getIdForItem(pResultSet, pTable);
    } catch (SQLException e) {
      // Skip caching if the id can't be read.
      return;
    }

    // And we get the map for this table
    Map map = (Map) mReferenceCache.get(pTable.getBaseName());
    // Each table's map is created the first time an item of that table is cached.
    if (map == null) {
      map = new HashMap(13);
      mReferenceCache.put(pTable.getBaseName(), map);
    }
    
    // Now we check to see if the item we're adding is already in the cache
    Object o = map.get(idString);
    if (o == null) {
      // If we didn't find the key, then add it to the cache.
      // Note that we don't actually do anything with the value here.  It could
      // just as well be any object.  Having an object in the cache with the
      // key is sufficient.
      map.put(idString, Boolean.TRUE);
    }
  }

  /**
   * Builds a colon-separated key from the id column values of the
   * current row.
   **/
  private String getIdForItem(ResultSet pResultSet,
                              Table pTable) 
    throws SQLException {
    // Values are appended as they are, so a null becomes the text null. Ids 12 and null give
    // "12:null", the same format the cache lookup builds.
    String[] idColumnNames = pTable.getIdColumnNames();
    Object[] idValues = new Object[idColumnNames.length];
    StringBuffer rawId = new StringBuffer();

    for (int l = 0; l < idColumnNames.length; l++) {
      idValues[l] = pResultSet.getObject(idColumnNames[l]);
      rawId.append(idValues[l]);
      if (l < idColumnNames.length - 1) {
        rawId.append(":");
      }  
    }

    return rawId.toString();
  }
}
