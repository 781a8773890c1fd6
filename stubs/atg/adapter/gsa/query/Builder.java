// Stand-in for the host platform's query builder of a stored item type: the common queries, plus an SQL
// passthrough query whose SQL (with ? parameters) returns the matching items' ids in its first
// column.
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSARepository;
import atg.repository.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Builder extends QueryBuilderImpl {
  final GSARepository mRepository;

  public Builder(RepositoryView pView, GSARepository pRepository) {
    super(pView);
    mRepository = pRepository;
  }

  public Query createSqlPassthroughQuery(String pSql, Object[] pParameters) {
    return new SqlPassthroughQuery(mRepository, pSql, pParameters);
  }

  public static class SqlPassthroughQuery implements Query {
    final GSARepository mRepository;
    final String mSql;
    final Object[] mParameters;
    Set<String> mIds;

    SqlPassthroughQuery(GSARepository pRepository, String pSql, Object[] pParameters) {
      mRepository = pRepository;
      mSql = pSql;
      mParameters = pParameters;
    }

    /** The ids the SQL returns (run again after reset). */
    public synchronized List<String> getIds() throws RepositoryException {
      List<String> ids = mRepository.executeSqlIds(mSql, mParameters);
      mIds = new HashSet<>(ids);
      return ids;
    }

    public synchronized void reset() { mIds = null; }

    public synchronized boolean matches(RepositoryItem pItem) throws RepositoryException {
      if (mIds == null) getIds();
      return mIds.contains(pItem.getRepositoryId());
    }

    public String getQueryRepresentation() { return "SQL " + mSql; }
    public String toString() { return getQueryRepresentation(); }
  }
}
