package oracle.cluster.verification;

/*
 * One error found by a verification.
 */
public interface VerificationError
{
    String getMessage();
}
