package atg.epub.servlet;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.ProcessHome;
import atg.epub.project.ProjectConstants;
import atg.process.ProcessException;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowView;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * Form Handler to create a new process.  Using the info supplied in pRequest the 
 * method <code>handleCreateProcess</code> will create a new project on the current 
 * publishing server using the configured bean and persistent process homes.
 *
 */
public class CreateProcessFormHandler
  extends PortletFormHandler
{

  //---------------------------------------------------------------------------
  // static data members
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/CreateProcessFormHandler.java#2 $$Change: 532316 $";

  /**
   * Resource bundle name.  Contains all the internationlized message properties.
   */
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.servlet.FormHandlerResources";
  /**
   * Loaded once when the class is initialized; a missing bundle fails class loading rather than a
   * single request.
   */
  static ResourceBundle sResourceBundle = java.util.ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //---------------------------------------------------------------------------
  // properties

  //---------------------------------------------------------------------------
  // property: DisplayName
  private String mDisplayName = null;

  /**
   * Sets property DisplayName
   * @param pDisplayName the new display name for the process
   **/
  public void setDisplayName(String pDisplayName)
  {
    // Required; a blank display name stops creation with "missingProjectName".
    mDisplayName = pDisplayName;
  }

  /**
   * Return the current setting for the display name of the process
   * This property is a String and is populated from the "dsp:input" definition
   * in the corresponding JSP.
   * @return the current process display name
   **/
  public String getDisplayName()
  {
    return(mDisplayName);
  }
  
  //---------------------------------------------------------------------------
  // property: Description
  private String mDescription = null;

  /**
   * Sets property Description
   * @param pDescription the new description of the process
   **/
  public void setDescription(String pDescription)
  {
    // Optional; copied to the process unchecked.
    mDescription = pDescription;
  }

  /**
   * Return the current setting for the description of the process
   * This property is a String and is populated from the "dsp:input" definition
   * in the corresponding JSP.
   * @return the process description
   **/
  public String getDescription()
  {
    return(mDescription);
  }

  //---------------------------------------------------------------------------
  // property: WorkflowName
  private String mWorkflowName = null;

  /**
   * Name of the workflow the new process is created with; it is required, and a blank value stops
   * creation.
   */
  public String getWorkflowName() {
	return mWorkflowName;
  }

  public void setWorkflowName(String workflowName) {
	mWorkflowName = workflowName;
  }
  
    //---------------------------------------------------------------------------
    // property: Process
    private atg.epub.project.Process mProcess = null;
  
    /**
    * Return the process created by this form handler.
    * @return the created process, or null if none was created
    **/
    public atg.epub.project.Process getProcess()
    {
      return(mProcess);
    }

    /**
     * Sets property Process
     * @param pProcess the created process
     **/
    public void setProcess(atg.epub.project.Process pProcess)
    {
      mProcess = pProcess;
    }

    //---------------------------------------------------------------------------
    // property: successProjectView
    private String mSuccessProjectView = null;
  
    /**
    * Return the logical name of the view stored in the session
    * after a process has been created.
    * @return String the view that should be used
    **/
    public String getSuccessProjectView()
    {
      // Logical view name stored as "projectView" after a process is created.
      return(mSuccessProjectView);
    }

    /**
     * Sets property SuccessProjectView
     * @param successProjectView the logical name of the view to use on success
     **/
    public void setSuccessProjectView(String successProjectView)
    {
      mSuccessProjectView = successProjectView;
    }

 
    //---------------------------------------------------------------------------
    // property: CreateSuccessURL
    private String mCreateSuccessURL = null;
  
    /**
    * Sets property CreateSuccessURL
    * @param pCreateSuccessURL the url where to redirect on success
    **/
    public void setCreateSuccessURL(String pCreateSuccessURL)
    {
      mCreateSuccessURL = pCreateSuccessURL;
    }

    /**
     * Return the current success URL.
     * This is the URL to redirect to if the operation is successful.
     * @return String success redirect URL
     **/
    public String getCreateSuccessURL()
    {
      // When null, no redirect is sent after success.
      return(mCreateSuccessURL);
    }

   
    private VersioningLayerTools mVersioningLayerTools = null;

    /**
     * Sets property VersioningLayerTools
     * @param pVersioningLayerTools an object containing useful versioning layer methods.
     **/
    public void setVersioningLayerTools(VersioningLayerTools pVersioningLayerTools) {
      mVersioningLayerTools = pVersioningLayerTools;
    }

    public VersioningLayerTools getVersioningLayerTools() {
      return mVersioningLayerTools;
    }
    
    
    
  

  //---------------------------------------------------------------------------
  // CreateProcessFormHandler methods
  /**
   * This method can be subclassed to perform any pre process 
   * to work before the main business logic of the  createProcess method is executed.
   * @param pRequest pointer to the standard HTTP request
   * @param pResponse pointer to the standard HTTP response
   */
  public void preCreateProcess(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  {
  }

  
  /**
   * This method can be subclassed to do any post processing
   * of the newly created process before redirection happens, for example:
   * add custom attributes to the ATGSession so that future pages know 
   * what project type was created in this instance. 
   * @param pRequest pointer to the standard HTTP request
   * @param pResponse pointer to the standard HTTP response
   */
  public void postCreateProcess(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  {
    // Nothing is stored or set when no process was created.
    if(getProcess()!=null) {
        HttpSession session = pRequest.getSession();
        // The view name goes to both the HTTP session and the ATGSession map, which may be absent,
        // so that map is skipped when it resolves to null.
        session.setAttribute("projectView",getSuccessProjectView());
        Map atgSession = (Map)pRequest.resolveName("/atg/web/ATGSession");
        if(atgSession!=null) {
          atgSession.put("projectView",getSuccessProjectView());
        } 

        // Must be configured, because it is used for every created process.
        VersioningLayerTools versioningLayerTools = getVersioningLayerTools();

        WorkflowView  workflowView = PublishingConfiguration.getPublishingConfiguration().getWorkflowView();
        
        boolean contextSet = false; 
        try {
          // Only a single active task the user may execute identifies a task element
          // unambiguously; with none or several, the context falls back to "-1" below.
          Collection activeTasks = workflowView.getActiveTasks(getProcess().getId(),null,TaskAccessRights.EXECUTE,3);
          if(activeTasks.size()==1) { 
            TaskInfo task = (TaskInfo)activeTasks.iterator().next();
            String processName = task.getTaskDescriptor().getWorkflow().getProcessName();
            Iterator i = getProcess().getWorkflowInstances().iterator();
            RepositoryItem wkfl = null;
            // stop at the workflow instance matching the task's process; otherwise the last one is used
            while(i.hasNext()) {
                wkfl = (RepositoryItem)i.next();
                if(processName.equals((String)wkfl.getPropertyValue("processName"))) {
                    break;
                }                 
            }
            // wkfl is the instance whose processName matches the task's workflow, or the last
            // instance if none matches.
            versioningLayerTools.setProjectContext(getProcess().getProject().getId(),wkfl.getRepositoryId(),task.getTaskDescriptor().getTaskElementId());
            contextSet = true;
          }

        } catch (ServletException se ) {
           // The process already exists at this point; the form exception only stops the redirect,
           // and nothing is rolled back.
           addFormException(new ServletException(getResource("unableToCreateProcess"), se));
        } catch (WorkflowException we ) {
           addFormException(new ServletException(getResource("unableToCreateProcess"), we));
        } finally {
        
            // This runs even after a caught workflow or servlet error, so the versioning layer
            // always points at the new project, with "-1" for workflow and task when no single
            // task was found.
            if(!contextSet) {  
                try {
                    versioningLayerTools.setProjectContext(getProcess().getProject().getId(),"-1","-1");
                } catch(ServletException e) {
                    addFormException(new ServletException(getResource("unableToCreateProcess"), e));
                }

            }
        }
    }
  }
 
 
  /**
   * A Form handler that creates a new process for this Content Admin
   * 
   * @param pRequest pointer to the standard HTTP request
   * @param pResponse pointer to the standard HTTP response
   * @throws ServletException if the operation does not succeed
   * @throws IOException in case of an error
   */
  public boolean handleCreateProcess(PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException, IOException
  {
    // The portlet variant unwraps the Dynamo request stored under "atg.servlet.request" and always
    // returns false, whatever the outcome; errors reach the page only as form exceptions.
    DynamoHttpServletRequest request = (DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");
    handleCreateProcess(request,request.getResponse());
    return false;
  }

  
  /**
   * A Form handler that creates a new process for this Content Admin
   * 
   * @param pRequest pointer to the standard HTTP request
   * @param pResponse pointer to the standard HTTP response
   * @throws ServletException if the operation does not succeed
   * @throws IOException in case of an error
   */
  public boolean handleCreateProcess(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Returning true keeps the user on the form page; false means a redirect was sent.
    if (isLoggingDebug()) logDebug("in handleCreateProcess");

    // Reset any garbage that might be hanging around
    resetFormExceptions();
    
    // do validation
    if(StringUtils.isBlank(getDisplayName())) 
    {
      // Both checks run before returning so the user sees every missing field at once.
      addFormException(new ServletException(getResource("missingProjectName")));
    }
    if(StringUtils.isBlank(getWorkflowName())) 
    {
      addFormException(new ServletException(getResource("missingWorkflowName")));
    }
    
    // Cancel operation if there is an exception
    if (hasFormExceptions()) return(true);

    
    // run pre create method
    preCreateProcess(pRequest, pResponse);
    
    // cancel operation of there is an exception
    if (hasFormExceptions()) return(true);
   
    
    // The bean process only carries the display name and description; the persistent home builds
    // the stored process from it together with the workflow name.
    try { 
      atg.epub.project.ProcessHome beanProcessHome = ProjectConstants.getBeanHomes().getProcessHome();
      atg.epub.project.Process beanProcess = beanProcessHome.create();

      beanProcess.setDisplayName(getDisplayName());
      beanProcess.setDescription(getDescription());


      ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();

      atg.epub.project.Process process = processHome.initializeProcess(beanProcess, getWorkflowName());
      // Set only when initializeProcess returns; on any caught failure the handler returns before
      // postCreateProcess reads it.
      setProcess(process);

      if(isLoggingDebug()) logDebug("created new process");
    } catch (ActionException ae){
      ae.printStackTrace();
      // Each failed action becomes its own form exception; a ProcessException is replaced by its
      // cause so the user sees the underlying error.
      FailedActionInfo[] fai = ae.getFailedActionInfos();
      if(fai!=null &&  fai.length >  0) { 
        for(int i = 0; i < fai.length; i++) { 
          Throwable innerException = fai[i].getException();
          if(innerException instanceof ProcessException) {
            addFormException(new ServletException(((ProcessException)innerException).getCause()));
          } else {
            addFormException(new ServletException(innerException));
          }
         
        } 
      } else {
        addFormException(new ServletException(getResource("unableToCreateProcess"), ae));
      }
    }catch (CreateException e) { 
      e.printStackTrace();
      addFormException(new ServletException(getResource("unableToCreateProcess"), e));
    } catch (WorkflowException we) { 
      we.printStackTrace();
      addFormException(new ServletException(getResource("unableToCreateProcess"), we));
    } catch (TransactionDemarcationException te) {
      te.printStackTrace();
      addFormException(new ServletException(getResource("unableToCreateProcess"), te));
    } catch (EJBException ee) { 
      ee.printStackTrace();
      // The EJB's wrapped cause is used instead of the container exception itself.
      addFormException(new ServletException(getResource("unableToCreateProcess"), ee.getCausedByException()));
    }
    
    // cancel operation on exception
    if (hasFormExceptions()) return(true);

    //run post create method to allow custom changes
    postCreateProcess(pRequest, pResponse);

    // cancel operation on exception
    if (hasFormExceptions()) return(true);

    //redirect to the create success URL if one is set
    return checkFormSuccess(getCreateSuccessURL(), pRequest, pResponse);
  }
  
  /**
   * Returns the internationalized message 
   * corresponding to the <code>pName</code> key
   */
  protected String getResource(String pName)
  {
    // Looks up pName in FormHandlerResources.
    return ResourceUtils.getMsgResource(pName, RESOURCE_BUNDLE_NAME, sResourceBundle);
  }
  
  /**
   * Returns the internationalized message 
   * corresponding to the <code>pName</code> key
   */
  protected String getResource(String pName, Object[] pArgs)
  {
    // Same lookup, with pArgs filled into the message.
    return ResourceUtils.getMsgResource(pName, RESOURCE_BUNDLE_NAME, sResourceBundle, pArgs);
  }
  
  
  /**
   * Called on success of a Form Operation and takes care of
   * the redirection that needs to happen
   * @return false if a redirection happened, true if no redirection happened
   */
  protected boolean checkFormSuccess(String pSuccessURL, 
                                     DynamoHttpServletRequest pRequest, 
                                     DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // With no success URL there is no redirect and the form page renders again.
    if (pSuccessURL != null) {
      if (isLoggingDebug()) logDebug("success - redirecting to: " + pSuccessURL);
      pResponse.sendLocalRedirect(pSuccessURL, pRequest);
      return false;
    } else {
      return true;
    }
  }
  
}
