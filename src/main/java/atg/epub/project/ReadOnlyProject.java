/*
 * Local EJB view of a project that exposes its completion date, display name, id, and editable and
 * removed flags, plus copyTo, writeInstance and prepareInstanceForWrite.
 */
package atg.epub.project;

import javax.ejb.EJBLocalObject;

public interface ReadOnlyProject extends EJBLocalObject {
	java.sql.Timestamp getCompletionDate()
		throws
			javax.ejb.EJBException;

	java.lang.String getDisplayName()
		throws
			javax.ejb.EJBException;

	boolean isEditable()
		throws
			javax.ejb.EJBException;
		boolean getHasEditable() throws javax.ejb.EJBException;

	java.lang.String getId()
		throws
			javax.ejb.EJBException;

	boolean isRemoved()
		throws
			javax.ejb.EJBException;

	/**
	 * The target is typed as this interface, so any ReadOnlyProject implementation can receive the
	 * copy.
	 */
	void copyTo(atg.epub.project.ReadOnlyProject p_item)
		throws
			javax.ejb.EJBException;

	void writeInstance()
		throws
			javax.ejb.EJBException;

	void prepareInstanceForWrite()
		throws
			javax.ejb.EJBException;

	boolean _isMutable();

}
