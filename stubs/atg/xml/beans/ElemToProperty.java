// Stand-in for the host's XML-to-bean reader: which bean property a child element fills.
package atg.xml.beans;

public class ElemToProperty {
  final String mElementName;
  final String mPropertyName;

  public ElemToProperty(String pElementName, String pPropertyName) {
    mElementName = pElementName;
    mPropertyName = pPropertyName;
  }

  public String getElementName() { return mElementName; }

  public String getPropertyName() { return mPropertyName; }
}
