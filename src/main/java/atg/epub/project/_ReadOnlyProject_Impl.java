package atg.epub.project;

import atg.epub.project.pv.ReadOnlyProject_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 * Implementation methods for ReadOnlyProject class.
 *
 */
public abstract class _ReadOnlyProject_Impl implements ReadOnlyProject_PV, Serializable
{

    /**
     * Returns true if the representative item has been removed from the
     * repository. Otherwise false is returned.
     */
    public boolean isRemoved() throws EJBException {
        // Default answer for beans. The repository wrapper overrides this to ask the repository.
        return false;
    }

    /**
     *   Dynamically determine the ItemDescriptor name for the ReadOnlyProject implementation.
     *
     *   @return  String which should be the readOnlyProject
     */
    public String _getItemDescriptorName()
    {
        // Must match the "readOnlyProject" descriptor name that the homes use for lookups, queries
        // and removal.
        return "readOnlyProject";
    }

    /**
     *   Dynamically determine the EJB local object interface for the ReadOnlyProject implementation.
     *
     *   @return  The EJB local object interface class for ReadOnlyProject
     */
    public Class _getObjectInterfaceClass()
    {
        return atg.epub.project.ReadOnlyProject.class;
    }

    /**
     * A helper for both EJB and repository version.
     */
    public void copyTo(ReadOnlyProject destination) throws EJBException
    {
    }

}
