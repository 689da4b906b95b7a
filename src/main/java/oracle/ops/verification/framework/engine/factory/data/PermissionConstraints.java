package oracle.ops.verification.framework.engine.factory.data;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.verification.VerificationError;
import oracle.ops.verification.framework.diagnose.DiagnosticsConstants;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.util.Permissions;

/*
 * What one permission (read, write or execute) must be for owner, group and others.
 */
public class PermissionConstraints
{
    private static final String[] s_whom = { "owner", "group", "others" };

    private String m_permission;
    private int m_ownerBit;
    private int m_requiredBits;
    private int m_checkedBits;

    PermissionConstraints(String permission, int ownerBit, int requiredBits, int checkedBits)
    {
        m_permission = permission;
        m_ownerBit = ownerBit;
        m_requiredBits = requiredBits;
        m_checkedBits = checkedBits;
    }

    /*
     * One error for each checked place where actual differs: a required bit missing (0110) or
     * a forbidden bit set (0111).
     */
    public List<VerificationError> getMisMatchingPermConstraints(Permissions actual, String path)
    {
        List<VerificationError> errors = new ArrayList<VerificationError> ();
        for (int i = 0; i < 3; i++)
        {
            int bit = m_ownerBit >> (3 * i);
            if ((m_checkedBits & bit) != 0 && actual.isSet(bit) != ((m_requiredBits & bit) != 0))
            {
                errors.add(new ErrorDescription(actual.isSet(bit) ? "0111" : "0110",
                                                new String[] { path, m_permission, s_whom[i] },
                                                DiagnosticsConstants.s_vhMsgBundle));
            }
        }
        return errors;
    }

    /* such as "u+g+o-": '+' required, '-' forbidden, a place not checked left out */
    public String toString()
    {
        String retVal = "";
        for (int i = 0; i < 3; i++)
        {
            int bit = m_ownerBit >> (3 * i);
            if ((m_checkedBits & bit) != 0)
            {
                retVal += "ugo".charAt(i) + ((m_requiredBits & bit) != 0 ? "+" : "-");
            }
        }
        return retVal;
    }
}
