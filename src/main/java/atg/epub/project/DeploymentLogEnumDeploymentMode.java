package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed enumeration for the deployment mode recorded in the deployment log. Online maps to 10 and
 * Switch to 11, the mode numbers a deployment status carries.
 */
public class DeploymentLogEnumDeploymentMode implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "Online",
      "Switch",
   };

   /**
    * Both maps and the instances stay null until initialize runs, which EPubHomes.initialize does.
    */
   static Map sInstanceByTag;

   static Map sInstanceByValue;

   String mTag;

   /**
    * The stored repository value. It is not serialized; readResolve swaps in the registered
    * instance for the tag.
    */
   transient Object mValue;

   static DeploymentLogEnumDeploymentMode sOnline;

   static DeploymentLogEnumDeploymentMode sSwitch;

   public DeploymentLogEnumDeploymentMode(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   public DeploymentLogEnumDeploymentMode()
   {
   }

   public static DeploymentLogEnumDeploymentMode getOnline()
   {
      return sOnline;
   }

   public static DeploymentLogEnumDeploymentMode getSwitch()
   {
      return sSwitch;
   }

   public String toString()
   {
      return mTag;
   }

   static void initialize()
      throws DataModelException
   {
      // Filled as locals and assigned at the end, so each call replaces the static maps whole.
      Map tagMap = new HashMap();
      Map valueMap = new HashMap();
      sOnline = new DeploymentLogEnumDeploymentMode("Online", new Integer(10));
      tagMap.put(sOnline.mTag, sOnline);
      valueMap.put(sOnline.mValue, sOnline);
      sSwitch = new DeploymentLogEnumDeploymentMode("Switch", new Integer(11));
      tagMap.put(sSwitch.mTag, sSwitch);
      valueMap.put(sSwitch.mValue, sSwitch);

      sInstanceByTag = tagMap;
      sInstanceByValue = valueMap;
   }

   /**
    * Deserialization hands back the registered instance for the tag, so identity comparisons still
    * hold after a round trip.
    */
   Object readResolve()
      throws ObjectStreamException
   {
      return RJSupport.resolveEnumerationValue(
         mTag,
         sInstanceByTag,
         "atg.epub.project.DeploymentLogEnumDeploymentMode",
         "deploymentMode",
         "atg.epub.project.DeploymentLog");
   }

}
