// Stand-in for the host's versioned repository: a GSARepository whose version types keep every
// version of each item as its own row (id and version number as key, with the version metadata
// columns), and whose items show the version of the current development line: a workspace's
// working version (else its branch head), a snapshot's version, or a branch head (the main
// branch when the working context is empty). Items of version types are added, edited and removed
// only in a workspace: getItemForUpdate checks the asset out there, removeItem marks it deleted.
// The version manager (setting versionManager) keeps which versions exist and which line shows
// which; this repository keeps their data (RepositoryVersionContainer). "<id>:<version>" as an id
// names one version. Multi-valued properties keep their side-table rows under "<id>:<version>".
// Once started it has the version manager (when that has started) read its stored versions back.
package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class VersionRepository extends GSARepository implements RepositoryVersionContainer {
  String[] mVersionTypeNames = new String[0];
  String[] mDeployableTypeNames;
  VersionManager mVersionManager;
  String mAssetVersionColumnName = "asset_version";
  String mWorkspaceColumnName = "workspace_id";
  String mBranchColumnName = "branch_id";
  String mIsBranchHeadColumnName = "is_head";
  String mVersionDeletedColumnName = "version_deleted";
  String mPredecessorColumnName = "pred_version";
  String mCheckinDateColumnName = "checkin_date";
  final Map<Object, Map<DevelopmentLine, Object>> mKeys = new WeakHashMap<>();

  public void setVersionTypeNames(String[] pNames) { mVersionTypeNames = pNames; }
  /** The names of the item types this repository versions. */
  public List getVersionTypeNames() { return new ArrayList(Arrays.asList(mVersionTypeNames)); }
  public void setDeployableTypeNames(String[] pNames) { mDeployableTypeNames = pNames; }
  /** The version types deployed to targets (all of them unless set). */
  public List getDeployableTypeNames() {
    return new ArrayList(Arrays.asList(mDeployableTypeNames != null ? mDeployableTypeNames : mVersionTypeNames));
  }
  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  public String getAssetVersionColumnName() { return mAssetVersionColumnName; }
  public void setAssetVersionColumnName(String p) { mAssetVersionColumnName = p; }
  public String getWorkspaceColumnName() { return mWorkspaceColumnName; }
  public void setWorkspaceColumnName(String p) { mWorkspaceColumnName = p; }
  public String getBranchColumnName() { return mBranchColumnName; }
  public void setBranchColumnName(String p) { mBranchColumnName = p; }
  public String getIsBranchHeadColumnName() { return mIsBranchHeadColumnName; }
  public void setIsBranchHeadColumnName(String p) { mIsBranchHeadColumnName = p; }
  public String getVersionDeletedColumnName() { return mVersionDeletedColumnName; }
  public void setVersionDeletedColumnName(String p) { mVersionDeletedColumnName = p; }
  public String getPredecessorColumnName() { return mPredecessorColumnName; }
  public void setPredecessorColumnName(String p) { mPredecessorColumnName = p; }
  public String getCheckinDateColumnName() { return mCheckinDateColumnName; }
  public void setCheckinDateColumnName(String p) { mCheckinDateColumnName = p; }

  public boolean isVersionType(String pName) { return Arrays.asList(mVersionTypeNames).contains(pName); }

  /**
   * The version metadata here is just these seven columns; ATG's own versioned tables also carry a
   * version_editable column, which this stub neither creates nor writes.
   */
  String[][] metadataColumns() {
    return new String[][] { { mAssetVersionColumnName, "int" }, { mWorkspaceColumnName, "string" },
                            { mBranchColumnName, "string" }, { mIsBranchHeadColumnName, "boolean" },
                            { mVersionDeletedColumnName, "boolean" }, { mPredecessorColumnName, "int" },
                            { mCheckinDateColumnName, "timestamp" } };
  }

  /** Gives each version type its metadata properties (read-only, named as their columns) and wraps it. */
  protected void loadDefinitionFile(String pPath) throws Exception {
    super.loadDefinitionFile(pPath);
    for (String name : mVersionTypeNames) {
      GSAItemDescriptor desc = mDescriptors.get(name);
      if (desc == null || desc instanceof VersionItemDescriptor) continue;
      for (String[] column : metadataColumns()) {
        GSAPropertyDescriptor pd = new GSAPropertyDescriptor(column[0]);
        pd.setColumnName(column[0]);
        pd.setDataType(column[1]);
        pd.setTypeName(column[1]);
        pd.setTable(desc.getPrimaryTable());
        pd.setWritable(false);
        desc.getPrimaryTable().addPropertyDescriptor(pd);
        desc.addPropertyDescriptor(pd);
      }
      mDescriptors.put(name, new VersionItemDescriptor(this, desc));
    }
  }

  /** A version type's primary table is keyed by id and version number. */
  protected List<String> tableStatements(Table pTable) {
    if (!pTable.isPrimaryTable() || !isVersionType(pTable.getItemDescriptor().getItemDescriptorName())) return super.tableStatements(pTable);
    List<String> sql = new ArrayList<>();
    String name = q(pTable.getName()), id = q(pTable.getItemDescriptor().getIdColumnName()), version = q(mAssetVersionColumnName);
    sql.add("CREATE TABLE IF NOT EXISTS " + name + " (" + id + " VARCHAR(254) NOT NULL, " + version + " INTEGER NOT NULL, PRIMARY KEY ("
            + id + ", " + version + "))");
    for (GSAPropertyDescriptor pd : pTable.getPropertyDescriptors())
      sql.add("ALTER TABLE " + name + " ADD COLUMN IF NOT EXISTS " + q(pd.getColumnName()) + " " + pd.getSqlType());
    return sql;
  }

  public void doStartService() throws ServiceException {
    super.doStartService();
    if (mVersionManager != null && mVersionManager.isRunning()) mVersionManager.restoreAssets(this);
  }

  /** Every stored version row of a version type, by item id and version number; the item id under "id". */
  public List<Map<String, Object>> loadVersionRows(String pType) throws RepositoryException {
    GSAItemDescriptor desc = descriptor(pType);
    try {
      return withConnection(c -> {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement s = c.createStatement();
             ResultSet r = s.executeQuery("SELECT * FROM " + q(desc.getPrimaryTable().getName()) + " ORDER BY "
                                          + q(desc.getIdColumnName()) + ", " + q(mAssetVersionColumnName))) {
          while (r.next()) {
            Map<String, Object> row = readRow(desc, r);
            row.put("id", r.getString(desc.getIdColumnName()));
            rows.add(row);
          }
        }
        return rows;
      });
    } catch (SQLException e) {
      throw new RepositoryException("Cannot read the versions of " + pType + ": " + e.getMessage(), e);
    }
  }

  //--- which version an item shows

  DevelopmentLine currentLine() {
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    return line != null || mVersionManager == null ? line : mVersionManager.getMainBranch();
  }

  AssetVersion shownVersion(GSAItemDescriptor pDesc, String pId) {
    if (mVersionManager == null || !isVersionType(pDesc.getItemDescriptorName())) return null;
    Asset asset = mVersionManager.findAsset(this, pDesc.getItemDescriptorName(), pId);
    DevelopmentLine line = currentLine();
    return asset == null || line == null ? null : line.getAssetVersion(asset);
  }

  /** The version number of the item the current line shows; null when it shows none (or a deleted one). */
  Integer visibleVersion(GSAItemDescriptor pDesc, String pId) {
    AssetVersion version = shownVersion(pDesc, pId);
    return version == null || version.isDeleted() ? null : version.getVersionNumber();
  }

  /** The current workspace's working version number of an item; refused outside a writable workspace. */
  int workingVersion(GSAItemDescriptor pDesc, String pId) throws SQLException {
    Workspace ws = WorkingContext.getCurrentWorkspace();
    if (ws == null) throw new SQLException("Item " + pId + " of versioned type " + pDesc.getItemDescriptorName() + " can only be changed in a workspace");
    if (ws.isCheckedIn() || !ws.isEditable()) throw new SQLException("Workspace " + ws.getName() + " is not editable");
    Asset asset = mVersionManager.findAsset(this, pDesc.getItemDescriptorName(), pId);
    WorkingVersion wv = asset == null ? null : ws.getWorkingVersion(asset);
    if (wv == null) throw new SQLException("Item " + pId + " is not checked out in workspace " + ws.getName());
    return wv.getVersionNumber();
  }

  static String[] splitVersion(String pId) {
    int colon = pId == null ? -1 : pId.lastIndexOf(':');
    if (colon > 0 && colon < pId.length() - 1 && pId.substring(colon + 1).matches("\\d+"))
      return new String[] { pId.substring(0, colon), pId.substring(colon + 1) };
    return null;
  }

  /** The item bound to one version of an item. */
  GSAItem versionItem(GSAItemDescriptor pDesc, String pId, int pVersion) {
    return itemObject((GSAItemDescriptor) mDescriptors.get(pDesc.getItemDescriptorName()), pId + ":" + pVersion);
  }

  /** The row cache of an item is kept per transaction and development line. */
  protected Object currentTransactionKey() {
    Object tx = super.currentTransactionKey();
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    if (line == null) return tx;
    if (tx == null) return line;
    synchronized (mKeys) {
      return mKeys.computeIfAbsent(tx, k -> new HashMap<>()).computeIfAbsent(line, l -> new Object());
    }
  }

  protected GSAItem createItemObject(GSAItemDescriptor pDesc, String pId, boolean pTransient) {
    if (!isVersionType(pDesc.getItemDescriptorName())) return super.createItemObject(pDesc, pId, pTransient);
    String[] parts = splitVersion(pId);
    String id = parts == null ? pId : parts[0];
    Integer version = parts == null ? null : Integer.valueOf(parts[1]);
    return mVersionManager != null && mVersionManager.isVVFSRepository(this)
      ? new VersionContentItem(this, pDesc, id, version, pTransient)
      : new RepositoryWorkingVersionItem(this, pDesc, id, version, pTransient);
  }

  //--- rows

  protected Map<String, Object> loadRow(GSAItemDescriptor pDesc, String pId) {
    if (!isVersionType(pDesc.getItemDescriptorName())) return super.loadRow(pDesc, pId);
    String[] parts = splitVersion(pId);
    if (parts != null) return loadVersionRow(pDesc, parts[0], Integer.parseInt(parts[1]));
    Integer version = visibleVersion(pDesc, pId);
    return version == null ? null : loadVersionRow(pDesc, pId, version);
  }

  /** The row of one version of an item, or null. */
  public Map<String, Object> loadVersionRow(GSAItemDescriptor pDesc, String pId, int pVersion) {
    try {
      return withConnection(c -> {
        try (PreparedStatement s = c.prepareStatement("SELECT * FROM " + q(pDesc.getPrimaryTable().getName()) + " WHERE "
                                                      + q(pDesc.getIdColumnName()) + " = ? AND " + q(mAssetVersionColumnName) + " = ?")) {
          s.setString(1, pId);
          s.setInt(2, pVersion);
          try (ResultSet r = s.executeQuery()) {
            return r.next() ? readRow(pDesc, r) : null;
          }
        }
      });
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot read version " + pVersion + " of " + pId + ": " + e.getMessage(), e);
    }
  }

  /** The rows the current line shows, by item id. */
  protected Map<String, Map<String, Object>> loadAllRows(GSAItemDescriptor pDesc) throws SQLException {
    if (!isVersionType(pDesc.getItemDescriptorName())) return super.loadAllRows(pDesc);
    return withConnection(c -> {
      Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
      try (Statement s = c.createStatement();
           ResultSet r = s.executeQuery("SELECT * FROM " + q(pDesc.getPrimaryTable().getName()) + " ORDER BY "
                                        + q(pDesc.getIdColumnName()))) {
        while (r.next()) {
          String id = r.getString(pDesc.getIdColumnName());
          Integer shown = visibleVersion(pDesc, id);
          if (shown != null && shown == r.getInt(mAssetVersionColumnName)) rows.put(id, readRow(pDesc, r));
        }
      }
      return rows;
    });
  }

  protected Object loadMultiValue(GSAItemDescriptor pDesc, String pId, GSAPropertyDescriptor pProperty) {
    if (!isVersionType(pDesc.getItemDescriptorName()) || splitVersion(pId) != null) return super.loadMultiValue(pDesc, pId, pProperty);
    Integer version = visibleVersion(pDesc, pId);
    return version == null ? pProperty.toRaw(null) : super.loadMultiValue(pDesc, pId + ":" + version, pProperty);
  }

  Object loadVersionMultiValue(GSAItemDescriptor pDesc, String pId, int pVersion, GSAPropertyDescriptor pProperty) {
    return super.loadMultiValue(pDesc, pId + ":" + pVersion, pProperty);
  }

  protected void writeMultiValue(Connection pConnection, GSAItemDescriptor pDesc, String pId, GSAPropertyDescriptor pProperty,
                                 Object pRaw) throws SQLException {
    // This stub keys the side-table rows of a version by the string "<id>:<version>" in the item's
    // id column. In ATG's versioned schema, multi-valued property tables instead hold their own
    // asset_version column as part of their key.
    if (isVersionType(pDesc.getItemDescriptorName()) && splitVersion(pId) == null) pId = pId + ":" + workingVersion(pDesc, pId);
    super.writeMultiValue(pConnection, pDesc, pId, pProperty, pRaw);
  }

  /** A new item of a version type is a new asset with a working version in the current workspace. */
  protected void insertRow(Connection pConnection, GSAItemDescriptor pDesc, String pId, Map<String, Object> pValues) throws SQLException {
    if (!isVersionType(pDesc.getItemDescriptorName())) {
      super.insertRow(pConnection, pDesc, pId, pValues);
      return;
    }
    Workspace ws = WorkingContext.getCurrentWorkspace();
    if (ws == null) throw new SQLException("Items of versioned type " + pDesc.getItemDescriptorName() + " can only be added in a workspace");
    WorkingVersion wv;
    try {
      wv = mVersionManager.addAsset(this, pDesc.getItemDescriptorName(), pId, ws);
    } catch (VersionException e) {
      throw new SQLException(e.getMessage(), e);
    }
    pValues.putAll(metadata(wv));
    try {
      super.insertRow(pConnection, pDesc, pId, pValues);
    } catch (SQLException e) {
      try {
        wv.revert();
      } catch (VersionException ve) {
        if (isLoggingError()) logError(ve);
      }
      throw e;
    }
  }

  protected void updateColumn(Connection pConnection, GSAItemDescriptor pDesc, String pId, GSAPropertyDescriptor pProperty,
                              Object pRaw) throws SQLException {
    if (!isVersionType(pDesc.getItemDescriptorName())) {
      super.updateColumn(pConnection, pDesc, pId, pProperty, pRaw);
      return;
    }
    int version = workingVersion(pDesc, pId);
    if (pProperty.isMultiValued()) {
      super.writeMultiValue(pConnection, pDesc, pId + ":" + version, pProperty, pRaw);
      return;
    }
    try (PreparedStatement s = pConnection.prepareStatement("UPDATE " + q(pDesc.getPrimaryTable().getName()) + " SET "
                                                            + q(pProperty.getColumnName()) + " = ? WHERE " + q(pDesc.getIdColumnName())
                                                            + " = ? AND " + q(mAssetVersionColumnName) + " = ?")) {
      pProperty.bind(s, 1, pRaw);
      s.setString(2, pId);
      s.setInt(3, version);
      s.executeUpdate();
    }
  }

  /** Binds a metadata column value (booleans as 0/1). */
  static void bind(PreparedStatement pStatement, int pIndex, Object pRaw) throws SQLException {
    if (pRaw instanceof Boolean) pStatement.setInt(pIndex, ((Boolean) pRaw) ? 1 : 0);
    else pStatement.setObject(pIndex, pRaw);
  }

  /** The metadata column values of a version (the workspace it was made in stays after check-in). */
  Map<String, Object> metadata(AssetVersion pVersion) {
    Map<String, Object> values = new HashMap<>();
    boolean working = pVersion instanceof WorkingVersion;
    values.put(mAssetVersionColumnName, pVersion.getVersionNumber());
    values.put(mWorkspaceColumnName, pVersion.getWorkspace() == null ? null : pVersion.getWorkspace().getID());
    values.put(mBranchColumnName, pVersion.getBranch() == null ? null : pVersion.getBranch().getID());
    values.put(mIsBranchHeadColumnName, pVersion.isHead());
    values.put(mVersionDeletedColumnName, pVersion.isDeleted());
    values.put(mPredecessorColumnName, pVersion.getPredecessor() == null ? null : pVersion.getPredecessor().getVersionNumber());
    values.put(mCheckinDateColumnName, working ? null : new Timestamp(pVersion.getCheckinDate()));
    return values;
  }

  //--- MutableRepository: edits of version types go to the current workspace

  /** For a version type, checks the asset out into the current workspace (refused outside one). */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    if (!isVersionType(pDescriptorName) || splitVersion(pId) != null) return super.getItemForUpdate(pId, pDescriptorName);
    Workspace ws = WorkingContext.getCurrentWorkspace();
    if (ws == null) throw new RepositoryException("Items of versioned type " + pDescriptorName + " can only be edited in a workspace");
    Asset asset = mVersionManager.findAsset(this, pDescriptorName, pId);
    try {
      if (asset != null && ws.getWorkingVersion(asset) == null && getItem(pId, pDescriptorName) != null) ws.checkOut(asset);
    } catch (VersionException e) {
      throw new RepositoryException("Cannot check out " + pId + " into " + ws.getName() + ": " + e.getMessage(), e);
    }
    return super.getItemForUpdate(pId, pDescriptorName);
  }

  /** For a version type, marks the item deleted in the current workspace (drops it if it was added there). */
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    if (!isVersionType(pDescriptorName)) {
      super.removeItem(pId, pDescriptorName);
      return;
    }
    MutableRepositoryItem item = getItemForUpdate(pId, pDescriptorName);
    if (item == null) return;
    WorkingVersion wv = WorkingContext.getCurrentWorkspace().getWorkingVersion(mVersionManager.findAsset(this, pDescriptorName, pId));
    // The listeners hear of the removal with the item of the removed working version: told before
    // an added asset's version goes (while it can be read), after a checked-out one is marked deleted.
    GSAItem removed = versionItem(descriptor(pDescriptorName), pId, wv.getVersionNumber());
    try {
      if (wv.isAdded()) {
        itemChanged(PropertiesChangedEvent.DELETE, removed, Collections.EMPTY_MAP);
        wv.revert();
        return;
      }
      wv.setDeleted(true);
    } catch (VersionException e) {
      throw new RepositoryException("Cannot remove " + item + ": " + e.getMessage(), e);
    }
    itemChanged(PropertiesChangedEvent.DELETE, removed, Collections.EMPTY_MAP);
  }

  //--- RepositoryVersionContainer: the data of the versions the version manager keeps

  GSAItemDescriptor descriptorOf(AssetVersion pVersion) throws RepositoryException {
    try {
      return descriptor(pVersion.getAsset().getItemDescriptorName());
    } catch (VersionException e) {
      throw new RepositoryException(e);
    }
  }

  static String idOf(AssetVersion pVersion) throws RepositoryException {
    try {
      return pVersion.getAsset().getItemId();
    } catch (VersionException e) {
      throw new RepositoryException(e);
    }
  }

  public RepositoryItem getVersionItem(AssetVersion pVersion) throws RepositoryException {
    GSAItem item = versionItem(descriptorOf(pVersion), idOf(pVersion), pVersion.getVersionNumber());
    return item.exists() ? item : null;
  }

  public void createVersion(AssetVersion pFrom, AssetVersion pNew) throws RepositoryException {
    GSAItemDescriptor desc = descriptorOf(pNew);
    String id = idOf(pNew);
    Map<String, Object> metadata = metadata(pNew);
    List<String> meta = new ArrayList<>(), data = new ArrayList<>();
    for (GSAPropertyDescriptor pd : desc.getPrimaryTable().getPropertyDescriptors())
      (metadata.containsKey(pd.getColumnName()) ? meta : data).add(pd.getColumnName());
    StringBuilder into = new StringBuilder(q(desc.getIdColumnName())), select = new StringBuilder(q(desc.getIdColumnName()));
    for (String column : meta) { into.append(", ").append(q(column)); select.append(", ?"); }
    for (String column : data) { into.append(", ").append(q(column)); select.append(", ").append(q(column)); }
    try {
      withConnection(c -> {
        try (PreparedStatement s = c.prepareStatement("INSERT INTO " + q(desc.getPrimaryTable().getName()) + " (" + into + ") SELECT "
                                                      + select + " FROM " + q(desc.getPrimaryTable().getName()) + " WHERE "
                                                      + q(desc.getIdColumnName()) + " = ? AND " + q(mAssetVersionColumnName) + " = ?")) {
          int i = 1;
          for (String column : meta) bind(s, i++, metadata.get(column));
          s.setString(i++, id);
          s.setInt(i, pFrom.getVersionNumber());
          if (s.executeUpdate() != 1) throw new SQLException("No data for version " + pFrom.getVersionNumber() + " of " + id);
        }
        for (Table side : desc.getTables()) {
          if (side.isPrimaryTable()) continue;
          String idColumn = q(desc.getIdColumnName());
          try (PreparedStatement s = c.prepareStatement("INSERT INTO " + q(side.getName()) + " (" + idColumn + ", " + q(SEQ_COLUMN) + ", "
                                                        + q(KEY_COLUMN) + ", " + q(VALUE_COLUMN) + ") SELECT ?, " + q(SEQ_COLUMN) + ", "
                                                        + q(KEY_COLUMN) + ", " + q(VALUE_COLUMN) + " FROM " + q(side.getName())
                                                        + " WHERE " + idColumn + " = ?")) {
            s.setString(1, id + ":" + pNew.getVersionNumber());
            s.setString(2, id + ":" + pFrom.getVersionNumber());
            s.executeUpdate();
          }
        }
        return null;
      });
    } catch (SQLException e) {
      throw new RepositoryException("Cannot make version " + pNew.getVersionNumber() + " of " + id + ": " + e.getMessage(), e);
    }
    invalidateCaches();
    itemChanged(PropertiesChangedEvent.UPDATE, itemObject(desc, id), Collections.EMPTY_MAP);
  }

  public boolean hasSameData(AssetVersion pVersion, AssetVersion pOther) throws RepositoryException {
    GSAItemDescriptor desc = descriptorOf(pVersion);
    String id = idOf(pVersion);
    Map<String, Object> row = loadVersionRow(desc, id, pVersion.getVersionNumber());
    Map<String, Object> other = loadVersionRow(desc, id, pOther.getVersionNumber());
    if (row == null || other == null) return row == other;
    for (String column : metadata(pVersion).keySet()) { row.remove(column); other.remove(column); }
    for (Table side : desc.getTables()) {
      if (side.isPrimaryTable()) continue;
      for (GSAPropertyDescriptor pd : side.getPropertyDescriptors()) {
        row.put(pd.getName(), loadVersionMultiValue(desc, id, pVersion.getVersionNumber(), pd));
        other.put(pd.getName(), loadVersionMultiValue(desc, id, pOther.getVersionNumber(), pd));
      }
    }
    for (Map.Entry<String, Object> entry : row.entrySet())
      if (!Objects.deepEquals(entry.getValue(), other.get(entry.getKey()))) return false;
    return true;
  }

  public void removeVersion(AssetVersion pVersion) throws RepositoryException {
    GSAItemDescriptor desc = descriptorOf(pVersion);
    String id = idOf(pVersion);
    GSAItem item = itemObject(desc, id);
    if (item instanceof CurrentVersionItem && pVersion instanceof WorkingVersion) {
      CurrentVersionItem current = (CurrentVersionItem) item;
      current.mOldItem = getVersionItem(pVersion);
      try {
        itemChanged(PropertiesChangedEvent.UPDATE, item, Collections.EMPTY_MAP);
      } finally {
        current.mOldItem = null;
      }
    }
    try {
      withConnection(c -> {
        try (PreparedStatement s = c.prepareStatement("DELETE FROM " + q(desc.getPrimaryTable().getName()) + " WHERE "
                                                      + q(desc.getIdColumnName()) + " = ? AND " + q(mAssetVersionColumnName) + " = ?")) {
          s.setString(1, id);
          s.setInt(2, pVersion.getVersionNumber());
          s.executeUpdate();
        }
        for (Table side : desc.getTables()) {
          if (side.isPrimaryTable()) continue;
          try (PreparedStatement s = c.prepareStatement("DELETE FROM " + q(side.getName()) + " WHERE " + q(desc.getIdColumnName()) + " = ?")) {
            s.setString(1, id + ":" + pVersion.getVersionNumber());
            s.executeUpdate();
          }
        }
        return null;
      });
    } catch (SQLException e) {
      throw new RepositoryException("Cannot drop version " + pVersion.getVersionNumber() + " of " + id + ": " + e.getMessage(), e);
    }
    invalidateCaches();
  }

  public void updateVersion(AssetVersion pVersion) throws RepositoryException {
    GSAItemDescriptor desc = descriptorOf(pVersion);
    String id = idOf(pVersion);
    Map<String, Object> metadata = metadata(pVersion);
    metadata.remove(mAssetVersionColumnName);
    List<String> columns = new ArrayList<>(metadata.keySet());
    StringBuilder sql = new StringBuilder("UPDATE " + q(desc.getPrimaryTable().getName()) + " SET ");
    for (int i = 0; i < columns.size(); i++) sql.append(i == 0 ? "" : ", ").append(q(columns.get(i))).append(" = ?");
    sql.append(" WHERE ").append(q(desc.getIdColumnName())).append(" = ? AND ").append(q(mAssetVersionColumnName)).append(" = ?");
    try {
      withConnection(c -> {
        try (PreparedStatement s = c.prepareStatement(sql.toString())) {
          int i = 1;
          for (String column : columns) bind(s, i++, metadata.get(column));
          s.setString(i++, id);
          s.setInt(i, pVersion.getVersionNumber());
          s.executeUpdate();
        }
        return null;
      });
    } catch (SQLException e) {
      throw new RepositoryException("Cannot mark version " + pVersion.getVersionNumber() + " of " + id + ": " + e.getMessage(), e);
    }
    invalidateCaches();
  }
}
