// Stand-in for the host's XML-to-bean reader: an element whose text is a plain value.
package atg.xml.beans;

import atg.xml.XMLFileException;

import org.w3c.dom.Element;

public class ElemToAtom extends ElemHandler {
  final Class mType;

  /** Reads the element's text as a value of pType (a String, a number, a Boolean, or a class with a String constructor). */
  public ElemToAtom(String pElementName, Class pType) {
    super(pElementName);
    mType = pType;
  }

  public Class getType() { return mType; }

  public Object handleElement(Element pElement, ElemHandlerTagProcessor pProcessor) throws XMLFileException {
    String text = text(pElement);
    try {
      if (mType == null || mType == String.class || mType == Object.class) return text;
      if (mType == Integer.class || mType == int.class) return Integer.valueOf(text);
      if (mType == Long.class || mType == long.class) return Long.valueOf(text);
      if (mType == Boolean.class || mType == boolean.class) return Boolean.valueOf(text);
      if (mType == Double.class || mType == double.class) return Double.valueOf(text);
      return mType.getConstructor(String.class).newInstance(text);
    } catch (Exception e) {
      throw new XMLFileException("<" + mElementName + ">: \"" + text + "\" is not a " + mType.getName(), e);
    }
  }
}
