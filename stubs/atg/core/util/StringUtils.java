// Stand-in for the host's string helpers.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.length() == 0;
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().length() == 0;
  }

  /** Replaces every pChar in pString with pReplacement. */
  public static String replace(String pString, char pChar, String pReplacement) {
    return pString == null ? null : pString.replace(String.valueOf(pChar), pReplacement);
  }

  /** pPairs holds search, replacement, search, replacement, ... applied in order. */
  public static String replaceSubstrings(String pString, String[] pPairs) {
    String result = pString;
    for (int i = 0; result != null && i + 1 < pPairs.length; i += 2) {
      result = result.replace(pPairs[i], pPairs[i + 1]);
    }
    return result;
  }

  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    return splitStringAtString(pString, String.valueOf(pSeparator));
  }

  /** The pieces of pString between the separators; null for a null string. */
  public static String[] splitStringAtString(String pString, String pSeparator) {
    if (pString == null) return null;
    List<String> pieces = new ArrayList<>();
    int start = 0;
    int at;
    while ((at = pString.indexOf(pSeparator, start)) >= 0) {
      pieces.add(pString.substring(start, at));
      start = at + pSeparator.length();
    }
    pieces.add(pString.substring(start));
    return pieces.toArray(new String[0]);
  }
}
