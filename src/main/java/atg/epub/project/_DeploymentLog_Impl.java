package atg.epub.project;

import atg.epub.project.pv.DeploymentLog_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 * This abstract base class enables code-sharing between the bean and repository implementations of the DeploymentLog interface.
 */

public abstract class _DeploymentLog_Impl
	implements DeploymentLog_PV, Serializable
{

	/**
	 * Bean default. The repository implementation overrides this with the item's removed state.
	 */
	public boolean isRemoved()
		throws EJBException
	{ return false; }

	/**
	 * Returns the name of this object's repository item descriptor
	 * @return The literal string "deploymentLog"
	 */

	public String _getItemDescriptorName() { return "deploymentLog"; }

	/**
	 * Returns the local object interface used to create this JavaBean
	 * @return Class object for atg.epub.project.DeploymentLog
	 */

	public Class _getObjectInterfaceClass() { return DeploymentLog.class; }

	/**
	 * Copies the properties of this deploymentLog to given deploymentLog
	 * @param destination The DeploymentLog to copy the property values to
	 * @throws EJBException
	 */

	public void copyTo(DeploymentLog destination)
		throws EJBException
	{
		// The id is not copied, so the destination keeps its own id.
		destination.setActor(getActor());
		destination.setBeginTime(getBeginTime());
		destination.setDelimitedProjectIds(getDelimitedProjectIds());
		destination.setDelimiter(getDelimiter());
		destination.setDeploymentId(getDeploymentId());
		destination.setDeploymentMode(getDeploymentMode());
		destination.setDeploymentType(getDeploymentType());
		destination.setEndTime(getEndTime());
		destination.setLogTime(getLogTime());
		destination.setStatus(getStatus());
		// An absent value stays absent on the destination instead of being copied as a number.
		// Only a present value is written.
		if (getHasStrictFileOps() == false)
			destination.setHasStrictFileOps (false);
		else
			destination.setStrictFileOps(getStrictFileOps());
		if (getHasStrictRepoOps() == false)
			destination.setHasStrictRepoOps (false);
		else
			destination.setStrictRepoOps(getStrictRepoOps());
		destination.setTargetName(getTargetName());
	}

}
