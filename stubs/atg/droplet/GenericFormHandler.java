// Stand-in for the host's form handler base: keeps the form exceptions of a submission, redirects
// to success or failure URLs, and submits a form as the page framework does (submitForm: set the
// properties named by the form input, run the handleX methods it names, between beforeSet and
// afterSet, with the request current on the thread).
package atg.droplet;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;

public class GenericFormHandler extends GenericService {
  final Vector<Throwable> mFormExceptions = new Vector<>();

  // ---- form exceptions

  /** Records an error of this submission (a DropletException, or any other exception). */
  public void addFormException(Throwable pException) { mFormExceptions.add(pException); }

  /** The errors of this submission, in the order they were recorded. */
  public Vector getFormExceptions() { return mFormExceptions; }

  /** True when this submission has errors. */
  public boolean getFormError() { return !mFormExceptions.isEmpty(); }

  public boolean hasFormExceptions() { return getFormError(); }

  public void resetFormExceptions() { mFormExceptions.clear(); }

  // ---- hooks of the page framework

  /** Called before the form's properties are set. */
  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    return true;
  }

  /** Called after the properties are set and the handlers have run. */
  public boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    return true;
  }

  /** Called before a page reads the handler's properties. */
  public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {}

  /** Called after a page has read the handler's properties. */
  public void afterGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {}

  // ---- redirects

  /**
   * With form errors, redirects to pFailureURL when given; without, to pSuccessURL when given.
   * False when a redirect was sent (the page stops), true when the page goes on.
   */
  public boolean checkFormRedirect(String pSuccessURL, String pFailureURL,
                                   DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    String url = getFormError() ? pFailureURL : pSuccessURL;
    if (url == null) return true;
    if (isLoggingDebug()) logDebug("redirecting to " + url);
    pResponse.sendLocalRedirect(url, pRequest);
    return false;
  }

  /** Redirects to pSuccessURL when given and the form has no errors; false when redirected. */
  protected boolean checkFormSuccess(String pSuccessURL, DynamoHttpServletRequest pRequest,
                                     DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    return checkFormRedirect(pSuccessURL, null, pRequest, pResponse);
  }

  // ---- submission

  /**
   * Submits the request's form input to this handler. An input named "<absolute name>.<property>"
   * (just "<property>" for a handler with no name) sets that property, or, when a method
   * handle<Property>(request, response) exists, names a handler to run once every property is
   * set (a submit input: it sets its property too, when there is a setter). A dotted property
   * sets a key of a map or a property of a bean reached by getters.
   * The form exceptions of an earlier submission are cleared first. Returns the last handler's
   * result (false: a redirect was sent), true when none ran.
   */
  public boolean submitForm(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    DynamoHttpServletRequest previous = ServletUtil.getCurrentRequest();
    ServletUtil.setCurrentRequest(pRequest);
    if (pRequest.getResponse() != pResponse) pRequest.setResponse(pResponse);
    boolean result = true;
    resetFormExceptions();
    try {
      if (!beforeSet(pRequest, pResponse)) return true;
      try {
        List<Method> handlers = new ArrayList<>();
        for (Enumeration<String> names = pRequest.getParameterNames(); names.hasMoreElements(); ) {
          String name = names.nextElement();
          String property = getAbsoluteName() == null ? (name.startsWith("/") ? null : name)
            : name.startsWith(getAbsoluteName() + ".") ? name.substring(getAbsoluteName().length() + 1) : null;
          if (property == null || property.isEmpty()) continue;
          Method handler = property.indexOf('.') < 0 ? findMethod(getClass(), "handle" + capitalize(property),
            DynamoHttpServletRequest.class, DynamoHttpServletResponse.class) : null;
          if (handler != null) {
            handlers.add(handler);
            // a submit input sets its property too, when it has one, before the handlers run
            if (findSetter(getClass(), property) == null) continue;
          }
          try {
            setFormProperty(property, pRequest.getObjectParameter(name));
          } catch (DropletException e) {
            addFormException(e);
          } catch (Exception e) {
            addFormException(new DropletFormException("Cannot set " + property + ": " + e.getMessage(),
                                                      e, name, "invalidValue"));
          }
        }
        for (Method handler : handlers) {
          Object ran;
          try {
            ran = invoke(handler, this, pRequest, pResponse);
          } catch (ServletException | IOException | RuntimeException e) {
            addFormException(e); // an error of the submission: its transaction is not committed
            throw e;
          }
          result = !(ran instanceof Boolean) || (Boolean) ran;
          if (!result) break;
        }
      } finally {
        afterSet(pRequest, pResponse);
      }
    } catch (DropletFormException e) {
      addFormException(e);
    } finally {
      ServletUtil.setCurrentRequest(previous);
    }
    return result;
  }

  /**
   * Sets a property from a form value, converted to the setter's type (text to numbers and
   * booleans; one value of several; an empty text leaves a non-text property alone).
   */
  protected void setFormProperty(String pPath, Object pValue) throws Exception {
    Object bean = this;
    String[] steps = pPath.split("\\.");
    for (int i = 0; i < steps.length - 1; i++) {
      bean = bean instanceof Map ? ((Map) bean).get(steps[i]) : bean instanceof Dictionary
        ? ((Dictionary) bean).get(steps[i]) : invoke(findGetter(bean.getClass(), steps[i]), bean);
      if (bean == null) throw new IllegalArgumentException("no value at " + steps[i]);
    }
    String last = steps[steps.length - 1];
    if (bean instanceof Map) ((Map) bean).put(last, pValue);
    else if (bean instanceof Dictionary) ((Dictionary) bean).put(last, pValue);
    else {
      Method setter = null;
      for (Method m : bean.getClass().getMethods()) {
        if (m.getName().equals("set" + capitalize(last)) && m.getParameterCount() == 1
            && (setter == null || wraps(m.getParameterTypes()[0]).isInstance(pValue))) setter = m;
      }
      if (setter == null) throw new IllegalArgumentException("no property " + last + " on " + bean.getClass().getName());
      Class type = setter.getParameterTypes()[0];
      if (pValue instanceof String && ((String) pValue).isEmpty() && type != String.class && type != Object.class) return;
      invoke(setter, bean, convert(pValue, type));
    }
  }

  static Object convert(Object pValue, Class pType) {
    Class type = wraps(pType);
    if (pValue == null || type.isInstance(pValue)) return pValue;
    if (pValue instanceof String[] && !type.isArray()) {
      String[] values = (String[]) pValue;
      return values.length == 0 ? null : convert(values[0], pType);
    }
    String text = pValue.toString().trim();
    if (type == String.class) return pValue.toString();
    if (type == String[].class) return new String[] { pValue.toString() };
    if (type == Integer.class) return Integer.valueOf(text);
    if (type == Long.class) return Long.valueOf(text);
    if (type == Boolean.class) return Boolean.valueOf(text);
    if (type == Double.class) return Double.valueOf(text);
    if (type == Float.class) return Float.valueOf(text);
    if (type == Short.class) return Short.valueOf(text);
    throw new IllegalArgumentException("cannot convert " + pValue + " to " + pType.getName());
  }

  static Class wraps(Class pType) {
    if (!pType.isPrimitive()) return pType;
    if (pType == int.class) return Integer.class;
    if (pType == long.class) return Long.class;
    if (pType == boolean.class) return Boolean.class;
    if (pType == double.class) return Double.class;
    if (pType == float.class) return Float.class;
    if (pType == short.class) return Short.class;
    return pType == char.class ? Character.class : Byte.class;
  }

  static String capitalize(String pName) { return Character.toUpperCase(pName.charAt(0)) + pName.substring(1); }

  static Method findSetter(Class pClass, String pName) {
    for (Method m : pClass.getMethods()) {
      if (m.getName().equals("set" + capitalize(pName)) && m.getParameterCount() == 1) return m;
    }
    return null;
  }

  static Method findGetter(Class pClass, String pName) {
    Method getter = findMethod(pClass, "get" + capitalize(pName));
    return getter != null ? getter : findMethod(pClass, "is" + capitalize(pName));
  }

  static Method findMethod(Class pClass, String pName, Class... pTypes) {
    try {
      return pClass.getMethod(pName, pTypes);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** Invokes a method, handing on what it throws as a servlet or I/O exception. */
  static Object invoke(Method pMethod, Object pTarget, Object... pArgs) throws ServletException, IOException {
    if (pMethod == null) throw new IllegalArgumentException("no such property");
    try {
      return pMethod.invoke(pTarget, pArgs);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof ServletException) throw (ServletException) cause;
      if (cause instanceof IOException) throw (IOException) cause;
      if (cause instanceof RuntimeException) throw (RuntimeException) cause;
      if (cause instanceof Error) throw (Error) cause;
      throw new ServletException(cause);
    } catch (IllegalAccessException e) {
      throw new ServletException(e);
    }
  }
}
