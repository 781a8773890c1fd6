// Stand-in for the host's version adapter helpers: unwraps secured repositories, item types and
// current-version items.
package atg.adapter.version;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class VersionUtils {
  public static Repository unwrapSecuredRepository(Repository pRepository) {
    Repository repository = pRepository;
    while (repository instanceof GenericSecuredRepository) repository = ((GenericSecuredRepository) repository).getRepository();
    return repository;
  }

  public static RepositoryItemDescriptor unwrapSecuredItemDescriptor(RepositoryItemDescriptor pDescriptor) {
    RepositoryItemDescriptor desc = pDescriptor;
    while (desc instanceof GenericSecuredRepositoryItemDescriptor) desc = ((GenericSecuredRepositoryItemDescriptor) desc).getItemDescriptor();
    return desc;
  }

  /** The item of the version a current-version item shows, with its version metadata; null when it shows none. */
  public static RepositoryItem unwrapCurrentVersionItem(CurrentVersionItem pItem) {
    return pItem == null ? null : pItem.getVersionItem();
  }
}
