// Stand-in for the host platform's item type: its name, properties and repository.
package atg.repository;

public interface RepositoryItemDescriptor {
  String getItemDescriptorName();
  RepositoryPropertyDescriptor getPropertyDescriptor(String pName);
  RepositoryPropertyDescriptor[] getPropertyDescriptors();
  String[] getPropertyNames();
  boolean hasProperty(String pName);
  Repository getRepository();
  RepositoryView getRepositoryView() throws RepositoryException;
}
