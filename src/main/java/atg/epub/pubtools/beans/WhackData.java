package atg.epub.pubtools.beans;

/**
  Container for whacked user information.
  This class is used to combine a user name with 
  any diffs that were found when a task was whacked 
  from a user.
 */
public class WhackData {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/beans/WhackData.java#2 $$Change: 532316 $";

  /**
   * Name of the user the task was taken from, not a principal object.
   */
  String mWhackedUser;
  public void setWhackedUser(String pWhackedUser) {
    mWhackedUser = pWhackedUser;
  }
  public String getWhackedUser() {
    return mWhackedUser;
  }

  AssetVersionDiffContainer mDifferences;
  public void setDifferences(AssetVersionDiffContainer pDifferences) {
    mDifferences = pDifferences;
  }
  public AssetVersionDiffContainer getDifferences() {
    return mDifferences;
  }

  /**
    Constructor.
    @param pUser is the name of the user from whom the task was whacked.
    @param pDiffs is a container containing any diffs that were found.
   */
  public WhackData(String pUser, AssetVersionDiffContainer pDiffs) {
    // Both values are stored as given with no check, so either may be null. Callers must allow for
    // a null diff container.
    setWhackedUser(pUser);
    setDifferences(pDiffs);
  } // end of constructor

} // end of class
