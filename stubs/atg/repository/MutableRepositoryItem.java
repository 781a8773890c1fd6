// Stand-in for the host platform's writable repository item.
package atg.repository;

public interface MutableRepositoryItem extends RepositoryItem {
  void setPropertyValue(String pPropertyName, Object pValue);
}
