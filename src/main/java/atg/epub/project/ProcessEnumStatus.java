package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed enumeration for the process status, with one shared instance per tag. Edit (0): its
 * project is being edited; EditRunning (1): the same while the process workflow goes on past the
 * project; Running (2): the process workflow runs with no project in edit; Deployed (3): its
 * project is complete; Completed (4): the process is finished, the value the completed-process
 * count queries.
 */
public class ProcessEnumStatus implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "Edit",
      "EditRunning",
      "Running",
      "Deployed",
      "Completed",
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

   static ProcessEnumStatus sEdit;

   static ProcessEnumStatus sEditRunning;

   static ProcessEnumStatus sRunning;

   static ProcessEnumStatus sDeployed;

   static ProcessEnumStatus sCompleted;

   public ProcessEnumStatus(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   public ProcessEnumStatus()
   {
   }

   public static ProcessEnumStatus getEdit()
   {
      return sEdit;
   }

   public static ProcessEnumStatus getEditRunning()
   {
      return sEditRunning;
   }

   public static ProcessEnumStatus getRunning()
   {
      return sRunning;
   }

   public static ProcessEnumStatus getDeployed()
   {
      return sDeployed;
   }

   public static ProcessEnumStatus getCompleted()
   {
      return sCompleted;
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
      sEdit = new ProcessEnumStatus("Edit", new Integer(0));
      tagMap.put(sEdit.mTag, sEdit);
      valueMap.put(sEdit.mValue, sEdit);
      sEditRunning = new ProcessEnumStatus("EditRunning", new Integer(1));
      tagMap.put(sEditRunning.mTag, sEditRunning);
      valueMap.put(sEditRunning.mValue, sEditRunning);
      sRunning = new ProcessEnumStatus("Running", new Integer(2));
      tagMap.put(sRunning.mTag, sRunning);
      valueMap.put(sRunning.mValue, sRunning);
      sDeployed = new ProcessEnumStatus("Deployed", new Integer(3));
      tagMap.put(sDeployed.mTag, sDeployed);
      valueMap.put(sDeployed.mValue, sDeployed);
      sCompleted = new ProcessEnumStatus("Completed", new Integer(4));
      tagMap.put(sCompleted.mTag, sCompleted);
      valueMap.put(sCompleted.mValue, sCompleted);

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
         "atg.epub.project.ProcessEnumStatus",
         "status",
         "atg.epub.project.Process");
   }

}
