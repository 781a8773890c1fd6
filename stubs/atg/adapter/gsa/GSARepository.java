// Stand-in for the host platform's SQL repository: item types and properties from definition files (see
// the format below), items stored in H2 (in memory by default; JDBC URL a setting), tables made at
// start. Writes join the current JTA transaction (one JDBC connection per transaction, committed
// or rolled back by a Synchronization) and are seen by reads in that transaction; without one they
// are stored at once. Change listeners hear of every add (2), update (0) and remove (1). A
// transaction's writes of multi-valued properties of an item wait for another transaction's to end,
// and one read before another's commit is refused: updateItem throws ConcurrentUpdateException.
//
// Definition file (XML; a classpath resource or a file):
//   <repository>
//     <item-descriptor name="project" id-prefix="prj" [table=".."] [id-column=".."] [super-type=".."]
//                      [display-property=".." (the item's display name; default displayName)]>
//       <property name="displayName" type="string" [column=".."] [default=".."] [writable="false"]/>
//       <property name="status" type="enumerated" default="0"><option value="0" code="active"/></property>
//       <property name="project" type="item" item-type="project" [repository="/other/Repository"]/>
//       <property name="history" type="list" component-type="item" item-type="history"/>
//       <property name="deploymentTimes" type="map" component-type="timestamp"/>
//       <property name="assets" class="atg.epub.asset.AssetPropertyDescriptor">
//         <attribute name="versionManager" value="/atg/epub/version/VersionManagerService"/>
//       </property>
//     </item-descriptor>
//   </repository>
// Scalar types: string, int, long, double, float, boolean, timestamp, date, enumerated, item,
// binary, object; multi-valued: list, set, map, array (with component-type). Table
// <tablePrefix><snake_case type>, id column <snake_case type>_id, one snake_case column per single
// value (booleans 0/1, enumerations as their values, items as ids); a multi-valued property has a
// side table <table>_<snake_case property> (id column, seq, map_key, val). A property whose class
// is not a GSAPropertyDescriptor is derived: its value comes from the descriptor on each read.
//
// Hooks for subclasses (e.g. a versioned repository): loadDefinitionFile, tableStatements,
// createItemObject, createView, loadRow, loadAllRows, readRow, loadMultiValue, insertRow,
// updateColumn, writeMultiValue, deleteRow, generateId, withConnection, currentTransactionKey,
// itemChanged; GSAItem.getRow/getRaw/prime.
package atg.adapter.gsa;

import atg.nucleus.ServiceException;
import atg.repository.*;
import atg.service.jdbc.SwitchingDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.xml.parsers.DocumentBuilderFactory;
import org.h2.jdbcx.JdbcConnectionPool;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GSARepository extends RepositoryImpl implements MutableRepository {
  public static final String SEQ_COLUMN = "seq";
  public static final String KEY_COLUMN = "map_key";
  public static final String VALUE_COLUMN = "val";

  String[] mDefinitionFiles = new String[0];
  String mJdbcURL;
  String mJdbcUser = "sa";
  String mJdbcPassword = "";
  DataSource mDataSource;
  String mTablePrefix = "";
  boolean mCreateTables = true;
  String mDatabaseName;

  protected final Map<String, GSAItemDescriptor> mDescriptors = new LinkedHashMap<>();
  protected final Map<String, GSAItem> mItems = new ConcurrentHashMap<>();
  /** Items of other repositories last stored in a property, by id (when their repository cannot be found). */
  protected final Map<String, RepositoryItem> mForeignItems = new ConcurrentHashMap<>();
  protected final AtomicLong mGeneration = new AtomicLong();
  protected final Map<Transaction, Connection> mTxConnections = new ConcurrentHashMap<>();

  // ---- settings

  public String[] getDefinitionFiles() { return mDefinitionFiles; }
  public void setDefinitionFiles(String[] pFiles) { mDefinitionFiles = pFiles; }
  public String getJdbcURL() { return mJdbcURL; }
  public void setJdbcURL(String pURL) { mJdbcURL = pURL; }
  public String getJdbcUser() { return mJdbcUser; }
  public void setJdbcUser(String pUser) { mJdbcUser = pUser; }
  public void setJdbcPassword(String pPassword) { mJdbcPassword = pPassword; }
  /** The data source; by default a pool over jdbcURL. */
  public DataSource getDataSource() { return mDataSource; }
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  public String getTablePrefix() { return mTablePrefix; }
  public void setTablePrefix(String pPrefix) { mTablePrefix = pPrefix == null ? "" : pPrefix; }
  public boolean isCreateTables() { return mCreateTables; }
  public void setCreateTables(boolean p) { mCreateTables = p; }
  /** The database product name, e.g. "H2". */
  public String getDatabaseName() { return mDatabaseName; }

  // ---- start

  public void doStartService() throws ServiceException {
    try {
      for (String file : mDefinitionFiles) loadDefinitionFile(file);
      if (mDataSource == null) {
        String url = mJdbcURL != null ? mJdbcURL
                   : "jdbc:h2:mem:" + (getAbsoluteName() == null ? "gsa" + System.identityHashCode(this)
                                                                 : getAbsoluteName().replaceAll("\\W", "_"))
                     + ";LOCK_TIMEOUT=10000";
        JdbcConnectionPool pool = JdbcConnectionPool.create(url, mJdbcUser, mJdbcPassword);
        pool.setMaxConnections(200);
        mDataSource = pool;
      }
      withConnection(c -> {
        mDatabaseName = c.getMetaData().getDatabaseProductName();
        if (mCreateTables) createTables(c);
        return null;
      });
      // a switching data source's stores each get the tables, whichever of them is live
      if (mCreateTables && mDataSource instanceof SwitchingDataSource) {
        for (Object url : ((SwitchingDataSource) mDataSource).getDataStores().values()) {
          try (Connection c = DriverManager.getConnection((String) url, mJdbcUser, mJdbcPassword)) { createTables(c); }
        }
      }
    } catch (Exception e) {
      throw new ServiceException("Cannot start repository " + getAbsoluteName() + ": " + e.getMessage(), e);
    }
  }

  public void doStopService() throws ServiceException {
    if (mDataSource instanceof JdbcConnectionPool) ((JdbcConnectionPool) mDataSource).dispose();
  }

  // ---- definition file

  protected void loadDefinitionFile(String pPath) throws Exception {
    InputStream in = getClass().getResourceAsStream(pPath.startsWith("/") ? pPath : "/" + pPath);
    if (in == null && Thread.currentThread().getContextClassLoader() != null)
      in = Thread.currentThread().getContextClassLoader().getResourceAsStream(pPath.startsWith("/") ? pPath.substring(1) : pPath);
    if (in == null && new File(pPath).isFile()) in = new FileInputStream(pPath);
    if (in == null) throw new ServiceException("No definition file " + pPath);
    Element root;
    try (InputStream stream = in) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
    }
    NodeList descs = root.getElementsByTagName("item-descriptor");
    for (int i = 0; i < descs.getLength(); i++) defineItemDescriptor((Element) descs.item(i));
  }

  protected void defineItemDescriptor(Element pElement) throws Exception {
    String name = pElement.getAttribute("name");
    GSAItemDescriptor desc = new GSAItemDescriptor(this, name);
    String snake = snakeCase(name);
    desc.setIdColumnName(attr(pElement, "id-column", snake + "_id"));
    desc.setIdPrefix(attr(pElement, "id-prefix", ""));
    desc.setDisplayPropertyName(attr(pElement, "display-property", "displayName"));
    String superName = attr(pElement, "super-type", null);
    desc.setSuperTypeName(superName);
    Table primary = new Table(attr(pElement, "table", mTablePrefix + snake), desc, true);
    desc.setPrimaryTable(primary);
    desc.addTable(primary);

    GSAPropertyDescriptor id = new GSAPropertyDescriptor("id");
    id.setIdProperty(true);
    id.setColumnName(desc.getIdColumnName());
    id.setTable(primary);
    desc.addPropertyDescriptor(id);

    List<Element> properties = new ArrayList<>();
    GSAItemDescriptor parent = superName == null ? null : mDescriptors.get(superName);
    if (parent != null) properties.addAll(parent.mPropertyElements);
    NodeList nodes = pElement.getElementsByTagName("property");
    for (int i = 0; i < nodes.getLength(); i++) properties.add((Element) nodes.item(i));
    desc.mPropertyElements = properties;
    for (Element p : properties) defineProperty(desc, p);
    mDescriptors.put(name, desc);
  }

  protected void defineProperty(GSAItemDescriptor pDesc, Element pElement) throws Exception {
    String name = pElement.getAttribute("name");
    String className = attr(pElement, "class", null);
    RepositoryPropertyDescriptor pd;
    try {
      pd = className == null ? new GSAPropertyDescriptor()
         : (RepositoryPropertyDescriptor) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      if (isLoggingError()) logError("Property " + name + " of " + pDesc.getItemDescriptorName() + " left out: no class " + className, e);
      return;
    }
    pd.setName(name);
    pd.setDisplayName(attr(pElement, "display-name", name));
    if (pd instanceof GSAPropertyDescriptor) {
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pd;
      String type = attr(pElement, "type", "string");
      if (type.equals("list") || type.equals("set") || type.equals("map") || type.equals("array")) {
        gpd.setCollectionKind(type);
        type = attr(pElement, "component-type", "string");
        Table side = new Table(pDesc.getPrimaryTable().getName() + "_" + snakeCase(name), pDesc, false);
        side.addPropertyDescriptor(gpd);
        gpd.setTable(side);
        pDesc.addTable(side);
        gpd.setColumnName(VALUE_COLUMN);
      } else {
        gpd.setTable(pDesc.getPrimaryTable());
        gpd.setColumnName(attr(pElement, "column", snakeCase(name)));
        pDesc.getPrimaryTable().addPropertyDescriptor(gpd);
      }
      gpd.setDataType(type);
      gpd.setTypeName(attr(pElement, "type", "string"));
      gpd.setItemTypeName(attr(pElement, "item-type", null));
      gpd.setRepositoryPath(attr(pElement, "repository", null));
      gpd.setDefaultText(attr(pElement, "default", null));
      gpd.setWritable(!"false".equals(attr(pElement, "writable", "true")));
      gpd.setQueryable(!"false".equals(attr(pElement, "queryable", "true")));
      gpd.setRequired("true".equals(attr(pElement, "required", "false")));
      NodeList options = pElement.getElementsByTagName("option");
      for (int i = 0; i < options.getLength(); i++) {
        Element option = (Element) options.item(i);
        gpd.getOptions().put(option.getAttribute("code"), Integer.valueOf(option.getAttribute("value")));
      }
    }
    NodeList attributes = pElement.getElementsByTagName("attribute");
    for (int i = 0; i < attributes.getLength(); i++) {
      Element a = (Element) attributes.item(i);
      pd.setValue(a.getAttribute("name"), a.getAttribute("value"));
    }
    pDesc.addPropertyDescriptor(pd);
  }

  static String attr(Element pElement, String pName, String pDefault) {
    return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : pDefault;
  }

  /** "checkedIn" -> "checked_in", "projectIDs" -> "project_ids". */
  public static String snakeCase(String pName) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < pName.length(); i++) {
      char c = pName.charAt(i);
      if (Character.isUpperCase(c) && i > 0 && (Character.isLowerCase(pName.charAt(i - 1)) || Character.isDigit(pName.charAt(i - 1))))
        s.append('_');
      s.append(Character.toLowerCase(c));
    }
    return s.toString();
  }

  /** An SQL identifier, quoted in upper case so that plain SQL may name it unquoted. */
  public static String q(String pName) { return "\"" + pName.toUpperCase() + "\""; }

  // ---- tables

  protected void createTables(Connection pConnection) throws SQLException {
    try (Statement s = pConnection.createStatement()) {
      s.execute("CREATE SEQUENCE IF NOT EXISTS " + q(mTablePrefix + "gsa_id_seq") + " START WITH 100000");
      for (GSAItemDescriptor desc : mDescriptors.values())
        for (Table table : desc.getTables())
          for (String sql : tableStatements(table)) s.execute(sql);
    }
  }

  /** The statements that make a table (run at start; tables shared by item types get each column). */
  protected List<String> tableStatements(Table pTable) {
    List<String> sql = new ArrayList<>();
    String name = q(pTable.getName());
    String id = q(pTable.getItemDescriptor().getIdColumnName());
    if (pTable.isPrimaryTable()) {
      sql.add("CREATE TABLE IF NOT EXISTS " + name + " (" + id + " VARCHAR(254) NOT NULL PRIMARY KEY)");
      for (GSAPropertyDescriptor pd : pTable.getPropertyDescriptors())
        sql.add("ALTER TABLE " + name + " ADD COLUMN IF NOT EXISTS " + q(pd.getColumnName()) + " " + pd.getSqlType());
    } else {
      GSAPropertyDescriptor pd = pTable.getPropertyDescriptors()[0];
      sql.add("CREATE TABLE IF NOT EXISTS " + name + " (" + id + " VARCHAR(254) NOT NULL, " + q(SEQ_COLUMN)
              + " INTEGER NOT NULL, " + q(KEY_COLUMN) + " VARCHAR(254), " + q(VALUE_COLUMN) + " " + pd.getSqlType()
              + ", PRIMARY KEY (" + id + ", " + q(SEQ_COLUMN) + "))");
    }
    return sql;
  }

  // ---- connections and transactions

  /** Work done with a JDBC connection. */
  public interface SqlWork<T> { T run(Connection pConnection) throws SQLException; }

  /** Runs work with the current transaction's connection, or with a connection of its own. */
  protected <T> T withConnection(SqlWork<T> pWork) throws SQLException {
    Connection txConnection = transactionConnection();
    if (txConnection != null) return pWork.run(txConnection);
    try (Connection c = mDataSource.getConnection()) {
      c.setAutoCommit(true);
      return pWork.run(c);
    }
  }

  /** A connection for the caller to use and close (not bound to any transaction). */
  public Connection getConnection() throws SQLException { return mDataSource.getConnection(); }

  /** The current transaction, or null when there is none (or it is ending). */
  protected Transaction currentTransaction() {
    try {
      Transaction tx = mTransactionManager == null ? null : mTransactionManager.getTransaction();
      if (tx == null) return null;
      int status = tx.getStatus();
      return status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK ? tx : null;
    } catch (SystemException e) {
      return null;
    }
  }

  /** The key of the view the caller sees: its transaction, or null. */
  protected Object currentTransactionKey() { return currentTransaction(); }

  /** The connection of the current transaction, opened and enlisted on first use. */
  protected Connection transactionConnection() throws SQLException {
    final Transaction tx = currentTransaction();
    if (tx == null) return null;
    Connection c = mTxConnections.get(tx);
    if (c != null) return c;
    final Connection connection = mDataSource.getConnection();
    connection.setAutoCommit(false);
    try {
      tx.registerSynchronization(new Synchronization() {
        public void beforeCompletion() {
          // a refused write nobody retried (see claim) must not be lost silently
          Set<GSAItem> refused = mRefused.remove(tx);
          if (refused == null || refused.isEmpty()) return;
          if (isLoggingError()) logError("Concurrent updates of " + refused + " were never retried: rolling back " + tx);
          try { tx.setRollbackOnly(); } catch (SystemException e) { throw new IllegalStateException(e); }
        }
        public void afterCompletion(int pStatus) { endTransaction(tx, connection, pStatus == Status.STATUS_COMMITTED); }
      });
    } catch (Exception e) {
      // e.g. a transaction already marked for rollback: work outside it
      connection.close();
      if (isLoggingDebug()) logDebug("Cannot join transaction " + tx + ": " + e);
      return null;
    }
    mTxConnections.put(tx, connection);
    return connection;
  }

  void endTransaction(Transaction pTx, Connection pConnection, boolean pCommit) {
    mTxConnections.remove(pTx);
    try {
      if (pCommit) pConnection.commit();
      else pConnection.rollback();
    } catch (SQLException e) {
      if (isLoggingError()) logError("Cannot " + (pCommit ? "commit" : "roll back") + " transaction " + pTx, e);
    } finally {
      try { pConnection.close(); } catch (SQLException e) { /* closed already */ }
      mGeneration.incrementAndGet();
      mRefused.remove(pTx);
      Set<GSAItem> claimed = mClaims.remove(pTx);
      for (GSAItem item : claimed == null ? Collections.<GSAItem>emptySet() : claimed) {
        synchronized (item) {
          if (pCommit) item.mCommittedClaims++;
          item.mClaimedBy = null;
          item.notifyAll();
        }
      }
    }
  }

  /** The stored items each transaction claimed for multi-valued writes, and those it was refused. */
  final Map<Transaction, Set<GSAItem>> mClaims = new ConcurrentHashMap<>(), mRefused = new ConcurrentHashMap<>();

  /**
   * Claims a stored item for a multi-valued write (a whole list, set or map read, changed and
   * written back) in the current transaction, until that transaction ends: waits while another
   * transaction holds the claim. The write is refused (false) when a transaction that wrote the
   * item committed after this one read the value, or after 10 s of waiting; updateItem then throws
   * ConcurrentUpdateException, as the host does, and the caller reads the value again and retries.
   */
  boolean claim(GSAItem pItem) throws SQLException {
    Transaction tx = currentTransaction();
    if (tx == null || transactionConnection() == null) return true;
    synchronized (pItem) {
      long end = System.currentTimeMillis() + 10000;
      try {
        while (pItem.mClaimedBy != null && pItem.mClaimedBy != tx && System.currentTimeMillis() < end)
          pItem.wait(Math.max(1, end - System.currentTimeMillis()));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      Long seen = pItem.mClaimsSeen.get(tx);
      if ((pItem.mClaimedBy != null && pItem.mClaimedBy != tx) || (seen != null && seen != pItem.mCommittedClaims)) {
        mRefused.computeIfAbsent(tx, k -> ConcurrentHashMap.newKeySet()).add(pItem);
        mGeneration.incrementAndGet();
        return false;
      }
      pItem.mClaimedBy = tx;
      mClaims.computeIfAbsent(tx, k -> ConcurrentHashMap.newKeySet()).add(pItem);
      return true;
    }
  }

  public long getGeneration() { return mGeneration.get(); }

  /** Drops every cached value. */
  public void invalidateCaches() { mGeneration.incrementAndGet(); }

  RepositoryException repositoryException(String pWhat, Exception pCause) {
    return new RepositoryException(pWhat + ": " + pCause.getMessage(), pCause);
  }

  // ---- rows (hooks)

  /** The stored row of an item (property name -> stored value, single values only), or null. */
  protected Map<String, Object> loadRow(GSAItemDescriptor pDesc, String pId) {
    try {
      return withConnection(c -> {
        try (PreparedStatement s = c.prepareStatement("SELECT * FROM " + q(pDesc.getPrimaryTable().getName())
                                                      + " WHERE " + q(pDesc.getIdColumnName()) + " = ?")) {
          s.setString(1, pId);
          try (ResultSet r = s.executeQuery()) {
            return r.next() ? readRow(pDesc, r) : null;
          }
        }
      });
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot read " + pDesc.getItemDescriptorName() + " " + pId + ": " + e.getMessage(), e);
    }
  }

  /** Every stored row of an item type, by id in id order. */
  protected Map<String, Map<String, Object>> loadAllRows(GSAItemDescriptor pDesc) throws SQLException {
    return withConnection(c -> {
      Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
      try (Statement s = c.createStatement();
           ResultSet r = s.executeQuery("SELECT * FROM " + q(pDesc.getPrimaryTable().getName())
                                        + " ORDER BY " + q(pDesc.getIdColumnName()))) {
        while (r.next()) rows.put(r.getString(pDesc.getIdColumnName()), readRow(pDesc, r));
      }
      return rows;
    });
  }

  protected Map<String, Object> readRow(GSAItemDescriptor pDesc, ResultSet pResult) throws SQLException {
    Map<String, Object> row = new HashMap<>();
    for (GSAPropertyDescriptor pd : pDesc.getPrimaryTable().getPropertyDescriptors())
      row.put(pd.getName(), pd.read(pResult, pd.getColumnName()));
    return row;
  }

  /** The stored value of a multi-valued property: a list, set or map of stored elements. */
  protected Object loadMultiValue(GSAItemDescriptor pDesc, String pId, GSAPropertyDescriptor pProperty) {
    try {
      return withConnection(c -> {
        Object raw = pProperty.emptyRaw();
        try (PreparedStatement s = c.prepareStatement("SELECT * FROM " + q(pProperty.getTable().getName()) + " WHERE "
                                                      + q(pDesc.getIdColumnName()) + " = ? ORDER BY " + q(SEQ_COLUMN))) {
          s.setString(1, pId);
          try (ResultSet r = s.executeQuery()) {
            while (r.next()) {
              Object value = pProperty.read(r, VALUE_COLUMN);
              if (raw instanceof Map) ((Map) raw).put(r.getString(KEY_COLUMN), value);
              else ((Collection) raw).add(value);
            }
          }
        }
        return raw;
      });
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot read " + pProperty.getName() + " of " + pId + ": " + e.getMessage(), e);
    }
  }

  /** Stores a new item's row and side rows. */
  protected void insertRow(Connection pConnection, GSAItemDescriptor pDesc, String pId, Map<String, Object> pValues)
      throws SQLException {
    Table table = pDesc.getPrimaryTable();
    GSAPropertyDescriptor[] columns = table.getPropertyDescriptors();
    StringBuilder sql = new StringBuilder("INSERT INTO " + q(table.getName()) + " (" + q(pDesc.getIdColumnName()));
    for (GSAPropertyDescriptor pd : columns) sql.append(", ").append(q(pd.getColumnName()));
    sql.append(") VALUES (?");
    for (int i = 0; i < columns.length; i++) sql.append(", ?");
    try (PreparedStatement s = pConnection.prepareStatement(sql.append(')').toString())) {
      s.setString(1, pId);
      for (int i = 0; i < columns.length; i++) columns[i].bind(s, i + 2, pValues.get(columns[i].getName()));
      s.executeUpdate();
    }
    for (RepositoryPropertyDescriptor pd : pDesc.getPropertyDescriptors()) {
      if (pd instanceof GSAPropertyDescriptor && ((GSAPropertyDescriptor) pd).isMultiValued())
        writeMultiValue(pConnection, pDesc, pId, (GSAPropertyDescriptor) pd, pValues.get(pd.getName()));
    }
  }

  /** Stores one property of a stored item. */
  protected void updateColumn(Connection pConnection, GSAItemDescriptor pDesc, String pId, GSAPropertyDescriptor pProperty,
                              Object pRaw) throws SQLException {
    if (pProperty.isMultiValued()) {
      writeMultiValue(pConnection, pDesc, pId, pProperty, pRaw);
      return;
    }
    try (PreparedStatement s = pConnection.prepareStatement("UPDATE " + q(pDesc.getPrimaryTable().getName()) + " SET "
                                                            + q(pProperty.getColumnName()) + " = ? WHERE "
                                                            + q(pDesc.getIdColumnName()) + " = ?")) {
      pProperty.bind(s, 1, pRaw);
      s.setString(2, pId);
      s.executeUpdate();
    }
  }

  protected void writeMultiValue(Connection pConnection, GSAItemDescriptor pDesc, String pId, GSAPropertyDescriptor pProperty,
                                 Object pRaw) throws SQLException {
    String table = q(pProperty.getTable().getName()), id = q(pDesc.getIdColumnName());
    try (PreparedStatement s = pConnection.prepareStatement("DELETE FROM " + table + " WHERE " + id + " = ?")) {
      s.setString(1, pId);
      s.executeUpdate();
    }
    if (pRaw == null) return;
    try (PreparedStatement s = pConnection.prepareStatement("INSERT INTO " + table + " (" + id + ", " + q(SEQ_COLUMN) + ", "
                                                            + q(KEY_COLUMN) + ", " + q(VALUE_COLUMN) + ") VALUES (?, ?, ?, ?)")) {
      int seq = 0;
      Collection<?> entries = pRaw instanceof Map ? ((Map<?, ?>) pRaw).entrySet() : (Collection<?>) pRaw;
      for (Object entry : entries) {
        s.setString(1, pId);
        s.setInt(2, seq++);
        if (entry instanceof Map.Entry) {
          s.setString(3, String.valueOf(((Map.Entry) entry).getKey()));
          pProperty.bind(s, 4, ((Map.Entry) entry).getValue());
        } else {
          s.setNull(3, Types.VARCHAR);
          pProperty.bind(s, 4, entry);
        }
        s.executeUpdate();
      }
    }
  }

  /** Removes an item's row and side rows. */
  protected void deleteRow(Connection pConnection, GSAItemDescriptor pDesc, String pId) throws SQLException {
    for (Table table : pDesc.getTables()) {
      try (PreparedStatement s = pConnection.prepareStatement("DELETE FROM " + q(table.getName()) + " WHERE "
                                                              + q(pDesc.getIdColumnName()) + " = ?")) {
        s.setString(1, pId);
        s.executeUpdate();
      }
    }
  }

  /** A new unique id for an item of the type: its id prefix and a number. */
  protected String generateId(GSAItemDescriptor pDesc) throws RepositoryException {
    try {
      while (true) {
        long next;
        try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement();
             ResultSet r = s.executeQuery("SELECT NEXT VALUE FOR " + q(mTablePrefix + "gsa_id_seq"))) {
          r.next();
          next = r.getLong(1);
        }
        String id = pDesc.getIdPrefix() + next;
        if (loadRow(pDesc, id) == null) return id;
      }
    } catch (SQLException e) {
      throw repositoryException("Cannot make an id for " + pDesc.getItemDescriptorName(), e);
    }
  }

  /** The item object of a type and id (the same object for the same type and id). */
  protected GSAItem itemObject(GSAItemDescriptor pDesc, String pId) {
    return mItems.computeIfAbsent(pDesc.getItemDescriptorName() + ":" + pId, k -> createItemObject(pDesc, pId, false));
  }

  /** Makes an item object; a subclass may make its own kind. */
  protected GSAItem createItemObject(GSAItemDescriptor pDesc, String pId, boolean pTransient) {
    return new GSAItem(this, pDesc, pId, pTransient);
  }

  // ---- values

  /** The value read from a property: referenced items resolved, multi-valued ones change-aware. */
  protected Object toJava(GSAItem pItem, GSAPropertyDescriptor pProperty, Object pRaw) {
    if (pRaw == null) return null;
    String kind = pProperty.getCollectionKind();
    if (kind == null) return elementToJava(pProperty, pRaw);
    if (pRaw instanceof Map) {
      Map<Object, Object> values = new LinkedHashMap<>();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) pRaw).entrySet()) values.put(e.getKey(), elementToJava(pProperty, e.getValue()));
      return new ChangeAwareMap(pItem, pProperty.getName(), values);
    }
    List<Object> values = new ArrayList<>();
    for (Object raw : (Collection<?>) pRaw) {
      Object value = elementToJava(pProperty, raw);
      if (value != null) values.add(value);
    }
    if ("set".equals(kind)) return new ChangeAwareSet(pItem, pProperty.getName(), values);
    if ("array".equals(kind))
      return values.toArray((Object[]) java.lang.reflect.Array.newInstance(pProperty.scalarClass(), values.size()));
    return new ChangeAwareList(pItem, pProperty.getName(), values);
  }

  protected Object elementToJava(GSAPropertyDescriptor pProperty, Object pRaw) {
    if (pRaw == null || !"item".equals(pProperty.getDataType())) return pRaw;
    String id = pRaw.toString();
    try {
      Repository repository = pProperty.getReferencedRepository();
      RepositoryItem item = repository == null ? null : repository.getItem(id, pProperty.getItemTypeName());
      // an item property naming no item type may refer to an item of any repository
      return item != null ? item : repository == this && pProperty.getItemTypeName() != null ? null : mForeignItems.get(id);
    } catch (RepositoryException e) {
      return mForeignItems.get(id);
    }
  }

  /**
   * Remembers the items of other repositories that a value refers to; returns the transient items
   * of this repository it refers to (to be added with it).
   */
  protected List<GSAItem> noteReferences(GSAPropertyDescriptor pProperty, Object pValue) {
    List<GSAItem> transients = new ArrayList<>();
    if (!"item".equals(pProperty.getDataType()) || pValue == null) return transients;
    Collection values = QueryBuilderImpl.elements(pValue);
    for (Object v : values == null ? Collections.singleton(pValue) : values) {
      v = GSAItem.unwrapSecured(v);
      if (!(v instanceof RepositoryItem)) continue;
      RepositoryItem item = (RepositoryItem) v;
      if (item instanceof GSAItem && item.getRepository() == this) {
        if (item.isTransient()) transients.add((GSAItem) item);
      } else {
        mForeignItems.put(item.getRepositoryId(), item);
      }
    }
    return transients;
  }

  /** Writes one property of a stored item (in the current transaction) and tells the listeners. */
  protected void storeProperty(GSAItem pItem, GSAPropertyDescriptor pProperty, Object pRaw, Object pValue) {
    try {
      if (pProperty.isMultiValued() && !claim(pItem)) return;
      for (GSAItem referenced : noteReferences(pProperty, pValue)) addItem(referenced);
      Object old = pItem.getPropertyValue(pProperty.getName());
      withConnection(c -> {
        updateColumn(c, pItem.getItemDescriptor(), pItem.getRepositoryId(), pProperty, pRaw);
        return null;
      });
      mGeneration.incrementAndGet();
      pItem.recordOldValue(pProperty.getName(), old);
      Map<RepositoryPropertyDescriptor, Object> changed = new HashMap<>();
      changed.put(pProperty, pValue);
      itemChanged(PropertiesChangedEvent.UPDATE, pItem, changed);
    } catch (SQLException | RepositoryException e) {
      throw new IllegalStateException("Cannot store " + pProperty.getName() + " of " + pItem + ": " + e.getMessage(), e);
    }
  }

  /** Tells the item type's and the repository's listeners of a change. */
  protected void itemChanged(int pType, GSAItem pItem, Map pProperties) {
    GSAItemDescriptor desc = pItem.getItemDescriptor();
    if (desc.getPropertiesChangedListeners().isEmpty() && mListeners.isEmpty()) return;
    PropertiesChangedEvent event = new PropertiesChangedEvent(desc, pType, pItem, pProperties, desc.getItemDescriptorName());
    for (PropertiesChangedListener listener : desc.getPropertiesChangedListeners()) {
      try {
        listener.propertiesChanged(event);
      } catch (RuntimeException e) {
        if (isLoggingError()) logError("Listener " + listener + " failed on " + event, e);
      }
    }
    firePropertiesChanged(event);
  }

  // ---- Repository

  public String[] getItemDescriptorNames() { return mDescriptors.keySet().toArray(new String[0]); }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return mDescriptors.get(pName);
  }

  GSAItemDescriptor getItemDescriptorQuietly(String pName) { return mDescriptors.get(pName); }

  protected GSAItemDescriptor descriptor(String pName) throws RepositoryException {
    GSAItemDescriptor desc = mDescriptors.get(pName);
    if (desc == null) throw new RepositoryException("No item type " + pName + " in " + getRepositoryName());
    return desc;
  }

  public RepositoryView getView(String pName) throws RepositoryException { return descriptor(pName).getRepositoryView(); }

  /** Makes the view of an item type. */
  protected RepositoryView createView(GSAItemDescriptor pDesc) { return new GSARepositoryView(this, pDesc); }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor desc = descriptor(pDescriptorName == null ? getDefaultViewName() : pDescriptorName);
    if (pId == null) return null;
    GSAItem item = itemObject(desc, pId);
    return item.exists() ? item : null;
  }

  /** Every stored item of a type (in the current transaction's view), rows read at once. */
  public List<RepositoryItem> getAllItems(GSAItemDescriptor pDesc) throws RepositoryException {
    try {
      Object tx = currentTransactionKey();
      long generation = getGeneration();
      List<RepositoryItem> items = new ArrayList<>();
      for (Map.Entry<String, Map<String, Object>> row : loadAllRows(pDesc).entrySet()) {
        GSAItem item = itemObject(pDesc, row.getKey());
        item.prime(row.getValue(), tx, generation);
        items.add(item);
      }
      return items;
    } catch (SQLException e) {
      throw repositoryException("Cannot read the items of " + pDesc.getItemDescriptorName(), e);
    }
  }

  /** The ids in the first column of an SQL query's rows (with ? parameters). */
  public List<String> executeSqlIds(String pSql, Object[] pParams) throws RepositoryException {
    try {
      return withConnection(c -> {
        List<String> ids = new ArrayList<>();
        try (PreparedStatement s = c.prepareStatement(pSql)) {
          for (int i = 0; pParams != null && i < pParams.length; i++) {
            Object p = pParams[i];
            if (p instanceof java.util.Date && !(p instanceof Timestamp)) p = new Timestamp(((java.util.Date) p).getTime());
            if (p instanceof Boolean) p = ((Boolean) p) ? 1 : 0;
            if (p instanceof RepositoryItem) p = ((RepositoryItem) p).getRepositoryId();
            s.setObject(i + 1, p);
          }
          try (ResultSet r = s.executeQuery()) {
            while (r.next()) ids.add(r.getString(1));
          }
        }
        return ids;
      });
    } catch (SQLException e) {
      throw repositoryException("SQL failed: " + pSql, e);
    }
  }

  // ---- MutableRepository

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(null, pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor desc = descriptor(pDescriptorName);
    return createItemObject(desc, pId == null ? generateId(desc) : pId, true);
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    Object unwrapped = GSAItem.unwrapSecured(pItem);
    if (!(unwrapped instanceof GSAItem) || ((GSAItem) unwrapped).getRepository() != this)
      throw new RepositoryException("Not an item of " + getRepositoryName() + ": " + pItem);
    GSAItem item = (GSAItem) unwrapped;
    if (!item.isTransient()) return item;
    GSAItemDescriptor desc = item.getItemDescriptor();
    if (loadRow(desc, item.getRepositoryId()) != null)
      throw new RepositoryException("An item " + desc.getItemDescriptorName() + " " + item.getRepositoryId() + " exists already");
    Map<String, Object> values = item.takeTransientValues();
    Map<RepositoryPropertyDescriptor, Object> changed = new HashMap<>();
    for (RepositoryPropertyDescriptor pd : desc.getPropertyDescriptors()) {
      if (!(pd instanceof GSAPropertyDescriptor) || pd.isIdProperty()) continue;
      if (!values.containsKey(pd.getName())) values.put(pd.getName(), ((GSAPropertyDescriptor) pd).getDefaultRaw());
      changed.put(pd, values.get(pd.getName()));
    }
    item.markStored();
    try {
      for (GSAItem referenced : item.takePendingItems()) if (referenced.isTransient()) addItem(referenced);
      withConnection(c -> {
        insertRow(c, desc, item.getRepositoryId(), values);
        return null;
      });
    } catch (SQLException e) {
      synchronized (item) { item.mTransient = true; item.mTransientValues.putAll(values); }
      throw repositoryException("Cannot add " + item, e);
    }
    mGeneration.incrementAndGet();
    mItems.put(desc.getItemDescriptorName() + ":" + item.getRepositoryId(), item);
    itemChanged(PropertiesChangedEvent.INSERT, item, changed);
    return item;
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId, pDescriptorName);
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    Object unwrapped = GSAItem.unwrapSecured(pItem);
    if (!(unwrapped instanceof GSAItem) || ((GSAItem) unwrapped).getRepository() != this)
      throw new RepositoryException("Not an item of " + getRepositoryName() + ": " + pItem);
    GSAItem item = (GSAItem) unwrapped;
    if (item.isTransient()) addItem(item);
    else if (!item.exists()) throw new RepositoryException("Item " + item + " was removed");
    Transaction tx = currentTransaction();
    Set<GSAItem> refused = tx == null ? null : mRefused.get(tx);
    if (refused != null && refused.remove(item))
      throw new ConcurrentUpdateException("Another transaction changed " + item + " after this one read it");
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor desc = descriptor(pDescriptorName);
    GSAItem item = (GSAItem) getItem(pId, pDescriptorName);
    if (item == null) return;
    for (RepositoryPropertyDescriptor pd : desc.getPropertyDescriptors())
      if (pd instanceof GSAPropertyDescriptor && !pd.isIdProperty()) item.recordOldValue(pd.getName(), item.getPropertyValue(pd.getName()));
    try {
      withConnection(c -> {
        deleteRow(c, desc, pId);
        return null;
      });
    } catch (SQLException e) {
      throw repositoryException("Cannot remove " + item, e);
    }
    mGeneration.incrementAndGet();
    itemChanged(PropertiesChangedEvent.DELETE, item, Collections.EMPTY_MAP);
  }
}
