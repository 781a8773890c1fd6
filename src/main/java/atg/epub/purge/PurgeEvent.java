package atg.epub.purge;

import java.sql.Timestamp;

/**
 *  An object that we use to tell that the purge has begun
 *  or has reached some other state (specified by a *_STATE const)
 *  during its execution cycle.
 */

public class PurgeEvent
{
  // enter Creator edit block
  public static int START_STATE = 1;
  /**
   * State codes passed to the constructor and returned by getState(); listeners compare against
   * these constants.
   */
  public static int PRE_COMMIT_STATE = 2;
  public static int END_STATE_SUCCESS = 3;
  public static int END_STATE_FAILURE = 4;
  
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PurgeEvent.java#1 $$Change: 534451 $";
  // exit Creator edit block

  /**
   * Indicates that this event should cause the Purge
   * processing to be stopped.
   */
  boolean mInterrupted;
  /**
   * The diagnostic message indicating which component interrupted
   */
  String mInterruptCaller;
  /**
   * The diagnostic message indicating the reason for the interrupt
   */
  String mInterruptReason;

	/**
	 * The timestamp becomes the purge cutoff. The interrupt fields start false and null until
	 * interrupt() is called.
	 */
	public PurgeEvent(Timestamp pPurgeTime, int pState)
	{
		mPurgeCuttoff = pPurgeTime;
		mState = pState;
	}
	//-------------------------------------
  void setInterrupted(boolean pInterrupted)
  {
    mInterrupted = pInterrupted;
  }
  //-------------------------------------
  public boolean isInterrupted()
  {
    return mInterrupted;
  }
  //-------------------------------------
  void setInterruptCaller(String pInterruptCaller)
  {
    mInterruptCaller = pInterruptCaller;
  }
  //-------------------------------------
  public String getInterruptCaller()
  {
    return mInterruptCaller;
  }
  //-------------------------------------
  void setInterruptReason(String pInterruptReason)
  {
    mInterruptReason = pInterruptReason;
  }
  //-------------------------------------
  public String getInterruptReason()
  {
    return mInterruptReason;
  }
  //-------------------------------------
  /**
   * Sets the interrupt message and marks the Purge as interrupted
   */
  public boolean interrupt(String pCaller, String pReason)
  {
    // The interrupt setters are package-private, so listeners outside this package can only stop a
    // purge through this method. A second call overwrites the earlier caller and reason. It always
    // returns true.
    mInterrupted = true;
    mInterruptCaller = pCaller;
    mInterruptReason = pReason;
    return true;
  }
  
  //-------------------------------------
  /**
   * Returns the state of this event
   */
  public int getState()
  {
    return mState;
  }
  //-------------------------------------
  void setState(int pState)
  {
    mState = pState;
  }
  //-------------------------------------
  public Timestamp getPurgeCutOff()
  {
    return mPurgeCuttoff;
  }
  //-------------------------------------
  void setPurgeCuttoff(Timestamp pPurgeCuttoff)
  {
    mPurgeCuttoff = pPurgeCuttoff;
  }
  //-------------------------------------
  /**
   * The cutoff for this event (all times previous to this time 
   * will be purged
   */
  private Timestamp mPurgeCuttoff;
	private int mState;
  //-------------------------------------
}
