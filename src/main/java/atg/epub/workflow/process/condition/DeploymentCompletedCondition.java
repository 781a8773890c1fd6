package atg.epub.workflow.process.condition;

import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * Returns true if the message contains the DeploymentStatus message, the 
 * process ids match, and it matched the given status and target operands.
 * 
 *
 */
public class DeploymentCompletedCondition extends ExpressionFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/condition/DeploymentCompletedCondition.java#2 $$Change: 532316 $";
    
    /**
     * Initialize the parameters.
     * 
     * @param  pOperator - 0 or 1
     * @param  pOperands - the deployment status int and target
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
        // A null operand array counts as zero. Requiring exactly two here (status, then target)
        // lets evaluate read operands[0] and operands[1] without a length check.
        if (nOperands != 2) {
            throw new ProcessException("Wrong number of operands: " + nOperands); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns true if the message contains the DeploymentStatus message, the 
     * correct process id and target id, and it matched the given status.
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
        // Any other message type yields FALSE rather than a failed cast below.
        if (!messType.equals("atg.deployment.DeploymentStatus")) {
            return Filter.FALSE;
        }
        DeploymentStatusMessage mess = 
            (DeploymentStatusMessage) pContext.getMessage();
        // Status messages for other processes are ignored; the match is against the subject's
        // repository id.
        if (!mess.getProcessId().equals(
            pContext.getSubject().getRepositoryId())) 
        {
            return Filter.FALSE;            
        }
        Expression[] operands = getOperands();
        operands[0].getValue(pContext);
        // The status operand must parse as an int: "2" matches a message status of 2, while a
        // non-numeric value throws NumberFormatException.
        String status = (String) operands[0].getValue(pContext);
        String target = (String) operands[1].getValue(pContext);
        // TRUE needs both the status and the target id to match.
        if (Integer.parseInt(status) == mess.getStatus() && 
            target.equals(mess.getTargetId())) 
        {
            return Filter.TRUE;
        }
        return Filter.FALSE;
    }
}
