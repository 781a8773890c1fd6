package atg.epub.file.synchronization;

import atg.adapter.version.VersionRepository;
import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.DeploymentSourceException;
import atg.deployment.file.FileDeploymentCommand;
import atg.epub.file.VersionFilePropertyDescriptor;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Keeps the file asset folders of remote servers in step with the local one. The
 * FileChangeListener tells it of each file added, updated, removed or renamed under the local
 * folder, by its path relative to the folder; each operation is sent at once, with the file
 * deployment protocol, to every remote host and port (a FileDeploymentReceiver there writes it
 * under its root directory).
 * <p>
 * The local folder is localDirectory when set, else the path prefix of the fileRepository's file
 * asset content property.
 */
public class FileSynchronizationServer
  extends GenericService
{
  private String[] mRemoteHosts = new String[0];
  private int[] mRemotePorts = new int[0];
  private String mLocalDirectory;
  private VersionRepository mFileRepository;
  private String mFileItemType = "fileAsset";
  private String mContentProperty = "content";
  private boolean mEnabled = true;
  private final DeploymentConfiguration mConfiguration = new DeploymentConfiguration();
  private int mOperationCount;

  //-------------------------------------
  // properties

  /**
   * @return the hosts of the remote servers, in pairs with remotePorts
   */
  public String[] getRemoteHosts()
  {
    return mRemoteHosts;
  }

  public void setRemoteHosts(String[] pRemoteHosts)
  {
    mRemoteHosts = pRemoteHosts == null ? new String[0] : pRemoteHosts;
  }

  /**
   * @return the ports of the remote servers, in pairs with remoteHosts
   */
  public int[] getRemotePorts()
  {
    return mRemotePorts;
  }

  public void setRemotePorts(int[] pRemotePorts)
  {
    mRemotePorts = pRemotePorts == null ? new int[0] : pRemotePorts;
  }

  /**
   * @return the local folder the paths are relative to; null to take the content property's
   * path prefix
   */
  public String getLocalDirectory()
  {
    return mLocalDirectory;
  }

  public void setLocalDirectory(String pLocalDirectory)
  {
    mLocalDirectory = pLocalDirectory;
  }

  /**
   * @return the file asset repository whose content property names the local folder
   */
  public VersionRepository getFileRepository()
  {
    return mFileRepository;
  }

  public void setFileRepository(VersionRepository pFileRepository)
  {
    mFileRepository = pFileRepository;
  }

  public String getFileItemType()
  {
    return mFileItemType;
  }

  public void setFileItemType(String pFileItemType)
  {
    mFileItemType = pFileItemType;
  }

  public String getContentProperty()
  {
    return mContentProperty;
  }

  public void setContentProperty(String pContentProperty)
  {
    mContentProperty = pContentProperty;
  }

  /**
   * @return false to send nothing
   */
  public boolean isEnabled()
  {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

  /**
   * @return the buffer size of the requests
   */
  public int getBufferSize()
  {
    return mConfiguration.getBufferSize();
  }

  public void setBufferSize(int pBufferSize)
  {
    mConfiguration.setBufferSize(pBufferSize);
  }

  /**
   * @return the largest file sent, in bytes
   */
  public long getMaximumFileSize()
  {
    return mConfiguration.getMaximumFileSize();
  }

  public void setMaximumFileSize(long pMaximumFileSize)
  {
    mConfiguration.setMaximumFileSize(pMaximumFileSize);
  }

  /**
   * @return the configuration the requests use
   */
  public DeploymentConfiguration getDeploymentConfiguration()
  {
    return mConfiguration;
  }

  /**
   * @return the number of operations sent to all remote servers so far
   */
  public synchronized int getOperationCount()
  {
    return mOperationCount;
  }

  /**
   * @return the local folder: localDirectory, else the content property's path prefix
   */
  public File getRootDirectory()
  {
    if (mLocalDirectory != null)
      return new File(mLocalDirectory);
    if (mFileRepository != null) {
      try {
        RepositoryItemDescriptor desc = mFileRepository.getItemDescriptor(mFileItemType);
        Object content = desc == null ? null : desc.getPropertyDescriptor(mContentProperty);
        if (content instanceof VersionFilePropertyDescriptor)
          return new File(((VersionFilePropertyDescriptor) content).getPathPrefix());
      }
      catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      }
    }
    return new File(VersionFilePropertyDescriptor.DEFAULT_PATH_PREFIX);
  }

  //-------------------------------------
  // life cycle

  /**
   * Checks that the remote hosts and ports come in pairs.
   */
  public void doStartService()
    throws ServiceException
  {
    if (mRemoteHosts.length != mRemotePorts.length)
      throw new ServiceException(MessageUtils.getResourceString("hostsAndPortsMismatch",
                                                                Arrays.toString(mRemoteHosts),
                                                                Arrays.toString(mRemotePorts)));
    if (isLoggingInfo())
      logInfo("Synchronizing " + getRootDirectory() + " with " + mRemoteHosts.length + " remote server(s)");
  }

  //-------------------------------------
  // operations

  /**
   * Sends a file added under the local folder.
   */
  public void addFile(String pPath)
    throws IOException
  {
    send(FileDeploymentCommand.ADD, pPath);
  }

  /**
   * Sends a file changed under the local folder.
   */
  public void updateFile(String pPath)
    throws IOException
  {
    send(FileDeploymentCommand.UPDATE, pPath);
  }

  /**
   * Removes a file from the remote servers.
   */
  public void deleteFile(String pPath)
    throws IOException
  {
    send(FileDeploymentCommand.REMOVE, pPath);
  }

  /**
   * Removes the file under its old path from the remote servers and sends it under its new one.
   */
  public void renameFile(String pOldPath, String pNewPath)
    throws IOException
  {
    deleteFile(pOldPath);
    addFile(pNewPath);
  }

  /**
   * Runs one request for the file at pPath on every remote server.
   */
  void send(int pOpcode, String pPath)
    throws IOException
  {
    if (!isEnabled() || mRemoteHosts.length == 0)
      return;
    if (pPath.endsWith("/") || pPath.endsWith(File.separator)) {
      // a folder: its files are sent one by one
      if (isLoggingDebug())
        logDebug("Folder " + pPath + " not sent");
      return;
    }
    LocalFileSystem vfs = new LocalFileSystem(getRootDirectory());
    VirtualFile file = vfs.getFile(pPath);
    if (pOpcode != FileDeploymentCommand.REMOVE && !file.exists()) {
      // nothing here to send: a deleted version (delivered at check-in) has no file
      if (isLoggingDebug())
        logDebug("No file " + file.getPath() + " to send");
      return;
    }
    if (isLoggingDebug())
      logDebug(FileDeploymentCommand.opcodeName(pOpcode) + " " + file.getPath());
    try {
      new FileSynchronizationRequest(pOpcode, vfs, file, mConfiguration, this).executeRequest();
    }
    catch (DeploymentSourceException e) {
      throw new IOException(MessageUtils.getResourceString("cannotSynchronize", pPath, e.getMessage()), e);
    }
    synchronized (this) {
      mOperationCount++;
    }
  }

  //-------------------------------------

  /**
   * The local folder as a virtual file system, with "/" as separator.
   */
  static class LocalFileSystem
    implements VirtualFileSystem
  {
    final File mRoot;

    LocalFileSystem(File pRoot)
    {
      mRoot = pRoot;
    }

    public VirtualFile getFile(VirtualPath pPath)
    {
      return new LocalFile(this, pPath);
    }

    public VirtualFile getFile(String pPath)
    {
      return getFile(new VirtualPath(pPath.replace(File.separatorChar, '/'), "/"));
    }

    public String separator()
    {
      return "/";
    }

    public String getVFSName()
    {
      return mRoot.getPath();
    }
  }

  /**
   * A file of the local folder.
   */
  static class LocalFile
    implements VirtualFile
  {
    final LocalFileSystem mFileSystem;
    final VirtualPath mPath;
    final File mFile;

    LocalFile(LocalFileSystem pFileSystem, VirtualPath pPath)
    {
      mFileSystem = pFileSystem;
      mPath = pPath;
      mFile = new File(pFileSystem.mRoot, String.join(File.separator, pPath.getElements()));
    }

    public VirtualFileSystem getFileSystem() { return mFileSystem; }
    public String getVFSName() { return mFileSystem.getVFSName(); }
    public VirtualPath getVirtualPath() { return mPath; }
    public String getName() { return mPath.getName(); }
    public String getPath() { return mPath.toString(); }
    public String getAbsolutePath() { return mFile.getAbsolutePath(); }
    public String getCanonicalPath() throws IOException { return mFile.getCanonicalPath(); }
    public VirtualFile getParentFile() { return mPath.isRoot() ? null : new LocalFile(mFileSystem, mPath.getParent()); }
    public boolean exists() { return mFile.exists(); }
    public boolean isFile() { return mFile.isFile(); }
    public boolean isDirectory() { return mFile.isDirectory(); }
    public boolean canRead() { return mFile.canRead(); }
    public boolean canWrite() { return mFile.canWrite(); }
    public long length() { return mFile.length(); }
    public long lastModified() { return mFile.lastModified(); }
    public String[] list() { return mFile.list(); }

    public VirtualFile[] listFiles()
    {
      String[] names = mFile.list();
      if (names == null)
        return null;
      VirtualFile[] files = new VirtualFile[names.length];
      for (int i = 0; i < names.length; i++)
        files[i] = new LocalFile(mFileSystem, mPath.append(names[i]));
      return files;
    }

    public InputStream getInputStream() throws IOException { return new FileInputStream(mFile); }
    public OutputStream getOutputStream() throws IOException { return new FileOutputStream(mFile); }
    public boolean createNewFile() throws IOException { return mFile.createNewFile(); }
    public boolean mkdir() { return mFile.mkdir(); }
    public boolean mkdirs() { return mFile.mkdirs(); }
    public boolean delete() { return mFile.delete(); }

    public boolean renameTo(VirtualFile pDestination)
    {
      return pDestination instanceof LocalFile && mFile.renameTo(((LocalFile) pDestination).mFile);
    }

    public String toString() { return mFile.getPath(); }
  }
}
