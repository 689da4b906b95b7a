/*
 * Holds process-wide static state: a default flag for whether checks generate fix-ups, and a list
 * that collects FixupData as callers add them. Adding and reading the list are synchronized, and
 * reads return a copy, so a caller can iterate while others keep adding.
 */
package oracle.cluster.verification.fixup;

import java.util.ArrayList;
import java.util.List;

/*
 * Whether checks generate fix-ups by default, and the fix-ups generated so far.
 */
public class FixupUtility
{
    private static boolean s_defaultFixupRequirement = false;
    private static List<FixupData> s_fixupDataList = new ArrayList<FixupData> ();

    public static boolean getDefaultFixupRequirement()
    {
        return s_defaultFixupRequirement;
    }

    public static void setDefaultFixupRequirement(boolean required)
    {
        s_defaultFixupRequirement = required;
    }

    public static synchronized void addFixupData(FixupData fixupData)
    {
        s_fixupDataList.add(fixupData);
    }

    public static synchronized List<FixupData> getFixupDataList()
    {
        return new ArrayList<FixupData> (s_fixupDataList);
    }
}
