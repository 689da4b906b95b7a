/*
 * Takes a snapshot of one path on this host at construction: whether it exists, its kind, whether
 * it is empty, its mode bits, numeric IDs and owner and group names. The existence test, the
 * directory test, the size and the attributes all follow symbolic links, while isLink reports the
 * link itself. Status "1" means the path was absent and every other field keeps its default. An
 * IOException while reading leaves the fields that follow unread and puts a message in the error
 * string. The getters only return what the constructor stored, so callers check getStatus and
 * getErrorString first, as SystemUtil.getPathAttributes does.
 */
package oracle.ops.verification.framework.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.UserPrincipal;
import java.util.Map;
import java.util.stream.Stream;

/*
 * What a node reports about one path, collected on this host.
 */
public class FileInfo
{
    private String m_fileName;
    private String m_status;
    private String m_errorString;
    private boolean m_isDirectory;
    private boolean m_isLink;
    private boolean m_isEmpty;
    private int m_mode;
    private int m_uid;
    private int m_gid;
    private String m_owner;
    private String m_group;

    public FileInfo(String path)
    {
        m_fileName = path;
        Path p = Paths.get(path);
        /* "0" when the path exists, following links */
        m_status = Files.exists(p) ? "0" : "1";
        if (!m_status.equals("0"))
        {
            return;
        }
        m_isDirectory = Files.isDirectory(p);
        m_isLink = Files.isSymbolicLink(p);
        try
        {
            if (m_isDirectory)
            {
                // Files.list keeps a directory handle open, so try-with-resources closes it;
                // findAny stops at the first entry instead of reading the whole directory.
                try (Stream<Path> entries = Files.list(p))
                {
                    m_isEmpty = !entries.findAny().isPresent();
                }
            }
            else
            {
                m_isEmpty = Files.size(p) == 0;
            }
            // The unix attribute view is the one that provides the mode and the numeric uid and
            // gid.
            Map<String, Object> attrs = Files.readAttributes(p, "unix:mode,uid,gid,owner,group");
            // Masking with 07777 keeps the permission and special bits and drops the file-type
            // bits; for example a regular file's 0100644 becomes 0644.
            m_mode = (Integer) attrs.get("mode") & 07777;
            m_uid = (Integer) attrs.get("uid");
            m_gid = (Integer) attrs.get("gid");
            m_owner = ((UserPrincipal) attrs.get("owner")).getName();
            m_group = ((GroupPrincipal) attrs.get("group")).getName();
        }
        catch (IOException ioe)
        {
            // Values read before the failure are kept and the rest stay at 0 or null, so the error
            // string has to be checked before the other getters are trusted.
            m_errorString = "Failed to read the attributes of path " + path + ": " + ioe;
        }
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public String getStatus()
    {
        return m_status;
    }

    public String getErrorString()
    {
        return m_errorString;
    }

    public boolean isDirectory()
    {
        return m_isDirectory;
    }

    public boolean isLink()
    {
        return m_isLink;
    }

    public boolean isEmpty()
    {
        return m_isEmpty;
    }

    public int getMode()
    {
        return m_mode;
    }

    public int getUid()
    {
        return m_uid;
    }

    public int getGid()
    {
        return m_gid;
    }

    public String getOwner()
    {
        return m_owner;
    }

    public String getGroup()
    {
        return m_group;
    }
}
