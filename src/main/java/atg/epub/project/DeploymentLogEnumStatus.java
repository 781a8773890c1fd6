/*
 * Serializable enumeration for the status of a deployment log, with three fixed instances, Error,
 * Successful and Cancelled, holding the values 0, 1 and 2. initialize, which EPubHomes.initialize
 * calls, creates the instances and indexes them by tag and by value. Until it runs, the getters
 * return null. Only the tag is serialized, and readResolve uses it to return the matching instance
 * built by initialize.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeploymentLogEnumStatus implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "Error",
      "Successful",
      "Cancelled",
   };

   static Map sInstanceByTag;

   static Map sInstanceByValue;

   String mTag;

   /**
    * Transient, so a deserialized object has no value of its own; readResolve swaps it for the
    * instance in sInstanceByTag, which does hold the value.
    */
   transient Object mValue;

   static DeploymentLogEnumStatus sError;

   static DeploymentLogEnumStatus sSuccessful;

   static DeploymentLogEnumStatus sCancelled;

   public DeploymentLogEnumStatus(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   /**
    * Leaves both the tag and the value null, so toString returns null for an instance made this
    * way.
    */
   public DeploymentLogEnumStatus()
   {
   }

   public static DeploymentLogEnumStatus getError()
   {
      return sError;
   }

   public static DeploymentLogEnumStatus getSuccessful()
   {
      return sSuccessful;
   }

   public static DeploymentLogEnumStatus getCancelled()
   {
      return sCancelled;
   }

   public String toString()
   {
      return mTag;
   }

   /**
    * For example, the tag "Cancelled" and the value Integer 2 both map to sCancelled.
    */
   static void initialize()
      throws DataModelException
   {
      Map tagMap;
      Map valueMap;

      tagMap = new HashMap();
      valueMap = new HashMap();
      sError = new DeploymentLogEnumStatus("Error", new Integer(0));
      tagMap.put(sError.mTag, sError);
      valueMap.put(sError.mValue, sError);
      sSuccessful = new DeploymentLogEnumStatus("Successful", new Integer(1));
      tagMap.put(sSuccessful.mTag, sSuccessful);
      valueMap.put(sSuccessful.mValue, sSuccessful);
      sCancelled = new DeploymentLogEnumStatus("Cancelled", new Integer(2));
      tagMap.put(sCancelled.mTag, sCancelled);
      valueMap.put(sCancelled.mValue, sCancelled);

      // Both maps are filled in locals and published only at the end, so until initialize
      // completes the static maps keep their earlier contents.
      sInstanceByTag = tagMap;
      sInstanceByValue = valueMap;
   }

   /**
    * Resolves the serialized tag through sInstanceByTag, so its result depends on initialize
    * having already run in the receiving JVM.
    */
   Object readResolve()
      throws ObjectStreamException
   {
      return RJSupport.resolveEnumerationValue(
         mTag,
         sInstanceByTag,
         "atg.epub.project.DeploymentLogEnumStatus",
         "status",
         "atg.epub.project.DeploymentLog");
   }

}
