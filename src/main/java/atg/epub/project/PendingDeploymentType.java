package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed enumeration for the kind of a pending deployment: a standard deployment of approved
 * projects (0), the initialisation of a target (1), a revert (2), a back deployment (3) and a
 * one-off deployment (4).
 */
public class PendingDeploymentType implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "StandardDeploy",
      "InitializeTarget",
      "RevertDeploy",
      "BackDeploy",
      "OneOffDeploy",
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

   static PendingDeploymentType sStandardDeploy;

   static PendingDeploymentType sInitializeTarget;

   static PendingDeploymentType sRevertDeploy;

   static PendingDeploymentType sBackDeploy;

   static PendingDeploymentType sOneOffDeploy;

   public PendingDeploymentType(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   public PendingDeploymentType()
   {
   }

   public static PendingDeploymentType getStandardDeploy()
   {
      return sStandardDeploy;
   }

   public static PendingDeploymentType getInitializeTarget()
   {
      return sInitializeTarget;
   }

   public static PendingDeploymentType getRevertDeploy()
   {
      return sRevertDeploy;
   }

   public static PendingDeploymentType getBackDeploy()
   {
      return sBackDeploy;
   }

   public static PendingDeploymentType getOneOffDeploy()
   {
      return sOneOffDeploy;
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
      sStandardDeploy = new PendingDeploymentType("StandardDeploy", new Integer(0));
      tagMap.put(sStandardDeploy.mTag, sStandardDeploy);
      valueMap.put(sStandardDeploy.mValue, sStandardDeploy);
      sInitializeTarget = new PendingDeploymentType("InitializeTarget", new Integer(1));
      tagMap.put(sInitializeTarget.mTag, sInitializeTarget);
      valueMap.put(sInitializeTarget.mValue, sInitializeTarget);
      sRevertDeploy = new PendingDeploymentType("RevertDeploy", new Integer(2));
      tagMap.put(sRevertDeploy.mTag, sRevertDeploy);
      valueMap.put(sRevertDeploy.mValue, sRevertDeploy);
      sBackDeploy = new PendingDeploymentType("BackDeploy", new Integer(3));
      tagMap.put(sBackDeploy.mTag, sBackDeploy);
      valueMap.put(sBackDeploy.mValue, sBackDeploy);
      sOneOffDeploy = new PendingDeploymentType("OneOffDeploy", new Integer(4));
      tagMap.put(sOneOffDeploy.mTag, sOneOffDeploy);
      valueMap.put(sOneOffDeploy.mValue, sOneOffDeploy);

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
         "atg.epub.project.PendingDeploymentType",
         "type",
         "atg.epub.project.PendingDeployment");
   }

}
