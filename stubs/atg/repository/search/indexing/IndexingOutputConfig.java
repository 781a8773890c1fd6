// Stand-in for the search indexing's output configuration: what it indexes, its loader, its synchronized repositories.
package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Indexes the item type itemDescriptorName of the repository at repositoryPath; the synchronized
 * (ancillary) repositories map a repository path to item type names or "*".
 */
public class IndexingOutputConfig extends GenericService {
  final OutputItemSpecifier mOutputItemSpecifier = new OutputItemSpecifier();
  public OutputItemSpecifier getOutputItemSpecifier() { return mOutputItemSpecifier; }

  public String getRepositoryPath() { return mOutputItemSpecifier.getRepositoryPath(); }
  public void setRepositoryPath(String pPath) { mOutputItemSpecifier.setRepositoryPath(pPath); }
  public String getItemDescriptorName() { return mOutputItemSpecifier.getItemDescriptorName(); }
  public void setItemDescriptorName(String pName) { mOutputItemSpecifier.setItemDescriptorName(pName); }

  IncrementalLoader mIncrementalLoader;
  public IncrementalLoader getIncrementalLoader() { return mIncrementalLoader; }
  public void setIncrementalLoader(IncrementalLoader pLoader) { mIncrementalLoader = pLoader; }

  boolean mEnableIncrementalLoading;
  public boolean isEnableIncrementalLoading() { return mEnableIncrementalLoading; }
  public void setEnableIncrementalLoading(boolean pEnable) { mEnableIncrementalLoading = pEnable; }

  Map mSynchronizedRepositories;
  public Map getSynchronizedRepositories() { return mSynchronizedRepositories; }
  public void setSynchronizedRepositories(Map pRepositories) { mSynchronizedRepositories = pRepositories; }

  /** The item descriptor indexed, looked up in the indexed repository; empty when either is missing. */
  public List<RepositoryItemDescriptor> getItemDescriptors() {
    List<RepositoryItemDescriptor> descriptors = new ArrayList<>();
    String path = getRepositoryPath();
    Object repository = path == null ? null : resolveName(path);
    if (repository instanceof Repository && getItemDescriptorName() != null) {
      try {
        RepositoryItemDescriptor descriptor = ((Repository) repository).getItemDescriptor(getItemDescriptorName());
        if (descriptor != null) descriptors.add(descriptor);
      } catch (Exception e) {
        if (isLoggingError()) logError("No item type " + getItemDescriptorName() + " in " + path, e);
      }
    }
    return descriptors;
  }
}
