// Stand-in for the host's transaction demarcation failure: a begin or end that the JTA manager refused.
package atg.dtm;

public class TransactionDemarcationException extends Exception {
  public TransactionDemarcationException(String pMessage) { super(pMessage); }
  public TransactionDemarcationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
  public TransactionDemarcationException(Throwable pCause) { super(pCause); }
}
