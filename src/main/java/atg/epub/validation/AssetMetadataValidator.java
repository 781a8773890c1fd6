package atg.epub.validation;

import atg.adapter.gsa.Table;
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
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 *
 *  This validation service checks the rows of primary tables of versioned item
 *    descriptors for valid workspace id, branch id and predecessor version values.
 *    Problems found are reported to the ErrorHandler with the id of the offending entry.
 *
 **/
public class AssetMetadataValidator
  implements IterativeValidationService
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/AssetMetadataValidator.java#2 $$Change: 532316 $";

  /** resource path to the resource bundle that contains the messages used in this class **/
  final static String RESOURCE_BUNDLE_NAME = "atg.epub.validation.Resources";
  /** resource bundle for I18N **/
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
  
  //map of prepared statements keyed by base name
  private HashMap mPreparedStatements;
  
  //map of workspaces keyed by ID
  private HashMap mWorkspaces;

  //map of branches keyed by ID
  private HashMap mBranches;

  //map of main branches keyed by ID
  private HashMap mMainBranches;

  /**
   * constructor to create the AssetMetadataValidator
   */
  public AssetMetadataValidator()
  {
    // The workspace and branch maps are keyed by repository id and filled by initialize. The
    // statement cache is keyed by table base name.
    mWorkspaces = new HashMap(11);
    mBranches = new HashMap(11);
    mMainBranches = new HashMap(11);
    mPreparedStatements = new HashMap(11);
  }

  /**
   * For localization
   *
   * @return the resource bundled based name of this service
   **/
  public String getValidationServiceName()
  {
    return ResourceUtils.getMsgResource (
        "AssetMetadataValidatorName",
        RESOURCE_BUNDLE_NAME,
        sResourceBundle);
  }

  /**
   * clears the cache of prepared statements
   */
  public void resetService()
  {
    // Only the statement cache is closed and replaced. The workspace and branch maps are kept, and the next
    // validatePredVersion call prepares each table's statement again on the connection it is
    // given.
    Iterator it = mPreparedStatements.values().iterator();
    while(it.hasNext())
    {
      try
      {
        ((PreparedStatement)it.next()).close();
      }
      catch(SQLException e)
      {
        // the statement is discarded either way
      }
    }
    mPreparedStatements = new HashMap(11);
  }

  /**
   * this will load all values into the caching hash maps and check for errors
   * @param pHandler the error handler to receive errors and log entries
   * @return true if there were no exceptions and false otherwise
   */
  public boolean initialize(ErrorHandler pHandler)
  {
    // Loads every workspace and branch once, so execute can check each row with map lookups
    // instead of a query per row. The maps are never cleared, so entries from an earlier call
    // remain.
    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
    MutableRepository rep = config.getVersionManager().getRepository();
    RepositoryItem[] workspaces = null;
    RepositoryItem[] branches = null;

    // get all of workspace items
    int workspaceIndex = 0;
    try
    {
      RepositoryView rv = rep.getView("workspace");

      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      
      workspaces = rv.executeQuery(q);
      workspaceIndex = 0;//reset Index
    }
    catch (RepositoryException e)
    {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetWorkspaces",RESOURCE_BUNDLE_NAME,sResourceBundle,new String[]{e.getMessage()}),this);
      if(pHandler.isLoggingError())
        pHandler.logError(e);
      // Returning false here skips the branch load, and the workspace map stays empty for this
      // call.
      return false;
    }

    //collect all of the workspace repository ids
    while(workspaces != null && workspaceIndex < workspaces.length)
    {
      mWorkspaces.put(workspaces[workspaceIndex].getRepositoryId(),workspaces[workspaceIndex]);
      workspaceIndex++;
    }

    // get all of the branch items
    int branchIndex = 0;
    try
    {
      RepositoryView rv = rep.getView("branch");

      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();

      branches = rv.executeQuery(q);
      branchIndex = 0;//reset index
    }
    catch (RepositoryException e)
    {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetBranches",RESOURCE_BUNDLE_NAME,sResourceBundle,new String[]{e.getMessage()}),this);
      if(pHandler.isLoggingError())
        pHandler.logError(e);
      return false;
    }

    //populate the branch map, recording branches without a parent
    //as main branches
    while(branches != null && branchIndex < branches.length)
    {
      // A branch with no parent is also recorded as a main branch. Every branch, main or not, goes
      // into mBranches.
      RepositoryItem parent = (RepositoryItem) branches[branchIndex].getPropertyValue("parent");
      if(parent == null)
        mMainBranches.put(branches[branchIndex].getRepositoryId(),branches[branchIndex]);
      
      mBranches.put(branches[branchIndex].getRepositoryId(),branches[branchIndex]);
      branchIndex++;
    }

    return true;
  }

  /**
   * this method will take care of checking each row in a table resulting from a query from a table in order
   * to find and report errors; it does not add any new state between requests
   * @param pResultSet the result set that corresponds to the current query
   * @param pTable the table definition for the table in the result set
   * @param pConnection the connection on which the result set was created
   * @param pHandler the error handler to receive errors and log entries
   */
  public void execute(ResultSet pResultSet,
                      Table pTable,
                      Connection pConnection,
                      ErrorHandler pHandler)
  {
    //only primary tables are checked
    if(!pTable.isPrimaryTable()){return;}

    String itemId = null;
    try
    {
      // A failure here is only logged, and the row is still checked.
      itemId = getIdForItem(pResultSet,pTable);
    }
    catch(SQLException e)
    {
      if(pHandler.isLoggingError())
        pHandler.logError(e);
    }
    
    String workspaceId = null;
    String branchId = null;
    try
    {
      //get branch and workspace id
      workspaceId = pResultSet.getString(((VersionRepository)pTable.getItemDescriptor().getRepository()).getWorkspaceColumnName());
      branchId = pResultSet.getString(((VersionRepository)pTable.getItemDescriptor().getRepository()).getBranchColumnName());
    }
    catch(SQLException e)
    {
      try
      {
        //we have a problem because the columns for branch or workspace ids were not accessible
        pHandler.addError(getIdForItem(pResultSet,pTable),
                          ResourceUtils.getMsgResource("unableToAccessColumnValues",RESOURCE_BUNDLE_NAME,sResourceBundle,
                                                       new String[]{getIdForItem(pResultSet,pTable),
                                                              pTable.getItemDescriptor().getItemDescriptorName(),
                                                              pTable.getBaseName()}),
                          this);
      }
      catch(SQLException ee)
      {
        if(pHandler.isLoggingError())
          pHandler.logError(ee);
      }
      // Without both ids the row cannot be checked further, so it gets at most this one error.
      return;
    }

    //do the validation of workspace
    if(!mWorkspaces.containsKey(workspaceId))
    {
      // The workspace and branch checks are independent, so one row can be reported twice.
      try
      {
        pHandler.addError(getIdForItem(pResultSet,pTable),
                          ResourceUtils.getMsgResource("itemHasInvalidWorkspaceId",RESOURCE_BUNDLE_NAME,sResourceBundle,
                                                       new String[]{getIdForItem(pResultSet,pTable),
                                                              pTable.getItemDescriptor().getItemDescriptorName(),
                                                              pTable.getBaseName()}),
                          this);
      }
      catch(SQLException e)
      {
        if(pHandler.isLoggingError())
          pHandler.logError(e);
      }
    }

    //validate branch
    if(!mBranches.containsKey(branchId))
    {
      try
      {
        pHandler.addError(getIdForItem(pResultSet,pTable),
                          ResourceUtils.getMsgResource("itemHasInvalidBranchId",RESOURCE_BUNDLE_NAME,sResourceBundle,
                                                       new String[]{getIdForItem(pResultSet,pTable),
                                                              pTable.getItemDescriptor().getItemDescriptorName(),
                                                              pTable.getBaseName()}),
                          this);

      }
      catch(SQLException e)
      {
        if(pHandler.isLoggingError())
          pHandler.logError(e);
      }
    }

    int predVersion = 0;
    try
    {
      // getInt returns 0 for SQL NULL. A missing predecessor and a failed read both leave 0, and
      // either way the lookup is skipped.
      predVersion = pResultSet.getInt(((VersionRepository)pTable.getItemDescriptor().getRepository()).getPredecessorColumnName());
    }
    catch(SQLException e)
    {
      if(pHandler.isLoggingError())
        pHandler.logError(e);
    }

    // 0 means no predecessor. Only rows that name one are looked up in the same table.
    if(predVersion != 0)
      validatePredVersion(pResultSet,pTable,pConnection,pHandler);

  }
  
  /**
   * this method will take care of checking predecessorVersion value in the pResultSet passed in
   * @param pResultSet the result set that corresponds to the current query
   * @param pTable the table definition for the table in the result set
   * @param pConnection the connection on which the result set was created
   * @param pHandler the error handler to receive errors and log entries
   */
  private void validatePredVersion(ResultSet pResultSet,
                                   Table pTable,
                                   Connection pConnection,
                                   ErrorHandler pHandler)
  {

    String[] idColumnNames = pTable.getIdColumnNames();
    
    ResultSet result = null;
    
    // A statement is cached per base name and bound to the pConnection of the first call. Later
    // rows reuse it, even on another connection, until resetService runs.
    PreparedStatement preStmt = (PreparedStatement)mPreparedStatements.get(pTable.getBaseName());//get cached statement if one exists

    //deal with using the performance monitor
    String pmonStr = null;
    boolean exc = true;
    try
    {
      //we have not created a prepared statement for this table yet
      if(preStmt==null)
      {
        // For id columns "id" and "sec", asset version column "ver" and table T this builds
        // "select id, sec from T where id=? and sec=? and ver=?".
        StringBuffer queryString = new StringBuffer();

        queryString.append("select ");
        for(int k=0;k < idColumnNames.length;k++)
        {
          queryString.append(idColumnNames[k]);
          if(k < idColumnNames.length - 1)
            queryString.append(", ");
        }

        queryString.append(" from ");
        queryString.append(pTable.getBaseName());
        queryString.append(" where ");

        for(int k=0;k < idColumnNames.length;k++)
        {
          queryString.append(idColumnNames[k]);
          queryString.append("=?");
          if(k < idColumnNames.length - 1)
            queryString.append(" and ");
        }

        queryString.append(" and ");
        queryString.append(((VersionRepository)pTable.getItemDescriptor().getRepository()).getAssetVersionColumnName());
        queryString.append("=?");

        preStmt = pConnection.prepareStatement(queryString.toString());
        mPreparedStatements.put(pTable.getBaseName(),preStmt);
      }

      for(int k=0;k < idColumnNames.length;k++)
      {
        // Parameters 1..n take this row's id values, and n+1 takes its predecessor version. Every
        // parameter is set again for each row, so nothing carries over from the previous row.
        preStmt.setObject(k+1,pResultSet.getObject(idColumnNames[k]));
      }

      preStmt.setInt(idColumnNames.length+1,pResultSet.getInt(((VersionRepository)pTable.getItemDescriptor().getRepository()).getPredecessorColumnName()));

      //logging debug
      if(pHandler.isLoggingDebug())
        pHandler.logDebug(preStmt.toString());

      // start timing for the stopwatch
      pmonStr = preStmt.toString();
      // exc stays true until executeQuery returns. If binding or executing throws, the finally
      // block cancels the timing instead of ending it.
      PerformanceMonitor.startOperation(getValidationServiceName(),pmonStr);
      // execute query
      result = preStmt.executeQuery();
      exc = false;

      PerformanceMonitor.endOperation(getValidationServiceName(),pmonStr);

      //now we have to check the results of the query
      int count = 0;
      // Exactly one row must match. None means the predecessor version does not exist, and more
      // than one means the id and version do not pick out a single row.
      while(result.next())
      {
        count++;
      }

      if(count == 0)
      {
        pHandler.addError(getIdForItem(pResultSet,pTable),
                          ResourceUtils.getMsgResource("itemHasInvalidPredVersion",RESOURCE_BUNDLE_NAME,sResourceBundle,
                                                       new String[]{getIdForItem(pResultSet,pTable),
                                                              pTable.getItemDescriptor().getItemDescriptorName(),
                                                              pTable.getBaseName()}),
                          this);
      } //too many values
      else if(count > 1)
      {
        pHandler.addError(getIdForItem(pResultSet,pTable),
                          ResourceUtils.getMsgResource("tooManyRowsReturned",RESOURCE_BUNDLE_NAME,sResourceBundle,
                                                       new String[]{getIdForItem(pResultSet,pTable),
                                                              pTable.getItemDescriptor().getItemDescriptorName(),
                                                              pTable.getBaseName()}),
                          this);
      }
    }
    catch(SQLException e)
    {
      if(pHandler.isLoggingError())
        pHandler.logError(e);
    }
    finally
    {
      if(exc)
      {
        PerformanceMonitor.cancelOperation(getValidationServiceName(),pmonStr);
      }
      //close the result set in order to deallocate resources
      try
      {
        if(result != null)
        {
          // Only the result set is closed. The prepared statement stays open in the cache for
          // later rows.
          result.close();
          result = null;
        }
      }
      catch(SQLException e)
      {
        if(pHandler.isLoggingError())
          pHandler.logError(e);
      } 
    }
  }

  /**
   * helper method to figure out the ID for this columns of this row
   * @param pResultSet the result set that corresponds to the current query
   * @param pTable the table definition for the table in the result set
   * @return id as a string concatenation of the id value per column of the form <someId1>:<someId2>:..<someIdN>
   * @throws SQLException if it's not possible to access the values in the columns and various meta data
   */
  private String getIdForItem(ResultSet pResultSet, Table pTable)
    throws SQLException
  {
    // Values are joined with ':' in id column order, e.g. ids 12 and "en" give "12:en". A SQL NULL
    // value appears as "null".
    String[] idColumnNames = pTable.getIdColumnNames();
    Object[] idValues = new Object[idColumnNames.length];

    StringBuffer rawId = new StringBuffer();

    int l = 0;
    while(l < idColumnNames.length)
    {
      idValues[l] = pResultSet.getObject(idColumnNames[l]);
      rawId.append(idValues[l]);
      if(l < idColumnNames.length - 1)
        rawId.append(":");
      l++;
    }

    return rawId.toString();
  }

}
