package atg.epub.servlet;

import atg.droplet.DropletFormException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVFSContext;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Value Page form handler for folders.
 */

public class FolderAssetFormHandler extends GenericFileAssetFormHandler {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/FolderAssetFormHandler.java#2 $$Change: 532316 $";

  //--------------------------------------------------------
  // constructors
  //--------------------------------------------------------

  /**
   * Default constructor has no implementation!
   */
  public FolderAssetFormHandler() { }

  //--------------------------------------------------------
  // Factory method
  //--------------------------------------------------------
  /**
   * Returns the folder editor.  The FileEditor is used in the
   * componentExploder droplet to enable the display of a folder's
   * properties in component explorer.
   * @return Value object for editable folder properties
   */

  private FileEditor mEditor;

  /**
   * The editor is created on first use and reused, and all its edits go through this handler's
   * properties.
   */
  @Override
  public Object getAssetEditor() {
    if (mEditor == null)
      mEditor = new FileEditor(this);

    return mEditor;
  }

  //--------------------------------------------------------
  // implementation of BaseFileAssetFormHandler abstract methods
  //--------------------------------------------------------

  /**
   * Create folder.
   * @return the created folder, or null if the folder already exists.
   */
  @Override
  public VirtualFile create() throws IOException, ServletException {
    VirtualPath path = getCreatePath();
    VirtualFile file = getVFS().getFile(path);

    if (isLoggingDebug()) {
      logDebug("create() path: " + path + " file: " + file);
    }

    // mkdirs also creates missing parent folders. The item type context is set just before, so the
    // new folders use this handler's item type.
    if (!file.exists()) {
      RepositoryVFSContext.setItemTypeContext(getItemType());
      file.mkdirs();
    }
    else {
      // An existing folder is reported as a form error and null is returned, so callers must treat
      // null as nothing created.
      addFormException(new DropletFormException("Folder Exists: " +
                                                file.getName(),
                                                getAbsoluteName(),
                                                "fileExists"));
      file = null;
    }
    return file;
  }

  //--------------------------------------------------------
  // value editor inner class
  //--------------------------------------------------------
  /**
   * Class used to edit the folder's properties in the component exploder.
   * Actually binds to the form handler's file & parent path property
   * getters and setters.
   */
  public class FileEditor {
    /**
     * The editor keeps no state of its own; every read and write goes straight to the form
     * handler.
     */
    private FolderAssetFormHandler mFormHandler;

    public FileEditor(FolderAssetFormHandler pFormHandler) {
      mFormHandler = pFormHandler;
    }

    public String getParentFolderPath() {
      return mFormHandler.getParentFolderPath();
    }

    public void setParentFolderPath(String pParentFolderPath) {
      mFormHandler.setParentFolderPath(pParentFolderPath);
    }

    public String getFileName() {
      return mFormHandler.getFileName();
    }

    public void setFileName(String pFileName) {
      mFormHandler.setFileName(pFileName);
    }
  }

  /**
   * This is the bean info for the value editor used by component explorer.
   * It tells the proppage what kind of display to use for each property.
   */
  public static class FileEditorBeanInfo
    extends SimpleBeanInfo
  {
    //-------------------------------------
    /**
     * Define properties.  These are the same file & parent path properties
     * that the form handler has for create operations.
     */
    private PropertyDescriptor[] mPropertyDescriptors;

    /**
     * Return property descriptors for the editor's properties.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
      // The descriptors are built on the first call and cached. If introspection fails the field
      // stays null, so null is returned and the build is retried on the next call.
      if (mPropertyDescriptors == null) {
        try {
          // Define editable properties.
          PropertyDescriptor fnd =
            new PropertyDescriptor("fileName", FileEditor.class);
          fnd.setDisplayName(FormHandlerResources.getString("filenamePropertyDisplayName"));
          PropertyDescriptor pfpd
            = new PropertyDescriptor("parentFolderPath", FileEditor.class);
          pfpd.setDisplayName(FormHandlerResources.getString("parentFolderPropertyDisplayName"));

          mPropertyDescriptors = new PropertyDescriptor[] { fnd, pfpd };
        }
        catch (IntrospectionException ie) {
          System.out.println(ie);
        }
      }
      return mPropertyDescriptors;
    }

    //-------------------------------------
    /**
     * Bean descriptor for the editor.
     */
    private BeanDescriptor mBeanDescriptor;

    @Override
    public BeanDescriptor getBeanDescriptor() {
      if (mBeanDescriptor == null) {
        mBeanDescriptor = new BeanDescriptor(FileEditor.class);
      }
      return mBeanDescriptor;
    }

    //------------------------------------------------------------------------
    /**
     * Override to return an empty list of event set descriptors.
     */
    private EventSetDescriptor[] mEventSetDescriptors;

    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
      if (mEventSetDescriptors == null) {
       // An empty array states that the editor has no events, whereas null would make the
       // Introspector fall back to reflection.
       mEventSetDescriptors = new EventSetDescriptor[0];
      }
      return mEventSetDescriptors;
    }

    //-------------------------------------
    /**
     * Override to return an empty list of method descriptors.
     */
    private MethodDescriptor[] mMethodDescriptors;

    @Override
    public MethodDescriptor[] getMethodDescriptors() {
      if (mMethodDescriptors == null) {
        // As with events, an empty array keeps reflection from exposing the editor's methods.
        mMethodDescriptors = new MethodDescriptor[0];
      }
      return mMethodDescriptors;
    }
  }
}
