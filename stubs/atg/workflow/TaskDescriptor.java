// Stand-in for the host's task descriptor: a task of a workflow definition, with its outcomes and
// its access control list (who may execute it, change it, see it).
package atg.workflow;

import atg.process.ProcessWaitState;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.security.StandardAccessRights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskDescriptor {
  final WorkflowDescriptor mWorkflow;
  final String mElementId;
  final String mDisplayName;
  final int mPresentationOrdinal;
  String mDescription;
  String mAcl;
  int mPriority;
  boolean mAssignable = true;
  final List<OutcomeDescriptor> mOutcomes = new ArrayList<>();

  TaskDescriptor(WorkflowDescriptor pWorkflow, String pElementId, String pDisplayName, int pOrdinal) {
    mWorkflow = pWorkflow;
    mElementId = pElementId;
    mDisplayName = pDisplayName;
    mPresentationOrdinal = pOrdinal;
  }

  public WorkflowDescriptor getWorkflow() { return mWorkflow; }
  public String getTaskElementId() { return mElementId; }
  /** The name of the task: its element id. */
  public String getName() { return mElementId; }
  public String getDisplayName() { return mDisplayName; }
  /** Definitions carry one language: the display name, whatever the locale. */
  public String getDisplayName(Locale pLocale) { return mDisplayName; }
  public String getDescription() { return mDescription; }
  public String getDescription(Locale pLocale) { return mDescription; }
  /** The position of the task in its definition, from 0. */
  public int getPresentationOrdinal() { return mPresentationOrdinal; }
  public int getPriority() { return mPriority; }
  public boolean isAssignable() { return mAssignable; }
  /** The access control list text of the definition, or null (no restriction). */
  public String getAclString() { return mAcl; }
  public AccessControlList getAccessControlList() { return parseAcl(mAcl); }

  public List<OutcomeDescriptor> getOutcomes() { return mOutcomes; }

  public OutcomeDescriptor getOutcomeByElementId(String pElementId) {
    for (OutcomeDescriptor outcome : mOutcomes) if (outcome.getOutcomeElementId().equals(pElementId)) return outcome;
    return null;
  }

  public OutcomeDescriptor getOutcomeByName(String pName) { return getOutcomeByElementId(pName); }

  /** The element ids of the waits that lead to this task. */
  public List<String> getWaitElementIds() {
    List<String> ids = new ArrayList<>();
    for (ProcessWaitState wait : mWorkflow.getWaitStates()) {
      for (OutcomeDescriptor branch : wait.getBranches()) {
        if (mElementId.equals(branch.getNextElementId()) && !ids.contains(wait.getElementId())) ids.add(wait.getElementId());
      }
    }
    return ids;
  }

  /** The first wait that leads to this task, or null. */
  public ProcessWaitState getWaitState() {
    List<String> ids = getWaitElementIds();
    return ids.isEmpty() ? null : mWorkflow.getWaitState(ids.get(0));
  }

  /**
   * Reads an access control list: entries "persona:right,right" separated by ";", a persona
   * name led by "!" denies the rights. Persona names are the user authority's
   * ("directory$kind$id"). Null or blank text gives null.
   */
  public static AccessControlList parseAcl(String pAcl) {
    if (pAcl == null || pAcl.trim().isEmpty()) return null;
    AccessControlList acl = new AccessControlList();
    for (String entry : pAcl.split(";")) {
      int colon = entry.lastIndexOf(':');
      if (entry.trim().isEmpty()) continue;
      if (colon < 0) throw new IllegalArgumentException("No rights in access control entry \"" + entry + "\"");
      String name = entry.substring(0, colon).trim();
      boolean negative = name.startsWith("!");
      String personaName = negative ? name.substring(1).trim() : name;
      List<AccessRight> rights = new ArrayList<>();
      for (String right : entry.substring(colon + 1).split(",")) {
        AccessRight accessRight = StandardAccessRights.getAccessRight(right.trim());
        if (accessRight == null) throw new IllegalArgumentException("Unknown access right \"" + right + "\"");
        rights.add(accessRight);
      }
      acl.addAccessControlEntry(new AccessControlEntry(new NamedPersona(personaName), rights.toArray(new AccessRight[0]), negative));
    }
    return acl;
  }

  /** A persona known by its name alone, as an access control list text names it. */
  static class NamedPersona implements Persona {
    final String mName;

    NamedPersona(String pName) { mName = pName; }

    public String getName() { return mName; }
    public Persona[] getSubPersonae() { return new Persona[0]; }
    public boolean equals(Object pOther) { return pOther instanceof Persona && mName.equals(((Persona) pOther).getName()); }
    public int hashCode() { return mName.hashCode(); }
    public String toString() { return mName; }
  }

  public String toString() { return "task " + mElementId + " of " + mWorkflow; }
}
