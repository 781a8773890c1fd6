/*
 * Bean property editor for the deploymentType enumeration of DeploymentLog: it offers that
 * enumeration's tags as the choices and turns a tag string back into the matching instance, using
 * the tables that DeploymentLogEnumDeploymentType.initialize builds.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class DeploymentLogEnumDeploymentTypeEditor extends PropertyEditorSupport {
   public String[] getTags()
      {
         return DeploymentLogEnumDeploymentType.sTags;
      }

      public void setAsText(String s)
      {
         setValue(RJSupport.getEnumerationByValue(
            s,
            DeploymentLogEnumDeploymentType.sInstanceByTag,
            "atg.epub.project.DeploymentLogEnumDeploymentType",
            "deploymentType",
            "atg.epub.project.DeploymentLog"));
      }

}
