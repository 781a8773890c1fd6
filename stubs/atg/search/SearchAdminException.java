// Stand-in for the search administration failure: an indexing job that could not be submitted.
package atg.search;

public class SearchAdminException extends Exception {
  public SearchAdminException(String pMessage) { super(pMessage); }
  public SearchAdminException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
