package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * This action determines whether or not the given project is deployed to the
 * target and not part of the target's current, unfinished deployment. If it
 * is not deployed, or is currently being deployed, then this action throws an
 * exception.
 */
public class ValidateProjectDeployed extends PublishingAction {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ValidateProjectDeployed.java#2 $$Change: 532316 $";
    
    /**
     * This is called from ProcessEngine before executeAction.
     * 
     * @param parameters
     *            action configuration parameters
     * 
     * @exception ProcessException
     *                any exception thrown during initialize must be wrapped in
     *                a ProcessException
     */
    public void initialize(Map parameters) throws ProcessException {
        storeRequiredParameter(parameters, "target", String.class); //$NON-NLS-1$
    }

    /**
     * Verifies that the given project is deployed to the target and is not
     * currently being deployed.
     * 
     * @param pContext
     *            the process execution context.
     *            
     * @exception ProcessException if the project is not deployed or is
     *            currently being deployed
     * 
     */
    protected void executeAction(ProcessExecutionContext pContext)
            throws ProcessException {
        try {  
            Project project = getProject(pContext);          
            Target target = getTarget(pContext, 
                                getActionConfiguration().getConfiguration());
            boolean found = false;
            // Membership is decided by comparing project ids, not object identity.
            Project[] activeDeployed = 
                target.getDeployedActiveProjects(0, -1);
            for (Project p : activeDeployed) {
                if (p.getId().equals(project.getId())) {
                    found = true;
                    break;
                }
            }
            // The not-deployed check comes first, so a project missing from the target fails with
            // that message even while a deployment is running.
            if (found == false) {
                throw new ProcessException(getResource(
                    "cannotAdvanceProjectNotDeployed",
                    new String[] {target.getName()}));
            }
            Deployment dep = target.getCurrentDeployment();
            // With no current deployment, or one whose state is 7, the action passes without
            // looking at that deployment's projects.
            if (dep == null || 
                dep.getStatus().getState() == Status.DEPLOYMENT_DELETED) {
                return;
            }
            String[] projectIds = dep.getProjectIDs();
            // A deployment with a null or empty project list cannot contain this project, so the
            // action passes.
            if (projectIds == null || projectIds.length == 0) {
                return;
            }
            // Reaching the end of this loop without a match means the project is deployed and
            // idle; the method returns normally.
            for (String pid : projectIds) {
                if (pid.equals(project.getId())) {
                    throw new ProcessException(getResource(
                        "cannotAdvanceProjectCurrentlyDeploying",
                        new String[] {target.getName()}));
                }
            }
        }
        catch (FinderException e) {
            throw new ProcessException(e);
        }
        catch (DeploymentException e) {
            throw new ProcessException(e);
        }
        catch (EJBException e) {
            // Only the EJBException's caused-by exception is passed on, not the EJBException
            // itself.
            throw new ProcessException(e.getCausedByException());
        }       
    }
    
    /**
     * Return the action name.
     * 
     * @return validateProjectDeployment
     */
    public String getActionName() {
        return "validateProjectDeployment"; //$NON-NLS-1$
    }
}
