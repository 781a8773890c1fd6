/*
 * Declares bean-style accessors for a deployment target definition: agents, creation time,
 * description, destinations, display name, the flagAgents and halted flags, id, initial snapshot
 * name, surrogate target and target type, plus a read-only version and the copy and write hooks
 * shared across this package.
 */
package atg.epub.project.pv;

import atg.epub.project.TargetDef;
import atg.epub.project.TargetDefTargetType;

import java.util.Map;

import javax.ejb.EJBException;

public interface TargetDef_PV extends atg.epub.project.TargetDef {
	java.util.Set getAgents()
		throws
			javax.ejb.EJBException;

	void setAgents(java.util.Set p_agents)
		throws
			javax.ejb.EJBException;

	java.sql.Timestamp getCreationTime()
		throws
			javax.ejb.EJBException;

	void setCreationTime(java.sql.Timestamp p_creationTime)
		throws
			javax.ejb.EJBException;

	java.lang.String getDescription()
		throws
			javax.ejb.EJBException;

	void setDescription(java.lang.String p_description)
		throws
			javax.ejb.EJBException;

	/**
	 * Destinations is a raw Map, so the compiler checks neither keys nor values, and callers must
	 * cast what they read.
	 */
	Map getDestinations()
		throws
			EJBException;

	void setDestinations(Map p_destinations)
		throws
			EJBException;

	java.lang.String getDisplayName()
		throws
			javax.ejb.EJBException;

	void setDisplayName(java.lang.String p_displayName)
		throws
			javax.ejb.EJBException;

	boolean isFlagAgents()
		throws
			javax.ejb.EJBException;
		/**
		 * flagAgents and halted each have an is-getter, a getHas-getter, a setter and a
		 * setHas-setter taking a modified flag, matching the boolean properties of Project_PV.
		 */
		boolean getHasFlagAgents() throws javax.ejb.EJBException;

	void setFlagAgents(boolean p_flagAgents)
		throws
			javax.ejb.EJBException;
		void setHasFlagAgents(boolean p_flagAgentsModified) throws javax.ejb.EJBException;

	boolean isHalted()
		throws
			javax.ejb.EJBException;
		boolean getHasHalted() throws javax.ejb.EJBException;

	void setHalted(boolean p_halted)
		throws
			javax.ejb.EJBException;
		void setHasHalted(boolean p_haltedModified) throws javax.ejb.EJBException;

	java.lang.String getId()
		throws
			javax.ejb.EJBException;

	void setId(java.lang.String p_id)
		throws
			javax.ejb.EJBException;

	java.lang.String getInitialSnapshotName()
		throws
			javax.ejb.EJBException;

	void setInitialSnapshotName(java.lang.String p_initialSnapshotName)
		throws
			javax.ejb.EJBException;

	/**
	 * The surrogate is itself a TargetDef, so one target definition can refer to another through
	 * setSurrogateFor.
	 */
	TargetDef getSurrogateFor()
		throws
			javax.ejb.EJBException;

	void setSurrogateFor(TargetDef p_surrogateFor)
		throws
			javax.ejb.EJBException;

	TargetDefTargetType getTargetType()
		throws
			javax.ejb.EJBException;

	void setTargetType(TargetDefTargetType p_targetType)
		throws
			javax.ejb.EJBException;

	/**
	 * version has only a getter and getHasVersion; no setter is declared.
	 */
	int getVersion()
		throws
			javax.ejb.EJBException;
		boolean getHasVersion() throws javax.ejb.EJBException;

	boolean isRemoved()
		throws
			javax.ejb.EJBException;

	void copyTo(atg.epub.project.TargetDef p_item)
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
