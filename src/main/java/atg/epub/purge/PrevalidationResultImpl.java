/*
 * Accumulates errors, warnings and plain messages as unresolved MessageConstruct objects, and
 * turns them into strings only when a locale is supplied. Success starts true and is cleared by
 * addError. setValidationException also goes through addError, so a recorded exception always
 * fails the result. The three getters resolve afresh on each call, so one result can be shown in
 * several locales.
 */
package atg.epub.purge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * The result of a prevalidation or purge validation
 **/
public class PrevalidationResultImpl implements PrevalidationResult
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PrevalidationResultImpl.java#1 $$Change: 534451 $";

  /**
   * MessageConstruct shows no equals override, so these sets keep each construct added, even
   * identical ones. Their iteration order is unspecified, though, so resolved messages may not
   * come back in the order they were added.
   */
  private Collection mErrorMessageConstructs = new HashSet();
  private Collection mWarningMessageConstructs = new HashSet();
  private Collection mMessageMessageConstructs = new HashSet();
  /**
   * Only addError and setSuccess change this flag; warnings and messages never affect it.
   */
  private boolean mSuccess = true;
  Prevalidation mValidation;
  ValidationException mValidationException;

  public PrevalidationResultImpl(Prevalidation pValidation) { 
    mValidation = pValidation;
  }

  /**
   * Adds an error message and marks the result as failed.
   */
  public void addError(String pResourceName, String pLookupKey, 
      Object[] pMsgArgs, Throwable pCause)
  {
    // Errors are the only kind of entry that fail the result.
    setSuccess(false);
    mErrorMessageConstructs.add(new MessageConstruct(pResourceName, 
        pLookupKey, pMsgArgs, pCause));
  }

  public void addWarning(String pResourceName, String pLookupKey, 
      Object[] pMsgArgs, Throwable pCause)
  {
    mWarningMessageConstructs.add(new MessageConstruct(pResourceName, 
        pLookupKey, pMsgArgs, pCause));
  }

  public void addMessage(String pResourceName, String pLookupKey, 
      Object[] pMsgArgs, Throwable pCause)
  {
    mMessageMessageConstructs.add(new MessageConstruct(pResourceName, 
        pLookupKey, pMsgArgs, pCause));
  }


  /* (non-Javadoc)
   * @see atg.epub.purge.PrevalidationResult#getErrors(java.util.Locale)
   */
  public Collection getErrors(Locale pLocale)
  {
    return resolveMessageConstructs(pLocale, mErrorMessageConstructs);
  }

  /* (non-Javadoc)
   * @see atg.epub.purge.PrevalidationResult#getWarnings(java.util.Locale)
   */
  public Collection getWarnings(Locale pLocale)
  {
    return resolveMessageConstructs(pLocale, mWarningMessageConstructs);
  }

  /* (non-Javadoc)
   * @see atg.epub.purge.PrevalidationResult#getMessages(java.util.Locale)
   */
  public Collection getMessages(Locale pLocale)
  {
    return resolveMessageConstructs(pLocale, mMessageMessageConstructs);
  }

  public void setSuccess(boolean pSuccess)
  {
    mSuccess = pSuccess;
  }

  /* (non-Javadoc)
   * @see atg.epub.purge.PrevalidationResult#wasSuccess()
   */
  public boolean wasSuccess()
  {
    return mSuccess;
  }

  private Collection resolveMessageConstructs(Locale pLocale, Collection pConstructs) {
    // Returns a new list on each call, and an empty collection yields an empty list.
    Collection ret = new ArrayList(pConstructs.size());
    Iterator iter = pConstructs.iterator();
    while (iter.hasNext()) {
      MessageConstruct construct = (MessageConstruct) iter.next();
      ret.add(construct.resolve(pLocale));
    }
    return ret;
  }

  /** 
   * @see  atg.epub.purge.PrevalidationResult#getValidation()
   */
  public Prevalidation getValidation() {
    return mValidation;
  }

  /**
   * Records the exception and adds an unexpected-error message, which marks
   * the result as failed.
   */
  public void setValidationException(ValidationException pValidationException) {
    // The error takes no arguments and carries the exception as its cause. The exception is stored
    // after the error is added, so getValidationException and the error list agree.
    addError(MessageConstants.RESOURCE_NAME,
        MessageConstants.ERR_VALIDATION_ENDED_IN_UNEXPECTED_ERROR,
        null,
        pValidationException);
    mValidationException = pValidationException;
  }

  /** 
   * @see  atg.epub.purge.PrevalidationResult#getValidationException()
   */
  public ValidationException getValidationException() {
    return mValidationException;
  }
  
  public String toString() {
    StringBuffer buff = new StringBuffer();
    // Resolves every message in the default locale, and takes the name from the validation that
    // owns this result.
    buff.append("Result for \"" + getValidation().getName(Locale.getDefault()) + "\" pre-validation.");
    buff.append(" Errors: \"" + getErrors(Locale.getDefault()) + "\"");
    buff.append(" Warnings: \"" + getWarnings(Locale.getDefault()) + "\"");
    buff.append(" Messages: \"" + getMessages(Locale.getDefault()) + "\"");
    buff.append(" ValidationException: \"" + getValidationException() + "\"");
    return buff.toString();
  }

}
