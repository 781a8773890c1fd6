// Stand-in for the host's XML-to-bean reader: the handler that turns one element into a value.
package atg.xml.beans;

import atg.xml.XMLFileException;

import org.w3c.dom.Element;

public abstract class ElemHandler {
  final String mElementName;

  protected ElemHandler(String pElementName) { mElementName = pElementName; }

  /** The name of the elements this handler reads. */
  public String getElementName() { return mElementName; }

  /** Turns the element into a value; nested elements go back through the processor. */
  public abstract Object handleElement(Element pElement, ElemHandlerTagProcessor pProcessor)
    throws XMLFileException;

  /** The trimmed text of an element. */
  static String text(Element pElement) {
    String text = pElement.getTextContent();
    return text == null ? "" : text.trim();
  }

  /** The local name of an element, or its node name when it has none. */
  static String nameOf(Element pElement) {
    return pElement.getLocalName() != null ? pElement.getLocalName() : pElement.getNodeName();
  }

  public String toString() { return getClass().getSimpleName() + "[" + mElementName + "]"; }
}
