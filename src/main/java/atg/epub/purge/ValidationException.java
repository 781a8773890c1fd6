package atg.epub.purge;

/**
 * Raised when a prevalidation cannot complete: it wraps the unexpected error, and the
 * prevalidation's result reports it as a failure.
 */
public class ValidationException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public ValidationException(String pMessage)
  {
    super(pMessage);
  }

  public ValidationException(Throwable pCause)
  {
    super(pCause);
  }

  public ValidationException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
