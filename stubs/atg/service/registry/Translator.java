// Stand-in for the host platform's registry translator: turns an item into the form a registry stores and back.
package atg.service.registry;

public interface Translator extends java.io.Serializable {
  /** The form stored for an item. */
  Object toStored(Object pItem, Object pContext);
  /** The item a stored form stands for. */
  Object toItem(Object pStored, Object pContext);
}
