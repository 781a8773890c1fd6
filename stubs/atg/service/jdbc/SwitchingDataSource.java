// Stand-in for the host's switching data source: serves connections from the live one of its named data stores (H2 JDBC URLs) and swaps live and staging on a switch.
package atg.service.jdbc;

import atg.deployment.agent.Switchable;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import javax.sql.DataSource;
import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Settings: dataStores (name=JDBC URL,...), liveDataStoreName, stagingDataStoreName (two of the
 * names). prepareSwitch checks that the staging store answers; performSwitch, only after it, makes
 * the staging store live and the live one staging.
 */
public class SwitchingDataSource extends GenericService implements DataSource, Switchable {
  Map mDataStores = new LinkedHashMap();
  String mLiveDataStoreName;
  String mStagingDataStoreName;
  boolean mPrepared;
  final Map<String, JdbcConnectionPool> mPools = new HashMap<>();

  public Map getDataStores() { return mDataStores; }
  public void setDataStores(Map pDataStores) { mDataStores = pDataStores; }
  public synchronized String getLiveDataStoreName() { return mLiveDataStoreName; }
  public synchronized void setLiveDataStoreName(String pName) { mLiveDataStoreName = pName; }
  public synchronized String getStagingDataStoreName() { return mStagingDataStoreName; }
  public synchronized void setStagingDataStoreName(String pName) { mStagingDataStoreName = pName; }

  public void doStartService() throws ServiceException {
    if (!mDataStores.containsKey(mLiveDataStoreName) || !mDataStores.containsKey(mStagingDataStoreName)
        || mLiveDataStoreName.equals(mStagingDataStoreName))
      throw new ServiceException("The live and staging names must be two of the data stores " + mDataStores.keySet());
  }

  synchronized JdbcConnectionPool pool(String pName) throws SQLException {
    String url = (String) mDataStores.get(pName);
    if (url == null) throw new SQLException("No data store " + pName);
    return mPools.computeIfAbsent(pName, n -> JdbcConnectionPool.create(url, "sa", ""));
  }

  public synchronized void prepareSwitch() {
    try (Connection c = pool(mStagingDataStoreName).getConnection()) {
      mPrepared = c.isValid(5);
    } catch (SQLException e) {
      throw new IllegalStateException("The staging data store " + mStagingDataStoreName + " does not answer", e);
    }
  }

  public synchronized void performSwitch() {
    if (!mPrepared) throw new IllegalStateException("performSwitch without prepareSwitch");
    mPrepared = false;
    String live = mStagingDataStoreName;
    mStagingDataStoreName = mLiveDataStoreName;
    mLiveDataStoreName = live;
    if (isLoggingInfo()) logInfo("Switched: the live data store is now " + live + ", staging " + mStagingDataStoreName);
  }

  public Connection getConnection() throws SQLException { return pool(getLiveDataStoreName()).getConnection(); }
  /**
   * This stub ignores the user and password: it returns a connection from the live store's pool,
   * which always logs in as "sa" with an empty password, whereas the JDBC DataSource contract
   * connects as the given user.
   */
  public Connection getConnection(String pUser, String pPassword) throws SQLException { return getConnection(); }

  public PrintWriter getLogWriter() { return null; }
  public void setLogWriter(PrintWriter pWriter) {}
  public void setLoginTimeout(int pSeconds) {}
  public int getLoginTimeout() { return 0; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
  public <T> T unwrap(Class<T> pClass) throws SQLException { throw new SQLException("Not a wrapper"); }
  public boolean isWrapperFor(Class<?> pClass) { return false; }
}
