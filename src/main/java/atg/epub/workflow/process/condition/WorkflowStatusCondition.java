package atg.epub.workflow.process.condition;

import atg.epub.messaging.PublishingWorkflowMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * Returns true if the message contains the PublishingWorkflowMessage, the 
 * process ids match, and it matched the given operand.
 * 
 *
 */
public class WorkflowStatusCondition extends ExpressionFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/condition/WorkflowStatusCondition.java#2 $$Change: 532316 $";

    /**
     * Initialize the parameters.
     * 
     * @param  pOperator - 0 or 1
     * @param  pOperands - the status int to test for (0 = complete).
     * 
     * @exception  ProcessException if an error occurs
     */  
    @Override
    public void initialize(String pOperator, Expression[] pOperands) 
        throws ProcessException 
    {
        super.initialize(pOperator, pOperands);
    
        int nOperands = 
            (pOperands == null) ? 0 : pOperands.length;
        // Exactly one operand, the status, is allowed; a null array counts as zero and fails, so
        // evaluate can read operands[0] directly.
        if (nOperands != 1) {
            throw new ProcessException("Wrong number of operands: " + nOperands); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns true if the message contains the PublishingWorkflowMessage and
     * matched the given operand.  The process ids must match as well.
     * 
     * @param pContext the execution context
     * 
     * @return Filter.TRUE if the conditions are valid and Filter.FALSE 
     *         otherwise
     */
    protected Filter evaluate(ProcessExecutionContext pContext)
            throws ProcessException
    {
        String messType = pContext.getMessageType();
        // Only workflow status messages are considered; other types yield FALSE before the cast.
        if (!messType.equals("atg.epub.WorkflowStatus")) {
            return Filter.FALSE;
        }
        PublishingWorkflowMessage mess = 
            (PublishingWorkflowMessage) pContext.getMessage();
        // Messages for other processes are ignored; the id compared is the current subject's
        // repository id.
        if (!mess.getProcessId().equals(
            pContext.getSubject().getRepositoryId())) 
        {
            return Filter.FALSE;            
        }
        Expression[] operands = getOperands();
        String status = (String) operands[0].getValue(pContext);
        // The operand is a String parsed per evaluation; "0" matches status 0, and a non-numeric
        // operand throws NumberFormatException.
        if (Integer.parseInt(status) == mess.getStatus()) {
            return Filter.TRUE;
        }
        return Filter.FALSE;
    }
}
