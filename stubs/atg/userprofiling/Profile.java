// Stand-in for the host's user profile: the current user's profile item (its data source) and profile tools.
package atg.userprofiling;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class Profile extends GenericService implements RepositoryItem {
  /**
   * With no data source the item getters give null and isTransient true, whereas the host's
   * anonymous profile rests on a transient item with its own id.
   */
  RepositoryItem mDataSource;
  ProfileTools mProfileTools = new ProfileTools();

  public Profile() {}

  public Profile(RepositoryItem pDataSource, ProfileTools pProfileTools) {
    mDataSource = pDataSource;
    if (pProfileTools != null) mProfileTools = pProfileTools;
  }

  public RepositoryItem getDataSource() { return mDataSource; }
  public void setDataSource(RepositoryItem pDataSource) { mDataSource = pDataSource; }

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pProfileTools) { mProfileTools = pProfileTools; }

  /** The profile item's id; null for an anonymous profile with no item. */
  public String getRepositoryId() { return mDataSource == null ? null : mDataSource.getRepositoryId(); }

  public Object getPropertyValue(String pName) {
    return mDataSource == null ? null : mDataSource.getPropertyValue(pName);
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mDataSource == null ? null : mDataSource.getItemDescriptor();
  }

  public String getItemDisplayName() { return mDataSource == null ? null : mDataSource.getItemDisplayName(); }
  public Repository getRepository() { return mDataSource == null ? null : mDataSource.getRepository(); }
  public boolean isTransient() { return mDataSource == null || mDataSource.isTransient(); }
}
