// Stand-in for the host's distributed deployment options: named flags and the repository mappings.
package atg.deployment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeploymentOptions implements Serializable {
  /** "true" makes a file operation on a missing or already present file an error. */
  public static final String CODE_STRICT_FILE_OPERATIONS = "strictFileOperations";

  /** "true" makes a repository operation on a missing or already present item an error. */
  public static final String CODE_STRICT_REPOSITORY_OPERATIONS = "strictRepositoryOperations";

  final Map<String, String> mOptions = new LinkedHashMap<>();
  Map mRepositoryMappings = new HashMap();

  public void addOption(String pName, String pValue) { mOptions.put(pName, pValue); }

  public String getOption(String pName) { return mOptions.get(pName); }

  /** True when the option is set to "true". */
  public boolean isOptionSet(String pName) { return "true".equalsIgnoreCase(mOptions.get(pName)); }

  public Map<String, String> getOptions() { return mOptions; }

  /** Source repository path -> destination repository path. */
  public void setRepositoryMappings(Map pMappings) { mRepositoryMappings = pMappings == null ? new HashMap() : pMappings; }

  public Map getRepositoryMappings() { return mRepositoryMappings; }

  public String toString() { return mOptions.toString(); }
}
