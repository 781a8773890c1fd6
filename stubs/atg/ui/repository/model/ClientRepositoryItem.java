// Stand-in for the host platform's client-side repository item: names an item of a server repository
// (repository, item type, id).
package atg.ui.repository.model;

public interface ClientRepositoryItem extends java.io.Serializable {
  String getRepositoryName();
  String getItemDescriptorName();
  String getRepositoryId();
}
