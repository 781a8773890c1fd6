package atg.epub.validation;

import atg.adapter.gsa.Table;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 *
 * This interface define a service whose logic evaluates a ResultSet for each
 * of the tables in the submitted repository.
 *
 **/

public interface IterativeValidationService
  extends ValidationService
{

  //-------------------------------------
  // class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/IterativeValidationService.java#2 $$Change: 532316 $";

  //-------------------------------------
  // member methods
  //-------------------------------------

  /**
   * This method allows the service to prepare for validation.
   * @return whether the initialization was successful
   */
  public boolean initialize(ErrorHandler pHandler);

  /**
   * Execute the validation logic for that service.
   *
   * @param pResultSet The ResultSet to validate.
   * @param pTable The table in the repository that the result set came from.
   * @param pConnection The connection from which the result set came.
   * @param pHandler The object with which to log errors.
   */
  public void execute(ResultSet pResultSet, 
                      Table pTable, 
                      Connection pConnection, 
                      ErrorHandler pHandler);
}
