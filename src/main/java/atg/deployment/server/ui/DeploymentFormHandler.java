/*
 * Backs the deployment administration pages. Form fields bind to the properties below, and each
 * handleX method runs a fixed chain of pre-hook, operation and post-hook against deployments and
 * targets obtained from the configured DeploymentServer. Every step reports problems as localized
 * form exceptions through the processException family, which also marks the transaction for
 * rollback. The handler calls checkFormRedirect after each step, so the base class can redirect to
 * the failure URL as soon as an error is recorded, and a false result ends the chain. Only the
 * last call in each handler passes the success URL, and the override commits the transaction there
 * only when there is no error and no rollback mark. The scheduling paths share date handling:
 * getDateLocale supplies a cached locale, validateDate and validateTime check the form strings,
 * and parseDateTime combines them into a Calendar that is then checked against a one-day backdate
 * window.
 */
package atg.deployment.server.ui;

import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.queue.QueueFulfillerAction;
import atg.deployment.server.topology.TargetDef;
import atg.droplet.DropletException;
import atg.droplet.TransactionalFormHandler;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.Profile;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.servlet.ServletException;

/**
 * Form handler for deployment administration: scheduling, stopping, resuming,
 * rolling back, running and deleting deployments, rejecting projects, and
 * halting, resuming, resetting and initializing targets.
 */
public class DeploymentFormHandler extends TransactionalFormHandler {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/ui/DeploymentFormHandler.java#3 $$Change: 534451 $";

  /**
   * 86,400,000 ms is 24 × 60 × 60 × 1000, one day. scheduleDeployment and updateSchedule refuse
   * any time earlier than now minus this window with errorTimeInPast, and they accept past times
   * inside it. At 09:00, for example, 10:00 of the previous day is 23 hours back and passes, while
   * 08:00 of the previous day is 25 hours back and is refused.
   */
  public static final long MAX_BACKDATE_INTERVAL = 86400000L;

  // ------------------------------------------------------------------
  // Property : deployProjectIDs
  // Array of Project IDs as String to specify which projects to deploy.
  //  required - for all requests except full target deploy
  String[] mProjectIDs;
  /**
   * scheduleDeployment passes this whole array to deployProjects. When reverseDeployment is set,
   * it passes only the first element to deployPrevious. In both cases checkProjects has first
   * looked up every ID.
   */
  public String[] getDeployProjectIDs() {
    return mProjectIDs;
  }
  public void setDeployProjectIDs(String[] pProjectIDs) {
    mProjectIDs = pProjectIDs;
  }
  // ------------------------------------------------------------------
  // Property : initialDeploymentTargetID
  // The target id for which an initial deployment is to be created.
  String mInitialDeploymentTargetID;
  /**
   * createInitialDeployment uses this one ID for two lookups: the runtime Target from the
   * deployment server and the TargetDef from the topology manager. The raw ID is also the
   * parameter of the errorInvalidTarget message.
   */
  public String getInitialDeploymentTargetID() {
    return mInitialDeploymentTargetID;
  }
  public void setInitialDeploymentTargetID(String pInitialDeploymentTargetID) {
    this.mInitialDeploymentTargetID = pInitialDeploymentTargetID;
  }

  // ------------------------------------------------------------------
  // Property : deployTargetId
  // The target id.
  // required
  String mDeployTargetId;
  /**
   * Read only by scheduleDeployment. An unknown ID produces errorNoSuchTarget after the time
   * checks have already passed.
   */
  public String getDeployTargetId() {
    return mDeployTargetId;
  }
  public void setDeployTargetId(String pDeployTargetId) {
    this.mDeployTargetId = pDeployTargetId;
  }
  // ------------------------------------------------------------------
  // Property : forceFull
  // Flag specifying whether full deployment should be done.
  // default: false
  boolean mForceFull;
  /**
   * Passed through to deployProjects or deployPrevious. fullDeployTarget ignores it and always
   * passes true.
   */
  public boolean isForceFull() {
    return mForceFull;
  }
  public void setForceFull(boolean pForceFull) {
    this.mForceFull = pForceFull;
  }
  // ------------------------------------------------------------------
  // Property : useNowForTime
  // Flag specifying whether time specified from the form should be used or just current time.
  //   default: false
  boolean mUseNowForTime;
  /**
   * When true, formattedDate and formattedTime are neither read nor validated, and the one-day
   * backdate check is skipped. In reverse mode the target must then also report isBackDeployable.
   */
  public boolean isUseNowForTime() {
    return mUseNowForTime;
  }
  public void setUseNowForTime(boolean pUseNowForTime) {
    this.mUseNowForTime = pUseNowForTime;
  }

  // ------------------------------------------------------------------
  // Property : deploymentServer
  // Object reference to the local deployment server. required
  DeploymentServer mDeploymentServer;
  /**
   * Every operation starts here: deployments are found with getDeploymentByID and targets with
   * getTargetByID. A null result from either is treated as "not found".
   */
  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }
  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    this.mDeploymentServer = pDeploymentServer;
  }

  // ------------------------------------------------------------------

  /**
   * Property : formattedDate
   * This is an input field from the form that specifies the
   * date when the deployment is to be scheduled.
   */
  String mFormattedDate = "";
  /**
   * Property : formattedDate
   * This is an input field from the form that specifies the
   * date when the deployment is to be scheduled.
   */
  public String getFormattedDate() {
    // An empty or blank value passes validateDate, and parseDateTime then takes today's date from
    // the current time instead of parsing.
    return mFormattedDate;
  }
  /**
   * Property : formattedDate
   * This is an input field from the form that specifies the
   * date when the deployment is to be scheduled.
   */
  public void setFormattedDate(String pFormattedDate) {
    this.mFormattedDate = pFormattedDate;
  }

  // ------------------------------------------------------------------

  /**
   * Property : formattedTime
   * This is an input field from the form that specifies the
   * time when the deployment is to be scheduled.
   */
  String mFormattedTime = "";
  /**
   * Property : formattedTime
   * This is an input field from the form that specifies the
   * time when the deployment is to be scheduled.
   */
  public String getFormattedTime() {
    // An empty value passes validateTime. parseDateTime then uses midnight if a date was given, or
    // the current hour and minute if the date is empty too. Only hours and minutes of a typed time
    // are kept.
    return mFormattedTime;
  }
  /**
   * Property : formattedTime
   * This is an input field from the form that specifies the
   * time when the deployment is to be scheduled.
   */
  public void setFormattedTime(String pFormattedTime) {
    this.mFormattedTime = pFormattedTime;
  }

  // ------------------------------------------------------------------

  /**
   * Property : formRenderTimestamp
   * This is an input field from the form specifying the
   * time and day on which the form was rendered.
   */
  long mFormRenderTimestamp;
  /**
   * Property : formRenderTimestamp
   * This is an input field from the form specifying the
   * time and day on which the form was rendered.
   */
  public long getFormRenderTimestamp() {
    // Epoch milliseconds compared for exact equality with the parsed date and time. Because that
    // Calendar always has zero seconds and milliseconds, only a timestamp on a whole minute can
    // match. The default 0 matches no realistic form input.
    return mFormRenderTimestamp;
  }
  /**
   * Property : formRenderTimestamp
   * This is an input field from the form specifying the
   * time and day on which the form was rendered.
   */
  public void setFormRenderTimestamp(long pFormRenderTimestamp) {
    this.mFormRenderTimestamp = pFormRenderTimestamp;
  }

  // ------------------------------------------------------------------

  /**
   * Input field providing the style of date format used to parse
   * the date. Date styles are as defined in DateFormat.
   */
  Integer mDateStyle = new Integer(DateFormat.SHORT);
  /**
   * Input field providing the style of date format used to parse
   * the date. Date styles are as defined in DateFormat.
   */
  public Integer getDateStyle() {
    // A DateFormat style constant such as SHORT, MEDIUM or LONG, used both to validate and to
    // parse. getDateExample falls back to SHORT when this is null, while the scheduling paths call
    // intValue on it directly.
    return mDateStyle;
  }
  /**
   * Input field providing the style of date format used to parse
   * the date. Date styles are as defined in DateFormat.
   */
  public void setDateStyle(Integer pDateStyle) {
    this.mDateStyle = pDateStyle;
  }

  // ------------------------------------------------------------------

  /**
   * Input field providing the style of time format used to parse
   * the time. Time styles are as defined in DateFormat.
   */
  Integer mTimeStyle = new Integer(DateFormat.SHORT);
  /**
   * Input field providing the style of time format used to parse
   * the time. Time styles are as defined in DateFormat.
   */
  public Integer getTimeStyle() {
    // The same role as dateStyle but for the time string, applied through
    // DateFormat.getTimeInstance in validateTime, parseDateTime and getTimeExample.
    return mTimeStyle;
  }
  /**
   * Input field providing the style of time format used to parse
   * the time. Time styles are as defined in DateFormat.
   */
  public void setTimeStyle(Integer pTimeStyle) {
    this.mTimeStyle = pTimeStyle;
  }

  // ------------------------------------------------------------------

  /**
   * Input field providing the leniency of the date format
   * used to parse the date.
   */
  boolean mLenientDateFormat = false;
  /**
   * Input field providing the leniency of the date format
   * used to parse the date.
   */
  public boolean getLenientDateFormat() {
    // When false, parsing is strict, so an out-of-range field such as a thirteenth month is a
    // parse failure rather than being rolled into the next year. The same flag applies in
    // validateDate and in parseDateTime.
    return mLenientDateFormat;
  }
  /**
   * Input field providing the leniency of the date format
   * used to parse the date.
   */
  public void setLenientDateFormat(boolean pLenientDateFormat) {
    this.mLenientDateFormat = pLenientDateFormat;
  }

  // ------------------------------------------------------------------

  boolean mLenientTimeFormat = false;

  public boolean getLenientTimeFormat() {
    // The leniency counterpart for time parsing, applied in both validateTime and parseDateTime so
    // that validation and parsing agree.
    return mLenientTimeFormat;
  }

  public void setLenientTimeFormat(boolean pLenientTimeFormat) {
    this.mLenientTimeFormat = pLenientTimeFormat;
  }

  // ------------------------------------------------------------------
  // Property : rejectProjectIDs
  // Array of Project IDs as String to specify which projects to reject.
  // required - for reject only
  String[] mRejectProjectIDs;
  public String[] getRejectProjectIDs() {
    // rejectProjects looks up every entry with findById. The loop has no null check, so the form
    // must supply at least an empty array.
    return mRejectProjectIDs;
  }
  public void setRejectProjectIDs(String[] pRejectProjectIDs) {
    this.mRejectProjectIDs = pRejectProjectIDs;
  }

  // ------------------------------------------------------------------
  // Property : renounceProjectIDs
  // Array of Project IDs as String to specify which projects to renounce.
  String[] mRenounceProjectIDs;
  public String[] getRenounceProjectIDs() {
    return mRenounceProjectIDs;
  }
  public void setRenounceProjectIDs(String[] pRenounceProjectIDs) {
    this.mRenounceProjectIDs = pRenounceProjectIDs;
  }

  // ------------------------------------------------------------------
  // Property : deleteDeployment
  // Deployment ID for a single deployment to be deleted. as string.
  String mDeleteDeployment;
  public String getDeleteDeployment() {
    // A single deployment ID for deleteDeployment, which also tells that deployment's accessible
    // agents to cancel it.
    return mDeleteDeployment;
  }
  public void setDeleteDeployment(String pDeleteDeployment) {
    this.mDeleteDeployment = pDeleteDeployment;
  }

  // ------------------------------------------------------------------
  // Property : deleteDeployments
  // Deployment IDs of the deployments to be deleted.
  String[] mDeleteDeployments;
  public String[] getDeleteDeployments() {
    // IDs for the bulk deleteDeployments path, which deletes each found deployment but sends no
    // cancellation to agents.
    return mDeleteDeployments;
  }
  public void setDeleteDeployments(String[] pDeleteDeployments) {
    this.mDeleteDeployments = pDeleteDeployments;
  }

  // ------------------------------------------------------------------
  // Property : stopDeployment
  // Deployment ID for a single deployment to be stopped.
  String mStopDeployment;
  public String getStopDeployment() {
    // ID looked up by stopDeployment. The deployment must exist and report isStoppable before stop
    // is called.
    return mStopDeployment;
  }
  public void setStopDeployment(String pStopDeployment) {
    this.mStopDeployment = pStopDeployment;
  }

  // ------------------------------------------------------------------
  // Property : resumeDeployment
  // Deployment ID for a single deployment to be resumed.
  String mResumeDeployment;
  public String getResumeDeployment() {
    // ID looked up by resumeDeployment. The deployment must exist and report isResumable.
    return mResumeDeployment;
  }
  public void setResumeDeployment(String pResumeDeployment) {
    this.mResumeDeployment = pResumeDeployment;
  }

  // ------------------------------------------------------------------
  // Property : rollbackDeployment
  // Deployment ID for a single deployment to be rolledback.
  String mRollbackDeployment;
  public String getRollbackDeployment() {
    // ID looked up by rollbackDeployment. The deployment must exist and report isRollbackable.
    return mRollbackDeployment;
  }
  public void setRollbackDeployment(String pRollbackDeployment) {
    this.mRollbackDeployment = pRollbackDeployment;
  }

  // ------------------------------------------------------------------
  // Property : note
  // A note / comment for an operation.
  String mNote;

  public String getNote() {
    // Free text stored as the comment of the rejectDeployment history entry that rejectProjects
    // adds to each rejected project.
    return mNote;
  }
  public void setNote(String pNote) {
    this.mNote = pNote;
  }

  // ------------------------------------------------------------------
  // Property : deploymentID
  // Deployment ID for a single deployment to be updated.
  String mDeploymentID;
  public String getDeploymentID() {
    // ID of the deployment whose time updateSchedule changes. Only deployments still in the
    // WAITING_SCHEDULED state are accepted.
    return mDeploymentID;
  }
  public void setDeploymentID(String pDeploymentID) {

    this.mDeploymentID = pDeploymentID;
  }

  // ------------------------------------------------------------------
  // Property : rejectTargetId
  // The target id.
  String mRejectTargetId;

  public String getRejectTargetId() {
    // Used twice in rejectProjects: to fetch the Target and as the key into each project's
    // deployment-status map, so it must match the map's target IDs exactly.
    return mRejectTargetId;
  }
  public void setRejectTargetId(String pRejectTargetId) {
    this.mRejectTargetId = pRejectTargetId;
  }

  // ------------------------------------------------------------------
  // Property : renounceTargetId
  // The target id.
  String mRenounceTargetId;

  public String getRenounceTargetId() {
    return mRenounceTargetId;
  }
  public void setvTargetId(String pRenounceTargetId) {
    this.mRenounceTargetId = pRenounceTargetId;
  }

  // ------------------------------------------------------------------
  // Property : fullDeployTarget
  // The target for full deployment.
  // required
  String mFullDeployTarget;
  /**
   * Target ID for fullDeployTarget. An unknown ID records errorTargetNotFound.
   */
  public String getFullDeployTarget() {
    return mFullDeployTarget;
  }
  public void setFullDeployTarget(String pFullDeployTarget) {
    this.mFullDeployTarget = pFullDeployTarget;
  }

  // ------------------------------------------------------------------
  // Property : haltTarget
  // The target to be halted.
  // required
  String mHaltTarget;
  public String getHaltTarget() {
    // Target whose queue haltTarget halts. runDeploymentNow later requires the target to report
    // isHalted.
    return mHaltTarget;
  }
  public void setHaltTarget(String pHaltTarget) {
    this.mHaltTarget = pHaltTarget;
  }

  // ------------------------------------------------------------------
  // Property : resetTarget
  // The target to be reset.
  // required
  String mResetTarget;
  public String getResetTarget() {
    // Target given to criticalReset by resetTarget, together with the acting user's login.
    return mResetTarget;
  }
  public void setResetTarget(String pResetTarget) {
    this.mResetTarget = pResetTarget;
  }

  // ------------------------------------------------------------------
  // Property : resumeTarget
  // The target to be resumed.
  // required
  String mResumeTarget;
  public String getResumeTarget() {
    // Target whose queue resumeTarget restarts through resumeQueue.
    return mResumeTarget;
  }
  public void setResumeTarget(String pResumeTarget) {
    this.mResumeTarget = pResumeTarget;
  }

  // ------------------------------------------------------------------
  // Property : runDeploymentNext
  // The Deployment to run next.
  // required
  String mRunDeploymentNext;
  public String getRunDeploymentNext() {
    // Deployment ID on which runDeploymentNext calls runNext.
    return mRunDeploymentNext;
  }
  public void setRunDeploymentNext(String pRunDeploymentNext) {
    this.mRunDeploymentNext = pRunDeploymentNext;
  }

  // ------------------------------------------------------------------
  // Property : runDeploymentNow
  // The Deployment to run now.
  // required
  String mRunDeploymentNow;
  public String getRunDeploymentNow() {
    // Deployment ID for runDeploymentNow, which also requires the deployment's target to be halted
    // and idle.
    return mRunDeploymentNow;
  }
  public void setRunDeploymentNow(String pRunDeploymentNow) {
    this.mRunDeploymentNow = pRunDeploymentNow;
  }

  // ------------------------------------------------------------------

  String mScheduleYear;
  public String getScheduleYear() {
    return mScheduleYear;
  }
  public void setScheduleYear(String pScheduleYear) {
    this.mScheduleYear = pScheduleYear;
  }

  // ------------------------------------------------------------------

  String mScheduleMonth;

  public String getScheduleMonth() {
    return mScheduleMonth;
  }
  public void setScheduleMonth(String pScheduleMonth) {
    this.mScheduleMonth = pScheduleMonth;
  }

  // ------------------------------------------------------------------

  String mScheduleDate;

  public String getScheduleDate() {
    return mScheduleDate;
  }
  public void setScheduleDate(String pScheduleDate) {
    this.mScheduleDate = pScheduleDate;
  }

  // ------------------------------------------------------------------

  String mScheduleHour;

  public String getScheduleHour() {
    return mScheduleHour;
  }
  public void setScheduleHour(String pScheduleHour) {
    this.mScheduleHour = pScheduleHour;
  }

  // ------------------------------------------------------------------

  String mScheduleMinute;

  public String getScheduleMinute() {
    return mScheduleMinute;
  }
  public void setScheduleMinute(String pScheduleMinute) {
    this.mScheduleMinute = pScheduleMinute;
  }

  // ------------------------------------------------------------------
  // Property : successURL
  // URL to redirect to on successful operation.
  String mSuccessURL;
  public void setSuccessURL(String pSuccessURL) {
    // Handlers pass this only in their final checkFormRedirect call, so the transaction commit in
    // the override can happen only at that point.
    mSuccessURL = pSuccessURL;
  }
  public String getSuccessURL() {
    return mSuccessURL;
  }

  // ------------------------------------------------------------------
  // Property : failureURL
  // URL to redirect to on failed operation.
  String mFailureURL;
  public void setFailureURL(String pFailureURL) { mFailureURL = pFailureURL; }
  /**
   * Passed in every checkFormRedirect call, so the base class can send the user here as soon as
   * any step has recorded a form error.
   */
  public String getFailureURL() { return mFailureURL; }

  // ------------------------------------------------------------------
  // Property : useRequestLocale
  // switch for using the http request locale to load resources
  boolean mUseRequestLocale = true;
  /**
   * Passed to ResourceUtil.getUserLocale when error messages are formatted. It decides whether the
   * HTTP request's locale is used for the message text.
   */
  public boolean isUseRequestLocale() { return mUseRequestLocale; }
  public void setUseRequestLocale(boolean pUseRequestLocale) { mUseRequestLocale = pUseRequestLocale; }

  // ------------------------------------------------------------------
  // Property : validateProjectDependencies
  boolean mValidateProjectDependencies = true;
  public boolean getValidateProjectDependencies() { return mValidateProjectDependencies; }
  public void setValidateProjectDependencies(boolean pValidateProjectDependencies) { mValidateProjectDependencies = pValidateProjectDependencies; }

  // ------------------------------------------------------------------
  // Property : projectDependencies
  Map mProjectDependencies = new HashMap();
  public Map getProjectDependencies() { return mProjectDependencies; }
  public void setProjectDependencies(Map pProjectDependencies) { mProjectDependencies = pProjectDependencies; }

  // ------------------------------------------------------------------
  // Property : profile
  // The profile of the current user.
  Profile mProfile;
  /**
   * Source of the acting user's login. Operations read the profile property whose name the profile
   * tools' property manager reports as the login property.
   */
  public Profile getProfile() { return mProfile; }
  public void setProfile(Profile pProfile) { mProfile = pProfile; }

  // ------------------------------------------------------------------
  // Property : dateLocale
  // The locale in which the date is expected.
  String mDateLocale = new Locale("en", "US", "").toString();

  Locale mLocale;
  /**
   * Builds the locale for parsing and for the format examples once from the dateLocale string,
   * then caches it in mLocale. Every later call returns the cached object without looking at
   * dateLocale again.
   */
  protected Locale getDateLocale() {
    if(mLocale != null)
      return mLocale;

    //default to the default locale at first
    mLocale = Locale.getDefault();
    // A null dateLocale keeps the JVM default locale, which has already been cached above.
    if (mDateLocale == null)
      return mLocale;

    //build the locale from the dateLocale property
    String[] strs = StringUtils.splitStringAtCharacter(mDateLocale, '_');

    //make a locale
    try {
      // The string is split on underscores. The constructor with the most parts is tried first,
      // and the index error drives the fallback. The default en_US splits into two parts, so
      // strs[2] fails and the two-argument constructor below gives language en and country US.
      mLocale = new Locale(strs[0],strs[1],strs[2]);
    } catch (ArrayIndexOutOfBoundsException e) {
      try {
        mLocale = new Locale(strs[0],strs[1]);
      } catch (ArrayIndexOutOfBoundsException e1) {
        // A single-part value such as fr reaches this branch and yields a locale with that
        // language and an empty country.
        mLocale = new Locale(strs[0],"");
      }
    }

    return mLocale;
  }
  /**
   * Only stores the string. Once getDateLocale has cached a locale on this instance, a new value
   * set here is not used, so it must be set before the first date operation.
   */
  public void setDateLocale(String pDateLocale) {
    mDateLocale = pDateLocale;
  }

  // ------------------------------------------------------------------
  // Property : flagAgents
  // Flag to set agents while initial deployment

  /**
   * Defaults to Boolean.false.
   * This is used to decide whether to use targets' "flagAgents" flag or to
   * override it.
   */
  Boolean mFlagAgents = new Boolean(false);


  /**
   * In createInitialDeployment any non-null value is written into the target definition with
   * setFlagAgents. Because the field starts as false rather than null, the definition's own flag
   * is replaced with false unless this property is explicitly set to null.
   */
  public Boolean getFlagAgents() {
    return mFlagAgents;
  }
  public void setFlagAgents(Boolean pFlagAgents) {
    this.mFlagAgents = pFlagAgents;
  }

  boolean mReverseDeployment = false;

  /**
   * Selects the reverse path in scheduleDeployment. That path requires exactly one project ID and
   * calls deployPrevious instead of deployProjects.
   */
  public boolean isReverseDeployment() {
    return mReverseDeployment;
  }

  public void setReverseDeployment(boolean pReverseDeployment) {
    this.mReverseDeployment = pReverseDeployment;
  }

  int mStrictFileOps = 0;
  /**
   * @return the strictFileOps
   */
  public int getStrictFileOps() {
    // Passed unchanged to deployProjects and deployPrevious. It stays 0 unless
    // setStrictFileOpsOverride runs, which sets it to 1 for a checked box and 2 for an unchecked
    // one.
    return mStrictFileOps;
  }
  /**
   * @param pStrictFileOps the strictFileOps to set
   */
  public void setStrictFileOps(int pStrictFileOps) {
    this.mStrictFileOps = pStrictFileOps;
  }

  int mStrictRepoOps = 0;
  /**
   * @return the strictRepoOps
   */
  public int getStrictRepoOps() {
    return mStrictRepoOps;
  }
  /**
   * @param pStrictRepoOps the strictRepoOps to set
   */
  public void setStrictRepoOps(int pStrictRepoOps) {
    this.mStrictRepoOps = pStrictRepoOps;
  }

  boolean mStrictFileOpsOverride = false;
  /**
   * Checkbox, therefore boolean
   * @return the strictFileOpsOverride
   */
  public boolean isStrictFileOpsOverride() {
    return mStrictFileOpsOverride;
  }
  /**
   * @param pStrictFileOpsOverride the strictFileOpsOverride to set
   */
  public void setStrictFileOpsOverride(boolean pStrictFileOpsOverride) {
    this.mStrictFileOpsOverride = pStrictFileOpsOverride;
    // Setting the override also overwrites strictFileOps. If the form binds both properties,
    // whichever setter runs last decides the value that scheduleDeployment passes on.
    if (pStrictFileOpsOverride)
      setStrictFileOps(1);
    else
      setStrictFileOps(2);
  }

  boolean mStrictRepoOpsOverride = false;
  /**
   * Checkbox, therefore boolean
   * @return the strictRepoOpsOverride
   */
  public boolean isStrictRepoOpsOverride() {
    return mStrictRepoOpsOverride;
  }
  /**
   * @param pStrictRepoOpsOverride the strictRepoOpsOverride to set
   */
  public void setStrictRepoOpsOverride(boolean pStrictRepoOpsOverride) {
    this.mStrictRepoOpsOverride = pStrictRepoOpsOverride;
    // Same rule for repository operations: a true checkbox stores 1 in strictRepoOps, false stores
    // 2, and a later setStrictRepoOps call replaces either.
    if (pStrictRepoOpsOverride)
      setStrictRepoOps(1);
    else
      setStrictRepoOps(2);
  }

  String[] mAgentIDs;
  /**
   * <b>Property mAgentIDs: </b> Collection of agent IDs for
   * setting the switchables on the agents.
   */
  public String[] getAgentIDs() {
    // Each element is an agent ID, then agentDelimiter, then a datastore name. An agent may appear
    // in several elements, one per datastore, and switchAgentDatastores groups them.
    return mAgentIDs;
  }
  /**
   * <b>Property mAgentIDs: </b> Collection of agent IDs for
   * setting the switchables on the agents.
   */
  public void setAgentIDs(String[] pAgentIDs) {
    this.mAgentIDs = pAgentIDs;
  }

  String mAgentDelimiter = "||";
  /**
   * Delimiter used to separate agentID from its datastore.
   * @return the agentDelimiter
   */
  public String getAgentDelimiter() {
    // Matched as a whole string by StringUtils.splitStringAtString. Form values for agentIDs must
    // use exactly this separator to be recognized.
    return mAgentDelimiter;
  }
  /**
   * Delimiter used to separate agentID from its datastore.
   * @param pAgentDelimiter the agentDelimiter to set
   */
  public void setAgentDelimiter(String pAgentDelimiter) {
    this.mAgentDelimiter = pAgentDelimiter;
  }



  String mSwitchTargetID;
  /**
   * @return the switchTargetID
   */
  public String getSwitchTargetID() {
    // Target whose agents switchAgentDatastores indexes by ID before resolving the selected
    // entries.
    return mSwitchTargetID;
  }
  /**
   * @param pSwitchTargetID the switchTargetID to set
   */
  public void setSwitchTargetID(String pSwitchTargetID) {
    this.mSwitchTargetID = pSwitchTargetID;
  }
  
  /**
   * The stop form's entry point. The chain is an initial check, preStopDeployment, stopDeployment
   * and postStopDeployment, each followed by checkFormRedirect with only the failure URL. The
   * boolean stopDeployment returns is ignored, so outcomes reach the page only through form
   * errors. The other handleX methods below follow the same shape.
   */
  public boolean handleStopDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws ServletException, IOException
  {
    try {
      // Run before any step, so that form errors recorded before the handler began stop the
      // request before anything is changed.
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preStopDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      stopDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postStopDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      // processDeploymentException turns the exception into a user message. Any other exception
      // becomes errorGeneral. Both set the rollback mark, so the closing call below does not
      // commit.
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    // Reached after all steps pass or after a caught exception. Only this call passes the success
    // URL, so it is the only place where the transaction can be committed.
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);

  }

  /**
   * Stops the deployment named by the stopDeployment property, if it is stoppable.
   */
  protected boolean stopDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, DeploymentException {
    if (isLoggingDebug()) {
      logDebug("Trying to access the deployment.");
    }

    // A null result means there is no such deployment. That case records errorDeploymentNotFound
    // but still returns true, so correctness depends on the form error, not the return value.
    Deployment current = getDeploymentServer().getDeploymentByID(getStopDeployment());
    if (current != null) {
      if (!current.isStoppable()) {
        if (isLoggingDebug())
          logDebug("Deployment NOT stoppable.");

        processException(null, "errorDeploymentNotStoppable", pRequest, pResponse);
        return false;
      }
      else {
        if(isLoggingDebug())
          logDebug("Deployment stoppable. calling stop.");

        // The login is the value of the profile property named by the property manager's login
        // property name, so stop records who acted. The same lookup appears in every operation
        // that passes a user to the deployment server.
        String loginName = (String) getProfile().getPropertyValue(getProfile().getProfileTools().getPropertyManager().getLoginPropertyName());
        current.stop(loginName);
        if(isLoggingDebug())
          logDebug("Stop successful.");
      }
    } else
      processException(null, "errorDeploymentNotFound", pRequest, pResponse);

    return true;
  }

  /**
   * An empty extension point. A subclass can record a form error here, and the check that follows
   * in the handler then keeps stopDeployment from running.
   */
  protected void preStopDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
  }

  protected void postStopDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
  }

  /**
   * Schedule form entry point. scheduleDeployment can fail through returned refusals, which all
   * record form errors, or through FinderException from checkProjects, which the general catch
   * reports as errorGeneral.
   */
  public boolean handleScheduleDeployment(
      DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) 
  throws ServletException, IOException {

    try{
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preScheduleDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      scheduleDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postScheduleDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);

  }


  /**
   * Builds the deploy time, resolves the target and the creator login, and confirms every project
   * exists. It then queues either a forward deployment of all listed projects or, with
   * reverseDeployment, a deployment of one project's previous state. Each refusal records its own
   * message key and returns before the target is asked to deploy anything.
   */
  protected boolean scheduleDeployment(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  throws IOException, ServletException, FinderException, EJBException, CreateException, DeploymentException {

    Calendar deployTime = null;

    if(!isUseNowForTime()) {
      // Date and then time are validated with the same style, locale and leniency that
      // parseDateTime uses. Once both pass, the parse below cannot hit a ParseException, so
      // deployTime is non-null.
      if(!validateDate(getFormattedDate(), getDateStyle().intValue(), getDateLocale())) {
        processException(null, "errorInvalidDateFormat", pRequest, pResponse);
        return false;
      }

      if(!validateTime(getFormattedTime(), getTimeStyle().intValue(), getDateLocale())) {
        processException(null, "errorInvalidTimeFormat", pRequest, pResponse);
        return false;
      }

      deployTime = parseDateTime(getFormattedDate(), getDateStyle().intValue(), getFormattedTime(),
          getTimeStyle().intValue(), getFormRenderTimestamp(), getDateLocale());

      // The one-day window from MAX_BACKDATE_INTERVAL. A time a few hours ago is still accepted
      // and is handed to the target as given.
      if(deployTime.getTime().before(new Timestamp(System.currentTimeMillis() - MAX_BACKDATE_INTERVAL))) {
        processException(null, "errorTimeInPast", pRequest, pResponse);
        return false;
      }
    }
    else { //if use current time
      // With useNowForTime the form strings are ignored entirely, so an empty or malformed date
      // field cannot block an immediate deployment.
      deployTime = Calendar.getInstance();
    }

    // The target is resolved only after the time checks. A request with both a bad time and a bad
    // target reports only the time error.
    Target target = getDeploymentServer().getTargetByID(getDeployTargetId());
    if (target==null){
      if(isLoggingDebug())
        logDebug("scheduleDeployment(): ");
      processException(null, "errorNoSuchTarget", pRequest, pResponse);
      return false;
    }

    //resolve the id of the user
    String loginPropertyName =
      getProfile().getProfileTools().getPropertyManager().getLoginPropertyName();
    String creatorLoginName =
      (String) getProfile().getPropertyValue(loginPropertyName);

    // check to make sure projects exist
    checkProjects(getDeployProjectIDs());
    // checkProjects, called just above, throws FinderException at the first unknown ID. Only that
    // check matters here, since its returned array is not kept. Reverse mode then accepts only a
    // single project ID.
    if(isReverseDeployment()) {
      if(getDeployProjectIDs().length > 1) {
        processException(null, "errorCannotUseMoreThanOneProjectForReverse", pRequest, pResponse);
        return false;
      }
      // The back-deployable requirement applies only when running now. A reverse deployment at a
      // form-given time is passed to deployPrevious without this check.
      if(isUseNowForTime() && !target.isBackDeployable()) {
        processException(null, "errorCannotDoReverseTargetNotAccepting", pRequest, pResponse);
        return false;
      }
      // Only the first project ID, which by the check above is the only one, goes to
      // deployPrevious along with force-full, time, creator and both strict-op values.
      target.deployPrevious(getDeployProjectIDs()[0], isForceFull(), deployTime, creatorLoginName,
          getStrictFileOps(), getStrictRepoOps());
    }
    else {
      // The forward path sends all IDs in their form order, together with the same time, creator
      // and strict-op values as the reverse path.
      target.deployProjects(getDeployProjectIDs(), isForceFull(), deployTime, creatorLoginName,
          getStrictFileOps(), getStrictRepoOps());
    }
    return true;
  }

  /**
   * Looks up each of the given project IDs, failing with a FinderException
   * if a project doesn't exist.
   */
  private Project[] checkProjects(String[] pStrings) throws FinderException {
    // A null ID array returns null without any lookup, so this method does not reject a missing
    // deployProjectIDs property.
    if (pStrings == null) return null;
    // try to get them all
    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
    Project[] projects = new Project[pStrings.length];
    for (int i=0; i<pStrings.length; i++) {
      // findById on the persistent project home throws FinderException for an unknown ID. That
      // ends the loop at that entry, and the exception goes out to the handler.
      projects[i] = projectHome.findById(pStrings[i]);
    } // for all projects
    return projects;

  }

  /**
   * An empty hook that runs before scheduleDeployment. Recording a form error here stops the chain
   * before any time is parsed or target touched.
   */
  protected void preScheduleDeployment(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  throws ServletException, IOException {
  }

  protected void postScheduleDeployment(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  throws ServletException, IOException {
  }

  /**
   * Reschedule form entry point. Its chain mirrors handleScheduleDeployment but calls
   * updateSchedule, which changes the time of an existing deployment instead of creating one.
   */
  public boolean handleUpdateSchedule(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
          throws ServletException, IOException {
    try{
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preUpdateSchedule(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      updateSchedule(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postUpdateSchedule(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Refuses a missing deployment and any deployment whose status is not WAITING_SCHEDULED. It then
   * computes the new time exactly as scheduleDeployment does, including the one-day backdate
   * window, and stores it on the deployment.
   */
  protected boolean updateSchedule(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, EJBException,
      RemoveException, DeploymentException {

    Deployment ourDeployment = getDeploymentServer().getDeploymentByID(getDeploymentID());
    if (ourDeployment == null) {
      if(isLoggingDebug()) {
        logDebug("DeploymentFormHandler.updateSchedule(): " +
          "No such deployment found: " + getDeploymentID());
      }

      processException(null, "errorDeploymentNotFound", pRequest, pResponse);
      return false;
    }

    // 152: state of a scheduled deployment
    if(ourDeployment.getStatus().getState() != Status.WAITING_SCHEDULED) {
      if(isLoggingDebug())
        logDebug("DeploymentFormHandler.updateSchedule(): Cannot change queued or finished deployment.");
      processException(null, "errorCanOnlyChangeScheduledDeployments", pRequest, pResponse);
      return false;
    }

      Calendar deployTime = null;

      // The same validate, parse and window sequence as in scheduleDeployment. Keep the two copies
      // in step if either changes.
      if(!isUseNowForTime()) {

        if(!validateDate(getFormattedDate(), getDateStyle().intValue(), getDateLocale())) {
          processException(null, "errorInvalidDateFormat", pRequest, pResponse);
          return false;
        }

        if(!validateTime(getFormattedTime(), getTimeStyle().intValue(), getDateLocale())) {
          processException(null, "errorInvalidTimeFormat", pRequest, pResponse);
          return false;
        }

        deployTime = parseDateTime(getFormattedDate(), getDateStyle().intValue(), getFormattedTime(),
            getTimeStyle().intValue(), getFormRenderTimestamp(), getDateLocale());

        if(deployTime.getTime().before(new Timestamp(System.currentTimeMillis() - MAX_BACKDATE_INTERVAL))) {
          processException(null, "errorTimeInPast", pRequest, pResponse);
          return false;
        }
      }
      else { //if use current time
        deployTime = Calendar.getInstance();
      }

    // Only the deploy time changes. Force-full, projects, reverse mode and strict-op settings on
    // the form are not applied to the existing deployment.
    ourDeployment.setDeployTime(deployTime);

    return true;
  }

  protected void preUpdateSchedule(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postUpdateSchedule(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  /**
   * Reject form entry point. Because rejectProjects keeps looping after an orphan project, one
   * request can record several form errors before the chain stops.
   */
  public boolean handleRejectProjects(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preRejectProjects(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      rejectProjects(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postRejectProjects(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Withdraws deployment approval for the listed projects on one target and records a history
   * entry for each. It first resolves the target, and an unknown target ID ends the request with
   * errorNoSuchTarget before any project is looked up.
   */
  protected boolean rejectProjects(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, RemoveException,
      DeploymentException, PublishingException, VersionException, TransactionDemarcationException,
      EJBException, CreateException, JMSException{

    if (isLoggingDebug()) {
      logDebug("Trying to access the deployments.");
    }

    Target target = getDeploymentServer().getTargetByID(getRejectTargetId());
    if (target == null) {
      if(isLoggingDebug()) {
        logDebug("rejectProjects(): No such target :" + getRejectTargetId());
      }
      processException(null,
        "errorNoSuchTarget",
        pRequest, pResponse);

      return false;
    }

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    // The history arguments hold only the target name. The same list object is reused for every
    // project's history entry.
    Collection params = new ArrayList();
    params.add(target.getName());

    String[] projectIDs = getRejectProjectIDs();
    // Projects are handled in array order. A FinderException for an unknown ID ends the loop at
    // that entry, and the handler reports it as errorGeneral, which marks rollback for the changes
    // already made in this request.
    for(int i = 0; i < projectIDs.length; i++) {
      String projectID = projectIDs[i];

      Project project = projectHome.findById(projectID);

      Map m = project.getDeploymentStatuses();

      // The status map is keyed by target ID. A project with no entry for rejectTargetId gets
      // errorCannotRejectOrphanProject and the loop moves on. That recorded error still marks
      // rollback, so the final checkFormRedirect will not commit the other projects' changes.
      if(m.get(getRejectTargetId()) == null) {
        processException(null, "errorCannotRejectOrphanProject", pRequest, pResponse);
      }
      else {
        // Approval is revoked first and the rejectDeployment history entry is added second. The
        // entry is recorded under the literal actor name system, carries the form note, and takes
        // the target name as its argument.
        project.revokeDeploymentApproval(target);

        project.addHistory("rejectDeployment","system", getNote(), params);
      }
    } // for

    return true;
  }


  protected void preRejectProjects(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postRejectProjects(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void preRenounceProjects(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
  }

  protected void postRenounceProjects(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
  }

  /**
   * Single-delete form entry point. A missing deployment yields errorDeploymentNotFound through
   * deleteDeployment rather than an exception.
   */
  public boolean handleDeleteDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws ServletException, IOException {
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preDeleteDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      deleteDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postDeleteDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Deletes a deployment and cancels it on the agents that were accessible
   * to it.
   */
  protected boolean deleteDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws IOException, ServletException, FinderException, EJBException,
  RemoveException, DeploymentException {
    if (isLoggingDebug()) {
      logDebug("Trying to access the deployment.");
    }

    Deployment dep = getDeploymentServer().getDeploymentByID(getDeleteDeployment());
    if (dep!=null) {
      String loginName = (String) getProfile().getPropertyValue(getProfile().getProfileTools().getPropertyManager().getLoginPropertyName());
      // The accessible agents are read before delete, so the list is still at hand to notify those
      // agents once the deployment itself is removed.
      AgentRef[] agents = dep.getAccessibleAgents();
      dep.delete(loginName);
      for (int aIdx=0; agents!=null && aIdx < agents.length; aIdx++ ) {
        AgentRef agent = agents[aIdx];
        // Each agent is asked to cancel by the deployment ID, and a null agent array skips the
        // loop. If an agent call throws, the agents after it are not notified and the handler
        // reports the exception.
        agent.cancelDeployment(dep.getDeploymentID());
      }
    } else
      processException(null, "errorDeploymentNotFound", pRequest, pResponse);
    return true;
  }

  protected void preDeleteDeployment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postDeleteDeployment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // deleteDeployments

  public boolean handleDeleteDeployments(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws ServletException, IOException {
    // Bulk-delete form entry point. Each ID is processed by deleteDeployments in turn, with the
    // usual pre and post hooks around it.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preDeleteDeployments(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      deleteDeployments(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postDeleteDeployments(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Unlike deleteDeployment, this bulk version only calls delete on each deployment and sends no
   * cancellation to any agent.
   */
  protected boolean deleteDeployments(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws IOException, ServletException, FinderException, EJBException,
  RemoveException, DeploymentException {
    if (isLoggingDebug()) {
      logDebug("Trying to access the deployments.");
    }

    String[] deploymentIDs = getDeleteDeployments();

    // A missing ID records errorDeploymentNotFound, yet the loop continues, so later IDs are still
    // deleted. That one error nonetheless keeps the final checkFormRedirect from committing.
    for (int i = 0; i < deploymentIDs.length; i++) {
      String depID = deploymentIDs[i];

      Deployment dep = getDeploymentServer().getDeploymentByID(depID);
      if (dep!=null) {
        // The login is looked up again on every iteration. The result is the same for each ID
        // because the profile does not change within the request.
        String loginName = (String) getProfile().getPropertyValue(getProfile().getProfileTools().getPropertyManager().getLoginPropertyName());
        dep.delete(loginName);
      } else {
        if (isLoggingDebug())
          logDebug("Deployment with ID :" + depID + " not found. It may have been successfully executed. Deployments are deleted if they succeed.");
        processException(null, "errorDeploymentNotFound", pRequest, pResponse);
      }
    }
    return true;
  }

  protected void preDeleteDeployments(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postDeleteDeployments(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // runDeploymentNext

  public boolean handleRunDeploymentNext(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Run-next form entry point. Because runDeploymentNext handles its own DeploymentException,
    // the handler's DeploymentException catch is reached only by exceptions thrown from the hooks.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preRunDeploymentNext(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      runDeploymentNext(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postRunDeploymentNext(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }


    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Finds the deployment named by runDeploymentNext and calls runNext on it. Unlike
   * runDeploymentNow, this path does not require the target to be halted or idle.
   */
  protected boolean runDeploymentNext(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException {
      // A DeploymentException from runNext is logged here and added as a form error, so the
      // handler stops before the post step and does not commit.
      try{
        Deployment dep = getDeploymentServer().getDeploymentByID(getRunDeploymentNext());
        if (dep!=null) {
          dep.runNext();
        } else
          processException(null, "errorDeploymentNotFound", pRequest, pResponse);
        return true;
      }catch (DeploymentException ex) {
        if (isLoggingError()) {
          logError(ex);
        }
        processDeploymentException(ex, pRequest, pResponse);
        return false;
      }

  }

  protected void preRunDeploymentNext(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postRunDeploymentNext(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // fullDeployTarget

  public boolean handleFullDeployTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Full-deploy form entry point. It uses the standard chain with the preFullDeployTarget and
    // postFullDeployTarget hooks.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preFullDeployTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      fullDeployTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postFullDeployTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Queues a full deployment of the target with an empty project list, force-full true and a null
   * time. It uses the overload without strict-op arguments, so strictFileOps and strictRepoOps are
   * not passed.
   */
  protected boolean fullDeployTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException {
        Target target = getDeploymentServer().getTargetByID(getFullDeployTarget());

        //resolve the id of the user
        String loginPropertyName =
          getProfile().getProfileTools().getPropertyManager().getLoginPropertyName();
        String creatorLoginName =
          (String) getProfile().getPropertyValue(loginPropertyName);

        // A missing target records errorTargetNotFound, while scheduleDeployment uses
        // errorNoSuchTarget for the same situation. Pages that test message IDs must allow for
        // both.
        if(target != null)
          target.deployProjects(new String[0], true, null, creatorLoginName);
        else
          processException(null, "errorTargetNotFound", pRequest, pResponse);

        return true;
  }

  protected void preFullDeployTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postFullDeployTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // haltTarget

  public boolean handleHaltTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Halt form entry point. It produces the halted state that runDeploymentNow requires.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preHaltTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      haltTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postHaltTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Calls haltQueue on the named target. An unknown ID only records errorTargetNotFound, and the
   * method still returns true.
   */
  protected boolean haltTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException {
        Target target = getDeploymentServer().getTargetByID(getHaltTarget());
        if(target != null)
          target.haltQueue();
        else
          processException(null, "errorTargetNotFound", pRequest, pResponse);

        return true;
  }

  protected void preHaltTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postHaltTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // resumeTarget

  public boolean handleResumeTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Resume-target form entry point, the counterpart of handleHaltTarget.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preResumeTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      resumeTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postResumeTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Calls resumeQueue on the named target. Like haltTarget, it reports a missing target only
   * through the form error.
   */
  protected boolean resumeTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException {
        Target target = getDeploymentServer().getTargetByID(getResumeTarget());
        if(target != null)
          target.resumeQueue();
        else
          processException(null, "errorTargetNotFound", pRequest, pResponse);

        return true;
  }

  protected void preResumeTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postResumeTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // resetTarget

  public boolean handleResetTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Reset form entry point. It uses the standard chain around resetTarget.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preResetTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      resetTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postResetTarget(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Looks up the target first and reads the acting user's login only once the target exists. It
   * then calls criticalReset with that login.
   */
  protected boolean resetTarget(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException {
        Target target = getDeploymentServer().getTargetByID(getResetTarget());
        if(target != null)
        {
          //resolve the id of the user
          String loginPropertyName =
            getProfile().getProfileTools().getPropertyManager().getLoginPropertyName();
          String creatorLoginName =
            (String) getProfile().getPropertyValue(loginPropertyName);

          target.criticalReset(creatorLoginName);
        }
        else
          processException(null, "errorTargetNotFound", pRequest, pResponse);

        return true;
  }

  protected void preResetTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postResetTarget(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // resumeDeployment

  public boolean handleResumeDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws ServletException, IOException
  {
    // Resume-deployment form entry point. It uses the standard chain around resumeDeployment.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preResumeDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      resumeDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postResumeDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    } catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    } catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Resumes a deployment only when it exists and reports isResumable. Otherwise it records
   * errorDeploymentNotFound or errorDeploymentNotResumable and changes nothing.
   */
  protected boolean resumeDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws IOException, ServletException, FinderException, DeploymentException {

    if (isLoggingDebug()) {
      logDebug("Trying to access the deployment.");
    }

    Deployment current = getDeploymentServer().getDeploymentByID(getResumeDeployment());
    if (current!=null) {
      if (!current.isResumable()) {
        if(isLoggingDebug())
          logDebug("Deployment NOT resumable.");
        processException(null, "errorDeploymentNotResumable", pRequest, pResponse);
        return false;
      }else {
        if(isLoggingDebug())
          logDebug("Deployment resumable. calling resume.");

        // resume takes no user argument, unlike stop and rollback, which both pass the login.
        current.resume();

        if(isLoggingDebug())
          logDebug("Stop successfull.");
      }
    }
    else { processException(null, "errorDeploymentNotFound",
      pRequest, pResponse);
    }
    return true;
  }

  protected void preResumeDeployment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postResumeDeployment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  // ---------------------------------------------------------------------
  // rollback deployment

  public boolean handleRollbackDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws ServletException, IOException
  {
    // Rollback form entry point. It uses the standard chain around rollbackDeployment.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preRollbackDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      rollbackDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postRollbackDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    } catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    } catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Rolls back a deployment only when it exists and reports isRollbackable. The acting user's
   * login goes to rollback.
   */
  protected boolean rollbackDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws IOException, ServletException, FinderException, DeploymentException {

    if (isLoggingDebug()) {
      logDebug("Trying to access the deployment.");
    }

    Deployment current = getDeploymentServer().getDeploymentByID(getRollbackDeployment());
    if (current!=null) {
      // A deployment that cannot be rolled back is refused with errorDeploymentNotRollbackable
      // before any login lookup or state change.
      if (!current.isRollbackable()) {
        if(isLoggingDebug())
          logDebug("Deployment not stoppable.");
        processException(null, "errorDeploymentNotRollbackable", pRequest, pResponse);
        return false;
      }
      else { // success! run it.
        if(isLoggingDebug())
          logDebug("Deployment resumable. calling resume.");

        String loginName = (String) getProfile().getPropertyValue(getProfile().getProfileTools().getPropertyManager().getLoginPropertyName());
        current.rollback(loginName);
        if(isLoggingDebug())
          logDebug("Stop successfull.");
      }
    }
    else { processException(null, "errorDeploymentNotFound", pRequest, pResponse); }
    return true;
  }

  protected void preRollbackDeployment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postRollbackDeployment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }


  // ---------------------------------------------------------------------
  // runDeploymentNow

  /**
   * Runs the given deployment immediately on its halted target.
   */
  public boolean handleRunDeploymentNow(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Run-now form entry point. runDeploymentNow declares Exception, so anything other than a
    // DeploymentException it throws becomes errorGeneral here.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preRunDeploymentNow(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      runDeploymentNow(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postRunDeploymentNow(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  /**
   * Both preconditions are checked before any change is made: the deployment's target must have no
   * current deployment and must report isHalted. Each failure has its own message key.
   */
  protected boolean runDeploymentNow(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws Exception {
    if (isLoggingDebug())
      logDebug("Trying to access the deployment.");

    Deployment dep = getDeploymentServer().getDeploymentByID(getRunDeploymentNow());
    if (dep != null) {
      if(dep.getTarget().getCurrentDeployment() != null) {
        processException(null, "errorCannotRunNowCurrentDepExists", pRequest, pResponse);
        return false;
      }
      if(!dep.getTarget().isHalted()) {
        processException(null, "errorCannotRunNowNotHalted", pRequest, pResponse);
        return false;
      }
      String loginName = (String) getProfile().getPropertyValue(getProfile().getProfileTools().getPropertyManager().getLoginPropertyName());
      // After runNext, a QueueFulfillerAction built for this server and target is handed to the
      // deployment queue manager. It is performed under the principal returned by
      // getPublishingSuperAdmin, not under the form user.
      dep.runNext();
      QueueFulfillerAction action =
      new QueueFulfillerAction(getDeploymentServer(), dep.getTarget());
    getDeploymentServer().getDeploymentQueueManager()
                .performAction(
                atg.deployment.server.SecurityManager.getPublishingSuperAdmin(),
                dep.getTarget(),
                action);
    } else {
      processException(null, "errorDeploymentNotFound", pRequest, pResponse);
    }
    return true;
  }

  protected void preRunDeploymentNow(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postRunDeploymentNow(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  /**
   * Kicks off an initial deployment for the target named by
   * initialDeploymentTargetID.
   */
  public boolean handleCreateInitialDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Initial-deployment form entry point. preCreateInitialDeployment may throw
    // DeploymentException, and the first catch turns it into a form message.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preCreateInitialDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      createInitialDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postCreateInitialDeployment(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }
        return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);

  }

  protected void preCreateInitialDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws DeploymentException, ServletException, IOException {
  }

  protected void postCreateInitialDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
  }

  /**
   * Creates an initial deployment for a target.
   */
  protected boolean createInitialDeployment(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
  throws Exception {
    // The login is read before any target check. It becomes the user passed to deployInitial.
    String loginName = (String) getProfile().
    getPropertyValue(getProfile().getProfileTools()
                                  .getPropertyManager().getLoginPropertyName());

    // A missing target and an inaccessible target use the parameterized processException, so the
    // message can show the target ID or the target name.
    Target target = getDeploymentServer().getTargetByID(getInitialDeploymentTargetID());
    if(target == null) {
      processException(null, "errorInvalidTarget", getInitialDeploymentTargetID(), pRequest, pResponse);
      return false;
    }

    if(!target.isAccessible()) {
      processException(null, "errorTargetNotAccessible", target.getName(), pRequest, pResponse);
      return false;
    }

    // Initial deployment is allowed only for a target that is neither initialized nor initializing
    // and has no current deployment. Each blocking case has its own message key.
    if(!target.isInitialized() && !target.isInitializing()) {
      // now lets see if we can create a deployment, there should be no existing deployments.
      if(target.getCurrentDeployment() != null) {
        processException(null, "errorDeploymentExistCannotCreateIntial", pRequest, pResponse);
        return false;
      }

      // The topology definition is fetched with the same ID as the runtime target. Its flagAgents
      // value is inverted before reaching deployInitial, so a false flag yields
      // deployInitial(true, login).
      TargetDef td = getDeploymentServer().getTopologyManager().getTargetByID(getInitialDeploymentTargetID());

      // If user has not specified a flagAgents value, we use the default value for the target.
      Boolean flagAgents = getFlagAgents();
      // Any non-null flagAgents property replaces the definition's value before it is read. A null
      // property leaves the target's configured flag in effect.
      if (flagAgents != null) {
        td.setFlagAgents(flagAgents);
      }

      // begin deploy.
      Deployment d = target.deployInitial(!td.isFlagAgents(), loginName);
      if(d != null && isLoggingDebug())
        logDebug("TopologyEditFormHandler.createInitialDeployment(): Triggered initial deployment.");
    }
    else { processException(null, "errorAlreadyInitializedCannotCreateInitial", pRequest, pResponse); return false; }
    return true;
  }
// handleSwitchAgentDatastores
  /**
   * Switches datastores on the selected agents of the switch target.
   */
  public boolean handleSwitchAgentDatastores(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
    // Datastore-switch form entry point. Failures from individual agents arrive as form errors
    // added inside switchAgentDatastores rather than as exceptions.
    try {
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      preSwitchAgentDatastores(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      switchAgentDatastores(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

      postSwitchAgentDatastores(pRequest, pResponse);
      if (!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;

    }
    catch (DeploymentException ex) {
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch (Exception ex) { processException(ex, "errorGeneral", pRequest, pResponse); }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  protected void preSwitchAgentDatastores(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws DeploymentException, ServletException {
  }

  /**
   * This method switches agents datastores.
   */
  protected void switchAgentDatastores(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws DeploymentException, ServletException, IOException {
    // An empty selection returns quietly, with no target lookup and no form error, so the request
    // can still succeed and commit.
    if (getAgentIDs()==null || getAgentIDs().length==0){
      // Nothing to do without selected agents
      return;
    }
    Target target = getDeploymentServer().getTargetByID(getSwitchTargetID());
    if (target!=null){
      AgentRef[] agents = target.getAgents();
      if( agents != null && agents.length > 0 &&
          getAgentIDs() != null && getAgentIDs().length > 0){
        // The target's agents are indexed by ID, so each agent named in the form resolves to its
        // AgentRef with one lookup.
        Hashtable agentMap = new Hashtable(agents.length);
        int i = 0;
        for (i=0; i<agents.length; i++){
          agentMap.put( agents[i].getId(), agents[i]);
        }
        String[] agentIDs = getAgentIDs();
        Hashtable agentSwitchables = new Hashtable();

        // each entry is "agentID<delimiter>datastore"; group datastores by agent
        for (int j=0; j<agentIDs.length; j++){
          String[] agentDatastore;
          // An entry such as a1||storeA splits into a1 and storeA. Given a1||storeA, a1||storeB
          // and a2||storeA, the grouping yields a1 with storeA and storeB, and a2 with storeA.
          agentDatastore = StringUtils.splitStringAtString(agentIDs[j], getAgentDelimiter());
          // Entries that do not split into exactly two parts, such as one without the delimiter,
          // are skipped and no error is recorded.
          if (agentDatastore!=null && agentDatastore.length == 2)  {
            ArrayList switchables = (ArrayList) agentSwitchables.get(agentDatastore[0]);
            if (switchables== null)
              switchables = new ArrayList();
            switchables.add(agentDatastore[1]);
            agentSwitchables.put( agentDatastore[0], switchables);
          }
        }
        //handle each agent
        Iterator itr = agentSwitchables.entrySet().iterator();
        // Hashtable iteration order is unspecified, so agents are switched in no fixed order. Each
        // agent gets one switchDatastores call with all of its datastores, and a failed agent does
        // not stop the rest.
        while (itr.hasNext()) {
          Map.Entry entry = (Map.Entry)itr.next();
          String agentID = (String) entry.getKey();
          ArrayList toSwitch = (ArrayList) entry.getValue();

          // The agent ID comes from the form and is resolved against the map built above from the
          // target's own agents.
          AgentRef agent = (AgentRef) agentMap.get(agentID);
          Status status = agent.switchDatastores(toSwitch);
          // 1101: failed switch
          if (status.getState() == Status.ERROR_SWITCH){
            Object[] args = status.getErrorMsgResourceArguments();
            String key = status.getErrorMsgResourceKey();
            // Without arguments, the status's own resource key becomes the message ID. With
            // arguments, the generic errorSwitchingDatastores message is used instead and the
            // status key is not shown.
            if (args == null || args.length == 0)
              processException(null,
                          key,
                          pRequest, pResponse);
            else{
              // The arguments are joined with a comma and a space, so arguments a, b and c become
              // "a, b, c" as the message parameter.
              StringBuffer sArgs = new StringBuffer();
              for (int k=0; k<args.length; k++){
                sArgs.append(args[k]);
                if (k!=args.length-1) sArgs.append(", ");
              }
              processException(null, 
                "errorSwitchingDatastores",
                sArgs.toString(), pRequest, pResponse);
            }
          }
        }
      }
    }
    else{
      processException(null, "errorTargetNotFound", pRequest, pResponse);
    }
  }

  protected void postSwitchAgentDatastores(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse)
      throws DeploymentException, ServletException {
  }


  // ---------------------------------------------------------------------

  /**
   * Commits the transaction before redirecting to a success URL, unless
   * the transaction is marked for rollback or the form has errors.
   */
  @Override
  public boolean checkFormRedirect(
    String pSuccessURL
  ,   String pFailureURL
  ,   DynamoHttpServletRequest pRequest
  ,   DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {

    // Handlers pass null as the success URL in every call but their last, so this branch can run
    // only at the end of a handler. An error recorded by processException sets both the rollback
    // mark and a form error, and either one blocks the commit.
    if (pSuccessURL!=null &&
        !isRollbackTransaction() &&
        !getFormError()
    )
      commitTransaction();

    // Redirection and the returned flag are left to the base class. The commit above happens
    // before any redirect is issued.
    return super.checkFormRedirect(pSuccessURL, pFailureURL, pRequest, pResponse);
  }

  /**
   * Processes an exception. Invokes {@code addFormException()} using the default
   * message bundle.
   */
  public void processException(Exception pException, String pMsgId, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // The locale depends on useRequestLocale. The message ID is looked up as a string resource and
    // formatted for that locale.
    Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());
    String msg = ResourceUtil.format (ResourceUtil.getStringResource(pMsgId), userLocale);
    // The message ID is also stored on the DropletException, so a page can identify the error by
    // its ID as well as by its text.
    addFormException(new DropletException (msg, pException, pMsgId));
    if (isLoggingError() && pException != null) {
      logError(pException);
    }
    // Every error marks the transaction for rollback, which is what keeps the final
    // checkFormRedirect from committing.
    setRollbackTransaction(true);
  }

  public void processDeploymentException(DeploymentException pException, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());

    String msg = null;
    // A user message is built from the exception's bundle and key only when both are present.
    // Otherwise the exception's plain message is used.
    if ( (pException.getResourceBundleName() != null) && (pException.getResourceKey() != null) )
      msg = pException.createUserMessage(userLocale);
    else
      msg = pException.getMessage();

    // A blank message would show nothing useful, so it falls back to errorGeneral. That route
    // passes the exception itself, so it is logged there.
    if( StringUtils.isBlank(msg) ) {
      // Fall back to the generic error message
      processException(pException, "errorGeneral", pRequest, pResponse);
    } else {
      // The form exception wraps the cause rather than the DeploymentException and carries no
      // message ID. Only an exception that has a cause is logged.
      addFormException(new DropletException (msg, pException.getCause()));
      if (isLoggingError() && pException.getCause() != null) {
        logError(pException);
      }
      setRollbackTransaction(true);
    }
  }

  /**
   * Adds the given text as-is, without resource lookup or logging, and marks rollback like the
   * other variants.
   */
  public void processException(String pMsg)
      throws ServletException, IOException
  {
    addFormException(new DropletException (pMsg));
    setRollbackTransaction(true);
  }

  /**
   * Processes an exception, formatting the resource message with the given parameter.
   */
  public void processException(Exception pException, String pMsgId, String pParam, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Same as the four-argument processException, except that pParam is substituted into the
    // resource text. createInitialDeployment uses this to show a target ID or name.
    Locale userLocale = ResourceUtil.getUserLocale(pRequest, isUseRequestLocale());
    String msg = ResourceUtil.format(ResourceUtil.getStringResource(pMsgId), pParam, userLocale);
    addFormException(new DropletException (msg, pException, pMsgId));
    if (isLoggingError() && pException != null) {
      logError(pException);
    }
    setRollbackTransaction(true);
  }

  /**
   * date is parsed in the given locale; an empty date counts as valid
   */
   boolean validateDate(String pFormattedDate, int pDateStyle, Locale pLocale) {
    // A null or blank string is valid because parseDateTime substitutes today's date for it.
    if(pFormattedDate == null || pFormattedDate.trim().length() == 0)
      return true;

    DateFormat dateFormat = DateFormat.getDateInstance(pDateStyle, pLocale);
    // Non-lenient parsing rejects out-of-range fields instead of rolling them over, matching the
    // leniency that parseDateTime applies later.
    dateFormat.setLenient(getLenientDateFormat());

    try {
      // DateFormat.parse(String) may stop before the end of the text. A valid date followed by
      // extra characters therefore still passes.
      dateFormat.parse(pFormattedDate);
    }catch(ParseException ex) {
      return false;
    }
    return true;
  }

  /**
   * time is parsed in the given locale; an empty time counts as valid
   */
   boolean validateTime(String pFormattedTime, int pTimeStyle, Locale pLocale) {
    // A null or blank time is valid. parseDateTime then uses midnight or the current time of day,
    // depending on whether a date was given.
    if(pFormattedTime == null || pFormattedTime.trim().length() == 0)
      return true;

    DateFormat dateFormat = DateFormat.getTimeInstance(pTimeStyle, pLocale);
    // The time leniency flag is applied here and again in parseDateTime, so both accept the same
    // inputs.
    dateFormat.setLenient(getLenientTimeFormat());

    try {
      dateFormat.parse(pFormattedTime);
    }catch(ParseException ex) {
      return false;
    }
    return true;
  }


  /**
   * Combines the formatted date and time into a Calendar.
   * @param pFormattedDate a String in format specified by pDateStyle, pLocale
   *     or null
   * @param pDateStyle a date style specified by DateFormat format.
   * @param pFormattedTime a String in format specified by pTimeStyle, pLocale
   *     or null
   * @param pTimeStyle a time style specified by DateFormat format.
   * @param pFormRenderTimestamp an epoch millis value when the date/time was rendered on the form.
   * @param pLocale Locale for parsing.
   * @return Calendar based on inputs or null if invalid input.
   */
   Calendar parseDateTime(String pFormattedDate, int pDateStyle, String pFormattedTime, int pTimeStyle, long pFormRenderTimestamp, Locale pLocale) {

    // The date comes from the parsed date string or from now, and the time from the parsed time
    // string, midnight, or the current time of day. Seconds and milliseconds stay zero. A result
    // equal to the form's render time is replaced by the current time.
    try {
      Calendar cal = Calendar.getInstance(pLocale);
      // clear zeroes every field, and seconds and milliseconds are never set afterwards, so the
      // result always falls on a whole minute.
      cal.clear();
      Date givenDate;
      if(pFormattedDate != null && pFormattedDate.trim().length() > 0) {
        DateFormat dateFormat = DateFormat.getDateInstance(pDateStyle, pLocale);
        dateFormat.setLenient(getLenientDateFormat());
        givenDate = dateFormat.parse(pFormattedDate);
      }
      else {
        // With an empty date the current moment supplies the day. Only when the time is also empty
        // does it supply the hour and minute too.
        givenDate = new Date();
      }
      // The Date getters read fields in the default time zone, and getYear counts from 1900, hence
      // the addition before the value is stored in the Calendar.
      cal.set(Calendar.YEAR, givenDate.getYear() + 1900);
      cal.set(Calendar.MONTH, givenDate.getMonth());
      cal.set(Calendar.DAY_OF_MONTH, givenDate.getDate());

      if( pFormattedTime != null && pFormattedTime.trim().length() > 0  ) {
        DateFormat timeFormat = DateFormat.getTimeInstance(pTimeStyle, pLocale);
        timeFormat.setLenient(getLenientTimeFormat());
        Date time = timeFormat.parse(pFormattedTime);
        // Only hours and minutes are copied, so seconds typed into a longer time style are
        // dropped.
        cal.set(Calendar.HOUR_OF_DAY, time.getHours());
        cal.set(Calendar.MINUTE, time.getMinutes());
      }
      else if (pFormattedDate != null && pFormattedDate.trim().length() > 0)  {
        // A date without a time means the start of that day, midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
      }
      else {
        // With both strings empty the result is the current minute of today. After the backdate
        // check that behaves like scheduling now.
        cal.set(Calendar.HOUR_OF_DAY, givenDate.getHours());
        cal.set(Calendar.MINUTE, givenDate.getMinutes());
      }
      //If Date provided by user is the same date as of initial render of form
      //it means user did not change the date if it equals the form render date
      if (cal.getTime().equals(new Date(pFormRenderTimestamp))) {
        // An unchanged form returns the actual current time. For example, a form rendered at
        // 14:30:00.000 and submitted untouched parses to exactly that instant, so the deployment
        // is set to now rather than to a time that may have just passed.
        return Calendar.getInstance(pLocale);
      }
      else
        return cal;
    } catch(ParseException ex) {
      // Returns null on a parse failure. The schedule paths run validateDate and validateTime
      // first, so they never receive null from here.
      return null;
    }
  }

  /**
   * For display purposes, this method retrieves an example
   * for depicting the format for the time
   * @return String representing the format for the time
   */
  public String getTimeExample(){
    // Formats the current time with the configured style and dateLocale, so the page can show a
    // sample of the expected input. It falls back to SHORT when timeStyle is null.
    SimpleDateFormat format = null;
    if (getTimeStyle()!= null){
      format = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(getTimeStyle().intValue(),getDateLocale());
    }else{
      format = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getDateLocale());
    }
    java.util.Date date = new java.util.Date();
    //Returns current date and time of local settings formatted
    return format.format(date);
  }

  /**
   * For display purposes, this method retrieves an example
   * for depicting the format for the date
   * @return String representing the format for the date
   */
  public String getDateExample(){
    // The date counterpart of getTimeExample: it formats today with dateStyle, or SHORT when that
    // is null, in the locale that parsing also uses.
    SimpleDateFormat format = null;
    if (getDateStyle()!= null){
      format = (SimpleDateFormat) java.text.DateFormat.getDateInstance(getDateStyle().intValue(),getDateLocale());
    }else{
      format = (SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, getDateLocale());
    }
    java.util.Date date = new java.util.Date();
    //Returns current date and time of local settings formatted
    return format.format(date);
  }
}
