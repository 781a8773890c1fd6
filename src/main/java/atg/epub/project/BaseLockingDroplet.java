/*
 * Abstract base for DynamoServlet request handlers that pass project information to a page. It
 * defines the request parameter names that subclasses read and render, exposes a VersionManager
 * and a DeploymentServer as bean properties, and offers two shared helpers. renderError hands a
 * message to the page through the error open parameter. The two getProject overloads look up a
 * Project through the persistent ProjectHome, one by id and one by workspace name, and return null
 * instead of throwing when the finder fails.
 */
package atg.epub.project;

import atg.deployment.server.DeploymentServer;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.ejb.FinderException;
import javax.servlet.ServletException;

public abstract class BaseLockingDroplet extends DynamoServlet {
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/BaseLockingDroplet.java#3 $$Change: 534451 $";

    protected static final String sResourceBundleName =
        "atg.epub.project.LockingAssetsResources";
    /**
     * The bundle is loaded once, when the class is initialized; if it cannot be found,
     * ResourceBundle.getBundle throws MissingResourceException and neither this class nor any
     * subclass can be loaded.
     */
    protected static ResourceBundle sResourceBundle = 
        ResourceBundle.getBundle(sResourceBundleName);

    public static final ParameterName CURRENT_PROJECT_ID = 
        ParameterName.getParameterName("projectId");
    public static final ParameterName LOCKING_PROJECT_ID =
    	ParameterName.getParameterName("lockingProjectId");
    /**
     * ELEMENT and INDEX are plain strings because they are passed to setParameter, while the
     * ParameterName constants name the open parameters that are rendered.
     */
    public static final String ELEMENT = "element";
    public static final String INDEX = "index";
    public static final ParameterName EMPTY = 
        ParameterName.getParameterName("empty");
    public static final ParameterName OUTPUT_START = 
        ParameterName.getParameterName("outputStart");
    public static final ParameterName OUTPUT = 
        ParameterName.getParameterName("output");
    public static final ParameterName OUTPUT_END =
        ParameterName.getParameterName("outputEnd");
    public static final ParameterName ERROR = 
        ParameterName.getParameterName("error");

    VersionManager mVersionManager;
    DeploymentServer mDeploymentServer;

    public void setVersionManager(VersionManager pVersionManager) {
        mVersionManager = pVersionManager;
    }
    public VersionManager getVersionManager() {
        return mVersionManager;
    }

    public void setDeploymentServer(DeploymentServer pDeploymentServer) {
        mDeploymentServer = pDeploymentServer;
    }
    public DeploymentServer getDeploymentServer() {
        return mDeploymentServer;
    }

    /**
     * The message is set as the element parameter before the error open parameter is serviced, so
     * the page content inside error can read it as element.
     */
    protected void renderError(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse, String pErrorMsg)
        throws ServletException, IOException {
        pRequest.setParameter(ELEMENT, pErrorMsg);
        pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
    }

    /**
     * Returns null when findById throws FinderException, which is logged only when debug logging
     * is on, so callers must check for null rather than catch an exception.
     */
    protected Project getProject(String pProjectId) {
        Project project = null;
        try {
            ProjectHome projectHome =
                ProjectConstants.getPersistentHomes().getProjectHome();
            project = projectHome.findById(pProjectId);
        } catch (FinderException fe) {
            if (isLoggingDebug())
                logDebug(fe);
        }
        return project;
    }

    protected Project getProject(Workspace pWorkspace) {
        Project project = null;
        try {
            ProjectHome projectHome =
                ProjectConstants.getPersistentHomes().getProjectHome();
            // A null pWorkspace throws NullPointerException here, outside the FinderException
            // handler, so it reaches the caller.
            project =
                    projectHome.findProjectByWorkspaceName(pWorkspace.getName());
        } catch (FinderException fe) {
            if (isLoggingDebug())
                logDebug(fe);
        }
        return project;
    }
}
