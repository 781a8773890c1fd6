package atg.epub.servlet;

import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVFSContext;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;

/**
 * This Form Handler provides the default create and update capabilities
 * for file assets. Form handlers for the types of files that can be
 * created extend this class.
 */
public class GenericFileAssetFormHandler
  extends BaseFileAssetFormHandler {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/GenericFileAssetFormHandler.java#3 $$Change: 534451 $";

  //--------------------------------------------------------
  // constructors
  //--------------------------------------------------------

  /**
   * Default constructor has no implementation!
   */
  public GenericFileAssetFormHandler() { }

  //--------------------------------------------------------
  //  Implementation of virtual functions from BaseFileAssetFormHandler
  //--------------------------------------------------------
  /**
   * Create a new file.
   * @return the created file, or null if the file already exists or
   *    could not be created.
   */
  @Override
  public VirtualFile create()
    throws IOException, ServletException {
    VirtualPath path = getCreatePath();
    VirtualFile file = getVFS().getFile(path);
    
    if (isLoggingDebug()) {
      logDebug("create() path: " + path + " file: " + file);
    }
    // The item type context is set before createNewFile so the new file gets this handler's item
    // type. A false result means nothing was created, and it is reported like an existing file.
    if (! file.exists()) {
      RepositoryVFSContext.setItemTypeContext(getItemType());
      boolean fileCreated = file.createNewFile();
      if(! fileCreated){
        // The error is tied to the fileName property path so the form can show it beside that
        // field.
        addFormException(new DropletFormException(FormHandlerResources.getString("errorUnableToCreateFile"),
                                                  getAbsoluteName()+".fileName",
                                                  "unableToCreateFile"));
        file = null;
      }
    }
    else {
      addFormException(new DropletFormException(FormHandlerResources.getString("errorFileAlreadyExists"),
                                                getAbsoluteName()+".fileName",
                                                "fileExists"));
      file = null;
    }
    return file;
  }

  /**
   * This is the content source for update, and by default it is the uploaded file. An override can
   * supply content from elsewhere.
   */
  public InputStream getContentInputStream()
    throws IOException, ServletException {
    return getUploadedFileInputStream();
  }


  /**
   * Writes the content input stream, if any, to the file.
   */
  @Override
  public void update()
    throws IOException, ServletException {

    if (isLoggingDebug()) {
      logDebug("GenericFileAssetFormHandler.update()");
    }

    InputStream in = null;
    try {
      in = getContentInputStream();
      // With no content stream nothing is written, so the existing contents are kept. An
      // IOException becomes a generic form error, with the detail logged.
      if (in != null) writeContents(in);
    }
    catch (IOException ioe) {
      addFormException(new DropletException("unable to update file contents"));
      logError("error getting contentInputStream",ioe);
    }
  }
}
