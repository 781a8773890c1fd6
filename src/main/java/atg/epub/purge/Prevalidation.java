package atg.epub.purge;

import java.util.Locale;

/**
 * A Prevalidation is a specialized validation which is independent of any
 * specific purge session.
 **/
public interface Prevalidation
{
    public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/Prevalidation.java#1 $$Change: 534451 $";

    /**
     * The timestamp is in milliseconds, as the implementations pass it to java.sql.Timestamp.
     */
    PrevalidationResult validate(long pTimestamp);
    
    /**
     * Both texts are localized from resource bundles by the implementations.
     */
    String         getDescription(Locale pLocale);
    String         getName(Locale pLocale);
}
