/*
 * Hands the fix-up of one checked path to the global FixupUtility list. perform() only reads the
 * constraints' fix-up data, so it has to run after the check that produces it; when that data is
 * null nothing is added.
 */
package oracle.ops.verification.framework.engine.task;

import oracle.cluster.verification.fixup.FixupData;
import oracle.cluster.verification.fixup.FixupUtility;
import oracle.ops.verification.framework.engine.factory.data.PathOwnershipPermissionsConstraints;

public class TaskPathOwnershipPermissions
{
    /*
     * Keeps the fix-up of one checked path with FixupUtility.
     */
    public static class TaskPathCheck
    {
        private PathOwnershipPermissionsConstraints m_constraints;

        public TaskPathCheck(PathOwnershipPermissionsConstraints constraints)
        {
            m_constraints = constraints;
        }

        public void perform()
        {
            FixupData fixupData = m_constraints.getFixupData();
            if (fixupData != null)
            {
                FixupUtility.addFixupData(fixupData);
            }
        }
    }
}
