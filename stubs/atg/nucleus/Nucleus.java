// Stand-in for the host's component container. A component is made from its settings file
// <root>/<path>.properties: "$class" names the class, every other entry sets the bean property
// of that name. A value naming an absolute path is a reference to that component, a comma list
// fills an array or a collection, "k=v,k2=v2" fills a map. Later roots override earlier ones.
// A Validateable component is validated before it is handed out (a refusal leaves it out and is
// logged); a GenericService is then started. "$scope=request" or "session" marks a component made
// for each request or session (see DynamoHttpServletRequest.resolveName). Start it with
//   java atg.nucleus.Nucleus <config root>... : starts the services listed by /Initial.
package atg.nucleus;

import atg.naming.NameUnresolver;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

public class Nucleus implements NameUnresolver {
  static volatile Nucleus sGlobalNucleus;

  final List<File> mConfigRoots = new ArrayList<>();
  /** Components handed out or being made, by absolute path. */
  final Map<String, Object> mComponents = new LinkedHashMap<>();
  /** Paths refused or failed once: not tried again. */
  final Set<String> mRefused = new HashSet<>();
  /** Started services, in start order. */
  final List<GenericService> mStarted = new ArrayList<>();
  final GenericService mLog = new GenericService();
  /** Actions waiting for the start to be over; null once it is. */
  List<PostStartupAction> mPostStartupActions = new ArrayList<>();
  /** While an instance is made for a request: resolves its references to scoped components. */
  Function<String, Object> mScopedResolver;

  public Nucleus(File... pConfigRoots) {
    mConfigRoots.addAll(Arrays.asList(pConfigRoots));
    mLog.mAbsoluteName = "/";
    mLog.mNucleus = this;
    sGlobalNucleus = this;
  }

  public static Nucleus getGlobalNucleus() { return sGlobalNucleus; }

  /** Registers a ready object under a path, as it is, with no settings, validation or start. */
  public synchronized void registerComponent(String pPath, Object pComponent) {
    mComponents.put(pPath, pComponent);
    if (pComponent instanceof GenericService) {
      ((GenericService) pComponent).mAbsoluteName = pPath;
      ((GenericService) pComponent).mNucleus = this;
    }
  }

  public Object resolveName(String pName) { return resolveName(pName, true); }

  public NameUnresolver getNameUnresolver() { return this; }

  /** Runs pAction once the start is over: at once when it already is. */
  public void addPostStartupAction(PostStartupAction pAction) {
    synchronized (this) {
      if (mPostStartupActions != null) {
        mPostStartupActions.add(pAction);
        return;
      }
    }
    pAction.performAction();
  }

  /** Ends the start: runs the actions that waited for it. */
  public void runPostStartupActions() {
    List<PostStartupAction> actions;
    synchronized (this) {
      actions = mPostStartupActions;
      mPostStartupActions = null;
    }
    if (actions != null) for (PostStartupAction action : actions) action.performAction();
  }

  /** The path a component is registered under, or null. */
  public synchronized String unresolveName(Object pComponent) {
    for (Map.Entry<String, Object> entry : mComponents.entrySet()) {
      if (entry.getValue() == pComponent) return entry.getKey();
    }
    return null;
  }

  /**
   * Finds the component at an absolute path, which may carry a scheme prefix ("dynamo:/a/B");
   * makes it from its settings when pCreate is true. Null when it has no settings or is refused.
   */
  public synchronized Object resolveName(String pName, boolean pCreate) {
    if (pName == null) return null;
    String path = pName.trim();
    int colon = path.indexOf(':');
    if (colon > 0 && path.indexOf('/') > colon) path = path.substring(colon + 1);
    if (!path.startsWith("/")) path = "/" + path;
    Object component = mComponents.get(path);
    if (component != null || !pCreate) return component;
    return createComponent(path);
  }

  /**
   * Makes a new instance of the component at pPath from its settings, set up, validated and
   * started, without registering it (e.g. one per session). Null when it has no settings or is
   * refused.
   */
  public synchronized Object createInstance(String pPath) { return createInstance(pPath, null); }

  /**
   * The same, its references to request- or session-scoped components resolved by pScopedResolver
   * (a request's resolveName) when given.
   */
  public synchronized Object createInstance(String pPath, Function<String, Object> pScopedResolver) {
    Object registered = mComponents.remove(pPath);
    Function<String, Object> outer = mScopedResolver;
    mScopedResolver = pScopedResolver;
    Object component;
    try {
      component = createComponent(pPath);
    } finally {
      mScopedResolver = outer;
    }
    if (registered != null) mComponents.put(pPath, registered);
    else mComponents.remove(pPath);
    return component;
  }

  Object createComponent(String pPath) {
    if (mRefused.contains(pPath)) return null;
    Map<String, String> settings = readSettings(pPath);
    if (settings == null) return null;
    String className = settings.remove("$class");
    if (className == null) {
      mLog.logError("No $class in the settings of " + pPath);
      return null;
    }
    Object component;
    try {
      component = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    } catch (Throwable e) {
      mLog.logError("Cannot create " + pPath + " as " + className, e);
      return null;
    }
    // Put in first, so that references back to this component while its properties are set
    // find it.
    registerComponent(pPath, component);
    try {
      setProperties(component, settings);
    } catch (Throwable e) {
      mComponents.remove(pPath);
      mLog.logError("Cannot set the properties of " + pPath, e);
      return null;
    }
    try {
      if (component instanceof Validateable) ((Validateable) component).validateService();
    } catch (Throwable e) {
      // any failure of the validation is a refusal
      mComponents.remove(pPath);
      mRefused.add(pPath);
      mLog.logError("Refused " + pPath + ": " + e.getMessage());
      return null;
    }
    try {
      if (component instanceof GenericService) {
        GenericService service = (GenericService) component;
        service.doStartService();
        service.mRunning = true;
        mStarted.add(service);
        mLog.logInfo("Started " + pPath);
      }
      return component;
    } catch (Throwable e) {
      mComponents.remove(pPath);
      mRefused.add(pPath);
      mLog.logError("Failed to start " + pPath, e);
    }
    return null;
  }

  /** The $scope setting of the component at pPath ("request", "session"); null for a global one. */
  public String getScope(String pPath) {
    Map<String, String> settings = readSettings(pPath);
    String scope = settings == null ? null : settings.get("$scope");
    return scope == null || scope.trim().equals("global") ? null : scope.trim();
  }

  /** The settings of a path, merged over the config roots in order; null when none has them. */
  Map<String, String> readSettings(String pPath) {
    Map<String, String> settings = null;
    for (File root : mConfigRoots) {
      File file = new File(root, pPath.substring(1) + ".properties");
      if (!file.isFile()) continue;
      if (settings == null) settings = new LinkedHashMap<>();
      final Map<String, String> into = settings;
      Properties properties = new Properties() {
        public synchronized Object put(Object pKey, Object pValue) {
          into.remove(pKey);
          into.put((String) pKey, (String) pValue);
          return null;
        }
      };
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      } catch (Exception e) {
        mLog.logError("Cannot read " + file, e);
      }
    }
    return settings;
  }

  void setProperties(Object pComponent, Map<String, String> pSettings) throws Exception {
    BeanInfo info = Introspector.getBeanInfo(pComponent.getClass());
    Map<String, PropertyDescriptor> descriptors = new HashMap<>();
    for (PropertyDescriptor pd : info.getPropertyDescriptors()) descriptors.put(pd.getName(), pd);
    for (Map.Entry<String, String> entry : pSettings.entrySet()) {
      if (entry.getKey().startsWith("$")) continue;
      PropertyDescriptor pd = descriptors.get(entry.getKey());
      Method setter = pd == null ? null : pd.getWriteMethod();
      if (setter == null) setter = findSetter(pComponent.getClass(), entry.getKey());
      if (setter == null) {
        throw new ServiceException("No property " + entry.getKey() + " on " + pComponent.getClass().getName());
      }
      setter.invoke(pComponent, convert(entry.getValue().trim(), setter.getParameterTypes()[0]));
    }
  }

  /** A one-argument setX method, for a property whose getter has another type. */
  static Method findSetter(Class<?> pClass, String pProperty) {
    String name = "set" + Character.toUpperCase(pProperty.charAt(0)) + pProperty.substring(1);
    for (Method method : pClass.getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == 1) return method;
    }
    return null;
  }

  /** Turns a settings value into a value of the property's type. */
  Object convert(String pValue, Class<?> pType) throws Exception {
    if (pType == String.class) return pValue;
    if (pValue.isEmpty() && !pType.isArray()) return pType.isPrimitive() ? convert("0", pType) : null;
    if (pType.isArray()) {
      String[] parts = splitList(pValue);
      Object array = Array.newInstance(pType.getComponentType(), parts.length);
      for (int i = 0; i < parts.length; i++) Array.set(array, i, convert(parts[i], pType.getComponentType()));
      return array;
    }
    if (pType == boolean.class || pType == Boolean.class) return Boolean.valueOf(pValue);
    if (pType == int.class || pType == Integer.class) return Integer.valueOf(pValue);
    if (pType == long.class || pType == Long.class) return Long.valueOf(pValue);
    if (pType == double.class || pType == Double.class) return Double.valueOf(pValue);
    if (pType == float.class || pType == Float.class) return Float.valueOf(pValue);
    if (pType == short.class || pType == Short.class) return Short.valueOf(pValue);
    if (pType == char.class || pType == Character.class) return pValue.charAt(0);
    if (pType == File.class) return new File(pValue);
    if (pType == Class.class) return Class.forName(pValue);
    if (pType == Locale.class) return Locale.forLanguageTag(pValue.replace('_', '-'));
    if (Map.class.isAssignableFrom(pType)) {
      Map<Object, Object> map = pType == Properties.class ? new Properties() : new LinkedHashMap<>();
      for (String part : splitList(pValue)) {
        int eq = part.indexOf('=');
        map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
      }
      return map;
    }
    if (Collection.class.isAssignableFrom(pType)) {
      Collection<Object> list = Set.class.isAssignableFrom(pType) ? new LinkedHashSet<>() : new ArrayList<>();
      for (String part : splitList(pValue)) list.add(convert(part, Object.class));
      return list;
    }
    if (pValue.startsWith("/")) {
      // components made for this reference are not made for the request
      Function<String, Object> scoped = mScopedResolver;
      mScopedResolver = null;
      try {
        Object component = scoped != null && getScope(pValue) != null ? scoped.apply(pValue) : resolveName(pValue, true);
        if (component == null) mLog.logWarning("Cannot resolve " + pValue);
        return component;
      } finally {
        mScopedResolver = scoped;
      }
    }
    if (pType == Object.class) return pValue;
    throw new ServiceException("Cannot set a " + pType.getName() + " from \"" + pValue + "\"");
  }

  static String[] splitList(String pValue) {
    List<String> parts = new ArrayList<>();
    for (String part : pValue.split(",")) if (!part.trim().isEmpty()) parts.add(part.trim());
    return parts.toArray(new String[0]);
  }

  /** Stops the started services, last started first. */
  public synchronized void stopService() {
    for (int i = mStarted.size() - 1; i >= 0; i--) {
      GenericService service = mStarted.get(i);
      try {
        service.doStopService();
      } catch (Throwable e) {
        mLog.logError("Failed to stop " + service.getAbsoluteName(), e);
      }
      service.mRunning = false;
    }
    mStarted.clear();
  }

  /** Starts the container on the given config roots and runs until the process is stopped. */
  public static void main(String[] pArgs) throws Exception {
    File[] roots = new File[pArgs.length];
    for (int i = 0; i < pArgs.length; i++) roots[i] = new File(pArgs[i]);
    Nucleus nucleus = new Nucleus(roots);
    CountDownLatch stopped = new CountDownLatch(1);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      nucleus.stopService();
      stopped.countDown();
    }));
    nucleus.resolveName("/Initial");
    nucleus.runPostStartupActions();
    nucleus.mLog.logInfo("Nucleus running; stop it with Ctrl-C");
    stopped.await();
  }
}
