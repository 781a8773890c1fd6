// Stand-in for the host's request: named and object parameters, attributes, the session with its
// session-scoped components, name resolution (request- and session-scoped components made for the
// request), the locale, open parameters and its response.
package atg.servlet;

import atg.nucleus.Nucleus;
import atg.nucleus.naming.ParameterName;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class DynamoHttpServletRequest {
  /** An open parameter: a part of the page a droplet renders with serviceLocalParameter. */
  public interface OpenParameter {
    void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException;
  }

  /** Form input and droplet parameters, in the order they were set. */
  final Map<String, Object> mParameters = new LinkedHashMap<>();
  final Map<String, Object> mAttributes = new HashMap<>();
  RequestLocale mRequestLocale;
  Session mSession;
  DynamoHttpServletResponse mResponse;
  String mContextPath = "";
  String mRequestURI;

  public DynamoHttpServletRequest() {}

  /** A request whose parameters are the given form input. */
  public DynamoHttpServletRequest(Map<String, ?> pParameters) { mParameters.putAll(pParameters); }

  // ---- parameters

  public Object getObjectParameter(ParameterName pName) { return mParameters.get(pName.getName()); }

  public Object getObjectParameter(String pName) { return mParameters.get(pName); }

  public void setParameter(String pName, Object pValue) { mParameters.put(pName, pValue); }

  public void removeParameter(String pName) { mParameters.remove(pName); }

  /** A parameter as text: the first of several values, or null. */
  public String getParameter(String pName) {
    Object value = mParameters.get(pName);
    if (value instanceof String[]) return ((String[]) value).length == 0 ? null : ((String[]) value)[0];
    return value == null ? null : value.toString();
  }

  public String[] getParameterValues(String pName) {
    Object value = mParameters.get(pName);
    if (value == null || value instanceof String[]) return (String[]) value;
    return new String[] { value.toString() };
  }

  /** The names of the parameters, in the order they were set. */
  public Enumeration<String> getParameterNames() { return Collections.enumeration(mParameters.keySet()); }

  /**
   * Renders the open parameter of that name: an OpenParameter is serviced, any other value is
   * written as text to the response. False when the parameter is not set.
   */
  public boolean serviceLocalParameter(String pName, DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    Object value = mParameters.get(pName);
    if (value == null) return false;
    if (value instanceof OpenParameter) ((OpenParameter) value).service(pRequest, pResponse);
    else if (pResponse != null) pResponse.getWriter().print(value);
    return true;
  }

  public boolean serviceLocalParameter(ParameterName pName, DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }

  public boolean serviceParameter(String pName, DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    return serviceLocalParameter(pName, pRequest, pResponse);
  }

  // ---- attributes

  public Object getAttribute(String pName) { return mAttributes.get(pName); }

  public void setAttribute(String pName, Object pValue) {
    if (pValue == null) mAttributes.remove(pName);
    else mAttributes.put(pName, pValue);
  }

  public void removeAttribute(String pName) { mAttributes.remove(pName); }

  // ---- session and name resolution

  public HttpSession getSession() { return getSession(true); }

  public HttpSession getSession(boolean pCreate) {
    if ((mSession == null || mSession.mInvalid) && pCreate) mSession = new Session();
    return mSession != null && !mSession.mInvalid ? mSession : null;
  }

  /** Makes this request part of the session of an earlier request (from its getSession()). */
  public void setSession(HttpSession pSession) { mSession = (Session) pSession; }

  /**
   * A session-scoped component: the session attribute named by its absolute path. Made on first
   * use in each session, as a new instance from the settings of that path, and kept in the session.
   */
  public Object resolveSessionName(String pName) {
    if (pName == null) return null;
    HttpSession session = getSession();
    Object component = session.getAttribute(pName);
    if (component == null) {
      Nucleus nucleus = Nucleus.getGlobalNucleus();
      component = nucleus == null ? null : nucleus.createInstance(pName);
      if (component != null) session.setAttribute(pName, component);
    }
    return component;
  }

  /**
   * A component by absolute path: one held by the session first; a session-scoped one from the
   * session (resolveSessionName); a request-scoped one made once for this request (kept as the
   * request attribute named by its path), its references to scoped components resolved through
   * this request; else a global one.
   */
  public Object resolveName(String pName) {
    if (pName == null) return null;
    if (mSession != null && !mSession.mInvalid && mSession.getAttribute(pName) != null) {
      return mSession.getAttribute(pName);
    }
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    if (nucleus == null) return null;
    String scope = nucleus.getScope(pName);
    if ("session".equals(scope)) return resolveSessionName(pName);
    if ("request".equals(scope)) {
      if (mAttributes.get(pName) == null) setAttribute(pName, nucleus.createInstance(pName, this::resolveName));
      return mAttributes.get(pName);
    }
    return nucleus.resolveName(pName);
  }

  // ---- locale, paths, response

  public RequestLocale getRequestLocale() { return mRequestLocale; }

  public void setRequestLocale(RequestLocale pRequestLocale) { mRequestLocale = pRequestLocale; }

  public Locale getLocale() { return mRequestLocale != null ? mRequestLocale.getLocale() : Locale.getDefault(); }

  public String getContextPath() { return mContextPath; }

  public void setContextPath(String pContextPath) { mContextPath = pContextPath == null ? "" : pContextPath; }

  public String getRequestURI() { return mRequestURI; }

  public void setRequestURI(String pRequestURI) { mRequestURI = pRequestURI; }

  /** The response of this request, made on first use. */
  public DynamoHttpServletResponse getResponse() {
    if (mResponse == null) setResponse(new DynamoHttpServletResponse());
    return mResponse;
  }

  public void setResponse(DynamoHttpServletResponse pResponse) {
    mResponse = pResponse;
    if (pResponse != null) pResponse.mRequest = this;
  }

  /** An HTTP session: attributes, among them the session-scoped components by path. */
  static class Session implements HttpSession {
    static int sCount;
    final Map<String, Object> mValues = new HashMap<>();
    final String mId;
    final long mCreated = System.currentTimeMillis();
    int mMaxInactive = 1800;
    boolean mInvalid;

    Session() {
      synchronized (Session.class) { mId = "session" + (++sCount); }
    }

    public synchronized Object getAttribute(String pName) { return mValues.get(pName); }
    public synchronized Enumeration<String> getAttributeNames() {
      return Collections.enumeration(new java.util.ArrayList<>(mValues.keySet()));
    }
    public synchronized void setAttribute(String pName, Object pValue) {
      if (pValue == null) mValues.remove(pName);
      else mValues.put(pName, pValue);
    }
    public synchronized void removeAttribute(String pName) { mValues.remove(pName); }
    public String getId() { return mId; }
    public long getCreationTime() { return mCreated; }
    public long getLastAccessedTime() { return mCreated; }
    public ServletContext getServletContext() { return null; }
    public void setMaxInactiveInterval(int pSeconds) { mMaxInactive = pSeconds; }
    public int getMaxInactiveInterval() { return mMaxInactive; }
    public synchronized void invalidate() { mValues.clear(); mInvalid = true; }
    public boolean isNew() { return false; }
    @Deprecated public HttpSessionContext getSessionContext() { return null; }
    @Deprecated public Object getValue(String pName) { return getAttribute(pName); }
    @Deprecated public String[] getValueNames() { return mValues.keySet().toArray(new String[0]); }
    @Deprecated public void putValue(String pName, Object pValue) { setAttribute(pName, pValue); }
    @Deprecated public void removeValue(String pName) { removeAttribute(pName); }
  }
}
