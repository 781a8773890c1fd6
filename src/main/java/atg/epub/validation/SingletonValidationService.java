package atg.epub.validation;

/**
 *
 * This interface define a service whose logic evaluates a publishing
 * repository for one, main feature and then generates appropriate errors.
 *
 **/

public interface SingletonValidationService
  extends ValidationService
{

  //-------------------------------------
  // class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/SingletonValidationService.java#2 $$Change: 532316 $";

  //-------------------------------------
  // member methods
  //-------------------------------------

  /**
   * Execute the validation logic for that service.
   *
   * @param pHandler The object with which to log errors.
   */
  public void execute(ErrorHandler pHandler);
}
