package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;

/** The asset editor tests' base: a user's session in a project of its own, and the editors' forms sent in it. */
public abstract class AssetEditing {
  Workspace mWorkspace;
  HttpSession mSession;
  DynamoHttpServletRequest mRequest;

  /** A user's session that entered a new project: the forms are served in its workspace. */
  @Before
  public void enterProject() throws Exception {
    mSession = projectSession("Editor");
    mWorkspace = workspace(mSession);
  }

  /** The requests left no development line on the thread. */
  @After
  public void leave() { assertNull(WorkingContext.getCurrentDevelopmentLine()); }

  /** Submits an editor's form (after its asset info path) in this test's session, to a new handler. */
  <T extends GenericFormHandler> T send(String pPath, Object... pInput) throws Exception {
    T handler = handler(pPath);
    Object[] input = new Object[pInput.length + 4];
    input[0] = "assetInfoPath";
    input[1] = "/atg/epub/servlet/AssetInfo";
    System.arraycopy(pInput, 0, input, 2, pInput.length);
    input[input.length - 2] = "submitAction";
    input[input.length - 1] = "Go";
    mRequest = form(mSession, handler, input);
    mSession = mRequest.getSession();
    submit(handler, mRequest);
    return handler;
  }

  AssetInfo info() { return (AssetInfo) mSession.getAttribute("/atg/epub/servlet/AssetInfo"); }

  /** Reads in the project's workspace. */
  <T> T read(Work<T> pRead) throws Exception { return inWorkspace(mWorkspace.getName(), pRead); }

  /** Runs pWork on a thread that served no request before, as a server's worker thread would. */
  static <T> T onFreshThread(Work<T> pWork) throws Exception {
    ExecutorService worker = Executors.newSingleThreadExecutor();
    try {
      return worker.submit(pWork::run).get();
    } finally {
      worker.shutdown();
    }
  }
}
