package atg.epub.project;

import atg.epub.project.pv.PendingDeployment_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _PendingDeployment_Impl
    implements PendingDeployment_PV,  Serializable
{

/**
 * <p>
 * Is the bean removed?
 * @exception EJBException
 * @return boolean
 */

public boolean isRemoved ()
   throws EJBException
{
   return false;
}

/**
 * <p>
 * Returns the item descriptor name.
 * @return String
 */

public String _getItemDescriptorName ()
{
    return "pendingDeployment";
}

/**
 * <p>
 * Returns the class of the RepositoryObject extension interface.
 * @return Class
 */

public Class _getObjectInterfaceClass ()
{
    return PendingDeployment.class;
}

/**
 * <p>
 * Copies all data from this bean to the PendingDeployment
 * that is used as an argument of the bean.
 * @param pLocal
 * @exception EJBException
 */

public void copyTo (PendingDeployment pLocal)
  throws EJBException
{
    // Object values are passed by reference, so the target shares lists, arrays and linked
    // deployments with this one.
    pLocal.setURI(getURI());
    pLocal.setCreationTime(getCreationTime());
    pLocal.setCreator(getCreator());
    pLocal.setDeployTime(getDeployTime());
    pLocal.setErrorParams(getErrorParams());
    // For null-supported properties the presence flag is checked first. An absent value is copied
    // as absent rather than as false or 0.
    if (!getHasForceFull())
       pLocal.setHasForceFull(false);
    else
       pLocal.setForceFull(isForceFull());
    pLocal.setMessageCode(getMessageCode());
    pLocal.setNext(getNext());
    pLocal.setPrevious(getPrevious());
    pLocal.setProjectIDs(getProjectIDs());
    if (!getHasStatus())
       pLocal.setHasStatus(false);
    else
       pLocal.setStatus(getStatus());
    if (!getHasStrictFileOps())
       pLocal.setHasStrictFileOps(false);
    else
       pLocal.setStrictFileOps(getStrictFileOps());
    if (!getHasStrictRepoOps())
       pLocal.setHasStrictRepoOps(false);
    else
       pLocal.setStrictRepoOps(getStrictRepoOps());
    pLocal.setTargetID(getTargetID());
    pLocal.setType(getType());
   
   }
}
