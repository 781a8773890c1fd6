package atg.epub.pubtools.beans;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The differences found between versions of the assets of a project: for each asset (by URI), the
 * properties whose values differ, each with the value on either side (theirs: the version another
 * user checked in; ours: the project's).
 */
public class AssetVersionDiffContainer implements Serializable {

  /** One property that differs, with the two values. */
  public static class Difference implements Serializable {
    final String mPropertyName;
    final Object mTheirValue;
    final Object mOurValue;

    public Difference(String pPropertyName, Object pTheirValue, Object pOurValue) {
      mPropertyName = pPropertyName;
      mTheirValue = pTheirValue;
      mOurValue = pOurValue;
    }

    public String getPropertyName() { return mPropertyName; }
    public Object getTheirValue() { return mTheirValue; }
    public Object getOurValue() { return mOurValue; }
    public String toString() { return mPropertyName + ": " + mTheirValue + " -> " + mOurValue; }
  }

  final Map<String, Map<String, Difference>> mDifferences = new LinkedHashMap<>();

  /** Records that a property of an asset differs. */
  public void addDifference(String pAssetURI, String pPropertyName, Object pTheirValue, Object pOurValue) {
    mDifferences.computeIfAbsent(pAssetURI, k -> new TreeMap<>())
      .put(pPropertyName, new Difference(pPropertyName, pTheirValue, pOurValue));
  }

  /** @return the URIs of the assets that have differences */
  public Set<String> getAssetURIs() {
    return mDifferences.keySet();
  }

  /** @return the differences of an asset; empty when it has none */
  public Collection<Difference> getDifferences(String pAssetURI) {
    Map<String, Difference> diffs = mDifferences.get(pAssetURI);
    return diffs == null ? java.util.Collections.<Difference>emptyList() : diffs.values();
  }

  public boolean isEmpty() {
    return mDifferences.isEmpty();
  }

  public String toString() {
    return mDifferences.toString();
  }
}
