/*
 * Host lookups: the local host name, whether users and groups exist and their numeric IDs, and the
 * attributes of a local path. User and group queries run the external getent command and read the
 * first line it prints; getID splits that line at colons and parses the third field. A failed
 * lookup comes back as null from getent, false from the Exist methods and a VerificationException
 * from the ID methods, so callers of the ID methods must handle that exception for unknown names.
 */
package oracle.ops.verification.framework.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.cluster.verification.VerificationException;

public class SystemUtil
{
    public static String getHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uhe)
        {
            // A host name that cannot be resolved gives the literal "localhost" instead of an
            // error.
            return "localhost";
        }
    }

    public static boolean userExist(String name)
    {
        return getent("passwd", name) != null;
    }

    public static int getUserID(String name) throws VerificationException
    {
        return getID("passwd", name);
    }

    public static boolean groupExist(String name)
    {
        return getent("group", name) != null;
    }

    public static int getGroupID(String name) throws VerificationException
    {
        return getID("group", name);
    }

    /*
     * Attributes of a path on this host.
     */
    public static PathAttributes getPathAttributes(String path) throws VerificationException
    {
        FileInfo info = new FileInfo(path);
        // Absence is tested first: an absent path reads no attributes, so its error string is
        // empty and would not show it.
        if (!info.getStatus().equals("0"))
        {
            throw new VerificationException("Path " + path + " does not exist");
        }
        if (VerificationUtil.isStringGood(info.getErrorString()))
        {
            throw new VerificationException(info.getErrorString());
        }
        return new PathAttributes(info);
    }

    /* the third field of the database's entry, the numeric ID */
    private static int getID(String database, String name) throws VerificationException
    {
        String entry = getent(database, name);
        if (entry == null)
        {
            throw new VerificationException("No " + database + " entry for " + name);
        }
        try
        {
            // Example: the passwd line "daemon:x:1:1:..." splits so that field 2 is "1". A line
            // with fewer than three fields or a field that is not a number throws a
            // RuntimeException, which becomes a VerificationException below.
            return Integer.parseInt(entry.split(":")[2]);
        }
        catch (RuntimeException re)
        {
            throw new VerificationException("Bad " + database + " entry for " + name + ": " + entry);
        }
    }

    /* the line that "getent database name" prints, or null when there is none */
    private static String getent(String database, String name)
    {
        try
        {
            // Standard error is merged into the output, so the first line read could be an error
            // message from getent.
            Process p = new ProcessBuilder("getent", database, name).redirectErrorStream(true).start();
            String line;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
            {
                line = in.readLine();
            }
            // A non-zero exit code gives null whatever was read, so an error line is never taken
            // as an entry.
            return p.waitFor() == 0 ? line : null;
        }
        catch (IOException | InterruptedException e)
        {
            return null;
        }
    }
}
