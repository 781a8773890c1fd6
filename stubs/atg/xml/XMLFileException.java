// Stand-in for the host's XML file error: a file that cannot be found, read or parsed.
package atg.xml;

public class XMLFileException extends Exception {
  public XMLFileException(String pMessage) { super(pMessage); }

  public XMLFileException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  public XMLFileException(Throwable pCause) { super(pCause); }
}
