// Stand-in for the host platform's sort directive: a property and a direction.
package atg.repository;

public class SortDirective {
  public static final int DIR_ASCENDING = 1;
  public static final int DIR_DESCENDING = 2;

  final String mPropertyName;
  final int mDirection;
  final boolean mCaseSensitive;

  public SortDirective(String pPropertyName, int pDirection) { this(pPropertyName, pDirection, true); }
  public SortDirective(String pPropertyName, int pDirection, boolean pCaseSensitive) {
    mPropertyName = pPropertyName;
    mDirection = pDirection;
    mCaseSensitive = pCaseSensitive;
  }

  public String getPropertyName() { return mPropertyName; }
  public int getDirection() { return mDirection; }
  public boolean isCaseSensitive() { return mCaseSensitive; }
}
