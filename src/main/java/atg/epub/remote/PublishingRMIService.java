package atg.epub.remote;

import atg.adapter.gsa.GSARepository;
import atg.deployment.agent.Switchable;
import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

//------------------------------------------------------------------------------

/**
 * Component which handles requests to switch over the live data store
 */
//------------------------------------------------------------------------------


public class PublishingRMIService extends GenericRMIService
  implements RemotePublishingRequest

{
  //------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/remote/PublishingRMIService.java#2 $$Change: 532316 $";

  //------------------------------------
  /**
   * Construct a PublishingRMIService
   */
  public PublishingRMIService()
    throws java.rmi.RemoteException
  {
  }
  //------------------------------------
  //------------------------------------
  /**
   * Holds an array of target rmi hosts
   */
  private String[] mRemoteHosts = null;
  public String[] getRemoteHosts(){return mRemoteHosts;}
  public void setRemoteHosts(String[] pRemoteHosts){ mRemoteHosts = pRemoteHosts;}

  //------------------------------------
  //------------------------------------
  /**
   * Holds an array  of remote rmi ports
   */
  private int[] mRemoteRMIPorts = null;
  public int[] getRemoteRMIPorts(){ return mRemoteRMIPorts; }
  public void setRemoteRMIPorts(int[] pRemoteRMIPorts){ mRemoteRMIPorts = pRemoteRMIPorts; }

  //------------------------------------
  /**
   * Service startup calls this method do do any initialization
   */
  public void doStartService()
    throws ServiceException
  {
    String[] remoteHosts = getRemoteHosts();
    int[] remoteRMIPorts = getRemoteRMIPorts();
    if( remoteHosts == null || remoteHosts.length == 0
        || remoteRMIPorts == null || remoteRMIPorts.length == 0 )
      return;

    //Perform validation against configuration.
    if( remoteHosts.length != remoteRMIPorts.length )
      throw( new ServiceException( ResourceUtil.getResourceString( "remoteHostPortSizeMismatch" ) ) );

  }
  //------------------------------------
  /**
   * Requests that the remote rmi services switch to the same data sources
   * as the local switch.
   *
   * @param pTargetLiveDataSource Name of the destination(here it is staging)
   *                                      datasource thet the PRM is switching
   *                                      the live dataSource to
   * @param pDestinationRepositories A List of the GSARepository.absoluteName,
   *                                      whose datasources will be switched.
   * @return 0 when the requests were made or no remote hosts are configured
   */
  public int requestSwitchRemoteDataSources( String pTargetLiveDataSource,
                                             Collection pDestinationRepositories)
    throws PublishingRemoteException
  {
    String[] remoteHosts = getRemoteHosts();
    int[] remoteRMIPorts = getRemoteRMIPorts();
    if( remoteHosts == null || remoteHosts.length == 0
        || remoteRMIPorts == null || remoteRMIPorts.length == 0 )
      return 0;

    //Perform validation against configuration.
    if( remoteRMIPorts.length != remoteHosts.length )
      throw( new PublishingRemoteException( ResourceUtil.getResourceString( "remoteHostPortSizeMismatch" ) ) );

    String rmiUri = null;
    //for each remote requestor .... request them to do an rpc to
    //the RemotePublishingRequest on each remote host
    for( int i=0; i < remoteHosts.length; i++ )
    {
      rmiUri = "rmi://" + remoteHosts[i] + ":" + remoteRMIPorts[i] + getAbsoluteName();
      if( isLoggingDebug() )
        logDebug( "Requesting datasource switch on: " + remoteHosts[i] + ":" + remoteRMIPorts[i] );

      try{
        RemotePublishingRequest remoteRequest = (RemotePublishingRequest)Naming.lookup( rmiUri );
        //request remote host to switchDataSources,
        //passing the repositories as an ArrayList
        ArrayList destinationRepositories = new ArrayList( pDestinationRepositories );
        Map result = remoteRequest.switchDataSources( pTargetLiveDataSource,
                                                      destinationRepositories );
        if( result.containsKey( "REMOTE_SWITCH_EXCEPTION" ))
          throw( new PublishingRemoteException( ResourceUtil.getResourceString( "remoteSwitchError", rmiUri ),
                                                (Exception)result.get( "REMOTE_SWITCH_EXCEPTION" ) ) );
      }

      catch( NotBoundException nbe )
      {
        //unable to connect to rmi serice so log error without throwing
        if( isLoggingError() )
          logError( ResourceUtil.getResourceString( "remoteSwitchError", rmiUri ) );
      }
      catch( MalformedURLException mue )
      {
        //RMI url is illegal, so log error
        if( isLoggingError() )
          logError( ResourceUtil.getResourceString( "remoteSwitchError", rmiUri ) );
      }
      catch( java.rmi.RemoteException re )
      {
        //Could not contact remote host
        //let us report the error but not throw an error
        if( re.getCause() != null && ConnectException.class.isAssignableFrom( re.getCause().getClass() ) )
        {
          if( isLoggingWarning() )
            logWarning( ResourceUtil.getResourceString( "remoteServerNotRunningWarning", rmiUri ) );
        }
        else
        {
          if( isLoggingError() )
            logError( ResourceUtil.getResourceString( "remoteSwitchError", rmiUri ) );
        }
      }
      catch( java.io.IOException ioe )
      {
        if( isLoggingError() )
          logError( ResourceUtil.getResourceString( "remoteSwitchError", rmiUri ) );
      }
    }
    return 0;

  }
  //------------------------------------
  /**
   * Switch data sources for each of the local repositories that
   * correspond to the repository paths in the pDestinationRepositories.
   * For Each repository, get its datasource and determine if it is a
   * Switchable object, if so, then determine if the live store of it is
   * same as the pTargetLiveDataSource. Only if it is the same is the
   * datasource switched.
   *
   * @param pTargetLiveDataSource String representation of the name of the
   *                              Path to the destination (here it is staging)
   *                              datasource
   *
   * @param pDestinationRepositories Collection containing absolute names of
   *                                 repositories whose data sources are to be
   *                                 switched.
   *
   * @return Map detailing the status of the remote switch, including any errors
   *              which occurred while switching the datasources
   */
  public Map switchDataSources( String pTargetLiveDataSource,
                                Collection pDestinationRepositories)
    throws java.io.IOException, java.rmi.RemoteException
  {
    //the map in which to report status
    Map switchStatus = new Hashtable();

    if( pDestinationRepositories == null || pDestinationRepositories.isEmpty() )
      return switchStatus;
    try{
      Iterator itr = pDestinationRepositories.iterator();
      String repositoryPath = null;
      GSARepository repository = null;
      while( itr.hasNext() )
      {
        //get the next repo
        repositoryPath = (String)itr.next();
        //resolve the repo
        repository = (GSARepository)Nucleus.getGlobalNucleus().resolveName( repositoryPath );
        if( repository == null)
          continue;
        DataSource ds = repository.getDataSource();
        if( !(ds instanceof  Switchable) )
          continue;
        Switchable sds = (Switchable)ds;

        //check to see if the live datasource is pointing to the target,
        //if so, switch it
        if( sds.getLiveDataStoreName().equals( pTargetLiveDataSource ) )
        {
          if( isLoggingDebug() )
          {
            logDebug( "The current live datasource: " + sds.getLiveDataStoreName() + " is not pointing at the Target staging datasource" );
            if( sds instanceof GenericService )
              logDebug( "Switching datasource: " + ((GenericService)sds).getAbsoluteName() );
            else
              logDebug( "Switching datasource : " + sds );
          }

          //prepare to switch
          sds.prepareSwitch();
          //perform the switch
          sds.performSwitch();
        }
      }
    } catch( Exception e )
    {
      //report the exception
      switchStatus.put( "REMOTE_SWITCH_EXCEPTION", e );
      if( isLoggingError() )
        logError( e );
    }
    //return the results of the remote switch
    return switchStatus;
  }



}
