package atg.epub.purge;

import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A localizable message: resource bundle name, lookup key, arguments and cause
 **/
public class MessageConstruct
{
    public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/MessageConstruct.java#1 $$Change: 534451 $";

  private final String mResourceName;
  private final String mLookupKey;
  /**
   * The argument array is kept by reference, so later changes by the caller show up when the
   * message is resolved.
   */
  private final Object[] mMsgArgs;
  private final Throwable mCause;


  /**
   * Neither equals nor hashCode is overridden, so two constructs with the same key stay distinct
   * in a set.
   */
  public MessageConstruct(String pResourceName, String pLookupKey, Object[] pMsgArgs, Throwable pCause)
  {
    mResourceName = pResourceName;
    mLookupKey = pLookupKey;
    mMsgArgs = pMsgArgs;
    mCause = pCause;
  }

  /**
   * Resolve this message construct into a string using the given locale.
   */
  public String resolve(Locale pLocale) {
    ResourceBundle bundle =
        ResourceUtils.getBundle(mResourceName, pLocale);
    return ResourceUtils.getMsgResource(
        mLookupKey, null, bundle, mMsgArgs);
  }

  public Throwable getCause() {
    return mCause;
  }

}
