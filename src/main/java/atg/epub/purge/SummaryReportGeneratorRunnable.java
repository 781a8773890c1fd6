package atg.epub.purge;

/** A runnable to execute background generation of summary reports */
public class SummaryReportGeneratorRunnable implements Runnable {
	public SummaryReportGeneratorRunnable(PurgingService pService, long pMaxAgeDays)
	{
		mPurgingService = pService;
		mMaxAgeDays  = pMaxAgeDays;
	}
	
	//-------------------------------------
	long mMaxAgeDays = -1;
	public long getMaxAgeDays() {
		return mMaxAgeDays;
	}

	//-------------------------------------
	public void setMaxAgeDays(long pMaxAgeDays) {
		mMaxAgeDays = pMaxAgeDays;
	}

	//-------------------------------------
	PurgingService mPurgingService;
	public void setPurgingService(PurgingService pPurgingService) {
		mPurgingService = pPurgingService;
	}

	public PurgingService getPurgingService() {
		return mPurgingService;
	}

	private Throwable mLastExecutionError;
	private PurgeResultSummary mLastSummary;

	public Throwable getLastExecutionError() {
		return mLastExecutionError;
	}

	public PurgeResultSummary getLastSummary() {
		return mLastSummary;
	}

	//-------------------------------------
	public void run() {
	  
	  // Prevent two summary generations from running at once.
	  synchronized(PurgingService.sSummaryGenerationMutex) 
		{
			// Read inside the lock. A value of -1 means unset and fails the run; the error is
			// stored in mLastExecutionError, not thrown to the caller.
			long maxAgeDays = getMaxAgeDays();
		
			try {
				if (maxAgeDays == -1) {
					throw new IllegalArgumentException("maxAgeDays must be set prior to every execution of this thread.");
				}

				// we are now executing, so set the outputs to null
				mLastExecutionError = null;
				// Cleared only once the max age is valid, so a failure inside execute leaves no
				// earlier summary behind.
				mLastSummary = null;
				// Execute the purging service first
				mLastSummary = getPurgingService().execute(maxAgeDays, Boolean.TRUE.booleanValue());
				
				// Specify no longer valid
				mMaxAgeDays = -1;
			}
			catch (Throwable throwable) {
				// After a failure mMaxAgeDays is not reset, so a retry reuses the same value.
				// After a success it must be set again before the next run.
				mLastExecutionError = throwable;
			} 
			finally {
				// control is being returned to the original thread, so wake up the waiting threads
				PurgingService.sSummaryGenerationMutex.notifyAll();
			}
		}
	}
	//-------------------------------------
}
