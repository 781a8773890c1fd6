// Stand-in for the host's version manager: the versioned repositories it manages.
package atg.versionmanager;

import atg.adapter.version.VersionRepository;
import atg.nucleus.GenericService;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class VersionManager extends GenericService {
  VersionRepository[] mVersionedRepositories = new VersionRepository[0];

  public VersionRepository[] getVersionedRepositories() { return mVersionedRepositories; }

  public void setVersionedRepositories(VersionRepository[] pRepositories) { mVersionedRepositories = pRepositories; }

  /** The versioned repositories, without the file systems. */
  public Set getVersionedRepositoriesOnlySet() {
    return new LinkedHashSet(Arrays.asList(mVersionedRepositories));
  }
}
