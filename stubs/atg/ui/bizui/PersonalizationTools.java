// Stand-in for the host platform's desktop personalization: the user's preferences, here those for lists of
// repository items (listed in batches or all at once, and the batch size).
package atg.ui.bizui;

public class PersonalizationTools {
  /** How lists of repository items are shown. */
  public static class RepositoryPreferences {
    boolean mListItemsInBatches = true;
    int mBatchSize = 10;

    public boolean getListItemsInBatches() { return mListItemsInBatches; }
    public void setListItemsInBatches(boolean pInBatches) { mListItemsInBatches = pInBatches; }
    public int getBatchSize() { return mBatchSize; }
    public void setBatchSize(int pBatchSize) {
      if (pBatchSize < 1) throw new IllegalArgumentException("Batch size must be positive: " + pBatchSize);
      mBatchSize = pBatchSize;
    }
  }

  static final RepositoryPreferences sRepositoryPreferences = new RepositoryPreferences();

  public static RepositoryPreferences getRepositoryPreferences() { return sRepositoryPreferences; }
}
