package atg.deployment.server;

import atg.epub.project.Project;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * Orders projects by checkin date, earliest first. Projects not checked in come after all the
 * checked in ones, ordered by creation date; ties are ordered by project ID.
 */
public class ProjectCheckinDateComparator implements Comparator
{
  DeploymentServer mServer;

  public ProjectCheckinDateComparator(DeploymentServer pServer) {
    mServer = pServer;
  }

  public int compare(Object pOne, Object pOther) {
    Project one = (Project) pOne;
    Project other = (Project) pOther;
    Timestamp oneDate = one.isCheckedIn() ? one.getCheckinDate() : null;
    Timestamp otherDate = other.isCheckedIn() ? other.getCheckinDate() : null;
    int result;
    if (oneDate != null && otherDate != null) {
      result = oneDate.compareTo(otherDate);
    } else if (oneDate != null) {
      result = -1;
    } else if (otherDate != null) {
      result = 1;
    } else {
      result = compareDates(one.getCreationDate(), other.getCreationDate());
    }
    if (result == 0) {
      result = String.valueOf(one.getId()).compareTo(String.valueOf(other.getId()));
    }
    return result;
  }

  static int compareDates(Timestamp pOne, Timestamp pOther) {
    if (pOne == null || pOther == null) {
      return (pOne == null) ? ((pOther == null) ? 0 : 1) : -1;
    }
    return pOne.compareTo(pOther);
  }
}
