package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed enumeration for the transport of a deployment agent. The tag and the stored value are the
 * same string, "JNDI" or "RMI", as the topology definition file names them.
 */
public class TransportDefEnumTransportType implements Serializable {
   private static final long serialVersionUID = 1L;
   static String[] sTags = new String[] {
      "JNDI",
      "RMI",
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

   static TransportDefEnumTransportType sJNDI;

   static TransportDefEnumTransportType sRMI;

   public TransportDefEnumTransportType(String pTag, Object pValue)
   {
      mTag = pTag;
      mValue = pValue;
   }

   public TransportDefEnumTransportType()
   {
   }

   public static TransportDefEnumTransportType getJNDI()
   {
      return sJNDI;
   }

   public static TransportDefEnumTransportType getRMI()
   {
      return sRMI;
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
      sJNDI = new TransportDefEnumTransportType("JNDI", "JNDI");
      tagMap.put(sJNDI.mTag, sJNDI);
      valueMap.put(sJNDI.mValue, sJNDI);
      sRMI = new TransportDefEnumTransportType("RMI", "RMI");
      tagMap.put(sRMI.mTag, sRMI);
      valueMap.put(sRMI.mValue, sRMI);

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
         "atg.epub.project.TransportDefEnumTransportType",
         "transportType",
         "atg.epub.project.TransportDef");
   }

}
