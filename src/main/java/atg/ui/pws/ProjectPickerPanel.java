package atg.ui.pws;

import atg.ui.bizui.PersonalizationTools;
import atg.ui.common.DevButton;
import atg.ui.common.DevList;
import atg.ui.common.DevPanel;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.pws.model.PWSClient;
import atg.ui.repository.RepositoryResources;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

/**
 * This panel displays a list of available projects and enables the user
 * to select one.
 */
public class ProjectPickerPanel extends JPanel
{
  /**
   * START is -1 so that it can never collide with NEXT or PREV. Any other argument to
   * fetchProjects leaves the start index and buttons alone, then refreshes the label and list at
   * the current index.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/pws/ProjectPickerPanel.java#2 $$Change: 532316 $";

  private static final int NEXT = 0;
  private static final int PREV = 1;
  private static final int START = -1;
  
  /** The PWS client */
  private PWSClient mPWSClient = null;

  /** The number of projects to fetch at a time. */
  private int mBatchSize;

  /** The list of projects. */
  private DevList mProjectList = null;

  /** Model for the project list. */
  private DefaultListModel mProjectListModel = null;
  
  /** The prev and next buttons. */
  private DevButton mPrevButton = null;
  private DevButton mNextButton = null;

  /** The total number of projects.  Used for pagination. */ 
  int mProjectCount = 0;
  
  /** The starting index of the current batch of projects being displayed. */
  int mStartIndex;
  
  /** The prev and next buttone panel.  Used for show/hide logic. */
  DevPanel mButtonPanel;

  /**
   * Construct the panel.
   *
   * @param pModel The current ProjectModel instance.
   */
  public ProjectPickerPanel(ProjectModel pModel)
  {
    mPWSClient = (PWSClient) pModel.getTool("pwsClient");
    setLayout(new BorderLayout());

    // List of projects.
    mProjectListModel = new DefaultListModel();
    mProjectList = new DevList(mProjectListModel);
    JScrollPane jsp = new JScrollPane(mProjectList);
    add(jsp, BorderLayout.CENTER);

    // Prev button.  Disable initially.
    mPrevButton = new DevButton();
    mPrevButton.setEnabled(false);
    mPrevButton.setMargin(new Insets(0, 4, 0, 4));
    
    // Next button.  Disable initially.
    mNextButton = new DevButton();
    mNextButton.setEnabled(false);
    mNextButton.setMargin(new Insets(0, 4, 0, 4));

    // Pack both buttons in a panel.
    mButtonPanel = new DevPanel();
    // A single-row grid gives both buttons the same width.
    mButtonPanel.setLayout(new GridLayout(1, 2, 4, 2));
    mButtonPanel.add(mPrevButton);
    mButtonPanel.add(mNextButton);

    DevPanel bottomPanel = new DevPanel();
    // FlowLayout keeps the button panel at its preferred size instead of stretching it across the
    // bottom.
    bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    bottomPanel.add(mButtonPanel);
    add(bottomPanel, BorderLayout.SOUTH);

    // Get pref for preference on batch size.    
    if (!PersonalizationTools.getRepositoryPreferences().getListItemsInBatches()) {
      // -1 means batching is off. fetchProjects then hides the buttons and passes -1 straight
      // through as the batch size to getProjects.
      mBatchSize = -1;
    }
    else {
      mBatchSize = PersonalizationTools.getRepositoryPreferences().getBatchSize();      
    }
    // These are only the starting labels. Only the next label is rewritten by fetchProjects, and
    // only while batching is on; the prev label always shows the batch size.
    mNextButton.setText(RepositoryResources.getString("next") + " " + mBatchSize);
    mPrevButton.setText(RepositoryResources.getString("prev") + " " + mBatchSize);
    
    mNextButton.addActionListener(new AbstractAction ()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // The busy state is ended in finally, so it is cleared even when the fetch throws.
        UIUtilities.startBusyOperation(ProjectPickerPanel.this);
    
        try {
          fetchProjects(NEXT);
        } finally {
          UIUtilities.endBusyOperation(ProjectPickerPanel.this);          
        }        
      }
    });
    
    mPrevButton.addActionListener(new AbstractAction ()
    {
      public void actionPerformed(ActionEvent evt)
      {
        UIUtilities.startBusyOperation(ProjectPickerPanel.this);        
        try {
          fetchProjects(PREV);
        } finally {
          UIUtilities.endBusyOperation(ProjectPickerPanel.this);
        }
      }
    });
    
    // Get project count.
    mProjectCount = mPWSClient.getProjectCount();
    
  } // End of ProjectPickerPanel ctor.
  
  /*
   * Manages display of batches of projects.
   * Displays the first batch when invoked with argument START.
   * Displays the next batch when invoked with argument NEXT.
   * Displays the previous batch when invoked with argument PREV.
   * 
   * @param pNextPrev Which batch to fetch.
   *                  Valid values are START, NEXT, PREV.
   */
  void fetchProjects(int pNextPrev)
  {
    // The project count is read once in the constructor. Paging works from that count even if
    // projects are added or removed later.
    RepositoryItemNode[] projects; // Projects to be displayed.
            
    // Handle show/hide logic and enable/disable of prev/next buttons.
    if (pNextPrev == START) {
      // Get first batch.
      mStartIndex = 0;

      // If batching is off or number of projects <= batch size, do not show buttons.
      if ((mBatchSize == -1) || (mProjectCount <= mBatchSize)) {
        // The buttons are hidden when batching is off or one batch holds every project, e.g. 8
        // projects with a batch size of 10.
        mButtonPanel.setVisible(false);
      }
      else {
        mButtonPanel.setVisible(true);
        mNextButton.setEnabled(true);
        mPrevButton.setEnabled(false);
      }
    }
    
    else if (pNextPrev == NEXT) {
      // Get next batch.
      mStartIndex += mBatchSize;
      mButtonPanel.setVisible(true);
      mPrevButton.setEnabled(true);
      // Next stays enabled only while projects lie past this batch. With 25 projects and a batch
      // of 10, start 10 gives 25 > 20 (enabled) and start 20 gives 25 > 30 (disabled).
      mNextButton.setEnabled(mProjectCount > (mStartIndex + mBatchSize));
    }

    else if (pNextPrev == PREV) {
      /// Get previous batch.
      mStartIndex -= mBatchSize;
      mButtonPanel.setVisible(true);
      mNextButton.setEnabled(true);
      // Prev is disabled once paging has returned to the first batch at index 0.
      mPrevButton.setEnabled(mStartIndex > 0);
    }

    // If needed, show number of projects remaining on the next button.
    if (mBatchSize != -1) {
      String nextString = null;

      // The label shows the remaining count when the following batch is partial. With 25 projects
      // and a batch of 10, start 10 gives 30 > 25 and 25 > 20, so the label reads 5. At start 0 it
      // reads 10.
      if (((mStartIndex + (2 * mBatchSize)) > mProjectCount) &&
          (mProjectCount > (mStartIndex + mBatchSize))) {
        nextString = (new Integer(mProjectCount - mStartIndex - mBatchSize)).toString();
      }
      else {
        nextString = (new Integer(mBatchSize)).toString();
      }
      mNextButton.setText(RepositoryResources.getString("next") + " " + nextString);
    }

    projects = mPWSClient.getProjects(mStartIndex, mBatchSize);
    
    // Load up the project list.
    mProjectListModel.removeAllElements();
    // A null result leaves the list empty, because the model was already cleared.
    if (projects != null) {
      for (int i = 0; ((projects != null) && (i < projects.length)); i++) {
        mProjectListModel.addElement(projects[i]);
      }
    }
  }

  /**
   * Return the list of projects.
   */
  public DevList getProjectList()
  {
    return mProjectList;
  }
  
  /**
   * Gets the initial set of projects.
   */
  public void initialize()
  {
    // The constructor does not fill the list, so this must be called before anything is shown.
    fetchProjects(START);
  }

  /**
   * Add a selection listener to the list of projects.
   * @param l the listener to add.
   */
  public void addListSelectionListener(ListSelectionListener l)
  {
    mProjectList.addListSelectionListener(l);
  }

  JScrollPane getViewScrollPane(JComponent comp)
  {
    return new JScrollPane(comp);
  }

  /**
   * Return the selected project.
   */
  public RepositoryItemNode getProject()
  {
    return (RepositoryItemNode) mProjectList.getSelectedValue();
  }

}
