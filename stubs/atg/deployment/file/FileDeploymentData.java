// Stand-in for the host's file deployment data: file operations from a source virtual file system
// to the file system path of one destination (an agent's file receiver), keyed by asset URI.
package atg.deployment.file;

import atg.deployment.DeploymentData;
import atg.nucleus.GenericService;
import atg.vfs.VirtualFileSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileDeploymentData extends DeploymentData {
  /** Asset URI -> String[] {forward line id, reverse line id}. */
  public Map mFileURIsToAddInput = new LinkedHashMap();
  public Map mFileURIsToUpdateInput = new LinkedHashMap();
  public Map mFileURIsToDeleteInput = new LinkedHashMap();

  final VirtualFileSystem mSourceFileSystem;
  final FileDeploymentDestination mDestination;
  final String mDestinationFileSystemPath;

  /** The destination file system path is the source file system's component path. */
  public FileDeploymentData(VirtualFileSystem pSource, FileDeploymentDestination pDestination) {
    this(pSource, pDestination,
         pSource instanceof GenericService ? ((GenericService) pSource).getAbsoluteName() : String.valueOf(pSource));
  }

  public FileDeploymentData(VirtualFileSystem pSource, FileDeploymentDestination pDestination,
                            String pDestinationFileSystemPath) {
    mSourceFileSystem = pSource;
    mDestination = pDestination;
    mDestinationFileSystemPath = pDestinationFileSystemPath;
  }

  public VirtualFileSystem getSourceFileSystem() { return mSourceFileSystem; }

  public FileDeploymentDestination getDestination() { return mDestination; }

  /** The name the destination files its copies under. */
  public String getDestinationFileSystemPath() { return mDestinationFileSystemPath; }

  protected Map[] getOperationMaps() {
    return new Map[] { mFileURIsToAddInput, mFileURIsToUpdateInput, mFileURIsToDeleteInput };
  }

  public void addNewFileByURI(String pURI, String pForwardLineId, String pReverseLineId) {
    mFileURIsToAddInput.put(pURI, new String[] { pForwardLineId, pReverseLineId });
  }

  public void addFileForUpdateByURI(String pURI, String pForwardLineId, String pReverseLineId) {
    mFileURIsToUpdateInput.put(pURI, new String[] { pForwardLineId, pReverseLineId });
  }

  public void addFileForDeleteByURI(String pURI, String pForwardLineId, String pReverseLineId) {
    mFileURIsToDeleteInput.put(pURI, new String[] { pForwardLineId, pReverseLineId });
  }

  /** The codes (ADD, UPDATE, DELETE) of the operations held for a URI, or null when none. */
  public Integer[] operationForItemByURI(String pURI) {
    return operationsFor(getOperationMaps(), null, pURI);
  }

  public String toString() {
    return "FileDeploymentData[" + mDestinationFileSystemPath + " -> " + mDestination
      + ", " + getMarkerCount() + " operations" + (isRollback() ? ", rollback" : "") + "]";
  }
}
