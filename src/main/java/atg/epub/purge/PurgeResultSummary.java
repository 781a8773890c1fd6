package atg.epub.purge;

import java.sql.Timestamp;

/**
 * A convienence object to hold the various statistics
 *  produced by the deletion of records in the system during
 *  the purge operation
 *
 */

public class PurgeResultSummary
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PurgeResultSummary.java#1 $$Change: 534451 $";
  // exit Creator edit block

  //-------------------------------------
  // properties
  //-------------------------------------
  Timestamp             mPurgeCutOffTime;
  /**
   * -1 means no max age was recorded. The cutoff time is fixed at construction and has no setter.
   */
  long                  mPurgeMaxAgeDays = -1;
  ProjectPurgeResultSummary mProjectPurgeSummary;
  VersionPurgeResultSummary mVersionPurgeSummary;
  /**
   * Must be set before wasValidationsSuccessful() is called, because that method reads it without
   * a null check.
   */
  PrevalidationResult[]     mPrevalidationResults;
  /**
   * Indicates if the purge actually executed, or ws merely a dry-run
   */
  boolean mDryRun = false;


  //-------------------------------------
  public PurgeResultSummary(Timestamp pPurgeCutOffTime)
  {
    // Stored as given; there is no way to change the cutoff afterwards.
    mPurgeCutOffTime = pPurgeCutOffTime;
  }
  
  //-------------------------------------
  public PrevalidationResult[] getPrevalidationResults()
  {
    return mPrevalidationResults;
  }
  //-------------------------------------
  public void setPrevalidationResults(PrevalidationResult[] pPrevalidationResults)
  {
    mPrevalidationResults = pPrevalidationResults;
  }
  //-------------------------------------
  public ProjectPurgeResultSummary getProjectPurgeSummary()
  {
    return mProjectPurgeSummary;
  }
  //-------------------------------------
  public void setProjectPurgeSummary(ProjectPurgeResultSummary pProjectPurgeSummary)
  {
    mProjectPurgeSummary = pProjectPurgeSummary;
  }
  //-------------------------------------
   /**
   * Returns the cutoff point that was used to determine which
   * assets reconciliation records will be deleted
   * @beaninfo
   *    isExpert: true
   *    description: The time that was selected as the cutoff for this purge.
   *                 All items that come before this time should have been
   *                 purged
   */
  public Timestamp getPurgeCutOffTime()
  {
    return mPurgeCutOffTime;
  }
  //-------------------------------------
  public VersionPurgeResultSummary getVersionPurgeSummary()
  {
    return mVersionPurgeSummary;
  }
  //-------------------------------------
  public void setVersionPurgeSummary(VersionPurgeResultSummary pVersionPurgeSummary)
  {
    mVersionPurgeSummary = pVersionPurgeSummary;
  }
  //-------------------------------------
   /**
   * if the resource was purged, this indicates how old
   * the oldest items allowed in the system were
   * @beaninfo
   *    isExpert: true
   *    description: If the purge actually happened, this field
   *                 contains the number of days after which the system
   *                 should retain data (for the resource type)
   */
  public long getPurgeMaxAgeDays()
  {
    return mPurgeMaxAgeDays;
  }
  //-------------------------------------
  public void setPurgeMaxAgeDays(long pPurgeMaxAgeDays)
  {
    mPurgeMaxAgeDays = pPurgeMaxAgeDays;
  }
  
  /**
   * Sets whether or not the purge was a dry run
   * @param pDryRun true if the purge was a dry run
   */
  public void setDryRun(boolean pDryRun)
  {
    // The flag defaults to false, so a summary reads as an actual run unless this is called.
    mDryRun = pDryRun;
  }
    
  /**
   * Return indicate whether or not this summary was produced in a dry run,
   *  or an actual run
   * @return true if this summary was produced in a dry run
   */
  public boolean wasDryRun()
  {
    return mDryRun;
  }
    
  /**
   * Checks the validation results 
   * @return true if the validations succeeded.
   */
  boolean wasValidationsSuccessful()
  {
    // Returns false at the first failed result, and later results are not examined. An empty array
    // counts as success.
    for(int i=0;i<this.getPrevalidationResults().length;i++)
    {
      PrevalidationResult result = this.getPrevalidationResults()[i];
      if(!result.wasSuccess())
        return false;
    }
    return true;
  }

  //-------------------------------------
}
