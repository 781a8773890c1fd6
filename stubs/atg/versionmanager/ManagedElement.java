// Stand-in for the host's element the version manager manages (asset, version, development line):
// each has a URI.
package atg.versionmanager;

public interface ManagedElement {
  VersionManagerURI getURI();
}
