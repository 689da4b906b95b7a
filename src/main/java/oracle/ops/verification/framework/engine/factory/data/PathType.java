/*
 * Kind of a path; UNKNOWN means the type is not checked.
 */
package oracle.ops.verification.framework.engine.factory.data;

public enum PathType
{
    FILE, DIRECTORY, LINK, UNKNOWN
}
