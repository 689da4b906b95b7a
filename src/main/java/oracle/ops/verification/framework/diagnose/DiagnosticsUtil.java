/*
 * Process-wide static settings for diagnostics: a concurrent set of paths registered as critical,
 * and a flag saying whether cluster-startup diagnostics is running. isCriticalFilePath answers
 * false for null before it reaches the set, because a ConcurrentHashMap key set throws on a null
 * lookup.
 */
package oracle.ops.verification.framework.diagnose;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DiagnosticsUtil
{
    private static Set<String> s_criticalFilePaths = ConcurrentHashMap.newKeySet();
    private static boolean s_diagnosticsForCRSStartup = false;

    public static void addCriticalFilePath(String path)
    {
        s_criticalFilePaths.add(path);
    }

    public static boolean isCriticalFilePath(String path)
    {
        return path != null && s_criticalFilePaths.contains(path);
    }

    /*
     * In cluster-startup diagnostics only the paths critical for startup report errors.
     */
    public static void setDiagnosticsForCRSStartup(boolean flag)
    {
        s_diagnosticsForCRSStartup = flag;
    }

    public static boolean isDiagnosticsForCRSStartup()
    {
        return s_diagnosticsForCRSStartup;
    }
}
