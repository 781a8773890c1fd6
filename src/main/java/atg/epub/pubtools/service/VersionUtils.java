package atg.epub.pubtools.service;

import atg.adapter.version.VersionRepository;
import atg.diff.ChangeFinder;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.pubtools.beans.AssetVersionDiffContainer;
import atg.epub.pubtools.beans.WhackData;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * Asset version services of the publishing service: discards the assets of a project, and merges
 * them with the versions other projects checked in since they were checked out.
 */
public class VersionUtils extends GenericService {

  CompoundVersionManager mCompoundVersionManager;
  TransactionManager mTransactionManager;

  public void setCompoundVersionManager(CompoundVersionManager pCompoundVersionManager) {
    mCompoundVersionManager = pCompoundVersionManager;
  }

  public CompoundVersionManager getCompoundVersionManager() {
    return mCompoundVersionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Discards every asset of the project: its working versions are dropped.
   */
  public void discardAssets(String pProjectId)
    throws VersionException, InvalidAssetException, PublishingException, TransactionDemarcationException
  {
    Project project = ProjectUtils.getProject(pProjectId);
    if (project == null)
      throw new PublishingException("No project " + pProjectId);
    List uris = new ArrayList();
    for (Iterator it = project.getAssets().iterator(); it.hasNext(); )
      uris.add(((AssetVersion) it.next()).getAsset().getURI().getURIString());
    if (!uris.isEmpty())
      project.discardAsset((String[]) uris.toArray(new String[uris.size()]));
    if (isLoggingDebug())
      logDebug("discarded " + uris + " of project " + pProjectId);
  }

  /**
   * Brings every asset of the project that another project checked in since up to that version,
   * keeping the project's own data. Changes the other project made to properties whose values
   * differ in this project are overwritten: they are returned, with the user who checked them in.
   * An asset the project holds unchanged takes the other project's version and overwrites nothing.
   *
   * @param pChangeFinder finds the properties that differ between two versions (a plain one when null)
   * @return the overwritten changes, or null when none were
   */
  public WhackData forceMergeAllAssetsInProject(String pProjectId, ChangeFinder pChangeFinder)
    throws VersionException, RepositoryException, TransactionDemarcationException
  {
    ChangeFinder finder = (pChangeFinder == null) ? new ChangeFinder() : pChangeFinder;
    Workspace workspace = getCompoundVersionManager().getWorkspace(pProjectId);
    AssetVersionDiffContainer diffs = new AssetVersionDiffContainer();
    String whackedUser = null;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
    try {
      Set outOfDate = workspace.getOutOfDateWorkingVersions();
      for (Iterator it = outOfDate.iterator(); it.hasNext(); ) {
        WorkingVersion ours = (WorkingVersion) it.next();
        AssetVersion theirs = workspace.getBranch().getAssetVersion(ours.getAsset());
        Map base = contents(values(ours.getParentVersion()));
        Map ourValues = values(ours);
        Map ourContents = contents(ourValues);
        if (finder.findChanges(base, ourContents).isEmpty())
          continue;
        Map theirValues = values(theirs);
        Map theirContents = contents(theirValues);
        Set overwritten = new HashSet(finder.findChanges(base, theirContents));
        overwritten.retainAll(finder.findChanges(theirContents, ourContents));
        for (Iterator names = overwritten.iterator(); names.hasNext(); ) {
          String name = (String) names.next();
          diffs.addDifference(ours.getAsset().getURI().getURIString(), name, theirValues.get(name), ourValues.get(name));
        }
        if (!overwritten.isEmpty() && theirs != null && theirs.getWorkspace() != null)
          whackedUser = theirs.getWorkspace().getCheckinUser();
      }
      if (!outOfDate.isEmpty())
        workspace.updateAll();
      rollback = false;
    }
    finally {
      td.end(rollback);
    }
    if (isLoggingDebug())
      logDebug("merged the assets of project " + pProjectId + ", overwritten: " + diffs);
    return diffs.isEmpty() ? null : new WhackData(whackedUser, diffs);
  }

  /**
   * The property values of an asset version, without its version data; items by id, binary data
   * by content, so that equal values compare equal.
   */
  static Map values(AssetVersion pVersion) throws VersionException, RepositoryException {
    Map values = new HashMap();
    RepositoryItem item = (pVersion == null) ? null : pVersion.getRepositoryItem();
    if (item == null)
      return values;
    Collection skipped = Arrays.asList(new String[0]);
    if (item.getRepository() instanceof VersionRepository) {
      VersionRepository repository = (VersionRepository) item.getRepository();
      skipped = Arrays.asList(new String[] {
        repository.getAssetVersionColumnName(), repository.getWorkspaceColumnName(),
        repository.getBranchColumnName(), repository.getIsBranchHeadColumnName(),
        repository.getVersionDeletedColumnName(), repository.getPredecessorColumnName(),
        repository.getCheckinDateColumnName() });
    }
    String[] names = item.getItemDescriptor().getPropertyNames();
    for (int i = 0; i < names.length; i++) {
      if (!skipped.contains(names[i]))
        values.put(names[i], comparable(item.getPropertyValue(names[i])));
    }
    return values;
  }

  /** The values with each file replaced by its content. */
  static Map contents(Map pValues) throws RepositoryException {
    Map contents = new HashMap(pValues);
    for (Iterator it = contents.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry) it.next();
      try {
        if (entry.getValue() instanceof File)
          entry.setValue(ByteBuffer.wrap(Files.readAllBytes(((File) entry.getValue()).toPath())));
      }
      catch (IOException e) {
        throw new RepositoryException("Cannot read " + entry.getValue(), e);
      }
    }
    return contents;
  }

  static Object comparable(Object pValue) {
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem) pValue).getRepositoryId();
    if (pValue instanceof byte[])
      return ByteBuffer.wrap((byte[]) pValue);
    if (pValue instanceof Collection) {
      Collection values = (pValue instanceof Set) ? (Collection) new HashSet() : new ArrayList();
      for (Iterator it = ((Collection) pValue).iterator(); it.hasNext(); )
        values.add(comparable(it.next()));
      return values;
    }
    return pValue;
  }
}
