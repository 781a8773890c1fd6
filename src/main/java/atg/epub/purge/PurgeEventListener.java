package atg.epub.purge;

import java.util.EventListener;

/**
 *  A listener class that is notified when a purge reaches certain states.
 *
 */

public interface PurgeEventListener extends EventListener
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PurgeEventListener.java#1 $$Change: 534451 $";
  // exit Creator edit block

  //-------------------------------------
  
  public void purgeEvent(PurgeEvent pEvent);
  
  //-------------------------------------
}
