package atg.deployment.common;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;

/**
 * This class can be used with debug targets for deployment processing.
 * A DeploymentInterrupter is added as a listener for deployment events,
 * and interrupts (or pauses) the deployment process when a specified
 * deployment state is reached.
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/DeploymentInterrupter.java#2 $$Change: 532316 $
 */
public class DeploymentInterrupter implements DeploymentEventListener {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/DeploymentInterrupter.java#2 $$Change: 532316 $";

  //---------------------------------------------------------------------------
  // property: StateToInterrupt
  String mStateToInterrupt;
  /**
   * Stays -1 until setStateToInterrupt is called, and isStateValid treats any negative value as
   * not valid.
   */
  int mInterruptState = -1;

  //---------------------------------------------------------------------------
  // property: PauseInsteadOfInterrupt
  boolean mPauseInsteadOfInterrupt;

  //---------------------------------------------------------------------------
  // property: OnceOnly
  boolean mOnceOnly;

  //---------------------------------------------------------------------------
  // property: OnOccuranceNumber
  int mOnOccuranceNumber = 1;

  /**
   * Counts matching events since Active, OnOccuranceNumber or StateToInterrupt was last set. Each
   * of those setters resets the count to 0.
   */
  int mStateOccuranceCount = 0;

  //---------------------------------------------------------------------------
  // property: Active
  boolean mActive = true;

  //---------------------------------------------------------------------------
  volatile boolean mPaused;



  public DeploymentInterrupter() {
  }//end constructor

  //---------------------------------------------------------------------------
  public void setActive(boolean pActive) {
    mActive = pActive;
    // Resetting here means that re-activating starts the occurrence count again.
    mStateOccuranceCount = 0;
  }//end method

  public boolean isActive() {
    return mActive;
  }//end method

  //---------------------------------------------------------------------------
  public void setOnceOnly(boolean pOnceOnly) {
    mOnceOnly = pOnceOnly;
  }//end method

  public boolean isOnceOnly() {
    return mOnceOnly;
  }//end method

  //---------------------------------------------------------------------------
  /**
   * If the OnOccuranceNumber is set to a value greater than 1,
   * then the deployment tool will interrupt if the specified deployment state
   * occurs the given number of times.
   */
  public void setOnOccuranceNumber(int pOnOccuranceNumber) {
    mOnOccuranceNumber = pOnOccuranceNumber;
    mStateOccuranceCount = 0;
  }//end method

  public int getOnOccuranceNumber() {
    return mOnOccuranceNumber;
  }//end method

  //---------------------------------------------------------------------------
  public void setStateToInterrupt(String pStateToInterrupt) {
    mStateToInterrupt = pStateToInterrupt;
    // deploymentEvent compares against the parsed value only, so it is kept in step with the name
    // here.
    mInterruptState = DeploymentEvent.stringToState(mStateToInterrupt);
    mStateOccuranceCount = 0;
  }//end method

  public String getStateToInterrupt() {
    return mStateToInterrupt;
  }//end method

  public boolean isStateValid() {
    return(mInterruptState >= 0);
  }//end method

  //---------------------------------------------------------------------------
  /**
   * Sets PauseInsteadOfInterrupt
   * If this is set to true, then the listener blocks the deployment thread
   * when the deployment state is equal to the state specified in
   * StateToInterrupt. Only set this if you have another thread calling
   * setPaused(false) at some point.
   */
  public void setPauseInsteadOfInterrupt(boolean pPauseInsteadOfInterrupt) {
    mPauseInsteadOfInterrupt = pPauseInsteadOfInterrupt;
  }//end method

  public boolean getPauseInsteadOfInterrupt() {
    return mPauseInsteadOfInterrupt;
  }//end method

  //---------------------------------------------------------------------------
  public void setPaused(boolean pPaused) {
    mPaused = pPaused;
  }//end method

  public boolean isPaused() {
    return mPaused;
  }//end method

  //---------------------------------------------------------------------------
  public void deploymentEvent(DeploymentEvent pEvent) {
    if (isActive()) {
      if (pEvent.getNewState() == mInterruptState) {
        mStateOccuranceCount = mStateOccuranceCount + 1;
        // The test uses >=, so once the count is reached every later match also triggers, unless
        // OnceOnly switches the listener off. With OnOccuranceNumber 3, the first two matches pass
        // and the third and later ones trigger. Values of 1 or less trigger on the first match.
        if (mStateOccuranceCount >= getOnOccuranceNumber()) {
          if (!getPauseInsteadOfInterrupt()) {
            pEvent.interrupt("DeploymentInterrupter",
              "This tool is configured to interrupt to aid in debugging.");
          } else {
            // Blocks the thread that delivered the event, polling every 250 ms, until another
            // thread calls setPaused(false). InterruptedException is swallowed, so interrupting
            // the thread does not end the pause.
            setPaused(true);
            while (isPaused()) {
              try {
                Thread.sleep(250);
              } catch (InterruptedException ie) {
                // ignore
              }//end try
            }//end while
          }//end if

          // In pause mode this runs only after the pause has been released.
          if (isOnceOnly()) {
            setActive(false);
          }//end if
        }//end if
      }//end if
    }//end if
  }//end method

}//end class
