// Stand-in for the host's XML file reference: a component naming an XML file (a file path, else
// a class path resource) that hands out its contents as a stream or a DOM document.
package atg.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLFile {
  String mPath;

  public XMLFile() {}

  public XMLFile(String pPath) { mPath = pPath; }

  /** A file path, or a class path resource name. */
  public String getPath() { return mPath; }
  public void setPath(String pPath) { mPath = pPath; }

  /** The file, when the path names an existing one. */
  public File getFile() {
    if (mPath == null) return null;
    File file = new File(mPath);
    return file.isFile() ? file : null;
  }

  /** Opens the file, or else the class path resource of that name. */
  public InputStream getAsStream() throws XMLFileException {
    if (mPath == null) throw new XMLFileException("No path set on the XML file");
    try {
      File file = getFile();
      if (file != null) return new FileInputStream(file);
    } catch (IOException e) {
      throw new XMLFileException("Cannot read " + mPath, e);
    }
    String resource = mPath.startsWith("/") ? mPath.substring(1) : mPath;
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
    if (in == null) in = XMLFile.class.getClassLoader().getResourceAsStream(resource);
    if (in == null) throw new XMLFileException("No XML file or resource " + mPath);
    return in;
  }

  /** Parses the contents into a namespace-aware DOM document. */
  public Document getDocument() throws XMLFileException {
    try (InputStream in = getAsStream()) {
      return parse(in);
    } catch (IOException e) {
      throw new XMLFileException("Cannot read " + mPath, e);
    }
  }

  /** Parses a stream into a DOM document, without fetching external DTDs. */
  public static Document parse(InputStream pIn) throws XMLFileException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setIgnoringComments(true);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return factory.newDocumentBuilder().parse(pIn);
    } catch (Exception e) {
      throw new XMLFileException("Cannot parse the XML: " + e.getMessage(), e);
    }
  }

  public String toString() { return "XMLFile[" + mPath + "]"; }
}
