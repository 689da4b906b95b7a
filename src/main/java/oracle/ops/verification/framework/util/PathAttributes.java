/*
 * Read-only view of a FileInfo's mode and ownership. Each getter reads through to the FileInfo,
 * and getPermissions builds a new Permissions from the mode on every call.
 */
package oracle.ops.verification.framework.util;

/*
 * Mode and ownership of a path, as its FileInfo reports them.
 */
public class PathAttributes
{
    private FileInfo m_fileInfo;

    public PathAttributes(FileInfo fileInfo)
    {
        m_fileInfo = fileInfo;
    }

    public Permissions getPermissions()
    {
        return new Permissions(m_fileInfo.getMode());
    }

    public int getUid()
    {
        return m_fileInfo.getUid();
    }

    public int getGid()
    {
        return m_fileInfo.getGid();
    }

    public String getOwner()
    {
        return m_fileInfo.getOwner();
    }

    public String getFileGroup()
    {
        return m_fileInfo.getGroup();
    }
}
