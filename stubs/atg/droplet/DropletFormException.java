// Stand-in for the host's form error tied to one form input: the path of the property it is about.
package atg.droplet;

public class DropletFormException extends DropletException {
  final String mPropertyPath;

  public DropletFormException(String pMessage, String pPropertyPath) {
    super(pMessage);
    mPropertyPath = pPropertyPath;
  }

  public DropletFormException(String pMessage, String pPropertyPath, String pErrorCode) {
    super(pMessage, pErrorCode);
    mPropertyPath = pPropertyPath;
  }

  public DropletFormException(String pMessage, Throwable pCause, String pPropertyPath) {
    super(pMessage, pCause);
    mPropertyPath = pPropertyPath;
  }

  public DropletFormException(String pMessage, Throwable pCause, String pPropertyPath, String pErrorCode) {
    super(pMessage, pCause, pErrorCode);
    mPropertyPath = pPropertyPath;
  }

  /** The component path and property the error is about, e.g. /a/Handler.value.name. */
  public String getPropertyPath() { return mPropertyPath; }
}
