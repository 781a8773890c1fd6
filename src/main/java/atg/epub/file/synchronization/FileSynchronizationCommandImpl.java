package atg.epub.file.synchronization;

import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.FileDeploymentCommand;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

/**
 * One synchronization command (add, update or remove) on one file of the local file asset
 * folder, sent by a FileSynchronizationRequest to each remote server. The remote server files it
 * under the file's path, relative to the folder.
 */
public class FileSynchronizationCommandImpl
  extends FileDeploymentCommand
{
  private final DeploymentConfiguration mConfiguration;
  private final FileSynchronizationServer mServer;

  /**
   * @param pOpcode FileDeploymentCommand.ADD, UPDATE or REMOVE
   * @param pVFS the file system of the local file asset folder
   * @param pFile the file to synchronize
   * @param pConfig the configuration of the request
   * @param pServer the server the request works for
   */
  public FileSynchronizationCommandImpl(int pOpcode,
                                        VirtualFileSystem pVFS,
                                        VirtualFile pFile,
                                        DeploymentConfiguration pConfig,
                                        FileSynchronizationServer pServer)
  {
    super(pOpcode, pVFS, pFile, null);
    mConfiguration = pConfig;
    mServer = pServer;
  }

  public DeploymentConfiguration getConfiguration()
  {
    return mConfiguration;
  }

  public FileSynchronizationServer getServer()
  {
    return mServer;
  }
}
