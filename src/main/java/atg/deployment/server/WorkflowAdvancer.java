/*
 * Turns deployment events into project workflow messages and project history entries. When an
 * event reports new state 7, deploymentEvent resolves the target, picks a success or failure
 * outcome, filters out projects that must not move, and sends one status message per remaining
 * project through advanceWorkflowSuccess or advanceWorkflowFailure, which both go through
 * advanceWorkflow. Afterwards, unless the state-7 branch returned early, it opens a transaction
 * and has addHistory write an entry to each project when the new state is complete, an error
 * state, or the deletion of an unfinished deployment. The deployment server and publishing
 * configuration must be set before any event arrives, since neither is checked for null.
 */
package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;

import java.util.Collections;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * Holds no per-event state; each deploymentEvent call works only from its argument and the two
 * configured collaborators, so events for different deployments share nothing here.
 */
public class WorkflowAdvancer
    implements DeploymentEventListener
{

  //---------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/WorkflowAdvancer.java#3 $$Change: 534451 $";


  //-------------------------------------
  //-- Property variables
  //-------------------------------------
  private PublishingConfiguration mConfiguration = null;

  /**
   * Supplies project and target lookup, pending-deployment queries, the transaction manager and
   * logging; it stays null until setDeploymentServer is called.
   */
  DeploymentServer mDeploymentServer;


  //---------------------------------------
  public void setConfiguration (PublishingConfiguration pConfiguration)
  {
    mConfiguration = pConfiguration;
  }

  //---------------------------------------
  public PublishingConfiguration getConfiguration ()
  {
    return mConfiguration;
  }


  //---------------------------------------
  public void setDeploymentServer (DeploymentServer pDeploymentServer)
  {
    mDeploymentServer = pDeploymentServer;
  }

  //---------------------------------------
  public DeploymentServer getDeploymentServer ()
  {
    return mDeploymentServer;
  }

  //-------------------------------------
  // Public Methods
  //-------------------------------------
  //---------------------------------------
  /**
   * Advances the Workflow Job Process for a set of projects attached to a deployment
   * assuming the deployment was successful
   **/
  public void advanceWorkflowSuccess (String[] pProjectIDs,
                                      Target pTarget)
    throws JMSException,
           TransactionDemarcationException
  {
    // Outcome 1 is the success value, passed unchanged into the status message.
    advanceWorkflow (pProjectIDs, pTarget, 1);
  }

  //---------------------------------------
  /**
   * Advances the Workflow Job Process for a set of projects attached to a deployment
   * assuming the deployment was a failure
   **/
  public void advanceWorkflowFailure (String[] pProjectIDs,
                                      Target pTarget)
    throws JMSException,
           TransactionDemarcationException
  {
    // Outcome 0 marks failure; deploymentEvent uses the same 1/0 convention in its outcome
    // variable.
    advanceWorkflow (pProjectIDs, pTarget, 0);
  }


  //---------------------------------------
  /**
   * Implementation of DeploymentEventListener.deploymentEvent()
   *
   * When a deployment is deleted (new state 7), a workflow success
   * message is sent for each of its projects if the previous state was 2
   * and the deployment was not a rollback; otherwise a workflow failure
   * message is sent.  In all cases the projects' history is updated with
   * the state of the deployment.
   *
   * @param pEvent an object representing the current deployment event
   **/
  public void deploymentEvent (DeploymentEvent pEvent)
  {
    //-----------------------------------------------------------------------
    // Only advance work-flows once the deployment has been deleted.
    //-----------------------------------------------------------------------
    if (pEvent.getNewState () == 7) {
      //-----------------------------------------------------------------------
      // Advance the workflow for the projects attached to this deployment
      //-----------------------------------------------------------------------
      String[] projectIDs = pEvent.getDeploymentProjectIDs ();

      // A missing or empty project list returns from the whole method, so no history entry is
      // written for this event either.
      if (projectIDs == null || projectIDs.length <= 0) {
        if (getDeploymentServer().isLoggingDebug()) {
          getDeploymentServer().logDebug("Deployment " + pEvent.getDeploymentID() + 
              " has a null set of Project IDs and so is not advancing any work-flows.");
        }
        return;
      }

      // The target is resolved by the name carried on the event; if the server no longer knows it,
      // the method returns here and again skips the history update below.
      Target target = getDeploymentServer().getTargetByName (pEvent.getTarget());
      if (target == null) {
        String msg = "Deployment ''{0}'' cannot advance deployed projects' workflows because target ''{1}'' could not be found in the deployment server.";
        msg = ResourceUtil.format (msg, pEvent.getDeploymentID(), pEvent.getTarget());
        if (getDeploymentServer().isLoggingError()) {
          getDeploymentServer().logError (msg);
        }
        return;
      }

      // Success needs both conditions: the deployment was at DEPLOYMENT_COMPLETE before this
      // change and was not a rollback. A completed rollback that is then deleted yields 0, as does
      // any deployment deleted before it completed.
      int outcome =
        (pEvent.getOldState() == Status.DEPLOYMENT_COMPLETE &&
         ! pEvent.isDeploymentRollback() ? 1 : 0);

      // Each project is judged separately, so one event can send a message for some projects and
      // skip others.
      for (int i=0; i < projectIDs.length; i++) {
        Project project = null;
        try {
          // A fetch failure is logged and leaves project null, so the check below skips that ID
          // and the loop carries on with the next one.
          project = getDeploymentServer().fetchProject (projectIDs[i]);
        }
        catch (DeploymentException de) {
          String msg =
            "Error encountered advancing the work-flow for project ''{0}'' " +
            "in deployment ''{1}'' to target ''{2}''.";
          if (getDeploymentServer().isLoggingError()) {
            getDeploymentServer().logError (
              ResourceUtil.format (msg,
                                   projectIDs[i],
                                   pEvent.getDeploymentID(),
                                   pEvent.getTarget()),
              de);
          }
        }

        if (project == null)
          continue;

        //-----------------------------------------------------------------------
        // If the deployment was a failure, check the project's list of pending
        // deployments to see if the project is attached to one or more
        // other pending deployments in the current target.  If so, the
        // work-flow is not advanced.
        //-----------------------------------------------------------------------
        boolean skipWorkflowAdvancement = false;
        // Only failures consult pending deployments; a success message is sent whatever else is
        // queued for the project.
        if (outcome != 1) {
          try {
            Deployment[] moomoo = getDeploymentServer().getPendingDeploymentsForProject (projectIDs[i]);
            // Any pending deployment of this project whose target ID equals this target's ID
            // suppresses the failure message, leaving the workflow for that later deployment to
            // report; the comparison uses IDs, not names. If the lookup throws, the error is
            // logged and the flag stays false, so the failure message is still sent.
            for (int j=0; moomoo != null && j < moomoo.length; j++) {
              Target deploymentTarget = moomoo[j].getTarget();
              if (deploymentTarget.getID().equals(target.getID())) {
                skipWorkflowAdvancement = true;
              }
            }
          }
          catch (DeploymentException de) {
            String msg =
              "Error encountered advancing the work-flow for project " +
              "''name:ID'' = ''{0}:{1}'' in deployment ''{2}'' " +
              "to target ''{3}''.";
            if (getDeploymentServer().isLoggingError()) {
              getDeploymentServer().logError (
                ResourceUtil.format (msg,
                                     project.getDisplayName(),
                                     project.getId(),
                                     pEvent.getDeploymentID(),
                                     pEvent.getTarget()),
                de);
            }
          }

        }

        // This check applies to both outcomes, so a completed project receives neither a success
        // nor a failure message.
        if (project.getStatus() == ProjectEnumStatus.getCompleted()) {
          //-----------------------------------------------------------------------
          // If a project has already been marked completed we should not allow
          // any subsesquent success deployments to advance the work-flow beyond
          // that.
          //-----------------------------------------------------------------------          
          skipWorkflowAdvancement = true;
        }

        // Skipped projects produce only a debug line; nothing is sent and nothing is recorded for
        // them here.
        if (skipWorkflowAdvancement) {                 
          if (getDeploymentServer().isLoggingDebug()) {
            getDeploymentServer().logDebug (
              "Skipping work-flow message for project " + project.getId() + 
              ":" + project.getDisplayName() + " in deployment " + 
              pEvent.getDeploymentID() + " to target " + pEvent.getTarget());
          }
        }
        else {
          //-----------------------------------------------------------------------
          // Advance the work-flow.
          //-----------------------------------------------------------------------
          if (getDeploymentServer().isLoggingDebug()) {
            // The debug text mirrors the branch taken in the try block below, so the log shows
            // which message was fired.
            if (outcome == 1) {
              getDeploymentServer().logDebug ("Firing SUCCESS work-flow message for project " +
                                              project.getId() + ":" + project.getDisplayName() +
                                              " in deployment : " + pEvent.getDeploymentID());
            }
            else {
              getDeploymentServer().logDebug ("Firing FAILURE work-flow message for project " +
                                              project.getId() + ":" + project.getDisplayName() +
                                              " in deployment : " + pEvent.getDeploymentID());
            }
          }

          // Each message carries a single project ID, so a JMS or transaction error for one
          // project is logged and the remaining projects are still processed.
          try {
            if (outcome == 1) {
              advanceWorkflowSuccess (new String[] {project.getId()}, target);
            }
            else {
              advanceWorkflowFailure (new String[] {project.getId()}, target);
            }
          }
          catch (JMSException jmse) {
            String msg =
              "Error encountered advancing the work-flow for project " +
              "''name:ID'' = ''{0}:{1}'' in deployment ''{2}'' " +
              "to target ''{3}''.";
            if (getDeploymentServer().isLoggingError()) {
              getDeploymentServer().logError (
                ResourceUtil.format (msg,
                                     project.getDisplayName(),
                                     project.getId(),
                                     pEvent.getDeploymentID(),
                                     pEvent.getTarget()),
                jmse);
            }
          }
          catch (TransactionDemarcationException tde) {
            String msg =
              "Error encountered advancing the work-flow for project " +
              "''name:ID'' = ''{0}:{1}'' in deployment ''{2}'' " +
              "to target ''{3}''.";
            if (getDeploymentServer().isLoggingError()) {
              getDeploymentServer().logError (
                ResourceUtil.format (msg,
                                     project.getDisplayName(),
                                     project.getId(),
                                     pEvent.getDeploymentID(),
                                     pEvent.getTarget()),
                tde);
            }
          }
        }
      }
    }

    //---------------------------------------
    // Update the project's history with the
    // finished state of the deployment 
    // message
    //---------------------------------------
    TransactionDemarcation td = new TransactionDemarcation ();
    // History is written inside its own transaction, begun and ended by the demarcation object;
    // success stays false unless every step in the try block finishes.
    TransactionManager tm = getDeploymentServer().getTransactionManager ();
    boolean success = false;

    try {
      //--------------------------------------------------------------------
      // Use TransactionDemarcation to begin and commit transactions
      //--------------------------------------------------------------------
      td.begin (tm, 3);

      // The three branches are exclusive. A completed state writes the success text; a state whose
      // name begins with "ERROR" passes the event's error message as the third format argument; a
      // deletion is recorded only when it did not follow completion, so a normally finished
      // deployment gets one success entry and no deletion entry.
      if (pEvent.getNewState() == Status.DEPLOYMENT_COMPLETE) {
        String msg = "Deployment ''{0}'' to Target ''{1}'' completed successfully.";
        addHistory (pEvent.getDeploymentProjectIDs(),
                    pEvent.getDeploymentID(),
                    pEvent.getTarget(),
                    "system",
                    msg,
                    null,
                    null);
      }
      else if (DeploymentEvent.stateToString (pEvent.getNewState()).startsWith ("ERROR")) {
        String msg = "Deployment ''{0}'' to Target ''{1}'' terminated erroneously with the following message : {2}";
        addHistory (pEvent.getDeploymentProjectIDs(),
                    pEvent.getDeploymentID(),
                    pEvent.getTarget(),
                    "system",
                    msg,
                    pEvent.getErrorMessage(),
                    null);
      }
      else if (pEvent.getNewState() == Status.DEPLOYMENT_DELETED) {
        // Only record the deletion if the deployment had not
        // completed successfully
        if (pEvent.getOldState() != Status.DEPLOYMENT_COMPLETE) {
          // The delete initiator fills the {2} placeholder through addHistory's initiator branch.
          String msg = "Deployment ''{0}'' to Target ''{1}'' was deleted by ''{2}'' without completing successfully.";
          addHistory (pEvent.getDeploymentProjectIDs(),
                      pEvent.getDeploymentID(),
                      pEvent.getTarget(),
                      "system",
                      msg,
                      null,
                      pEvent.getDeploymentDeleteInitiator());
        }
      }
      success = true;
    }
    catch (TransactionDemarcationException e) {
      // A failure to begin the transaction is only logged; the finally block still ends it, with
      // rollback requested.
      if (getDeploymentServer().isLoggingError())
        getDeploymentServer().logError (e);
    }
    finally {
      try {
        // Passing true when any earlier step failed asks the demarcation to roll back instead of
        // commit; errors while ending are only logged, so the listener never throws to its caller.
        td.end (! success);
      }
      catch (TransactionDemarcationException exp ) {
        if (getDeploymentServer().isLoggingError())
          getDeploymentServer().logError (exp);
      }
    }
  }


  //---------------------------------------
  /*
   * Sends a deployment status message with the given outcome for the
   * projects, identifying the target by ID or by name depending on the
   * publishing configuration.
   **/
  void advanceWorkflow (String[] pProjectIDs,
                        Target pTarget,
                        int pOutcome)
    throws JMSException,
           TransactionDemarcationException
  {
    // The configuration flag decides whether the message names the target by ID or by display
    // name; mConfiguration must therefore be set before the first message is sent.
    DeploymentStatusMessage.sendMessage (
      pOutcome,
      mConfiguration.getQueryWorkflowTargetByID() ? pTarget.getID() : pTarget.getName(),
      pProjectIDs);
  }


  //-------------------------------------
  /**
   * Adds a history item describing the state of the deployment to each
   * of the given projects.
   */
  void addHistory (String[] pProjectIDs,
                   String pDeploymentID,
                   String pTargetName,
                   String pAction,
                   String pComment,
                   String pErrorMsg,
                   String pInitiatorID)
  {
    // A null ID array gives no iterations; each ID is fetched and written inside its own try, so
    // an error on one project is logged and the others still get their entries.
    for (int i=0; pProjectIDs != null && i < pProjectIDs.length; i++) {
      try {
        Project project = getDeploymentServer().fetchProject (pProjectIDs[i]);
        String comment;
        // The error message wins over the initiator, and either one fills the third placeholder;
        // with neither, only the deployment ID and target name are substituted. For example, a
        // null error message with initiator "u1" puts "u1" in place of {2}.
        if (pErrorMsg != null)
          comment = ResourceUtil.format (pComment, pDeploymentID, pTargetName, pErrorMsg);
        else if (pInitiatorID != null)
          comment = ResourceUtil.format (pComment, pDeploymentID, pTargetName, pInitiatorID);
        else
          comment = ResourceUtil.format (pComment, pDeploymentID, pTargetName);
        // The action comes from the caller while the "workflow" label is fixed, and an empty list
        // is passed for the last argument.
        project.addHistory (pAction, "workflow", comment, Collections.EMPTY_LIST);
      }
      catch (DeploymentException de) {
        // The same message template is built in each catch block; only the exception attached to
        // the log entry differs.
        String msg =
          "Error encountered writing to history of Project ''{0}'' " +
          "in deployment ''{1}'' to target ''{2}''.";
        msg = ResourceUtil.format (msg,
                                   pProjectIDs[i],
                                   pDeploymentID,
                                   pTargetName);
        if (getDeploymentServer().isLoggingError())
          getDeploymentServer().logError (msg, de);
      }
      catch (TransactionDemarcationException tde) {
        String msg =
          "Error encountered writing to history of Project ''{0}'' " +
          "in deployment ''{1}'' to target ''{2}''.";
        msg = ResourceUtil.format (msg,
                                   pProjectIDs[i],
                                   pDeploymentID,
                                   pTargetName);
        if (getDeploymentServer().isLoggingError())
          getDeploymentServer().logError (msg, tde);
      }
      catch (CreateException ce) {
        String msg =
          "Error encountered writing to history of Project ''{0}'' " +
          "in deployment ''{1}'' to target ''{2}''.";
        msg = ResourceUtil.format (msg,
                                   pProjectIDs[i],
                                   pDeploymentID,
                                   pTargetName);
        if (getDeploymentServer().isLoggingError())
          getDeploymentServer().logError (msg, ce);
      }
      catch (EJBException ejbe) {
        String msg =
          "Error encountered writing to history of Project ''{0}'' " +
          "in deployment ''{1}'' to target ''{2}''.";
        msg = ResourceUtil.format (msg,
                                   pProjectIDs[i],
                                   pDeploymentID,
                                   pTargetName);
        if (getDeploymentServer().isLoggingError())
          getDeploymentServer().logError (msg, ejbe);
      }
    }    
  }

}
