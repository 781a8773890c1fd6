package atg.epub.remote;

import atg.core.exception.ContainerException;

/**
 * This class is thrown when the one server side fails to switch the live data
 * store.
 *
 */
public class PublishingRemoteException extends ContainerException
{
  //-------------------------------------
  /** Class version string */
  
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/remote/PublishingRemoteException.java#2 $$Change: 532316 $";

  //-------------------------------------
  /**
   * No args constructor.
   */
  public PublishingRemoteException()
  {
  }
  //-------------------------------------
  /**
   * Constructor with msg
   * @param pMessage The message
   */
  public PublishingRemoteException( String pMessage )
  {
    super( pMessage );
  }
  //-------------------------------------
  /**
   * Nested exception constructor
   * @param pSourceException The source exception
   */
  public PublishingRemoteException( Throwable pSourceException )
  {
    super( pSourceException );
  }
  //-------------------------------------
  /**
   * Nested exception constructor
   * @param pMessage Informative message
   * @param pSourceException The source exception
   */
  public PublishingRemoteException(String pMessage, Throwable pSourceException )
  {
    super( pMessage, pSourceException );
  }
  //-------------------------------------
}
