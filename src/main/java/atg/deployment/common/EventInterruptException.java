package atg.deployment.common;

import atg.deployment.common.event.DeploymentEvent;

/**
 * The deployment tool has the ability to interrupt in response to deployment
 * events. The EventInterruptException is thrown when this occurs.
 * See the interrupt() method in DeploymentEvent.
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/EventInterruptException.java#2 $$Change: 532316 $
 */
public class EventInterruptException extends RuntimeException
                                     implements Constants {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/EventInterruptException.java#2 $$Change: 532316 $";

  /**
   * The event whose listener called interrupt. handleInterrupt reads its new state, caller and
   * reason.
   */
  DeploymentEvent mEventInterrupted;

  public EventInterruptException(DeploymentEvent pEvent) {
    super();
    mEventInterrupted = pEvent;
  }//end constructor

  public DeploymentEvent getEventInterrupted() {
    return mEventInterrupted;
  }//end method

  /**
   * Records the interrupt on pStatus and then writes it. The arguments go in the order state name,
   * caller, reason, with the EVENT_INTERRUPT key set just before.
   */
  public void handleInterrupt(Status pStatus) {
    pStatus.setState(Status.ERROR_EVENT_INTERRUPT);
    pStatus.setErrorMsgResourceKey("EVENT_INTERRUPT");
    pStatus.setErrorMsgResourceArguments(
             Status.stateToString(mEventInterrupted.getNewState()),
             mEventInterrupted.getInterruptCaller(),
             mEventInterrupted.getInterruptReason());
    pStatus.write();
  }//end method

}//end class
