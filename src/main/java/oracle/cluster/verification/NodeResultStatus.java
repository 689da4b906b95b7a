package oracle.cluster.verification;

/*
 * Result of a verification on a node; CollectionElement.setStatus(int) takes the index.
 */
public enum NodeResultStatus
{
    SUCCESSFUL, WARNING, UNKNOWN, FAILED
}
