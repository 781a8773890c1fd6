// Stand-in for the host platform's secured item type: wraps an item type of the inner repository; its
// view runs queries on the inner view and wraps the items found.
package atg.adapter.secure;

import atg.repository.*;

/**
 * Forwards property lookups to the wrapped item type. On first request it builds one view that
 * runs queries on the inner view and wraps each item found; count queries are passed through
 * unchanged.
 */
public class GenericSecuredRepositoryItemDescriptor implements RepositoryItemDescriptor {
  final GenericSecuredRepository mRepository;
  final RepositoryItemDescriptor mDescriptor;
  RepositoryView mView;

  public GenericSecuredRepositoryItemDescriptor(GenericSecuredRepository pRepository, RepositoryItemDescriptor pDescriptor) {
    mRepository = pRepository;
    mDescriptor = pDescriptor;
  }

  /** The wrapped item type. */
  public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }

  public String getItemDescriptorName() { return mDescriptor.getItemDescriptorName(); }
  public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) { return mDescriptor.getPropertyDescriptor(pName); }
  public RepositoryPropertyDescriptor[] getPropertyDescriptors() { return mDescriptor.getPropertyDescriptors(); }
  public String[] getPropertyNames() { return mDescriptor.getPropertyNames(); }
  public boolean hasProperty(String pName) { return mDescriptor.hasProperty(pName); }
  public Repository getRepository() { return mRepository; }

  public synchronized RepositoryView getRepositoryView() throws RepositoryException {
    if (mView == null) {
      final RepositoryView inner = mDescriptor.getRepositoryView();
      mView = new RepositoryView() {
        public String getViewName() { return inner.getViewName(); }
        public RepositoryItemDescriptor getItemDescriptor() { return GenericSecuredRepositoryItemDescriptor.this; }
        public QueryBuilder getQueryBuilder() { return inner.getQueryBuilder(); }
        public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
          return mRepository.wrap(inner.executeQuery(pQuery));
        }
        public RepositoryItem[] executeQuery(Query pQuery, int pStart, int pEnd, SortDirectives pSort) throws RepositoryException {
          return mRepository.wrap(inner.executeQuery(pQuery, pStart, pEnd, pSort));
        }
        public int executeCountQuery(Query pQuery) throws RepositoryException { return inner.executeCountQuery(pQuery); }
      };
    }
    return mView;
  }

  public String toString() { return "Secured" + mDescriptor; }
}
