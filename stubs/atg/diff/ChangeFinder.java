// Stand-in for the host's change finder: the properties whose values differ between two states of an asset.
package atg.diff;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class ChangeFinder {
  /** The names of the properties whose values differ between pBefore and pAfter. */
  public Set<String> findChanges(Map<String, ?> pBefore, Map<String, ?> pAfter) {
    Set<String> names = new TreeSet<>(pBefore.keySet());
    names.addAll(pAfter.keySet());
    names.removeIf(name -> Objects.equals(pBefore.get(name), pAfter.get(name)));
    return names;
  }
}
