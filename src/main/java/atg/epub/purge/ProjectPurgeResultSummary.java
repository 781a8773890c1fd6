package atg.epub.purge;

/**
 * A convienence object used to report to the purging service the
 *  project (or data model) elements that we purged
 *
 */

public class ProjectPurgeResultSummary
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/ProjectPurgeResultSummary.java#1 $$Change: 534451 $";
  // exit Creator edit block

  //-------------------------------------
  // properties
  //-------------------------------------

  long   mTotalNumberOfProjects  = -1;
  /**
   * Like the total above, these counts start at -1, so a count that was never set can be told
   * apart from a real zero.
   */
  long   mCountOfPurgedProjects  = -1;
  long   mCountOfRemainingProjects  = -1;


  //-------------------------------------
  public long getCountOfPurgedProjects()
  {
    return mCountOfPurgedProjects;
  }

  //-------------------------------------
  public void setCountOfPurgedProjects(long pCountOfPurgedProjects)
  {
    // Purged and remaining are set independently. Nothing here checks that they add up to the
    // total.
    mCountOfPurgedProjects = pCountOfPurgedProjects;
  }

  //-------------------------------------
  public long getCountOfRemainingProjects()
  {
    return mCountOfRemainingProjects;
  }

  //-------------------------------------
  public void setCountOfRemainingProjects(long pCountOfRemainingProjects)
  {
    mCountOfRemainingProjects = pCountOfRemainingProjects;
  }

  //-------------------------------------
  /**
   * Get's the total number of projects that were known about
   * at the time of prevalidation
   * @beaninfo
   *    description: The total number of projects found on the system
   *                 prior to the start of the purging (and not counting
   *                 any new projects created during the purge operation)
   */
  public long getTotalNumberOfProjects()
  {
    return mTotalNumberOfProjects;
  }

  //-------------------------------------
  public void setTotalNumberOfProjects(long pTotalNumberOfProjects)
  {
    // Meant to hold the count taken at prevalidation, so projects created later during the purge
    // are not included.
    mTotalNumberOfProjects = pTotalNumberOfProjects;
  }


  //-------------------------------------
}
