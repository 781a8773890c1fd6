/*
 * Checked exception carrying a message, thrown when the agent's project creation fails;
 * PWSClientImpl catches it and passes it to ProjectCreator.showErrorMessage.
 */
package atg.ui.pws.model;

public class ProjectCreationException extends Exception {

  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/pws/model/ProjectCreationException.java#2 $$Change: 532316 $";

  //-------------------------------------
  public
    ProjectCreationException( String pString )
  {
    super( pString );
  } // ProjectCreationException( String )
}
