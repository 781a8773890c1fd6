package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * An in-memory copy of a pending deployment. Nothing is persisted, so the write, prepare and
 * remove hooks below do nothing.
 */
public class _PendingDeployment_BeanImpl
    extends _PendingDeployment_Impl
    implements RJBeanObject
{
  private static final long serialVersionUID = 1L;

/**
 * <p>Support for the URI of the file or folder to deploy attribute bean property.</p>
 */

String mURI;

/**
 * <p>
 * Accessor for the bean property URI.
 * @return String
 */

public String getURI ()
{
    return mURI;
}

/**
 * <p>
 * Mutator for the bean property URI.</p>
 *
 * @param pURI
 */

public void setURI (String pURI)
{
    mURI = pURI;
}

/**
 * <p>Support for the Time of the creation of this PendingDeployment item attribute bean property.</p>
 */

Timestamp mCreationTime;

/**
 * <p>
 * Accessor for the bean property CreationTime.
 * @return Timestamp
 */

public Timestamp getCreationTime ()
{
    return mCreationTime;
}

/**
 * <p>
 * Mutator for the bean property CreationTime.</p>
 *
 * @param pCreationTime
 */

public void setCreationTime (Timestamp pCreationTime)
{
    mCreationTime = pCreationTime;
}

/**
 * <p>Support for the User who created this Deployment item attribute bean property.</p>
 */

String mCreator;

/**
 * <p>
 * Accessor for the bean property Creator.
 * @return String
 */

public String getCreator ()
{
    return mCreator;
}

/**
 * <p>
 * Mutator for the bean property Creator.</p>
 *
 * @param pCreator
 */

public void setCreator (String pCreator)
{
    mCreator = pCreator;
}

/**
 * <p>Support for the Time for the scheduled deployment attribute bean property.</p>
 */

Timestamp mDeployTime;

/**
 * <p>
 * Accessor for the bean property DeployTime.
 * @return Timestamp
 */

public Timestamp getDeployTime ()
{
    return mDeployTime;
}

/**
 * <p>
 * Mutator for the bean property DeployTime.</p>
 *
 * @param pDeployTime
 */

public void setDeployTime (Timestamp pDeployTime)
{
    mDeployTime = pDeployTime;
}

/**
 * <p>
 * List of parameters to error message.
 */

List mErrorParams;

/**
 * <p>
 * Accessor for the bean property ErrorParams.
 * @return List
 */

public List getErrorParams ()
{
    return mErrorParams;
}

/**
 * <p>
 * Mutator for the bean property ErrorParams.</p>
 *
 * @param pErrorParams
 */

public void setErrorParams (List pErrorParams)
{
    // Stores the caller's list reference, so later changes to that list show through this bean.
    mErrorParams = pErrorParams;
}

/**
 * <p>Support for the Flag indicating full redeployment attribute bean property.</p>
 */

boolean mForceFull;

/**
 * <p>Support for the Flag indicating full redeployment attribute null support bean property.</p>
 */

boolean mHasForceFull = true;

/**
 * <p>
 * Accessor for the bean property ForceFull.
 * @return boolean
 */

public boolean isForceFull ()
{
    return mForceFull;
}

/**
 * <p>
 * Accessor for the boolean bean property HasForceFullnull support.
 * @exception EJBException
 * @return boolean
 */

public boolean getHasForceFull ()
   throws EJBException
{
    return mHasForceFull;
}

/**
 * <p>
 * Mutator for the bean property ForceFull.</p>
 *
 * @param pForceFull
 */

public void setForceFull (boolean pForceFull)
{
    mForceFull = pForceFull;
// Setting a value always marks it present, so a later copyTo passes the value on instead of an
// absent marker.
mHasForceFull = true;
}

/**
 * <p>
 * Mutator for the bean property HasForceFull null support.</p>
 *
 * @exception EJBException
 * @param pHasForceFull
 */

public void setHasForceFull (boolean pHasForceFull)
   throws EJBException
{
    mHasForceFull = pHasForceFull;
    // Clearing presence also resets the value to false, so isForceFull never returns a stale true
    // for an absent value.
    if (pHasForceFull == false) {
       mForceFull = false;
    }
}

/**
 * <p>Support for the id attribute bean property.</p>
 */

String mId;

/**
 * <p>
 * Accessor for the bean property Id.
 * @return String
 */

public String getId ()
{
    return mId;
}

/**
 * <p>
 * Mutator for the bean property Id.</p>
 *
 * @param pId
 */

public void setId (String pId)
{
    mId = pId;
}

/**
 * <p>
 * Code for the status message.
 */

String mMessageCode;

/**
 * <p>
 * Accessor for the bean property MessageCode.
 * @return String
 */

public String getMessageCode ()
{
    return mMessageCode;
}

/**
 * <p>
 * Mutator for the bean property MessageCode.</p>
 *
 * @param pMessageCode
 */

public void setMessageCode (String pMessageCode)
{
    mMessageCode = pMessageCode;
}

/**
 * <p>Support for the Next deployment in the queue attribute bean property.</p>
 */

PendingDeployment mNext;

/**
 * <p>
 * Accessor for the bean property Next.
 * @return PendingDeployment
 */

public PendingDeployment getNext ()
{
    return mNext;
}

/**
 * <p>
 * Mutator for the bean property Next.</p>
 *
 * @param pNext
 */

public void setNext (PendingDeployment pNext)
{
    // Only this side of the link is set. The other deployment's previous is not updated, so
    // callers must keep next and previous consistent themselves.
    mNext = pNext;
}

/**
 * <p>Support for the Previous deployment in the queue attribute bean property.</p>
 */

PendingDeployment mPrevious;

/**
 * <p>
 * Accessor for the bean property Previous.
 * @return PendingDeployment
 */

public PendingDeployment getPrevious ()
{
    return mPrevious;
}

/**
 * <p>
 * Mutator for the bean property Previous.</p>
 *
 * @param pPrevious
 */

public void setPrevious (PendingDeployment pPrevious)
{
    // Like setNext, this sets one side of the link only.
    mPrevious = pPrevious;
}

/**
 * <p>Support for the IDs of the projects to deploy attribute bean property.</p>
 */

String[] mProjectIDs;

/**
 * <p>
 * Accessor for the bean property ProjectIDs.
 * @return String[]
 */

public String[] getProjectIDs ()
{
    return mProjectIDs;
}

/**
 * <p>
 * Mutator for the bean property ProjectIDs.</p>
 *
 * @param pProjectIDs
 */

public void setProjectIDs (String[] pProjectIDs)
{
    // Stores the caller's array reference, with no copy made.
    mProjectIDs = pProjectIDs;
}

/**
 * <p>Support for the State of the deployment attribute bean property.</p>
 */

int mStatus;

/**
 * <p>Support for the State of the deployment attribute null support bean property.</p>
 */

boolean mHasStatus = true;

/**
 * <p>
 * Accessor for the bean property Status.
 * @return int
 */

public int getStatus ()
{
    return mStatus;
}

/**
 * <p>
 * Accessor for the boolean bean property HasStatusnull support.
 * @exception EJBException
 * @return boolean
 */

public boolean getHasStatus ()
   throws EJBException
{
    return mHasStatus;
}

/**
 * <p>
 * Mutator for the bean property Status.</p>
 *
 * @param pStatus
 */

public void setStatus (int pStatus)
{
    mStatus = pStatus;
// Marks the status present. A fresh bean already reports present, with status 0.
mHasStatus = true;
}

/**
 * <p>
 * Mutator for the bean property HasStatus null support.</p>
 *
 * @exception EJBException
 * @param pHasStatus
 */

public void setHasStatus (boolean pHasStatus)
   throws EJBException
{
    mHasStatus = pHasStatus;
    if (pHasStatus == false) {
       // When absent, status reads as 0, which cannot be told apart from a real 0 without
       // getHasStatus.
       mStatus = 0;
    }
}

/**
 * <p>Support for the StrictFileOps attribute bean property.</p>
 */

int mStrictFileOps;

/**
 * <p>Support for the StrictFileOps attribute null support bean property.</p>
 */

boolean mHasStrictFileOps = true;

/**
 * <p>
 * Accessor for the bean property StrictFileOps.
 * @return int
 */

public int getStrictFileOps ()
{
    return mStrictFileOps;
}

/**
 * <p>
 * Accessor for the boolean bean property HasStrictFileOpsnull support.
 * @exception EJBException
 * @return boolean
 */

public boolean getHasStrictFileOps ()
   throws EJBException
{
    return mHasStrictFileOps;
}

/**
 * <p>
 * Mutator for the bean property StrictFileOps.</p>
 *
 * @param pStrictFileOps
 */

public void setStrictFileOps (int pStrictFileOps)
{
    mStrictFileOps = pStrictFileOps;
mHasStrictFileOps = true;
}

/**
 * <p>
 * Mutator for the bean property HasStrictFileOps null support.</p>
 *
 * @exception EJBException
 * @param pHasStrictFileOps
 */

public void setHasStrictFileOps (boolean pHasStrictFileOps)
   throws EJBException
{
    mHasStrictFileOps = pHasStrictFileOps;
    if (pHasStrictFileOps == false) {
       // When absent, StrictFileOps reads as 0. Check getHasStrictFileOps to tell the two apart.
       mStrictFileOps = 0;
    }
}

/**
 * <p>Support for the StrictRepoOps attribute bean property.</p>
 */

int mStrictRepoOps;

/**
 * <p>Support for the StrictRepoOps attribute null support bean property.</p>
 */

boolean mHasStrictRepoOps = true;

/**
 * <p>
 * Accessor for the bean property StrictRepoOps.
 * @return int
 */

public int getStrictRepoOps ()
{
    return mStrictRepoOps;
}

/**
 * <p>
 * Accessor for the boolean bean property HasStrictRepoOpsnull support.
 * @exception EJBException
 * @return boolean
 */

public boolean getHasStrictRepoOps ()
   throws EJBException
{
    return mHasStrictRepoOps;
}

/**
 * <p>
 * Mutator for the bean property StrictRepoOps.</p>
 *
 * @param pStrictRepoOps
 */

public void setStrictRepoOps (int pStrictRepoOps)
{
    mStrictRepoOps = pStrictRepoOps;
mHasStrictRepoOps = true;
}

/**
 * <p>
 * Mutator for the bean property HasStrictRepoOps null support.</p>
 *
 * @exception EJBException
 * @param pHasStrictRepoOps
 */

public void setHasStrictRepoOps (boolean pHasStrictRepoOps)
   throws EJBException
{
    mHasStrictRepoOps = pHasStrictRepoOps;
    if (pHasStrictRepoOps == false) {
       // When absent, StrictRepoOps reads as 0. Check getHasStrictRepoOps to tell the two apart.
       mStrictRepoOps = 0;
    }
}

/**
 * <p>Support for the Target ID for this deplyment attribute bean property.</p>
 */

String mTargetID;

/**
 * <p>
 * Accessor for the bean property TargetID.
 * @return String
 */

public String getTargetID ()
{
    return mTargetID;
}

/**
 * <p>
 * Mutator for the bean property TargetID.</p>
 *
 * @param pTargetID
 */

public void setTargetID (String pTargetID)
{
    mTargetID = pTargetID;
}

/**
 * <p>Support for the Type of deployment attribute bean property.</p>
 */

PendingDeploymentType mType;

/**
 * <p>
 * Accessor for the bean property Type.
 * @return PendingDeploymentType
 */

public PendingDeploymentType getType ()
{
    return mType;
}

/**
 * <p>
 * Mutator for the bean property Type.</p>
 *
 * @param pType
 */

public void setType (PendingDeploymentType pType)
{
    mType = pType;
}

/**
 * <p>Support for the Version attribute bean property.</p>
 */

int mVersion;

/**
 * <p>Support for the Version attribute null support bean property.</p>
 */

boolean mHasVersion = true;

/**
 * <p>
 * Accessor for the bean property Version.
 * @return int
 */

public int getVersion ()
{
    return mVersion;
}

/**
 * <p>
 * Accessor for the boolean bean property HasVersionnull support.
 * @exception EJBException
 * @return boolean
 */

public boolean getHasVersion ()
   throws EJBException
{
    return mHasVersion;
}

/**
 * <p>
 * Does nothing for a bean instance.
 * @exception EJBException
 */

public void writeInstance ()
   throws EJBException
{

}

/**
 * <p>
 * Does nothing for a bean instance.
 * @exception EJBException
 */

public void prepareInstanceForWrite ()
   throws EJBException
{

}

/**
 * <p>
 * Does nothing for a bean instance.
 * @exception RemoveException
 */

public void remove ()
   throws RemoveException
{

}

/**
 * <p>
 * Returns true if the given local object is this bean.
 * @param prim
 * @return boolean
 */

public boolean isIdentical (EJBLocalObject prim)
{
    // Identity is by reference. Two beans holding the same id are not identical.
    return prim == this;
}

/**
 * <p>
 * Is the bean is changeable?
 * @return boolean
 */

public boolean _isMutable ()
{
     return true;
}

/**
 * <p>
 * Returns the local home associated with the bean.
 * @return EJBLocalHome
 */

public EJBLocalHome getEJBLocalHome ()
{
     // The local home is the bean home, not the repository home returned by _getRepositoryHome.
     return EPubHomes.beanImpl.mPendingDeploymentHome;
}

/**
 * <p>
 * Returns the repository home.
 * @return EJBLocalHome
 */

public EJBLocalHome _getRepositoryHome ()
{
     return EPubHomes.reposImpl.mPendingDeploymentHome;
}

/**
 * <p>
 * Returns the primary key of the bean.
 * @exception EJBException
 * @return Object
 */

public Object getPrimaryKey ()
   throws EJBException
{
     // A bean has no primary key of its own, so the call is handed to RJSupport.
     return RJSupport.cantCallGetPrimaryKeyOnBean();
}
}
