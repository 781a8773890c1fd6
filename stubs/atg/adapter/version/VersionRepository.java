// Stand-in for the host's versioned repository: its name and the item types it versions.
package atg.adapter.version;

import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersionRepository extends GenericService {
  String[] mVersionTypeNames = new String[0];

  public void setVersionTypeNames(String[] pNames) { mVersionTypeNames = pNames; }

  /** The names of the item types this repository versions. */
  public List getVersionTypeNames() { return new ArrayList(Arrays.asList(mVersionTypeNames)); }
}
