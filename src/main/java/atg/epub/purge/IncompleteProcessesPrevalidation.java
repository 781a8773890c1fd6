/*
 * Finds unfinished processes of projects checked in at or before the purge timestamp, using one
 * SQL passthrough query on the publishing repository's process view. The first branch of the union
 * picks processes whose own status is not 4 in projects with status 1. The second branch picks
 * every process of a project whose status is not 1. Matching processes are listed together in one
 * error, and any exception becomes a validation exception.
 */
package atg.epub.purge;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.query.Builder;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Prevalidation -- Fails when a process of a project checked in at or before
 * the purge timestamp meets one of the following conditions:
 * <li>Process status is not 4 while the project status is 1
 * <li>Project status is not 1
 **/
public class IncompleteProcessesPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/IncompleteProcessesPrevalidation.java#1 $$Change: 534451 $";

  //-------------------------------------
  // public methods
  //-------------------------------------
    
  /**
   * Validates the ability to purge. Validation will fail if at least one
   * active process exists.
   * 
   * @see atg.epub.purge.Prevalidation#validate(long)
   */
  public PrevalidationResult validate(long pTimestamp) {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    try {
      GSARepository rep = (GSARepository)PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
      
      // Both branches use checkin_date <= ?, so a project checked in exactly at the timestamp
      // counts.
      String sql = "SELECT t1.process_id "
                 + "FROM epub_process t1, epub_project t2 "
                 + "WHERE (NOT t1.status = 4) AND (t2.status = 1) AND t2.checked_in = 1 AND t2.checkin_date <= ? AND t1.project = t2.project_id";
      // UNION drops duplicate process ids, although the two branches already exclude each other
      // through the project status test.
      sql += " UNION ";
      sql += "SELECT t3.process_id "
                 + "FROM epub_process t3, epub_project t4 "
                 + "WHERE (NOT t4.status = 1) AND t4.checked_in = 1 AND t4.checkin_date <= ? AND t3.project = t4.project_id";
      RepositoryView rv = rep.getView("process");

      // The timestamp is passed twice, once for each placeholder, in order.
      RepositoryItem[] items = rv.executeQuery( ((Builder)rv.getQueryBuilder())
          .createSqlPassthroughQuery(sql, 
                   new Object[]{
                        new Timestamp(pTimestamp),
                        new Timestamp(pTimestamp),                                 
                   }));
      // A null or empty answer leaves the result successful. With two matches, the argument reads
      // like "Review(id: proc1) Deploy(id: proc2) ".
      if (items != null && items.length > 0) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<items.length; i++) {
          buf.append(items[i].getPropertyValue("displayName"));
          buf.append("(id: ");
          buf.append(items[i].getRepositoryId());
          buf.append(") ");          
        }
        result.addError(MessageConstants.RESOURCE_NAME, 
            MessageConstants.ERR_ACTIVE_PROCESSES_EXIST,
            new String[] {buf.toString()}, null);
      } 
    }
    catch (RepositoryException ex) {
      result.setValidationException(new ValidationException(ex));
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
      MessageConstants.MSG_ACTIVE_PROCESSES_VALIDATION,
      null, bundle, null);
  }

  /** 
   * @see  atg.epub.purge.Prevalidation#getName(java.util.Locale)
   */
  public String getName(Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(
      MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(
      MessageConstants.MSG_ACTIVE_PROCESSES_VALIDATION_NAME,
      null, bundle, null);
  }

}
