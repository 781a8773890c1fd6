// Stand-in for the host's process filter: a condition a waiting workflow evaluates against each
// message. evaluate answers TRUE, FALSE or a further filter to evaluate.
package atg.process.filter;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

public abstract class Filter {
  /** The filter that always passes. */
  public static final Filter TRUE = new Filter() {
    protected Filter evaluate(ProcessExecutionContext pContext) { return this; }
    public String toString() { return "TRUE"; }
  };

  /** The filter that never passes. */
  public static final Filter FALSE = new Filter() {
    protected Filter evaluate(ProcessExecutionContext pContext) { return this; }
    public String toString() { return "FALSE"; }
  };

  protected abstract Filter evaluate(ProcessExecutionContext pContext) throws ProcessException;

  /** Whether the filter passes in the context: evaluates until TRUE or FALSE comes out. */
  public boolean passes(ProcessExecutionContext pContext) throws ProcessException {
    Filter filter = this;
    while (filter != TRUE && filter != FALSE) {
      Filter next = filter.evaluate(pContext);
      if (next == null || next == filter) return false;
      filter = next;
    }
    return filter == TRUE;
  }
}
