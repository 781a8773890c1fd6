package atg.epub.pubtools.service;

import atg.deployment.common.DeploymentException;
import atg.diff.ChangeFinder;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.epub.pubtools.exceptions.WhackException;
import atg.epub.servlet.VersioningLayerTools;
import atg.process.action.ActionException;
import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.servlet.ServletException;

/**
 * The publishing service: makes, completes, removes and queries projects, and keeps the project
 * context of the current user, through its utilities.
 */
public interface PublishingService {

  UserUtils getUserUtils();
  ProjectUtils getProjectUtils();
  VersionUtils getVersionUtils();
  WorkflowUtils getWorkflowUtils();
  CompoundVersionManager getCompoundVersionManager();
  DeploymentUtils getDeploymentUtils();
  VersioningLayerTools getVersioningLayerTools();

  /** The project of the given id. */
  PubProject getProject(String pProjectId);

  /** The project a task belongs to. */
  PubProject getProject(TaskInfo pTaskInfo);

  /**
   * Creates a project with the given workflow; optionally makes it the current project and claims
   * its first task for the current user.
   * @return the id of the new project
   */
  String createAndInitializeProject(String pWorkflowName, String pProjectName, String pProjectDescription,
                                    int pProjectPriority, boolean pSetAsCurrent, boolean pClaimFirstTask)
    throws WorkflowException, ActionException, ServletException, CreateException, TransactionDemarcationException,
           PubSecurityException;

  /**
   * Merges the project's assets with the versions checked in since, then fires the outcomes of its
   * tasks; a WhackException tells of changes of another user that were overwritten.
   */
  void completeProject(String pProjectId, ChangeFinder pChangeFinder)
    throws VersionException, RepositoryException, TransactionDemarcationException, InvalidAssetException,
           WorkflowException, ActionException, UnsupportedOperationException, PubSecurityException, WhackException;

  /** Whether the project can be edited and the current user has a task of it. */
  boolean isProjectEditable(String pProjectId);

  /** Discards the project's assets and deletes it. */
  void removeProject(String pProjectId)
    throws VersionException, TransactionDemarcationException, RepositoryException, InvalidAssetException,
           RemoveException, DeploymentException, PublishingException, JMSException;

  void suspendContext();
  void restoreContext();
  void setProjectContextToMain();
  void setProjectContext(String pProject) throws ServletException;
  PubProject getCurrentProject();
  String getCurrentProjectId();
}
