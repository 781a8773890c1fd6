/*
 * Checks the methods of a stored process: appending history, attaching a process-data item,
 * completing, looking up the last project and deleting. Each change is read back through a fresh
 * findById, so the assertions see what was written.
 */
package atg.epub.project;

import static atg.epub.project.Fixture.*;
import static org.junit.Assert.*;

import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

import org.junit.Test;

public class ProcessMethodsTest {

  @Test
  public void historyCompletionAndProcessDataAreKept() throws Exception {
    Process process = process("history");
    // addHistory stores an entry with its own timestamp; the new entry is expected last in the
    // reloaded history, with its parameters kept in order.
    process.addHistory("comment", "workflow", "a note", Arrays.asList("x", "y"));
    List history = PROCESSES.findById(process.getId()).getHistory();
    History note = (History) history.get(history.size() - 1);
    assertEquals("comment", note.getAction());
    assertEquals("a note", note.getDescription());
    assertEquals(Arrays.asList("x", "y"), note.getActionParams());
    assertNotNull(note.getTimestamp());

    MutableRepository data = (MutableRepository)
      PublishingConfiguration.getPublishingConfiguration().getProcessDataRepository();
    MutableRepositoryItem item = data.createItem("processData");
    data.addItem(item);
    // writeInstance is called after setProcessData and before the reload, so the assertion reads
    // the item id the stored process holds.
    process.setProcessData(item);
    process.writeInstance();
    assertEquals(item.getRepositoryId(), PROCESSES.findById(process.getId()).getProcessData().getRepositoryId());

    process.complete();
    process = PROCESSES.findById(process.getId());
    assertSame(ProcessEnumStatus.getCompleted(), process.getStatus());
    assertNotNull(process.getCompletionDate());
  }

  @Test
  public void aProcessWithoutPreviousProjectsHasNoLastProject() throws Exception {
    // A new process has no previous projects, so getLastProject throws ObjectNotFoundException
    // rather than returning null.
    try {
      process("last").getLastProject();
      fail("a last project was found");
    }
    catch (ObjectNotFoundException expected) {
    }
  }

  @Test
  public void deleteWaitsForTheProjectThenTakesTheHistoryAndWorkflowData() throws Exception {
    Process process = process("delete");
    // Delete is refused with InvalidStateException while the process's project is still active.
    try {
      process.delete();
      fail("a process with an active project was deleted");
    }
    catch (InvalidStateException expected) {
    }
    process.getProject().complete();
    process = PROCESSES.findById(process.getId());
    // History ids and the workflow id are gathered before delete, since the process can't be
    // loaded afterwards; each must then be missing from the publishing repository.
    List<String> history = new ArrayList<>();
    for (Object entry : process.getHistory()) history.add(((History) entry).getId());
    String workflow = process.getWorkflowId();
    MutableRepository publishing = (MutableRepository)
      PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    assertNotNull(publishing.getItem(workflow, "workflowInstance"));

    process.delete();
    try {
      PROCESSES.findById(process.getId());
      fail("the process is still there");
    }
    catch (ObjectNotFoundException expected) {
    }
    for (String id : history) assertNull(publishing.getItem(id, "history"));
    assertNull(publishing.getItem(workflow, "workflowInstance"));
  }
}
