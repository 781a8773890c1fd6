package atg.epub.servlet;

import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.List;

/**
 * Session-scoped holder of the asset editor state of one user: a stack of AssetFormContexts.
 * The top of the stack is the context of the asset being edited; an editor that leaves its asset
 * to edit another (e.g. a referenced item) pushes a new context and pops it when it comes back,
 * and starting over clears the stack. The stack is never empty: a fresh context is made when
 * needed.
 */
public class AssetInfo extends GenericService {
  /** The contexts, bottom first. */
  private final List mContexts = new ArrayList();

  /**
   * Returns the current (top) context, made on first use.
   */
  public synchronized AssetFormContext getContext() {
    if (mContexts.isEmpty())
      mContexts.add(new AssetFormContext());
    return (AssetFormContext) mContexts.get(mContexts.size() - 1);
  }

  /**
   * Puts a new, empty context on top of the stack and returns it; the one below keeps the state of
   * the asset left.
   */
  public synchronized AssetFormContext pushContext() {
    getContext();
    AssetFormContext context = new AssetFormContext();
    mContexts.add(context);
    if (isLoggingDebug())
      logDebug("pushContext: " + mContexts.size() + " contexts");
    return context;
  }

  /**
   * Removes the top context and returns it, or null when the stack is empty. The context below
   * becomes the current one.
   */
  public synchronized AssetFormContext popContext() {
    if (mContexts.isEmpty())
      return null;
    AssetFormContext context = (AssetFormContext) mContexts.remove(mContexts.size() - 1);
    if (isLoggingDebug())
      logDebug("popContext: " + mContexts.size() + " contexts left");
    return context;
  }

  /**
   * Drops every context; the next getContext starts with a fresh one.
   */
  public synchronized void clearContext() {
    mContexts.clear();
    if (isLoggingDebug())
      logDebug("clearContext");
  }

  /**
   * Returns the number of contexts on the stack.
   */
  public synchronized int getContextCount() {
    return mContexts.size();
  }

  /**
   * Returns a copy of the stack, bottom first.
   */
  public synchronized List getContexts() {
    return new ArrayList(mContexts);
  }

  /**
   * Logs the stack, top first, as information (callers ask for it while debugging).
   */
  public synchronized void printStackInfo() {
    StringBuffer info = new StringBuffer("AssetInfo stack of " + mContexts.size() + " contexts");
    for (int i = mContexts.size() - 1; i >= 0; i--)
      info.append("\n  [").append(i).append("] ").append(mContexts.get(i));
    if (isLoggingInfo())
      logInfo(info.toString());
  }
}
