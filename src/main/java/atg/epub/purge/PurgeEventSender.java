package atg.epub.purge;

/**
 *  An interface for an object that wishes to notify its PurgeEventListeners
 *  when certain points in the purge are reached
 *
 */

public interface PurgeEventSender
{
    // enter Creator edit block
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PurgeEventSender.java#1 $$Change: 534451 $";
    // exit Creator edit block

  //-------------------------------------
   /**
   * Returns an array of all the PurgeListener objects registered on this object.
   * @return all of this object's PurgeListeners or an empty array if no purge listeners listed.
   */
  public PurgeEventListener[] getPurgeEventListeners();
  //-------------------------------------
  /**
   * Registers a Purge listener object.
   * @param pNewPurgeEventListener the purge listener object to add to the event source's internal list of purge listeners.
   */
  public void addPurgeEventListener (PurgeEventListener pNewPurgeEventListener);
  //-------------------------------------
  /**
   * Removes a purge listener object.
   * @param pOldPurgeEventListener the purge listener to remove from the internal list of listeners.
   */
  public void removePurgeEventListener (PurgeEventListener pOldPurgeEventListener);
  //-------------------------------------
  public void firePurgeEvent(PurgeEvent pEvent);

  //-------------------------------------
}
