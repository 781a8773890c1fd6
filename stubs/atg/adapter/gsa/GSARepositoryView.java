// Stand-in for the host platform's view of a stored item type: queries are checked against the type's
// stored items (rows read at once); an SQL passthrough query selects the items by the ids its SQL
// returns.
package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.repository.*;

import java.util.ArrayList;
import java.util.List;

public class GSARepositoryView extends RepositoryViewImpl {
  protected final GSARepository mRepository;
  protected final GSAItemDescriptor mDescriptor;

  public GSARepositoryView(GSARepository pRepository, GSAItemDescriptor pDescriptor) {
    super(pDescriptor.getItemDescriptorName());
    mRepository = pRepository;
    mDescriptor = pDescriptor;
  }

  public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }

  public QueryBuilder getQueryBuilder() {
    if (mQueryBuilder == null) mQueryBuilder = new Builder(this, mRepository);
    return mQueryBuilder;
  }

  protected List<RepositoryItem> getCandidates(Query pQuery) throws RepositoryException {
    if (pQuery instanceof Builder.SqlPassthroughQuery) {
      List<RepositoryItem> items = new ArrayList<>();
      for (String id : ((Builder.SqlPassthroughQuery) pQuery).getIds()) {
        RepositoryItem item = mRepository.getItem(id, mDescriptor.getItemDescriptorName());
        if (item != null && !items.contains(item)) items.add(item);
      }
      return items;
    }
    return mRepository.getAllItems(mDescriptor);
  }

  protected List<RepositoryItem> select(Query pQuery) throws RepositoryException {
    if (pQuery instanceof Builder.SqlPassthroughQuery) {
      ((Builder.SqlPassthroughQuery) pQuery).reset();
      return getCandidates(pQuery);
    }
    return super.select(pQuery);
  }
}
