// Stand-in for the host's XML-to-bean reader: an element whose text is one of a fixed set of labels.
package atg.xml.beans;

import atg.xml.XMLFileException;

import java.util.Arrays;

import org.w3c.dom.Element;

public class ElemToEnum extends ElemHandler {
  final String[] mLabels;
  final Object[] mValues;

  /** pLabels[i] in the text stands for pValues[i]. */
  public ElemToEnum(String pElementName, String[] pLabels, Object[] pValues) {
    super(pElementName);
    if (pLabels.length != pValues.length) throw new IllegalArgumentException("labels and values differ in length");
    mLabels = pLabels;
    mValues = pValues;
  }

  public Object handleElement(Element pElement, ElemHandlerTagProcessor pProcessor) throws XMLFileException {
    String text = text(pElement);
    for (int i = 0; i < mLabels.length; i++) if (mLabels[i].equals(text)) return mValues[i];
    for (int i = 0; i < mLabels.length; i++) if (mLabels[i].equalsIgnoreCase(text)) return mValues[i];
    throw new XMLFileException("<" + mElementName + ">: \"" + text + "\" is none of " + Arrays.asList(mLabels));
  }
}
