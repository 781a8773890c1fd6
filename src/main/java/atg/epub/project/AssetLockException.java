package atg.epub.project;

import atg.epub.PublishingException;
import atg.epub.project.pv.Project_PV;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Thrown when a project cannot lock its assets because other projects hold some of them. Built
 * with the project, it records for each other locked project the assets the two have in common
 * (compared by versionless URI), which getAssetsLockedByProjectString lists for the log.
 */
public class AssetLockException extends PublishingException {

  /** Page size used to walk the locked projects. */
  static final int PAGE = 100;

  /** Display name (id) of each locking project, mapped to the names of the assets it holds. */
  Map mAssetsLockedByProject = new LinkedHashMap();

  public AssetLockException() {
  }

  public AssetLockException(String pMessage) {
    super(pMessage);
  }

  public AssetLockException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  /**
   * Builds the localized message and finds which other locked projects hold this project's assets.
   * A failure while looking them up is logged through pServices and leaves the record short.
   */
  public AssetLockException(String pResourceBundleName, String pResourceKey, Object[] pArgs,
                            Project_PV pProject, Workspace pWorkspace, EPubService pServices) {
    super(pResourceBundleName, pResourceKey, pArgs);
    try {
      findLockingProjects(pProject);
    }
    catch (Exception e) {
      if (pServices != null && pServices.isLoggingError())
        pServices.logError(e);
    }
  }

  void findLockingProjects(Project_PV pProject) throws Exception {
    Set uris = new HashSet();
    for (Iterator it = pProject.getAssets().iterator(); it.hasNext(); )
      uris.add(((ManagedElement) it.next()).getURI().getVersionlessURI());
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    for (int start = 0; ; start += PAGE) {
      Collection locked = home.findActiveAndLocked(start, PAGE);
      for (Iterator it = locked.iterator(); it.hasNext(); ) {
        Project other = (Project) it.next();
        if (other.getId().equals(pProject.getId()))
          continue;
        List held = new ArrayList();
        for (Iterator a = other.getAssets().iterator(); a.hasNext(); ) {
          ManagedElement asset = (ManagedElement) a.next();
          if (uris.contains(asset.getURI().getVersionlessURI()))
            held.add(asset instanceof WorkingVersion ? ((WorkingVersion) asset).getDisplayName()
                                                     : asset.getURI().getVersionlessURI().toString());
        }
        if (!held.isEmpty())
          mAssetsLockedByProject.put(other.getDisplayName() + " (" + other.getId() + ")", held);
      }
      if (locked.size() < PAGE)
        break;
    }
  }

  /**
   * The locking projects, each mapped to the list of the asset names it holds.
   */
  public Map getAssetsLockedByProject() {
    return mAssetsLockedByProject;
  }

  /**
   * One line per locking project: its name and id, then the assets it holds.
   */
  public String getAssetsLockedByProjectString() {
    StringBuilder sb = new StringBuilder();
    for (Iterator it = mAssetsLockedByProject.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
    }
    return sb.toString();
  }
}
