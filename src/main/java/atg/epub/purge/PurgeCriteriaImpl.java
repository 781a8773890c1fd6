/*
 * Holds the purge criteria as fixed values. The constructor takes the candidate version
 * repositories, the candidate file systems and the upper and lower purge-time bounds, and stamps
 * the creation time from the system clock. The getters return these values, and only the two
 * bounds can be changed later through setters.
 */
package atg.epub.purge;

import atg.adapter.version.VersionRepository;
import atg.vfs.repository.RepositoryVirtualFileSystem;

/* 
 * This is simply a struct object that contains the criteria.
 */
public class PurgeCriteriaImpl implements PurgeCriteria {
	
	public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PurgeCriteriaImpl.java#1 $$Change: 534451 $";

	/* (non-Javadoc)
	 * @see atg.epub.purge.PurgeCriteria#getCriteriaCreationTime()
	 */
	public long getCriteriaCreationTime() {
		return mCriteriaCreationTime;
	}

	long mCriteriaCreationTime;

	public long getUpperBoundPurgeTime() {
		return mUpperBoundPurgeTime;
	}

	public void setUpperBoundPurgeTime(long pUpperBoundPurgeTime) {
		mUpperBoundPurgeTime = pUpperBoundPurgeTime;
	}
	
	/**
	 * Starts at -1, but every constructor call overwrites it, as it does the lower bound.
	 */
	long mUpperBoundPurgeTime = -1;

	public long getLowerBoundPurgeTime() {
		return mLowerBoundPurgeTime;
	}

	public void setLowerBoundPurgeTime(long pLowerBoundPurgeTime) {
		mLowerBoundPurgeTime = pLowerBoundPurgeTime;
	}
	
	long mLowerBoundPurgeTime = -1;
	private RepositoryVirtualFileSystem[] mCandidateFileSystems;
	private VersionRepository[] mCandidateVersionRepositories;

	public RepositoryVirtualFileSystem[] getCandidateFileSystems() {
		return mCandidateFileSystems;
	}

	public VersionRepository[] getCandidateVersionRepositories() {
		return mCandidateVersionRepositories;
	}

	/**
	 * The arguments come repositories first, then file systems, then the upper bound before the
	 * lower one, so two adjacent long arguments swapped by a caller are not caught.
	 */
	public PurgeCriteriaImpl(VersionRepository[] pCandidateVersionRepositories,
			RepositoryVirtualFileSystem[] pCandidateFileSystems,
			long pUpperBoundPurgeTime,
			long pLowerBoundPurgeTime) {
		
		
		mUpperBoundPurgeTime = pUpperBoundPurgeTime;
		mLowerBoundPurgeTime = pLowerBoundPurgeTime;
		mCandidateFileSystems = pCandidateFileSystems;
		mCandidateVersionRepositories = pCandidateVersionRepositories;
		mCriteriaCreationTime = System.currentTimeMillis();
		
	}

}
