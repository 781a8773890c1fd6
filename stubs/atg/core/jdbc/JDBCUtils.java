// Stand-in for the host's JDBC helpers: recognizes database products by the name a data source reports.
package atg.core.jdbc;

public class JDBCUtils {
  public static boolean isSolid(String pDatabaseName) { return names(pDatabaseName, "solid"); }

  public static boolean isMySQL(String pDatabaseName) { return names(pDatabaseName, "mysql"); }

  static boolean names(String pDatabaseName, String pProduct) {
    return pDatabaseName != null && pDatabaseName.toLowerCase().contains(pProduct);
  }
}
