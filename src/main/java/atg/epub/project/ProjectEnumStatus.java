package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed enumeration for the project status, with one shared instance per tag. Active maps to 0
 * and Completed to 1, the value the completed-project count queries.
 */
public class ProjectEnumStatus implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "Active",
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

   static ProjectEnumStatus sActive;

   static ProjectEnumStatus sCompleted;

   public ProjectEnumStatus(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   public ProjectEnumStatus()
   {
   }

   public static ProjectEnumStatus getActive()
   {
      return sActive;
   }

   public static ProjectEnumStatus getCompleted()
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
      sActive = new ProjectEnumStatus("Active", new Integer(0));
      tagMap.put(sActive.mTag, sActive);
      valueMap.put(sActive.mValue, sActive);
      sCompleted = new ProjectEnumStatus("Completed", new Integer(1));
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
         "atg.epub.project.ProjectEnumStatus",
         "status",
         "atg.epub.project.Project");
   }

}
