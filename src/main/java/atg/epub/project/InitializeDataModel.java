/*
 * Offers one static entry point that sets up the publishing data model by delegating to
 * EPubHomes.initialize.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;

public class InitializeDataModel {

  /****************
   * initialize ()
   ***************/

  public static void initialize() throws DataModelException {
          EPubHomes.initialize();
  } // initialize ()
  
} // class InitializeDataModel
