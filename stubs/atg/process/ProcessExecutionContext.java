// Stand-in for the host's process execution context: what an action or condition runs against
// (the workflow subject item, the message that moved the workflow, the request being served).
package atg.process;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;

public class ProcessExecutionContext {
  final RepositoryItem mSubject;
  final String mMessageType;
  final Object mMessage;
  final DynamoHttpServletRequest mRequest;

  public ProcessExecutionContext(RepositoryItem pSubject, String pMessageType, Object pMessage,
                                 DynamoHttpServletRequest pRequest) {
    mSubject = pSubject;
    mMessageType = pMessageType;
    mMessage = pMessage;
    mRequest = pRequest;
  }

  /** The workflow subject (here a process item of the publishing repository). */
  public RepositoryItem getSubject() { return mSubject; }

  /** The type of the message being handled, e.g. "atg.deployment.DeploymentStatus". */
  public String getMessageType() { return mMessageType; }

  public Object getMessage() { return mMessage; }

  /** The request being served when the workflow moved, or null for a message from elsewhere. */
  public DynamoHttpServletRequest getRequest() { return mRequest; }
}
