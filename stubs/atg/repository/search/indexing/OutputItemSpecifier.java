// Stand-in for the search indexing's output item specifier: the repository path and item type indexed.
package atg.repository.search.indexing;

public class OutputItemSpecifier {
  String mRepositoryPath;
  public String getRepositoryPath() { return mRepositoryPath; }
  public void setRepositoryPath(String pPath) { mRepositoryPath = pPath; }

  String mItemDescriptorName;
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }
}
