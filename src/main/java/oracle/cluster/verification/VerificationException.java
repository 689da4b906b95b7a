/*
 * Checked exception with only a message; SystemUtil throws it when a lookup or a path read fails.
 */
package oracle.cluster.verification;

public class VerificationException extends Exception
{
    public VerificationException(String message)
    {
        super(message);
    }
}
