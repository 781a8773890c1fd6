// Stand-in for the host platform's repository manager of a desktop agent: the repositories it serves, by
// repository name (or component path).
package atg.ui.repository.model;

import atg.nucleus.GenericService;
import atg.repository.Repository;

public class RepositoryManager {
  Repository[] mRepositories = new Repository[0];

  public Repository[] getRepositories() { return mRepositories; }
  public void setRepositories(Repository[] pRepositories) { mRepositories = pRepositories == null ? new Repository[0] : pRepositories; }

  /** The served repository of that name or component path, or null. */
  public Repository getRepository(String pName) {
    for (Repository repository : mRepositories) {
      if (repository.getRepositoryName().equals(pName)) return repository;
      if (repository instanceof GenericService && pName != null && pName.equals(((GenericService) repository).getAbsoluteName()))
        return repository;
    }
    return null;
  }

  public String[] getRepositoryNames() {
    String[] names = new String[mRepositories.length];
    for (int i = 0; i < names.length; i++) names[i] = mRepositories[i].getRepositoryName();
    return names;
  }
}
