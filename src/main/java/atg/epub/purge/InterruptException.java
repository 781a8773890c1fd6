package atg.epub.purge;

/**
 * An exception used to indicate that some operation has been interrupted by 
 * some purge event.
 **/
public class InterruptException extends RuntimeException {

  /**
   * Keep this value fixed so serialized instances stay readable.
   */
  private static final long serialVersionUID = 8579073733557313728L;
  
  private final PurgeEvent mEvent;

  /**
   * Create an InterruptException with the given event and no cause
   * @param pEvent
   */
  public InterruptException(PurgeEvent pEvent) {
    mEvent = pEvent;
  }
  
  /**
   * Create an InterruptException with the given event and a cause.
   * @param pEvent
   * @param pRe
   */
  public InterruptException(PurgeEvent pEvent, RuntimeException pRe) {
    super(pRe);
    mEvent = pEvent;
  }

  public PurgeEvent getEvent() {
    return mEvent;
  }

}
