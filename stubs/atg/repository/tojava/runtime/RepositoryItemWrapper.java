// Stand-in for the host platform's interface of a data model object backed by a repository item.
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

public interface RepositoryItemWrapper {
  RepositoryItem _getRepositoryItem();
}
