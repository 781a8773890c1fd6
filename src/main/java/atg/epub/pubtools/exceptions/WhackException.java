package atg.epub.pubtools.exceptions;

import atg.epub.pubtools.beans.AssetVersionDiffContainer;

/**
  This class represents publishing application exceptions and is thrown
  when a task cannot be whacked or pulled back from a user. It carries
  the user and any diffs that were found.
 */
public class WhackException extends PubException {
  /**
   * Carries the same user and diff data as WhackData, so a failed pull-back can still report them.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/exceptions/WhackException.java#2 $$Change: 532316 $";

  // Members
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
    Constructor
    You cannot construct this exception without a string.
    @param pUser is the name of the user from whom the task was whacked.
    @param pDiffs is a container containing any diffs that were found.
   */
  public WhackException(String pMsg, String pUser, AssetVersionDiffContainer pDiffs) {

    // The message is required; user and diffs are set after the superclass is built.
    super(pMsg);
    // Both values are stored as given with no check, so either may be null.
    setWhackedUser(pUser);
    setDifferences(pDiffs);

  } // end of constructor


} // end of class
