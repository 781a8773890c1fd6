/*
 * Carries one state change of a target from a sender to its listeners. The sender fills the fields
 * through the setters and calls prepareForFiring, which resolves the error message and resets the
 * interrupt, before listeners see the event. A listener reads the fields and may record an
 * interrupt with its caller and reason, but only when the sender has marked the event
 * interruptable. That interrupt stays on the event until the next prepareForFiring. State codes
 * are those of Status, converted to and from names by the two static methods.
 */
package atg.deployment.common.event;

import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.nucleus.logging.ApplicationLogging;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A change of a target's deployment state, with the deployment it belongs to. A listener may
 * interrupt the deployment while the state is interruptable.
 */
public class DeploymentEvent implements Serializable {

  /**
   * Transient, so a serialized event carries only its data. After deserialization both are null,
   * and the null check in prepareForFiring then skips logging.
   */
  transient DeploymentEventSender mSender;
  transient ApplicationLogging mLog;

  int mOldState;
  int mNewState;
  long mNewStateTimestamp;
  /**
   * Key and arguments stay unformatted until prepareForFiring turns them into mErrorMessage, the
   * only error text getErrorMessage returns.
   */
  String mErrorMsgResourceKey;
  Object[] mErrorMsgResourceArguments;
  Throwable mErrorCausedByException;
  String mErrorMessage;
  /**
   * Gates interrupt: while false, interrupt calls change nothing. Turning it off later keeps an
   * interrupt that was already recorded.
   */
  boolean mInterruptable;
  boolean mInterrupted;
  String mInterruptCaller;
  String mInterruptReason;
  String mTarget;
  String mDeploymentID;
  long mDeploymentBeginTimestamp;
  long mDeploymentLastBeginTimestamp;
  long mDeploymentLastExecutionTime;
  long mDeploymentTotalExecutionTime;
  String[] mDeploymentProjectIDs;
  int mDeploymentType;
  int mDeploymentMode;
  boolean mDeploymentRevert;
  boolean mDeploymentRollback;
  String mDeploymentServer;
  String mDeploymentCreateInitiator;
  String mDeploymentStopInitiator;
  String mDeploymentDeleteInitiator;
  int mDeploymentStrictFileOps;
  int mDeploymentStrictRepoOps;
  Map mAffectedItemTypes;
  Set mAffectedRepositories;

  public DeploymentEvent(DeploymentEventSender pSender, ApplicationLogging pLog) {
    mSender = pSender;
    mLog = pLog;
  }

  /**
   * @return the name of a state code, as Status.stateToString gives it
   */
  public static String stateToString(int pState) {
    return Status.stateToString(pState);
  }

  /**
   * @return the state code of a state name as Status.stateToString gives it, or -1
   */
  public static int stringToState(String pStateName) {
    // Looks up a public field of Status with the given name and reads it as a static int. The
    // round trip through stateToString rejects int fields that are not state names, because their
    // code maps back to a different name. A missing field, a field that can't be read as a static
    // int, or a null name throws and ends in -1.
    try {
      int state = Status.class.getField(pStateName).getInt(null);
      if (Status.stateToString(state).equals(pStateName)) {
        return state;
      }
    } catch (Exception e) {
      // not a state name
    }
    return -1;
  }

  /**
   * Called by the sender once every field is set: formats the error message, so that listeners
   * read it without the resources, and clears any earlier interrupt.
   */
  public void prepareForFiring() {
    mInterrupted = false;
    mInterruptCaller = null;
    mInterruptReason = null;
    // Cleared so that an event without a key fires with no message, rather than one left from an
    // earlier firing.
    mErrorMessage = null;
    if (mErrorMsgResourceKey != null) {
      try {
        // If the lookup or the formatting throws, the bare key becomes the message, so listeners
        // still see which error occurred. The failure is logged only when a log was given.
        mErrorMessage = ResourceUtil.format(ResourceUtil.getStringResource(mErrorMsgResourceKey),
                                            mErrorMsgResourceArguments);
      } catch (RuntimeException e) {
        mErrorMessage = mErrorMsgResourceKey;
        if (mLog != null && mLog.isLoggingError()) {
          mLog.logError(e);
        }
      }
    }
  }

  /**
   * Asks the sender to interrupt the deployment; ignored in a state that can't be interrupted.
   */
  public void interrupt(String pCaller, String pReason) {
    if (mInterruptable) {
      // Each accepted call overwrites the previous caller and reason, so the last listener to
      // interrupt is the one reported.
      mInterrupted = true;
      mInterruptCaller = pCaller;
      mInterruptReason = pReason;
    }
  }

  /**
   * Reflects only interrupts made since the last prepareForFiring, which clears the flag, caller
   * and reason.
   */
  public boolean isInterrupted() { return mInterrupted; }
  public String getInterruptCaller() { return mInterruptCaller; }
  public String getInterruptReason() { return mInterruptReason; }
  public void setInterruptable(boolean pInterruptable) { mInterruptable = pInterruptable; }

  public int getOldState() { return mOldState; }
  public void setOldState(int pOldState) { mOldState = pOldState; }
  public int getNewState() { return mNewState; }
  public void setNewState(int pNewState) { mNewState = pNewState; }
  public void setNewStateTimestamp(long pTimestamp) { mNewStateTimestamp = pTimestamp; }

  public String getErrorMessage() { return mErrorMessage; }
  public void setErrorMsgResourceKey(String pKey) { mErrorMsgResourceKey = pKey; }
  public void setErrorMsgResourceArguments(Object[] pArguments) { mErrorMsgResourceArguments = pArguments; }
  public void setErrorCausedByException(Throwable pException) { mErrorCausedByException = pException; }

  public String getTarget() { return mTarget; }
  public void setTarget(String pTarget) { mTarget = pTarget; }
  public String getDeploymentID() { return mDeploymentID; }
  public void setDeploymentID(String pDeploymentID) { mDeploymentID = pDeploymentID; }
  public void setDeploymentBeginTimestamp(long pTimestamp) { mDeploymentBeginTimestamp = pTimestamp; }
  public void setDeploymentLastBeginTimestamp(long pTimestamp) { mDeploymentLastBeginTimestamp = pTimestamp; }
  public void setDeploymentLastExecutionTime(long pTime) { mDeploymentLastExecutionTime = pTime; }
  public void setDeploymentTotalExecutionTime(long pTime) { mDeploymentTotalExecutionTime = pTime; }
  public String[] getDeploymentProjectIDs() { return mDeploymentProjectIDs; }
  public void setDeploymentProjectIDs(String[] pProjectIDs) { mDeploymentProjectIDs = pProjectIDs; }
  public int getDeploymentType() { return mDeploymentType; }
  public void setDeploymentType(int pType) { mDeploymentType = pType; }
  public void setDeploymentMode(int pMode) { mDeploymentMode = pMode; }
  public void setDeploymentRevert(boolean pRevert) { mDeploymentRevert = pRevert; }
  public boolean isDeploymentRollback() { return mDeploymentRollback; }
  public void setDeploymentRollback(boolean pRollback) { mDeploymentRollback = pRollback; }
  public void setDeploymentServer(String pServer) { mDeploymentServer = pServer; }
  public void setDeploymentCreateInitiator(String pInitiator) { mDeploymentCreateInitiator = pInitiator; }
  public void setDeploymentStopInitiator(String pInitiator) { mDeploymentStopInitiator = pInitiator; }
  public String getDeploymentDeleteInitiator() { return mDeploymentDeleteInitiator; }
  public void setDeploymentDeleteInitiator(String pInitiator) { mDeploymentDeleteInitiator = pInitiator; }
  public void setDeploymentStrictFileOps(int pOps) { mDeploymentStrictFileOps = pOps; }
  public void setDeploymentStrictRepoOps(int pOps) { mDeploymentStrictRepoOps = pOps; }
  public Map getAffectedItemTypes() { return mAffectedItemTypes; }
  /**
   * Stores the given map itself, not a copy, so later changes by the caller show in the event. The
   * same holds for the repository set and the project ID array.
   */
  public void setAffectedItemTypes(Map pItemTypes) { mAffectedItemTypes = pItemTypes; }
  public Set getAffectedRepositories() { return mAffectedRepositories; }
  public void setAffectedRepositories(Set pRepositories) { mAffectedRepositories = pRepositories; }
}
