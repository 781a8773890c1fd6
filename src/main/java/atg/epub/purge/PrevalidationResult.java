package atg.epub.purge;

import java.util.Collection;
import java.util.Locale;

/**
 * The result of a prevalidation or purge validation
 **/
public interface PrevalidationResult
{
    public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PrevalidationResult.java#1 $$Change: 534451 $";
    
    /**
     * Return all errors.
     * @return a collection of Strings
     */
    public Collection     getErrors(Locale pLocale);
    
    /**
     * Return all warnings.
     * @return a collection of Strings
     */
    public Collection     getWarnings(Locale pLocale);

    /**
     * Resolved informational messages; they do not affect success.
     */
    public Collection     getMessages(Locale pLocale);

    /**
     * False once any error has been added, including an unexpected exception.
     */
    public boolean        wasSuccess();

    public Prevalidation  getValidation();
    public ValidationException             getValidationException();
}
