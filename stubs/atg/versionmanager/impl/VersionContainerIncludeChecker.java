// Stand-in for the host's filter of version containers: says which containers' assets a snapshot
// listing or diff takes in.
package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.versionmanager.exceptions.VersionException;

public interface VersionContainerIncludeChecker {
  boolean shouldInclude(RepositoryVersionContainer pContainer) throws VersionException;
}
