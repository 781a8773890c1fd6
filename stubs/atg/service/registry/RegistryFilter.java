// Stand-in for the host platform's registry filter: picks the folders and items a listing returns.
package atg.service.registry;

public interface RegistryFilter extends java.io.Serializable {
  boolean accept(RegistryTreeObject pObject);
}
