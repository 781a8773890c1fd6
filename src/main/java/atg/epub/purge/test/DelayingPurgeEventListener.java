package atg.epub.purge.test;

import atg.epub.purge.PurgeEvent;
import atg.epub.purge.PurgeEventListener;
import atg.nucleus.GenericService;

/**
 * Purge event listener which sleeps for the configured number of seconds when it receives
 * an event in the configured purge state, hence delaying the listeners that follow it.
 */

public class DelayingPurgeEventListener
  extends GenericService
  implements PurgeEventListener
{
  int mPurgeStateToDelay = PurgeEvent.PRE_COMMIT_STATE;
  public void setPurgeStateToDelay(int pPurgeStateToDelay) { mPurgeStateToDelay = pPurgeStateToDelay; }
  public int getPurgeStateToDelay() { return mPurgeStateToDelay; }

  int mDelay = 120;
  public int getDelay() { return mDelay; }
  public void setDelay(int pDelay)
  {
    if (pDelay < 0)
      throw new RuntimeException("Delay can not be negative.");
    mDelay = pDelay;
  }

  public void purgeEvent(PurgeEvent pEvent)
  {
    if (isLoggingDebug()) logDebug("pEvent.getState()=" + pEvent.getState());
    if (pEvent.getState() == getPurgeStateToDelay())
    {
      try{ Thread.sleep(getDelay() * 1000); }
      catch (InterruptedException ex)
      {
        if (isLoggingError()) logError(ex);
        Thread.currentThread().interrupt();
      }
    }
  }
}
