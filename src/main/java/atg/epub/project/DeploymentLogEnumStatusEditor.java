/*
 * Bean property editor for the status enumeration of DeploymentLog: getTags returns the Error,
 * Successful and Cancelled tags, and setAsText maps a tag string through
 * DeploymentLogEnumStatus.sInstanceByTag to the instance that initialize created.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class DeploymentLogEnumStatusEditor extends PropertyEditorSupport {
   public String[] getTags()
      {
         return DeploymentLogEnumStatus.sTags;
      }

      public void setAsText(String s)
      {
         setValue(RJSupport.getEnumerationByValue(
            s,
            DeploymentLogEnumStatus.sInstanceByTag,
            "atg.epub.project.DeploymentLogEnumStatus",
            "status",
            "atg.epub.project.DeploymentLog"));
      }

}
