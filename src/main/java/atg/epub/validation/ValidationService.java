package atg.epub.validation;

/**
 * A check of the publishing data. A caller runs each service against the repositories and
 * collects what it finds in an ErrorHandler; SingletonValidationService checks the data as a
 * whole, IterativeValidationService row by row.
 */
public interface ValidationService
{
  /**
   * @return the localized name of this service, under which its errors are reported
   */
  public String getValidationServiceName();

  /**
   * Drops what the service keeps from one run to the next (cached statements, looked-up rows),
   * so the next run starts afresh.
   */
  public void resetService();
}
