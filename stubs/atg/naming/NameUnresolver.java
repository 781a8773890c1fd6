// Stand-in for the host's reverse name lookup: the component path of a component.
package atg.naming;

public interface NameUnresolver {
  /** The absolute name the component is registered under, or null when it is not registered. */
  String unresolveName(Object pComponent);
}
