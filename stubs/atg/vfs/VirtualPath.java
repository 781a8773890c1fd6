// Stand-in for the host's virtual file path: the names from the root down, printed with a separator.
package atg.vfs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VirtualPath implements java.io.Serializable {
  final String mSeparator;
  final String[] mElements;

  public VirtualPath(String pPath, String pSeparator) {
    mSeparator = pSeparator == null || pSeparator.isEmpty() ? "/" : pSeparator;
    List<String> elements = new ArrayList<>();
    if (pPath != null) {
      for (String part : pPath.replace("\\", "/").replace(mSeparator, "/").split("/")) {
        if (part.isEmpty() || part.equals(".")) continue;
        if (part.equals("..")) { if (!elements.isEmpty()) elements.remove(elements.size() - 1); }
        else elements.add(part);
      }
    }
    mElements = elements.toArray(new String[0]);
  }

  VirtualPath(String[] pElements, String pSeparator) {
    mSeparator = pSeparator;
    mElements = pElements;
  }

  public String[] getElements() { return mElements.clone(); }
  public int getElementCount() { return mElements.length; }
  public String getSeparator() { return mSeparator; }
  public boolean isRoot() { return mElements.length == 0; }

  /** The last name, "" for the root. */
  public String getName() { return mElements.length == 0 ? "" : mElements[mElements.length - 1]; }

  /** The parent path; null for the root. */
  public VirtualPath getParent() {
    return mElements.length == 0 ? null : new VirtualPath(Arrays.copyOf(mElements, mElements.length - 1), mSeparator);
  }

  /** This path with pPath (one name or a relative path) added below it. */
  public VirtualPath append(String pPath) {
    VirtualPath tail = new VirtualPath(pPath, mSeparator);
    String[] elements = Arrays.copyOf(mElements, mElements.length + tail.mElements.length);
    System.arraycopy(tail.mElements, 0, elements, mElements.length, tail.mElements.length);
    return new VirtualPath(elements, mSeparator);
  }

  public VirtualPath append(VirtualPath pPath) { return append(pPath.toString()); }

  public boolean startsWith(VirtualPath pPath) {
    if (pPath.mElements.length > mElements.length) return false;
    for (int i = 0; i < pPath.mElements.length; i++) if (!pPath.mElements[i].equals(mElements[i])) return false;
    return true;
  }

  /** This path relative to pBase (a path it lies under), e.g. /a/b/c/d relative to /a/b is c/d. */
  public VirtualPath getPathRelativeTo(VirtualPath pBase) {
    if (!startsWith(pBase)) throw new IllegalArgumentException(this + " is not under " + pBase);
    return new VirtualPath(Arrays.copyOfRange(mElements, pBase.mElements.length, mElements.length), mSeparator);
  }

  public String toString() { return mSeparator + String.join(mSeparator, mElements); }
  public boolean equals(Object pOther) {
    return pOther instanceof VirtualPath && Arrays.equals(mElements, ((VirtualPath) pOther).mElements);
  }
  public int hashCode() { return Arrays.hashCode(mElements); }
}
