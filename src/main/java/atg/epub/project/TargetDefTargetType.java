package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * Description of enumerated type TargetDef.TargetType.
 */
public class TargetDefTargetType implements java.io.Serializable {
    /**
     * A serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    
    /**
     * Simple constructor.
     */
    public TargetDefTargetType(String pTag, Object pValue) {
        // Only sets the fields; it does not add the instance to sInstanceByTag or
        // sInstanceByValue. Instances made here are therefore not the shared ones that readResolve
        // hands back.
        mTag = pTag;
        mValue = pValue;
    }
    
    
    /**
     * No-argument constructor.
     */
    public TargetDefTargetType() {}

    
    /** The string tags known to this enumeration. */
    static String[] sTags = { "workflow", "one-off" };

    /** A map from the known tags to the object instances. */
    static Map sInstanceByTag;

    /** A map from the known values to the object instances. */
    static Map sInstanceByValue;

    
    /** The string tag. */
    String mTag;
    
    /** The value. */
    transient Object mValue;

    
    /**
     * Both stay null until initialize() runs, so getWorkflow() and getOneOff() return null before
     * then.
     */
    static TargetDefTargetType sWorkflow;
    static TargetDefTargetType sOneOff;
    

    /** Get an instance. */
    public static TargetDefTargetType getWorkflow() { return sWorkflow; }
    
    /** Get an instance. */
    public static TargetDefTargetType getOneOff() { return sOneOff; }
    
    /** Get the tag. */
    public String toString() { return mTag; }
    
    
    /** Initialize the enumeration instances. */
    static void initialize() throws DataModelException {
        // The maps are filled locally and assigned to the statics only after both entries are in,
        // so the static maps are never assigned half filled.
        Map byTag = new HashMap();
        Map byValue = new HashMap();
        
        // The tag and the value are the same string here, and it matches an entry in sTags.
        sWorkflow = new TargetDefTargetType("workflow", "workflow");
        byTag.put(sWorkflow.mTag, sWorkflow);
        byValue.put(sWorkflow.mValue, sWorkflow);
        
        sOneOff = new TargetDefTargetType("one-off", "one-off");
        byTag.put(sOneOff.mTag, sOneOff);
        byValue.put(sOneOff.mValue, sOneOff);
        
        // Replaces any earlier maps outright. Calling initialize() again makes new instances, and
        // the old ones no longer compare equal by identity.
        sInstanceByTag = byTag;
        sInstanceByValue = byValue;
    }

    
    /** Support for the readResolve method. */
    Object readResolve () throws java.io.ObjectStreamException {
        // mValue is transient and is not restored on deserialization, so mTag is the only key used
        // to find the shared instance. sInstanceByTag is null until initialize() has run.
        return RJSupport.resolveEnumerationValue(mTag,
                                                 sInstanceByTag,
                                                 "atg.epub.project.TargetDefTargetType",
                                                 "targetType",
                                                 "atg.epub.project.TargetDef");
    }

} /* end of class TargetDefTargetType */
