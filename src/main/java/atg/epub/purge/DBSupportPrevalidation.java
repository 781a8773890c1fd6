/*
 * Refuses a purge when a GSA repository involved in publishing runs on Solid or MySQL: either the
 * publishing repository or one of the version manager's versioned repositories. Secured wrappers
 * are unwrapped to reach the repository underneath, and other non-GSA repositories are passed
 * over. The check stops at the first unsupported database it finds, so at most one database error
 * is recorded. A missing configuration, or a publishing repository that is not GSA, ends as a
 * validation exception.
 */
package atg.epub.purge;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Repository;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Prevalidation -- Fails when the publishing repository or a versioned
 * repository uses a Solid or MySQL database
 **/
public class DBSupportPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/DBSupportPrevalidation.java#1 $$Change: 534451 $";

  //-------------------------------------
  // public methods
  //-------------------------------------
  
  /**
   * Validates the ability to purge. Validation will fail if a repository's
   * database is Solid or MySQL
   * 
   * @see atg.epub.purge.Prevalidation#validate(long)
   */
  @SuppressWarnings("unchecked")
  public PrevalidationResult validate(long pTimestamp)
  {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    
    try {
      GSARepository pubRep = 
        (GSARepository) PublishingConfiguration.
        getPublishingConfiguration().getPublishingRepository();
      
      Set reps = PublishingConfiguration.getPublishingConfiguration().
      getVersionManager().getVersionedRepositoriesSet();
    
      // Copying leaves the version manager's set unchanged when the publishing repository is
      // added. The set also holds the publishing repository only once if it is already versioned.
      reps = new HashSet(reps);
      reps.add(pubRep);
      
      // HashSet order is unspecified, so when several repositories are unsupported, which one gets
      // named can vary between runs.
      Iterator repIter = reps.iterator();
      while (repIter.hasNext()) {

        Repository rep = (Repository) repIter.next();
        if (rep instanceof GenericSecuredRepository) {
          rep = ((GenericSecuredRepository)rep).getRepository();
        }
        if (rep instanceof GSARepository) {
          GSARepository gsa = (GSARepository) rep;
          // Solid is tested before MySQL. Both errors pass the repository's absolute name as their
          // only argument.
          if (JDBCUtils.isSolid(gsa.getDatabaseName())) {
            result.addError(MessageConstants.RESOURCE_NAME, 
                MessageConstants.ERR_SOLID_NOT_SUPPORTED,
                new String[] {gsa.getAbsoluteName()}, null);
            return result;
          } else if (JDBCUtils.isMySQL(gsa.getDatabaseName())) {
            result.addError(MessageConstants.RESOURCE_NAME, 
                MessageConstants.ERR_MYSQL_NOT_SUPPORTED,
                    new String[] {gsa.getAbsoluteName()}, null);
            return result;
          }
        }
      }
    }
    catch (Throwable ex) {
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }

  /** 
   * @see  atg.epub.purge.Prevalidation#getDescription(java.util.Locale)
   */
  public String getDescription(Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(
        MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(
        MessageConstants.MSG_SUPPORTED_DB_VALIDATION,
        null, bundle, null);
  }

  /** 
   * @see  atg.epub.purge.Prevalidation#getName(java.util.Locale)
   */
  public String getName(Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(
        MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(
        MessageConstants.MSG_SUPPORTED_DB_VALIDATION_NAME,
        null, bundle, null);
  }
 
}
