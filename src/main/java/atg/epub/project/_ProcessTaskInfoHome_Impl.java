/*
 * Base for the ProcessTaskInfo homes; its wrap methods return null unless a subclass, such as the
 * repository-backed home, overrides them.
 */
package atg.epub.project;

import atg.epub.project.pv.ProcessTaskInfoHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

abstract class _ProcessTaskInfoHome_Impl implements ProcessTaskInfoHome_PV, Serializable {
    public Collection wrapRepositoryItems(Collection pRepositoryItems) {
        return null;
    }

    public ProcessTaskInfo wrapRepositoryItem(RepositoryItem pRepositoryItem) {
        return null;
    }
}
