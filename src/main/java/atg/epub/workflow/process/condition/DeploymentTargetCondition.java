package atg.epub.workflow.process.condition;

import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * Returns true if the message contains the DeploymentStatus message, the 
 * process ids match, and it matched the given operand.
 * 
 *
 */
public class DeploymentTargetCondition extends ExpressionFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/condition/DeploymentTargetCondition.java#2 $$Change: 532316 $";

    /**
     * Initialize the parameters.
     * 
     * @param  pOperator - 0 or 1
     * @param  pOperands - the target to test for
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
        // Exactly one operand, the target id, is allowed; a null array counts as zero and fails,
        // so evaluate can read operands[0] directly.
        if (nOperands != 1) {
            throw new ProcessException("Wrong number of operands: " + nOperands); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns true if the message contains the DeploymentStatus message, the 
     * correct process id, and it matched the given target.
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
        // Other message types yield FALSE before the cast, so the cast only sees deployment status
        // messages.
        if (!messType.equals("atg.deployment.DeploymentStatus")) {
            return Filter.FALSE;
        }
        DeploymentStatusMessage mess = 
            (DeploymentStatusMessage) pContext.getMessage();
        // Only messages for this process count; the id compared is the current subject's
        // repository id.
        if (!mess.getProcessId().equals(
            pContext.getSubject().getRepositoryId())) 
        {
            return Filter.FALSE;            
        }
        Expression[] operands = getOperands();
        String targetId = (String) operands[0].getValue(pContext);
        // Target ids are compared as exact strings, case included, and the deployment status is
        // not checked here.
        if (targetId.equals(mess.getTargetId())) {
            return Filter.TRUE;
        }
        return Filter.FALSE;
    }
}
