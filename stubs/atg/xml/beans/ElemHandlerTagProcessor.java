// Stand-in for the host's XML-to-bean reader: reads an XML document with a set of element
// handlers, from the root element down, and returns the value made of the root.
package atg.xml.beans;

import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ElemHandlerTagProcessor {
  /** Handlers by element name; a later handler for the same name replaces an earlier one. */
  final Map<String, ElemHandler> mHandlers = new LinkedHashMap<>();

  public ElemHandlerTagProcessor(ElemHandler[] pHandlers) {
    for (int i = 0; pHandlers != null && i < pHandlers.length; i++) {
      mHandlers.put(pHandlers[i].getElementName(), pHandlers[i]);
    }
  }

  public ElemHandler getHandler(String pElementName) { return mHandlers.get(pElementName); }

  /** Reads one element with the handler registered for its name. */
  public Object processElement(Element pElement) throws XMLFileException {
    ElemHandler handler = mHandlers.get(ElemHandler.nameOf(pElement));
    if (handler == null) throw new XMLFileException("Unknown element <" + ElemHandler.nameOf(pElement) + ">");
    return handler.handleElement(pElement, this);
  }

  public Object readObject(Document pDocument) throws XMLFileException {
    return processElement(pDocument.getDocumentElement());
  }

  /** Parses the stream and reads its root element; the stream is closed. */
  public Object readObject(InputStream pIn) throws XMLFileException {
    try (InputStream in = pIn) {
      return readObject(XMLFile.parse(in));
    } catch (IOException e) {
      throw new XMLFileException(e);
    }
  }

  public Object readObject(XMLFile pFile) throws XMLFileException {
    return readObject(pFile.getDocument());
  }
}
