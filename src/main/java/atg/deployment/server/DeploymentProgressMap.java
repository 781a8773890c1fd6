package atg.deployment.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The percentage of completion of the latest deployments, by deployment ID, as whole numbers held
 * as strings. Only the most recently updated entries are kept.
 */
public class DeploymentProgressMap extends LinkedHashMap
{
  private static final long serialVersionUID = 1L;

  int mMaxEntries;

  /**
   * @param pMaxEntries the number of deployments whose progress is kept
   */
  public DeploymentProgressMap(int pMaxEntries) {
    super(16, 0.75f, true);
    mMaxEntries = Math.max(1, pMaxEntries);
  }

  /** The number of deployments whose progress is kept. */
  public int getMaxEntries() {
    return mMaxEntries;
  }

  public synchronized Object get(Object pDeploymentID) {
    return super.get(pDeploymentID);
  }

  public synchronized Object put(Object pDeploymentID, Object pPercentage) {
    return super.put(pDeploymentID, pPercentage);
  }

  /** The progress of the deployment, or null. */
  public String get(String pDeploymentID) {
    return (String) get((Object) pDeploymentID);
  }

  /** Records the progress of the deployment. */
  public String put(String pDeploymentID, String pPercentage) {
    return (String) put((Object) pDeploymentID, (Object) pPercentage);
  }

  protected boolean removeEldestEntry(Map.Entry pEldest) {
    return size() > mMaxEntries;
  }
}
