package oracle.ops.verification.framework.util;

/*
 * The mode bits of a path, special bits included.
 */
public class Permissions
{
    protected int m_mode;

    public Permissions(int mode)
    {
        m_mode = mode;
    }

    public boolean isSet(int bit)
    {
        return (m_mode & bit) != 0;
    }

    public boolean isSetUID()
    {
        return isSet(04000);
    }

    public boolean isSetGID()
    {
        return isSet(02000);
    }

    public boolean isStickyBit()
    {
        return isSet(01000);
    }

    /* four octal digits, such as "0755" */
    public String toOctalString()
    {
        return String.format("%04o", m_mode);
    }
}
