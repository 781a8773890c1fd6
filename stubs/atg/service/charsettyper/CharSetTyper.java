// Stand-in for the host's character set typer: tells the encoding of a text file from its byte
// order mark, the encoding its text declares (XML, HTML meta, JSP page directive), then its
// extension (extensionCharSets), else defaultCharSet.
package atg.service.charsettyper;

import atg.nucleus.GenericService;
import atg.vfs.VirtualFile;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharSetTyper extends GenericService {
  static final Pattern DECLARED = Pattern.compile(
    "(?:<\\?xml[^>]*?encoding\\s*=\\s*[\"']|<meta[^>]*?charset\\s*=\\s*[\"']?|<%@\\s*page[^%]*?(?:pageEncoding\\s*=\\s*[\"']|charset\\s*=\\s*))"
    + "([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

  String mDefaultCharSet = "UTF-8";
  Map<String, String> mExtensionCharSets = new LinkedHashMap<>(Map.of("properties", "ISO-8859-1"));

  public String getDefaultCharSet() { return mDefaultCharSet; }
  public void setDefaultCharSet(String pCharSet) { mDefaultCharSet = pCharSet; }

  /** Extension (without the dot, lower case) to encoding. */
  public Map<String, String> getExtensionCharSets() { return mExtensionCharSets; }
  public void setExtensionCharSets(Map<String, String> pMap) { mExtensionCharSets = pMap; }

  /**
   * The encoding of a stored file, read from the start of its contents and its name. When nothing
   * tells it, defaultCharSet, or null when pNullIfUnknown.
   */
  public String getCharSet(VirtualFile pFile, boolean pNullIfUnknown) {
    String found = null;
    try (InputStream in = pFile.getInputStream()) {
      byte[] head = in.readNBytes(1024);
      if (head.length >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) return "UTF-8";
      if (head.length >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) return "UTF-16BE";
      if (head.length >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) return "UTF-16LE";
      found = declared(new String(head, StandardCharsets.ISO_8859_1));
    } catch (Exception e) {
      if (isLoggingDebug()) logDebug("Cannot read " + pFile, e);
    }
    return found != null ? found : byName(pFile.getName(), pNullIfUnknown);
  }

  /** The encoding of text not stored yet, from what it declares and the file name it will have. */
  public String getUncachedCharSet(String pFileName, String pContent, boolean pNullIfUnknown) {
    String found = pContent == null ? null : declared(pContent.length() > 1024 ? pContent.substring(0, 1024) : pContent);
    return found != null ? found : byName(pFileName, pNullIfUnknown);
  }

  static String declared(String pHead) {
    Matcher m = DECLARED.matcher(pHead);
    return m.find() ? m.group(1) : null;
  }

  String byName(String pName, boolean pNullIfUnknown) {
    int dot = pName == null ? -1 : pName.lastIndexOf('.');
    String byExtension = dot < 0 || mExtensionCharSets == null ? null
      : mExtensionCharSets.get(pName.substring(dot + 1).toLowerCase());
    return byExtension != null ? byExtension : pNullIfUnknown ? null : mDefaultCharSet;
  }
}
