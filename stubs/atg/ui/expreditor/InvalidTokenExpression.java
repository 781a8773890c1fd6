// Stand-in for the host platform's invalid token element: a token standing for "no valid choice".
package atg.ui.expreditor;

public class InvalidTokenExpression extends TokenExpression {
}
