package atg.epub.remote;

import java.util.Collection;

/**
 * This interface is the interface for the Remote Object which can be called via RMI
 * to switch datasources on a remote host.
 */
public interface RemotePublishingRequest
  extends java.rmi.Remote

{
  //------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/remote/RemotePublishingRequest.java#2 $$Change: 532316 $";
  //------------------------------------
  /**
   * the call that is made to switch datasources.....
   * @param pTargetLiveDataSource Name of the destination(here it is staging)
   *                                      datasource thet the PRM is switching
   *                                      the live dataSource to
   * @param pDestinationRepositories Collection of repository names whose datasource
   *                                 needs to be switched.
   * @return Returns a map which holds, under the "REMOTE_SWITCH_EXCEPTION" key, any exception
   *              that should be reported by the calling client.
   */
  public java.util.Map switchDataSources(String pTargetLiveDataSource, Collection pDestinationRepositories)
    throws java.io.IOException, java.rmi.RemoteException;


}
