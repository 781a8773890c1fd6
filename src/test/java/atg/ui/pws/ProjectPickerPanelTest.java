/*
 * Builds the project picker on a client connected to the running program and checks its paging.
 * The batch preferences decide the page size, the prev and next buttons found in the panel move
 * between pages, and the list model shows the current page. Preferences are static and shared, so
 * each test's changes are undone after it. A client that fails gives an empty list and no buttons.
 */
package atg.ui.pws;

import static org.junit.Assert.*;

import atg.ui.bizui.PersonalizationTools;
import atg.ui.common.DevButton;
import atg.ui.common.model.ProjectModel;
import atg.ui.pws.model.PWSClientImpl;
import atg.ui.pws.model.PWSClientTest;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The project picker, shown headless, paging through the running program's projects over RMI. */
public class ProjectPickerPanelTest {
  static { System.setProperty("java.awt.headless", "true"); }

  static PersonalizationTools.RepositoryPreferences prefs() { return PersonalizationTools.getRepositoryPreferences(); }

  @After
  public void restorePreferences() {
    // Restores batching with a batch size of 10, so later tests start from these values.
    prefs().setListItemsInBatches(true);
    prefs().setBatchSize(10);
  }

  static ProjectPickerPanel panel(PWSClientImpl pClient) {
    ProjectModel model = new ProjectModel();
    model.setTool("pwsClient", pClient);
    ProjectPickerPanel panel = new ProjectPickerPanel(model);
    // initialize fills the list and the buttons from the client stored under pwsClient.
    panel.initialize();
    return panel;
  }

  /**
   * Searches depth first, in component order; the tests take the first button found as prev and
   * the second as next.
   */
  static List<DevButton> buttons(Container pContainer, List<DevButton> pFound) {
    for (Component child : pContainer.getComponents()) {
      if (child instanceof DevButton) pFound.add((DevButton) child);
      else if (child instanceof Container) buttons((Container) child, pFound);
    }
    return pFound;
  }

  static List<Object> shown(ProjectPickerPanel pPanel) {
    return Arrays.asList(((javax.swing.DefaultListModel) pPanel.getProjectList().getModel()).toArray());
  }

  @Test
  public void thePickerPagesThroughTheProjects() throws Exception {
    PWSClientImpl client = PWSClientTest.client();
    while (client.getProjectCount() < 5) client.createProject("processWithReview", "picked " + System.nanoTime());
    // The full project list that the pages are compared against.
    List<RepositoryItemNode> all = Arrays.asList(client.getProjects(0, -1));
    prefs().setBatchSize(2);
    ProjectPickerPanel panel = panel(client);
    List<DevButton> buttons = buttons(panel, new ArrayList<>());
    DevButton prev = buttons.get(0), next = buttons.get(1);
    assertTrue(next.getParent().isVisible());
    assertFalse(prev.isEnabled());

    List<Object> seen = new ArrayList<>(shown(panel));
    assertEquals(all.subList(0, 2), seen);
    while (next.isEnabled()) {
      // The next label names the size of the coming page: with five projects and pages of two it
      // reads Next 2, then Next 1, and then the button is disabled.
      int left = all.size() - seen.size();
      assertEquals("Next " + Math.min(2, left), next.getText());
      next.doClick();
      assertTrue(prev.isEnabled());
      assertEquals(Math.min(2, left), shown(panel).size());
      seen.addAll(shown(panel));
    }
    assertEquals(all, seen);
    while (prev.isEnabled()) prev.doClick();
    // Paging back ends on the first page with next enabled again.
    assertEquals(all.subList(0, 2), shown(panel));
    assertTrue(next.isEnabled());

    panel.getProjectList().setSelectedIndex(1);
    // The selected list row is what getProject returns.
    assertEquals(all.get(1), panel.getProject());
  }

  @Test
  public void withoutBatchesOrWithOneBatchThereAreNoButtons() throws Exception {
    PWSClientImpl client = PWSClientTest.client();
    prefs().setListItemsInBatches(false);
    ProjectPickerPanel panel = panel(client);
    assertEquals(Arrays.asList(client.getProjects(0, -1)), shown(panel));
    // The button bar is hidden without batching, when one batch holds every project, and when the
    // client fails.
    assertFalse(buttons(panel, new ArrayList<>()).get(0).getParent().isVisible());
    prefs().setListItemsInBatches(true);
    prefs().setBatchSize(client.getProjectCount());
    assertFalse(buttons(panel(client), new ArrayList<>()).get(0).getParent().isVisible());
    ProjectPickerPanel down = panel(PWSClientTest.failingClient());
    assertEquals(Collections.emptyList(), shown(down));
    assertFalse(buttons(down, new ArrayList<>()).get(0).getParent().isVisible());
  }
}
