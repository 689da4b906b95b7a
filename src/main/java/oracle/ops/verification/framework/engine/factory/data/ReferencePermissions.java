package oracle.ops.verification.framework.engine.factory.data;

import oracle.ops.verification.framework.util.Permissions;

/*
 * Expected permissions of a path, built from "0000" (no expectation), three or four octal
 * digits, or ten characters as "ls -l" prints them with '?' for a place not checked. The mode
 * holds the required bits; m_checkedBits the bits that are checked, required or forbidden.
 */
public class ReferencePermissions extends Permissions
{
    private int m_checkedBits = 0;
    private PathType m_pathType = PathType.UNKNOWN;

    public ReferencePermissions(String permStr)
    {
        super(0);
        if (permStr.equals("0000"))
        {
            return;
        }
        if (permStr.matches("[0-7]{3,4}"))
        {
            m_mode = Integer.parseInt(permStr, 8);
            m_checkedBits = permStr.length() == 4 ? 07777 : 0777;
        }
        else if (permStr.matches("[-dl?][-r?][-w?][-xsS?][-r?][-w?][-xsS?][-r?][-w?][-xtT?]"))
        {
            m_pathType = permStr.charAt(0) == 'd' ? PathType.DIRECTORY
                       : permStr.charAt(0) == 'l' ? PathType.LINK
                       : permStr.charAt(0) == '-' ? PathType.FILE : PathType.UNKNOWN;
            for (int i = 0; i < 9; i++)
            {
                char c = permStr.charAt(i + 1);
                int bit = 0400 >> i;
                /* the execute places also hold set-user-ID, set-group-ID and sticky bit */
                int special = (i % 3 == 2) ? 04000 >> (i / 3) : 0;
                if (c != '?')
                {
                    m_checkedBits |= bit | special;
                    if (Character.isLowerCase(c))
                    {
                        m_mode |= bit;
                    }
                    if ("sStT".indexOf(c) >= 0)
                    {
                        m_mode |= special;
                    }
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid permission string: " + permStr);
        }
    }

    public PathType getPathType()
    {
        return m_pathType;
    }

    public PermissionConstraints getExpectedReadPermissions()
    {
        return getExpectedPermissions("read", 0400);
    }

    public PermissionConstraints getExpectedWritePermissions()
    {
        return getExpectedPermissions("write", 0200);
    }

    public PermissionConstraints getExpectedExecutePermissions()
    {
        return getExpectedPermissions("execute", 0100);
    }

    public boolean setUIDToCheck()
    {
        return (m_checkedBits & 04000) != 0;
    }

    public boolean setGIDToCheck()
    {
        return (m_checkedBits & 02000) != 0;
    }

    public boolean stickyBitToCheck()
    {
        return (m_checkedBits & 01000) != 0;
    }

    /* null when none of owner, group and others is checked for this permission */
    private PermissionConstraints getExpectedPermissions(String permission, int ownerBit)
    {
        int bits = ownerBit | ownerBit >> 3 | ownerBit >> 6;
        if ((m_checkedBits & bits) == 0)
        {
            return null;
        }
        return new PermissionConstraints(permission, ownerBit, m_mode & bits, m_checkedBits & bits);
    }
}
