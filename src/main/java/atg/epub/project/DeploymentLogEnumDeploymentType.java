package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed enumeration for the deployment type recorded in the deployment log. Full maps to 1 and
 * Incremental to 2, the type numbers a deployment status carries.
 */
public class DeploymentLogEnumDeploymentType implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "Full",
      "Incremental",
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

   static DeploymentLogEnumDeploymentType sFull;

   static DeploymentLogEnumDeploymentType sIncremental;

   public DeploymentLogEnumDeploymentType(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   public DeploymentLogEnumDeploymentType()
   {
   }

   public static DeploymentLogEnumDeploymentType getFull()
   {
      return sFull;
   }

   public static DeploymentLogEnumDeploymentType getIncremental()
   {
      return sIncremental;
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
      sFull = new DeploymentLogEnumDeploymentType("Full", new Integer(1));
      tagMap.put(sFull.mTag, sFull);
      valueMap.put(sFull.mValue, sFull);
      sIncremental = new DeploymentLogEnumDeploymentType("Incremental", new Integer(2));
      tagMap.put(sIncremental.mTag, sIncremental);
      valueMap.put(sIncremental.mValue, sIncremental);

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
         "atg.epub.project.DeploymentLogEnumDeploymentType",
         "deploymentType",
         "atg.epub.project.DeploymentLog");
   }

}
