// Stand-in for the host platform's agent session layer: the development line (a project's workspace) in
// which each remote call of a desktop agent runs. The agent is exported over RMI through a proxy
// that enters the line around every call, so that the agent and the code it calls read and write
// versioned items as that workspace shows them.
package atg.ui.common.model;

import atg.server.rmi.RmiServer;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class SessionLayer implements InvocationHandler {
  final Object mAgent;
  final Remote mProxy;
  volatile DevelopmentLine mLine;

  public SessionLayer(Object pAgent, Class<? extends Remote> pInterface) {
    mAgent = pAgent;
    mProxy = (Remote) Proxy.newProxyInstance(pInterface.getClassLoader(), new Class[] { pInterface }, this);
  }

  /** The line calls run in; null: the main branch. */
  public DevelopmentLine getLine() { return mLine; }
  public void setLine(DevelopmentLine pLine) { mLine = pLine; }

  /** The agent as its clients call it: each call runs in the line. */
  public Remote getProxy() { return mProxy; }

  /** Exports the proxy on the RMI server and binds it under the name. */
  public void bind(RmiServer pServer, String pName) throws RemoteException { pServer.bind(pName, mProxy); }

  public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
    if (pMethod.getDeclaringClass() == Object.class) {
      if (pMethod.getName().equals("equals")) return pProxy == pArgs[0];
      if (pMethod.getName().equals("hashCode")) return System.identityHashCode(pProxy);
      return "SessionLayer[" + mAgent + "]";
    }
    DevelopmentLine line = mLine;
    if (line != null) WorkingContext.pushDevelopmentLine(line);
    try {
      return pMethod.invoke(mAgent, pArgs);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    } finally {
      if (line != null) WorkingContext.popDevelopmentLine();
    }
  }
}
