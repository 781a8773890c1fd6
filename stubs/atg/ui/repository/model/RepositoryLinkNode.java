// Stand-in for the host platform's link node: an item reached through a property of another repository's item.
package atg.ui.repository.model;

public class RepositoryLinkNode extends RepositoryItemNode {
  final String mPropertyName;
  final String mParentRepositoryName;

  public RepositoryLinkNode(String pRepositoryName, String pItemDescriptorName, String pRepositoryId,
                            String pDisplayName, String pPropertyName, String pParentRepositoryName) {
    super(pRepositoryName, pItemDescriptorName, pRepositoryId, pDisplayName);
    mPropertyName = pPropertyName;
    mParentRepositoryName = pParentRepositoryName;
  }

  /** The property of the parent item that links here. */
  public String getPropertyName() { return mPropertyName; }
  public String getParentRepositoryName() { return mParentRepositoryName; }
}
