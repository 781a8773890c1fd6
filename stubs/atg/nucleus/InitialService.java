// Stand-in for the host's start list: resolving it resolves, and so starts, each listed service.
package atg.nucleus;

public class InitialService extends GenericService {
  Object[] mInitialServices = new Object[0];

  public Object[] getInitialServices() { return mInitialServices; }

  public void setInitialServices(Object[] pInitialServices) { mInitialServices = pInitialServices; }
}
