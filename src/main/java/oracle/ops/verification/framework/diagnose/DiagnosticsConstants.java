package oracle.ops.verification.framework.diagnose;

import java.util.ResourceBundle;

import oracle.ops.verification.framework.util.SystemUtil;

/*
 * Values shared by the diagnostics classes.
 */
public interface DiagnosticsConstants
{
    /* the name of this host */
    String m_localNode = SystemUtil.getHostName();

    ResourceBundle s_vhMsgBundle = ResourceBundle.getBundle("oracle.ops.verification.framework.diagnose.VhMessages");
    ResourceBundle s_vgMsgBundle = ResourceBundle.getBundle("oracle.ops.verification.framework.diagnose.VgMessages");
}
