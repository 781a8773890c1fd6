package atg.epub.workflow;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.Iterator;
import java.util.Set;

/**
 * This is a read-only, non-queryable property that resolves an item's workflowId to the matching
 * workflow instance item.
 */
public class WorkflowPropertyDescriptor extends RepositoryPropertyDescriptor{

  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/WorkflowPropertyDescriptor.java#2 $$Change: 532316 $";
  static final String TYPE_NAME = "workflow";
  static final String WORKFLOW_ID_PROPERTY = "workflowId";
  //-------------------------------------
  /**
   * Creates a new <code>WorkflowPropertyDescriptor</code> instance with
   * null property name.
   **/
  public WorkflowPropertyDescriptor() {
  }
  
  //-------------------------------------
  /**
   * Creates a new <code>WorkflowPropertyDescriptor</code> instance with the
   * given name.
   *
   * @param pPropertyName a <code>String</code> value
   **/
  public WorkflowPropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
  }
  
  //-------------------------------------
  /**
   * Creates a new <code>WorkflowPropertyDescriptor</code> instance with the
   * given name, type, and short description.
   *
   * @param pPropertyName a <code>String</code> value
   * @param pPropertyType a <code>Class</code> value
   * @param pShortDescription a <code>String</code> value
   **/
  public WorkflowPropertyDescriptor(String pPropertyName,
                              Class pPropertyType,
                              String pShortDescription) {
    super(pPropertyName, pPropertyType, pShortDescription);
  }
  
//-------------------------------------
  /**
   * Returns <code>false</code> to indicate that workflow properties
   * are not directly queryable.
   *
   * @return a <code>boolean</code> value
   **/
  public boolean isQueryable() {
    return false;
  }
  
  //-------------------------------------
  /**
   * Returns <code>false</code> to indicate that workflow properties are not
   * writable.
   *
   * @return a <code>boolean</code> value
   **/
  public boolean isWritable() {
    return false;
  }
  
  //-------------------------------------
  /**
   * Returns the workflow instance item whose id matches the item's
   * workflowId property, or null if there is none.
   *
   * @param pItem a <code>RepositoryItemImpl</code> value
   * @param pValue an <code>Object</code> value
   * @return an <code>Object</code> value
   **/
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    // A null workflowId returns null before any repository lookup.
    String workflowId = (String)pItem.getPropertyValue(WORKFLOW_ID_PROPERTY);
    if( workflowId == null )
      return null;

    Set inst = null;
    // Only "process" and "project" items are resolved; any other item descriptor yields null. A
    // process reads its own workflowInstances, while a project goes through the process whose
    // project property matches the project's repository id.
    if( !pItem.getItemDescriptor().getItemDescriptorName().equals("process") ){
      if( !pItem.getItemDescriptor().getItemDescriptorName().equals(
                                               "project" ) ) {
        return null;
      }

      try {
        // For projects, look up the associated process to find its
        // workflow instances.
        RepositoryView rv = pItem.getRepository().getView("process");
        QueryBuilder qb = rv.getQueryBuilder();
        QueryExpression projExpr = qb.createPropertyQueryExpression( "project" );
        QueryExpression projIdExpr = qb.createConstantQueryExpression( pItem.getRepositoryId() );
        Query q = qb.createComparisonQuery( projExpr, projIdExpr, 4 );
        RepositoryItem[] items = rv.executeQuery(q);
        if( items == null || items.length == 0){
          // A project without a process is treated as a warning, not an error.
          ApplicationLogging logger = (ApplicationLogging)pItem.getRepository();
          if( logger.isLoggingWarning() )
            logger.logWarning("Project with id "+pItem.getRepositoryId()+
                                   " is not associated with a process.");
          return null;
        } else if(items.length != 1) {
          if( ((ApplicationLogging)pItem.getRepository()).isLoggingError() ) {
            ((ApplicationLogging)pItem.getRepository()).logError("Unexpected number of results");
          }
          return null;
        }
        inst = (Set)items[0].getPropertyValue("workflowInstances");
      } catch( RepositoryException e ) {
        // A query failure is logged and reported as null, the same result as no match.
        if( ((ApplicationLogging)pItem.getRepository()).isLoggingError() ) {
          ((ApplicationLogging)pItem.getRepository()).logError(e);
        }
        return null;
      }
    } else {
      inst = (Set)pItem.getPropertyValue("workflowInstances");
    }

    // This is a linear scan by repository id. The first instance whose id equals workflowId is
    // returned, and a null set or no match gives null.
    if( inst != null ) {
      Iterator iter = inst.iterator();
      RepositoryItem workflow = null;
      while( iter.hasNext() ) {
        workflow = (RepositoryItem)iter.next();
        if( workflowId.equals(workflow.getRepositoryId()) )
          return workflow;
      }
    }

    return null;
  }
  
  
  //-------------------------------------
  /**
   * Returns the identifier {@link #TYPE_NAME} of the workflow
   * attribute type.
   *
   * @return a <code>String</code> value
   **/
  public String getTypeName() {
    return TYPE_NAME;
  }
  
  //-------------------------------------
  /**
   * Returns the class <code>RepositoryItem</code>.
   *
   * @return a <code>Class</code> value
   **/
  public Class getPropertyType() {
    return RepositoryItem.class;
  }
  
  //-------------------------------------
  /**
   * Sets the property type, which is required to be
   * <code>RepositoryItem</code>; any other class is rejected.
   *
   * @param pClass a <code>Class</code> value
   **/
  public void setPropertyType(Class pClass) {
    // The comparison is by identity, so subclasses and subinterfaces of RepositoryItem are
    // rejected as well.
    if(pClass != RepositoryItem.class)
      throw new IllegalArgumentException
        ("workflow properties must be a atg.repository.RepositoryItem");
    super.setPropertyType(pClass);
  }
  
  //-------------------------------------
  /**
   * Rejects any non-null descriptor, as there is no property item
   * descriptor for workflow properties.
   *
   * @param pDesc a <code>RepositoryItemDescriptor</code> value
   **/
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) {
    // Null is accepted and silently ignored; it is never passed to the superclass.
    if(pDesc != null)
      throw new IllegalArgumentException
        ("assets properties must be a atg.repository.RepositoryItem");
  }
}
