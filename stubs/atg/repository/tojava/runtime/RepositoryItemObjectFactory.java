// Stand-in for the host platform's factory that wraps repository items into the data model's bean classes.
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

public interface RepositoryItemObjectFactory {
  Object wrap(RepositoryItem pItem, boolean pNewlyCreated);
}
