// Stand-in for the host's repository deployment data: item operations from a source repository
// to a destination repository, keyed by item descriptor name and repository id.
package atg.deployment.repository;

import atg.deployment.DeploymentData;
import atg.repository.Repository;

import java.util.LinkedHashMap;
import java.util.Map;

public class RepositoryDeploymentData extends DeploymentData {
  /** Item descriptor name -> (repository id -> String[] {forward line id, reverse line id}). */
  public Map mIdsToAddMap = new LinkedHashMap();
  public Map mIdsToUpdateMap = new LinkedHashMap();
  public Map mIdsToDeleteMap = new LinkedHashMap();

  final Repository mSourceRepository;
  final Repository mDestinationRepository;

  public RepositoryDeploymentData(Repository pSourceRepository, Repository pDestinationRepository) {
    mSourceRepository = pSourceRepository;
    mDestinationRepository = pDestinationRepository;
  }

  public Repository getSourceRepository() { return mSourceRepository; }

  public Repository getDestinationRepository() { return mDestinationRepository; }

  protected Map[] getOperationMaps() { return new Map[] { mIdsToAddMap, mIdsToUpdateMap, mIdsToDeleteMap }; }

  /** Adds the item as of the forward line; a rollback removes it. */
  public void addNewItem(String pItemDescriptorName, String pId, String pForwardLineId, String pReverseLineId) {
    put(mIdsToAddMap, pItemDescriptorName, pId, pForwardLineId, pReverseLineId);
  }

  /** Updates the item to its state on the forward line; a rollback restores the reverse line's. */
  public void addItemForUpdate(String pItemDescriptorName, String pId, String pForwardLineId, String pReverseLineId) {
    put(mIdsToUpdateMap, pItemDescriptorName, pId, pForwardLineId, pReverseLineId);
  }

  /** Removes the item; a rollback adds it back as of the reverse line. */
  public void addItemForDelete(String pItemDescriptorName, String pId, String pForwardLineId, String pReverseLineId) {
    put(mIdsToDeleteMap, pItemDescriptorName, pId, pForwardLineId, pReverseLineId);
  }

  /** The codes (ADD, UPDATE, DELETE) of the operations held for an item, or null when none. */
  public Integer[] operationForItem(String pItemDescriptorName, String pId) {
    return operationsFor(getOperationMaps(), pItemDescriptorName, pId);
  }

  static void put(Map pMap, String pDescriptor, String pId, String pForward, String pReverse) {
    Map ids = (Map) pMap.get(pDescriptor);
    if (ids == null) pMap.put(pDescriptor, ids = new LinkedHashMap());
    ids.put(pId, new String[] { pForward, pReverse });
  }

  public String toString() {
    return "RepositoryDeploymentData[" + mSourceRepository + " -> " + mDestinationRepository
      + ", " + getMarkerCount() + " operations" + (isRollback() ? ", rollback" : "") + "]";
  }
}
