/*
 * Enum with a single constant, UNKNOWN.
 */
package oracle.ops.verification.framework.engine.factory.data;

public enum PathConstraintType
{
    UNKNOWN
}
