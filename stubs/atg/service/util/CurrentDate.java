// Stand-in for the host's current date service: the current time, read when asked.
package atg.service.util;

import atg.nucleus.GenericService;

import java.sql.Timestamp;
import java.util.Date;

public class CurrentDate extends GenericService {
  public Timestamp getTimeAsTimestamp() { return new Timestamp(System.currentTimeMillis()); }
  public Date getTimeAsDate() { return new Date(); }
}
