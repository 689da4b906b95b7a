/*
 * Holds the expected state of one path on one node (permission bits, setuid/setgid/sticky bits,
 * owner, group, presence or absence, and emptiness) and checks the path's actual state against it.
 * A reference constraint is built from owner, group and permission strings, with names resolved to
 * ids on the local system, and is then copied for each node together with the FileInfo collected
 * there. check() runs the existence, permission, special-bit and ownership checks in that order,
 * fills separate error lists and caches the outcome. getErrors(), getCollection() and
 * getFixupData() all read those lists afterwards.
 */
package oracle.ops.verification.framework.engine.factory.data;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import oracle.cluster.verification.NodeResultStatus;
import oracle.cluster.verification.VerificationError;
import oracle.cluster.verification.VerificationException;
import oracle.cluster.verification.fixup.FixupData;
import oracle.cluster.verification.fixup.FixupUtility;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.diagnose.DiagnosticsConstants;
import oracle.ops.verification.framework.diagnose.DiagnosticsUtil;
import oracle.ops.verification.framework.engine.CollectionElement;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.engine.task.TaskPathOwnershipPermissions;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.FileInfo;
import oracle.ops.verification.framework.util.PathAttributes;
import oracle.ops.verification.framework.util.Permissions;
import oracle.ops.verification.framework.util.SystemUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/*
 * This class represents expected state for the file with regards to following :
 *      1.  Permissions
 *      2.  Ownership
 *      3.  Presence or absence
 *      4.  In case of folder emptiness
 */
public class PathOwnershipPermissionsConstraints implements DiagnosticsConstants
{
    /**      
     * The type of this path constraint.
     */
    private PathConstraintType m_pathConstraintType = PathConstraintType.UNKNOWN;
    
    /**
     * Maps each accepted owner or group name to the id looked up on the local system when the
     * constraint was built. Copies made with the node constructor share these same table objects
     * with the reference constraint.
     */
    private Hashtable<String, Integer> m_expectedOwnerUIDTable = new Hashtable<String, Integer> ();
    private Hashtable<String, Integer> m_expectedGroupGIDTable = new Hashtable<String, Integer> ();
      
    /**
     * Same name-to-id shape as the expected tables, filled from tokens written with a leading "!".
     * The ownership check fails when the path's owner or group matches an entry here.
     */
    private Hashtable<String, Integer> m_notAllowedOwnerUIDTable = new Hashtable<String, Integer> ();
    private Hashtable<String, Integer> m_notAllowedGroupGIDTable = new Hashtable<String, Integer> ();
     
    /*
     * expected ownership details
     */
    private String m_expectedOwners = "";
    /**
     * Display form built by addGrpOwnrshipCons as "name(gid)" entries joined by "|".
     * getReferenceGroup takes its first name from this string.
     */
    private String m_expectedGroups = "";
    
    /*
     * ownership details "NOT EXPECTED"
     */
    private String m_notAllowedOwners = "";
    /**
     * Display form of the forbidden groups, "name(gid)" entries joined by "|". The report shows it
     * as "!(...)" only when no expected groups are set.
     */
    private String m_notAllowedGroups = "";

    /**
     * Set by checkOwnerShipConstraints as "name(id)". It stays empty when the path was never
     * checked, and the report then shows "N/A".
     */
    private String m_actualOwner = "";
    private String m_actualGroup = "";
    
    /**
     * String representation of the actual permissions of the path on the node.
     */
    private String m_actualPermissions = "";
    
    /**
     * Set only by checkExistenceConstraints. It gates the attribute checks in check() and fix-up
     * generation, so it is false until check() has run.
     */
    private boolean m_pathExist = false;

    /**
     * General errors from construction, existence checks, attribute lookup and
     * markMissingPathError. A non-empty list here at construction time turns off later checking.
     */
    private List<VerificationError> m_errorList = new ArrayList<VerificationError> ();
    /**
     * The permission, special-bit, owner and group lists are kept apart so getCollection can
     * attach each one to its own report element, and so the mismatch helpers can tell permission
     * faults from ownership faults.
     */
    private List<VerificationError> m_permsErrorList = new ArrayList<VerificationError> ();
    private List<VerificationError> m_ownerErrorList = new ArrayList<VerificationError> ();
    private List<VerificationError> m_groupErrorList = new ArrayList<VerificationError> ();
    private List<VerificationError> m_attributesErrorList = new ArrayList<VerificationError> ();
    /**
     * When null, existence and attributes are read from the local file system instead of from data
     * collected on a node.
     */
    private FileInfo m_pathInfo = null;
    private String m_node = null;
    
    /**
     * The file name with absolute path
     */
    private String m_path = null;
    
    /**
     * Presence, absence and emptiness flags copied by the node constructor. Setting both
     * m_mustExist and m_mustNotExist makes checkExistenceConstraints skip all checks for this
     * path.
     */
    private boolean m_mustExist = false;
    private boolean m_mustNotExist = false;
    private boolean m_CheckEmptiness = false;
    private boolean m_mustBeEmpty = false;
    private boolean m_isFixable = false;
    /**
     * "0000" is the "no permission requirement" value; getCollection reports it as "N/A".
     */
    private ReferencePermissions m_expectedPerms = new ReferencePermissions("0000");
    
    /*
     * Based on this flag we decide whether we need to perform check again or we already have results 
     * from previous verification.
     */
    private boolean m_checkConstraints = true;
    
    /*
     * flag to indicate if the file is critical
     */
    private boolean m_isCritical = false;
    
    /**
     * Only consulted by getErrors. When diagnostics run for CRS startup, errors on paths without
     * this flag are dropped.
     */
    private boolean m_criticalForCRSStartup = false;

    /**
     * Builds a reference constraint for the local node; m_localNode has to come from the
     * implemented DiagnosticsConstants because the class declares no such field.
     */
    public PathOwnershipPermissionsConstraints(String path, String expectedOwner, String expectedGroup, String expectedPermStr)
    {
        this(m_localNode, path, expectedOwner, expectedGroup, expectedPermStr);
    }
    
    /**
     * Creates the per-node copy that carries the FileInfo collected on node. Expected values are
     * taken from refPC by reference, so the tables and ReferencePermissions are shared rather than
     * duplicated. Errors, actual values and m_pathConstraintType are not copied, and
     * m_checkConstraints stays true, so check() evaluates this copy afresh. pathInfo must be
     * non-null because its file name becomes m_path.
     */
    public PathOwnershipPermissionsConstraints(String node, FileInfo pathInfo, PathOwnershipPermissionsConstraints refPC)
    {
        m_node = node;
        m_pathInfo = pathInfo;
        m_path = m_pathInfo.getFileName();
        
        if (refPC != null)
        {
            m_expectedPerms = refPC.m_expectedPerms;
            
            m_expectedOwners = refPC.m_expectedOwners;
            m_notAllowedOwners = refPC.m_notAllowedOwners;
            m_expectedOwnerUIDTable = refPC.m_expectedOwnerUIDTable;
            m_notAllowedOwnerUIDTable = refPC.m_notAllowedOwnerUIDTable;
            
            m_expectedGroups = refPC.m_expectedGroups;
            m_notAllowedGroups = refPC.m_notAllowedGroups;
            m_expectedGroupGIDTable = refPC.m_expectedGroupGIDTable;
            m_notAllowedGroupGIDTable = refPC.m_notAllowedGroupGIDTable;
            
            m_CheckEmptiness = refPC.m_CheckEmptiness;
            m_mustExist = refPC.m_mustExist;
            m_mustNotExist = refPC.m_mustNotExist;
            m_mustBeEmpty = refPC.m_mustBeEmpty;
            
            m_isFixable = refPC.m_isFixable;
            
            m_isCritical = refPC.m_isCritical;
            m_criticalForCRSStartup = refPC.m_criticalForCRSStartup;
        }
    }
    
    /**
     * Resolves the constraint strings. An owner such as "usr1|!usr2" is split on "|" and each
     * token goes to addUsrOwnershipCons, so usr1 becomes expected and usr2 forbidden; groups are
     * handled the same way.
     */
    private PathOwnershipPermissionsConstraints(String node, String path, String expectedOwner, 
                                                String expectedGroup, String expectedPermStr)
    {
        m_node = node;
        m_path = path;
        
        /*
         * check if the path is critical
         */
        m_isCritical = DiagnosticsUtil.isCriticalFilePath(m_path);
        
        // A blank or missing permission string falls back to "0000", which means no permission
        // requirement.
        if (VerificationUtil.isStringGood(expectedPermStr))
        {
            m_expectedPerms = new ReferencePermissions(expectedPermStr);
        }
        else
        {
            m_expectedPerms = new ReferencePermissions("0000");
        }
        
        if (VerificationUtil.isStringGood(expectedOwner))
        {
            // The loop sits inside the try, so an exception on one token stops the remaining
            // tokens and is recorded as a general error.
            try 
            {
                if (expectedOwner.contains("|"))
                {
                    String [] splitted = expectedOwner.split("\\|");
                    for (String token : splitted)
                    {
                        addUsrOwnershipCons(token);
                    }
                }
                else
                {
                    addUsrOwnershipCons(expectedOwner);
                } 
            } catch (VerificationException ve) {
                m_errorList.add(new ErrorDescription(ve.getMessage()));
            }
        }
        
        if (VerificationUtil.isStringGood(expectedGroup))
        {
            try
            {
                if (expectedGroup.contains("|"))
                {
                    String [] splitted = expectedGroup.split("\\|");
                    for (String token : splitted)
                    {
                        addGrpOwnrshipCons(token);
                    }
                }
                else
                {
                    addGrpOwnrshipCons(expectedGroup);
                }
            }
            catch (VerificationException ve)
            {
                m_errorList.add(new ErrorDescription(ve.getMessage()));
            }
        }
        
        // If any name lookup failed, checking is switched off; check() then returns false straight
        // away from the recorded errors without touching the path.
        m_checkConstraints = m_errorList.isEmpty();
    }
    
    public void setPathConstraintType(PathConstraintType pcType)
    {
        this.m_pathConstraintType = pcType;
    }
    
    public void setEmptinessConstraint(boolean mustBeEmpty)
    {
        m_CheckEmptiness = true;
        m_mustBeEmpty = mustBeEmpty;
    }
    
    public void setFixable(boolean fixable)
    {
        m_isFixable = fixable;
    }
    
    public PathConstraintType getPathConstraintType() 
    {
        return m_pathConstraintType;
    }
    
    /**
     * Builds the report tree: a file element with permission, owner and group children. Each child
     * starts as SUCCESSFUL and becomes FAILED when its own error list is non-empty. Expected and
     * actual values fall back to "N/A" when unset. Call it after check(), since the actual values
     * are only filled in there.
     */
    public CollectionElement getCollection()
    {
        CollectionElement permissionsCollectionElement = new CollectionElement(ReportUtil.PERMISSION,
                                                                                 m_node,
                                                                                 null,
                                                                                 null,
                                                                                 null,
                                                                                 m_path,
                                                                                 NodeResultStatus.SUCCESSFUL.toString());                                                                                    

        // The "0000" default stands for no requirement, so it is reported as "N/A" rather than as
        // a real mode.
        if (null != m_expectedPerms && !m_expectedPerms.toOctalString().equals("0000"))
        {
            permissionsCollectionElement.setExpectedValue(m_expectedPerms.toOctalString());
        }
        else
        {
            permissionsCollectionElement.setExpectedValue("N/A");
        }
        
        if(VerificationUtil.isStringGood(m_actualPermissions))
        {
            permissionsCollectionElement.setValue(m_actualPermissions);
        }
        else
        {
            permissionsCollectionElement.setValue("N/A");
        }
        
        if(!m_permsErrorList.isEmpty())
        {
            permissionsCollectionElement.setStatus(NodeResultStatus.FAILED.ordinal());
            for(VerificationError err : m_permsErrorList)
            {
                permissionsCollectionElement.addErrorDescription(err);
            }
        }
        
        CollectionElement ownerCollectionElement = new CollectionElement(ReportUtil.OWNER,
                                                                           m_node,
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           m_path,
                                                                           NodeResultStatus.SUCCESSFUL.toString());
        
        if(VerificationUtil.isStringGood(m_expectedOwners))
        {
            ownerCollectionElement.setExpectedValue(m_expectedOwners);
        }
        else if(VerificationUtil.isStringGood(m_notAllowedOwners))
        {
            // There are no expected owners, so anything BUT following owner string can appear on the node.
            ownerCollectionElement.setExpectedValue("!(" + m_notAllowedOwners + ")");
        }
        else
        {
            ownerCollectionElement.setExpectedValue("N/A");
        }
        
        if(VerificationUtil.isStringGood(m_actualOwner))
        {
            ownerCollectionElement.setValue(m_actualOwner);
        }
        else
        {
            ownerCollectionElement.setValue("N/A");
        }
        
        if(!m_ownerErrorList.isEmpty())
        {
            ownerCollectionElement.setStatus(NodeResultStatus.FAILED.ordinal());
            for(VerificationError err : m_ownerErrorList)
            {
                ownerCollectionElement.addErrorDescription(err);
            }
        }
        
        
        CollectionElement groupCollectionElement = new CollectionElement(ReportUtil.GROUP,
                                                                           m_node,
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           m_path,
                                                                           NodeResultStatus.SUCCESSFUL.toString());
        
        if(VerificationUtil.isStringGood(m_expectedGroups))
        {
            groupCollectionElement.setExpectedValue(m_expectedGroups);
        }
        else if(VerificationUtil.isStringGood(m_notAllowedGroups))
        {
            // There are no expected groups, so anything BUT following group string can appear on the node.
            groupCollectionElement.setExpectedValue("!(" + m_notAllowedGroups + ")");
        }
        else
        {
            groupCollectionElement.setExpectedValue("N/A");
        }
        
        if(VerificationUtil.isStringGood(m_actualGroup))
        {
            groupCollectionElement.setValue(m_actualGroup);
        }
        else
        {
            groupCollectionElement.setValue("N/A");
        }
        
        if(!m_groupErrorList.isEmpty())
        {
            groupCollectionElement.setStatus(NodeResultStatus.FAILED.ordinal());
            for(VerificationError err : m_groupErrorList)
            {
                groupCollectionElement.addErrorDescription(err);
            }
        }
        
        // The path is used both as the element's name and as its path.
        CollectionElement fileCollectionElement = new CollectionElement(m_path,
                                                                          m_node,
                                                                          null,
                                                                          null,
                                                                          null,
                                                                          m_path,
                                                                          NodeResultStatus.SUCCESSFUL.toString());
        
        fileCollectionElement.addChild(permissionsCollectionElement);
        fileCollectionElement.addChild(ownerCollectionElement);
        fileCollectionElement.addChild(groupCollectionElement);
        
        // Summarises the children, for example "Owner=usr1(1001); Group=N/A; Permissions=0755".
        String fileExpectedValue = "Owner=" + ownerCollectionElement.getExpectedValue() + "; "
                + "Group=" + groupCollectionElement.getExpectedValue() + "; " 
                + "Permissions=" + permissionsCollectionElement.getExpectedValue();

        String fileActualValue = "Owner=" + ownerCollectionElement.getValue() + "; "
                + "Group=" + groupCollectionElement.getValue() + "; " 
                + "Permissions=" + permissionsCollectionElement.getValue();
        
        fileCollectionElement.setExpectedValue(fileExpectedValue);
        fileCollectionElement.setValue(fileActualValue);
        
        // Special-bit errors are attached here at file level, not to the permissions child,
        // although isPermissionsMismatch counts them as permission problems.
        if((!m_attributesErrorList.isEmpty()) || (!m_errorList.isEmpty()))
        {
            fileCollectionElement.setStatus(NodeResultStatus.FAILED.ordinal());
            
            for(VerificationError err : m_errorList)
            {
                fileCollectionElement.addErrorDescription(err);
            }
            
            for(VerificationError err : m_attributesErrorList)
            {
                fileCollectionElement.addErrorDescription(err);
            }
        }
        
        return(fileCollectionElement);        
    }
    
    public boolean isCritical()
    {
        return m_isCritical;
    }

    /**
     * The expected path type comes from the ReferencePermissions. It chooses which missing or
     * wrong-type message checkExistenceConstraints records.
     */
    public PathType getType()
    {
        return m_expectedPerms.getPathType();
    }

    public boolean isPresenceMust() 
    {
        return m_mustExist; 
    }
    
    public void setPresenceMust(boolean flag)
    {
        m_mustExist = flag;
    }

    public void setAbsenceMust(boolean flag) 
    {
        m_mustNotExist = flag;
    }
   
   public void setCriticalForCRSStartup(boolean flag)
   {
       m_criticalForCRSStartup = flag;
   }
   public boolean isCriticalForCRSStartup()
   {
       return m_criticalForCRSStartup;
   }
    
    public boolean isAbsenceMust() 
    {
        return m_mustNotExist; 
    }
    
    public String getPath()
    {
        return m_path;
    }
    
    /*
     * return the node where the file has been collected
     */
    public String getNode()
    {
        return m_node;
    }
    
    /**
     * Summarises the expected state. Each special-bit marker appears only when that bit is to be
     * checked. The closing brace is written by the sticky-bit branch in every case.
     */
    public String toString()
    {
        return "NODE[" + m_node + "] PATH[" + m_path + "] " +
                 "USER(" + m_expectedOwners + ") " + "GROUP(" + m_expectedGroups + ") " +
                 "PERMS{ R(" + m_expectedPerms.getExpectedReadPermissions()+
                         ") W(" + m_expectedPerms.getExpectedWritePermissions() +
                         ") X(" + m_expectedPerms.getExpectedExecutePermissions() + ")" +
                         (m_expectedPerms.setUIDToCheck() ? (m_expectedPerms.isSetUID() ? " SUID" : "!SUID") : "") +
                         (m_expectedPerms.setGIDToCheck() ? (m_expectedPerms.isSetGID() ? " SGID" : "!SGID") : "") +
                         (m_expectedPerms.stickyBitToCheck() ? (m_expectedPerms.isStickyBit() ? " S}" : " !S}") : "}");
    }
    /**
     * Returns null unless the path is fixable, was found to exist by check(), and has at least one
     * mismatch that can be described. The value strings look like
     * "PERMISSIONS:0777,USER:usr1(1001),GROUP:grp1(2001)" for actual and
     * "PERMISSIONS:0755,USER:usr2,GROUP:grp2" for expected.
     */
    public FixupData getFixupData()
    {
        FixupData fixupData = null;
        
        if(m_isFixable && m_pathExist)
        {
            Trace.out(m_node + ":Generating fix-up data for path [" + m_path + "] permissions and ownership");
            fixupData = new FixupData(null);
            fixupData.addParticipatingNode(m_node);
            fixupData.addFixupInstruction("PATH", m_path);

            String nodeActualValue   = "";
            String nodeExpectedValue = "";
            
            // Special-bit errors also trigger this branch, and the full expected octal string is
            // then proposed.
            if(isPermissionsMismatch())
            {
                nodeActualValue   = "PERMISSIONS:" + m_actualPermissions;
                nodeExpectedValue = "PERMISSIONS:" + getReferenceOctalPermissions();
            }
            
            // Ownership is proposed only when both a reference owner and a reference group exist,
            // because the instruction always names both.
            if(isOwnershipMismatch() && 
                    VerificationUtil.isStringGood(getReferenceOwner()) && VerificationUtil.isStringGood(getReferenceGroup()))
            {
                // A comma is added only when the permission part is already present, so an
                // ownership-only fix does not start with a separator.
                nodeActualValue   = nodeActualValue + (VerificationUtil.isStringGood(nodeActualValue) ? "," : "");
                nodeExpectedValue = nodeExpectedValue + (VerificationUtil.isStringGood(nodeExpectedValue) ? "," : "");
                
                nodeActualValue   = nodeActualValue   + "USER:" + m_actualOwner + "," + "GROUP" + ":" + m_actualGroup;
                nodeExpectedValue = nodeExpectedValue + "USER:" + getReferenceOwner() + ","  + "GROUP" + ":" + getReferenceGroup();
            }
            
            if(VerificationUtil.isStringGood(nodeActualValue) && VerificationUtil.isStringGood(nodeExpectedValue))
            {
                fixupData.setActualValue(m_node, nodeActualValue);
                fixupData.setExpectedValue(m_node, nodeExpectedValue);
                Trace.out(m_node + ":Generating fix-up data for path [" + m_path + "] permissions and ownership");
            }
            else
            {
                // Nothing describable was found, for example an ownership mismatch with no
                // reference group, so no fix-up is offered.
                fixupData = null;
            }
        }
        return fixupData;
    }
    
    public boolean check()
    {
        // Uses the fix-up setting that FixupUtility reports as the default.
        return(check(FixupUtility.getDefaultFixupRequirement()));
    }
    /*
     * This method will validate the actual file specific details received
     * from remote node against expected permissions and ownership for various collections.
     */
    public boolean check(boolean generateFixup)
    {
        // The result is cached. After the first run, after a construction error, or after
        // markMissingPathError, the errors already collected are returned and nothing is checked
        // again.
        if(!m_checkConstraints)
        {
            return (getErrors().isEmpty());
        }
        
        // Attribute checks run only when the existence checks passed and the path exists. A path
        // that may be absent and is absent therefore passes with no further checks.
        if (checkExistenceConstraints() && m_pathExist)
        {
            PathAttributes actualPathAttributes = null;
            try
            {
                actualPathAttributes = initActualPathAttributes();
                Trace.out(m_node + ":ActualPathAttributes=" + actualPathAttributes);
            } 
            catch (VerificationException ve)
            {
                Trace.out("Failed to get the file attributes:" + ve.getMessage());
                // A failed attribute lookup becomes a general error, and the permission and
                // ownership checks are skipped.
                m_errorList.add(new ErrorDescription(ve.getMessage()));
            }

            if (null != actualPathAttributes) 
            {
                // Permissions are checked before ownership, matching the order used to fill the
                // error lists.
                checkPermissionConstraints(actualPathAttributes);
                checkAttributeConstraints(actualPathAttributes);
                checkOwnerShipConstraints(actualPathAttributes);
            }
        }
        
        /*
         * Prepare for the fixup, till now we have identified all the permissions and ownership issues
         * (if any).
         */
        if(generateFixup && !getErrors().isEmpty())
        {
            TaskPathOwnershipPermissions.TaskPathCheck tpop = new TaskPathOwnershipPermissions.TaskPathCheck(this);
            tpop.perform();
        }
        
        // Cleared after the checks and the fix-up step, so any later check() call returns the same
        // result.
        m_checkConstraints = false;

        return (getErrors().isEmpty());
    }
    
    public boolean isPermissionsMismatch()
    {
        return(!m_permsErrorList.isEmpty() || !m_attributesErrorList.isEmpty());
    }
    
    public boolean isOwnershipMismatch()
    {
        return(!m_ownerErrorList.isEmpty() || !m_groupErrorList.isEmpty());
    }
    
    public boolean isFixable()
    {
        return m_isFixable;
    }
    
    public String getReferenceOctalPermissions()
    {
        return m_expectedPerms.toOctalString();
    }
    
    /**
     * m_expectedOwners has the form "usr1(1001)|usr2(1002)". Splitting on "|" gives "usr1(1001)",
     * and splitting that on "(" yields "usr1". An empty string is returned as it is.
     */
    public String getReferenceOwner()
    {
        if( VerificationUtil.isStringGood(m_expectedOwners))
        {
            return(m_expectedOwners.split("\\|")[0].split("\\(")[0].trim());
        }
        return(m_expectedOwners);
    }
    
    public String getReferenceGroup()
    {
        if(VerificationUtil.isStringGood(m_expectedGroups))
        {
            return(m_expectedGroups.split("\\|")[0].split("\\(")[0].trim());
        }
        return(m_expectedGroups);
    }

    /**
     * Merges the five error lists in a fixed order into a new list on each call, so changes to the
     * result do not reach the stored lists.
     */
    public Collection<VerificationError> getErrors()
    {
        List<VerificationError>allConstraintMisMatches = new ArrayList<VerificationError> ();
        
        allConstraintMisMatches.addAll(m_errorList);
        allConstraintMisMatches.addAll(m_permsErrorList);
        allConstraintMisMatches.addAll(m_attributesErrorList);
        allConstraintMisMatches.addAll(m_ownerErrorList);
        allConstraintMisMatches.addAll(m_groupErrorList);
        /*
         * if diagnostics is for CRS startup only reporting some file attributes as FAILED
         */
        if(allConstraintMisMatches.size() > 0 &&  
                DiagnosticsUtil.isDiagnosticsForCRSStartup() && !isCriticalForCRSStartup())
        {
            Trace.out("Ignoring " + allConstraintMisMatches.size() + "errors for path [" 
                    + getPath() + "] as this path is marked NOT critical for CRS startup.");
            allConstraintMisMatches.clear();
        }
        return allConstraintMisMatches;
    }
    
    /**
     * Records an externally found missing-path error and freezes the result, so a later check()
     * returns failure without inspecting the path. A null error is ignored.
     */
    public void markMissingPathError(VerificationError error)
    {
        if(null != error)
        {
            // no more checks
            m_checkConstraints = false;
            m_errorList.add(error);
        }    
    }

    /*
     * Construct the PathAttributes object using the actual path details
     * received from the remote node, or from the local path if none were given.
     */
    private PathAttributes initActualPathAttributes()
            throws VerificationException
    {
        // With collected data, attributes are built only when the status is "0". A non-empty error
        // string still throws, even if attributes were built.
        PathAttributes attributes = null;

        if (m_pathInfo != null)
        {
            if (m_pathInfo.getStatus().equals("0"))
            {
                attributes = new PathAttributes(m_pathInfo);
            }
            if (VerificationUtil.isStringGood(m_pathInfo.getErrorString()))
            {
                throw new VerificationException(m_pathInfo.getErrorString());
            }
        }
        else
        {
            // Without collected data, the attributes are read locally from m_path.
            attributes = SystemUtil.getPathAttributes(m_path);
        }
        
        return attributes;
    }

    /**
     * Returns false when a presence, absence, type or emptiness rule fails, adding one general
     * error for each failing rule. It also sets m_pathExist.
     */
    private boolean checkExistenceConstraints()
    {
        boolean result = true;

        // Contradictory flags return false before m_pathExist is set. check() then skips the
        // attribute checks, and no error is recorded.
        if (m_mustExist && m_mustNotExist)
        {
            Trace.out("Ignoring the invalid file existence constraint for path " + m_path + " the file constraints expresses both the presence as well as absence of this file.");
            result = false;
            return result;
        }
        
        boolean pathEmpty = false;
        boolean isPathDirectory = false;
        boolean isSymLink = false;
        
        if (m_pathInfo != null)
        {
            // Status "0" from the collected data means the path exists; type and emptiness are
            // read only in that case.
            m_pathExist = m_pathInfo.getStatus().equals("0");
            if (m_pathExist)
            {
                pathEmpty = m_pathInfo.isEmpty();
                isPathDirectory = m_pathInfo.isDirectory();
                isSymLink = m_pathInfo.isLink();
            }
            
        } else {
            File f = new File(m_path);
            m_pathExist = f.exists();

            if (m_pathExist)
            {
                isPathDirectory = f.isDirectory();
                isSymLink = Files.isSymbolicLink(f.toPath());

                if (isPathDirectory)
                {
                    // A directory counts as empty when it cannot be listed or has no entries. A
                    // file counts as empty when it has zero length.
                    pathEmpty = f.list() == null || f.list().length == 0;
                } else {
                    pathEmpty = f.length() == 0;
                }
            }
        }

        if (m_mustExist)
        {
            if (!m_pathExist)
            {
                // UNKNOWN shares the file message when the path is missing. In the exists branch
                // below, UNKNOWN has no case, so its type is not checked.
                switch (getType())
                {
                    case DIRECTORY:
                        m_errorList.add(new ErrorDescription("0103",new String[] { m_path ,m_node }
                                , s_vhMsgBundle));
                        break;
                    case FILE:
                    case UNKNOWN:
                        m_errorList.add(new ErrorDescription("0102",new String[] { m_path ,m_node }
                            , s_vhMsgBundle));
                        break;
                    case LINK:
                        m_errorList.add(new ErrorDescription("0104",new String[] { m_path ,m_node }
                                , s_vhMsgBundle));
                        break;
                }
                result = false;
            } else
            {
                switch (getType())
                {
                case DIRECTORY:
                    // A symbolic link is accepted where a directory is expected; a file constraint
                    // rejects both links and directories.
                    if (!isPathDirectory && !isSymLink)
                    {
                        m_errorList.add(new ErrorDescription("0181",new String[] { m_path ,m_node }
                                , s_vhMsgBundle));
                        result = false;
                    }
                    break;
                case FILE:
                    if (isSymLink || isPathDirectory)
                    {
                        m_errorList.add(new ErrorDescription("0180",new String[] { m_path ,m_node }
                                , s_vhMsgBundle));
                        result = false;
                    }
                    break;
                case LINK:
                    if (!isSymLink)
                    {
                        m_errorList.add(new ErrorDescription("0182",new String[] { m_path ,m_node }
                                , s_vhMsgBundle));
                        result = false;
                    }
                    break;
                }
            }
        }
        
        if (m_mustNotExist && m_pathExist)
        {
            switch (getType())
            {
                case DIRECTORY:
                    m_errorList.add(new ErrorDescription("0162",new String[] { m_path ,m_node }
                            , s_vhMsgBundle));
                    break;
                case FILE:
                case UNKNOWN:
                    m_errorList.add(new ErrorDescription("0161",new String[] { m_path ,m_node }
                            , s_vhMsgBundle));
                    break;
                case LINK:
                    m_errorList.add(new ErrorDescription("0163",new String[] { m_path ,m_node }
                            , s_vhMsgBundle));
                    break;
            }
            result = false;
        }
          
        // Emptiness is judged only when the earlier rules passed and the path exists. A directory
        // that must be empty but has entries gets the directory message, and a non-empty file gets
        // the file message.
        if (result && m_pathExist && m_CheckEmptiness)
        {
            if (m_mustBeEmpty && !pathEmpty)
            {
                if (isPathDirectory)
                {
                    m_errorList.add(new ErrorDescription("0151",new String[] { m_path ,m_node }
                    , s_vhMsgBundle));
                } else 
                {
                    m_errorList.add(new ErrorDescription("0153",new String[] { m_path ,m_node }
                            , s_vhMsgBundle));
                }
                result = false;
            }

            if (!m_mustBeEmpty && pathEmpty)
            {
                if (isPathDirectory)
                {
                    m_errorList.add(new ErrorDescription("0152",new String[] { m_path ,m_node }
                    , s_vhMsgBundle));
                } else
                {
                    m_errorList.add(new ErrorDescription("0154",new String[] { m_path ,m_node }
                            , s_vhMsgBundle));
                }                
                result = false;
            }
        }
        return result;
    }

    private void checkPermissionConstraints(PathAttributes actualPathAttributes)
    {
        checkPermissionConstraints(actualPathAttributes.getPermissions());
    }

    /**
     * Replaces the permission error list on each call and records the actual mode in octal for the
     * report. Read, write and execute mismatches are appended in that order; a missing constraint
     * for one of these classes is skipped.
     */
    private void checkPermissionConstraints(Permissions actualPerms)
    {
        m_permsErrorList = new ArrayList<VerificationError> ();
        
        // Get Permission Lists
        PermissionConstraints expectedExecutePermission = m_expectedPerms.getExpectedExecutePermissions();
        PermissionConstraints expectedReadPermission = m_expectedPerms.getExpectedReadPermissions();
        PermissionConstraints expectedWritePermission = m_expectedPerms.getExpectedWritePermissions();
        
        m_actualPermissions = actualPerms.toOctalString();
        
        // get the r/w/x permission errors in separate lists
        List<VerificationError> readPermissionsMisMatch = new ArrayList<VerificationError>();
        if (expectedReadPermission != null)
        {
            readPermissionsMisMatch = expectedReadPermission.getMisMatchingPermConstraints(actualPerms, m_path);
        }
        
        List<VerificationError> writePermissionsMisMatch = new ArrayList<VerificationError>();
        if (expectedWritePermission != null)
        {
            writePermissionsMisMatch = expectedWritePermission.getMisMatchingPermConstraints(actualPerms, m_path);
        }
        
        List<VerificationError> executePermissionsMisMatch = new ArrayList<VerificationError>();
        if (expectedExecutePermission != null)
        {
            executePermissionsMisMatch = expectedExecutePermission.getMisMatchingPermConstraints(actualPerms, m_path);
        }
        
        // collect all errors in the permissions error list
        if (!readPermissionsMisMatch.isEmpty())
            m_permsErrorList.addAll(readPermissionsMisMatch);
        
        if (!writePermissionsMisMatch.isEmpty())
            m_permsErrorList.addAll(writePermissionsMisMatch);
        
        if (!executePermissionsMisMatch.isEmpty())
            m_permsErrorList.addAll(executePermissionsMisMatch);        
    }

    private void checkAttributeConstraints(PathAttributes actualPathAttributes)
    {
        checkAttributeConstraints(actualPathAttributes.getPermissions());
    }

    /**
     * Checks the sticky, setuid and setgid bits independently of each other. A bit is judged only
     * when ReferencePermissions marks it as checked, and then it must be set if required and clear
     * otherwise. Each failure adds one error, so up to three can be recorded.
     */
    private void checkAttributeConstraints(Permissions actualPerms)
    {
        m_attributesErrorList = new ArrayList<VerificationError> ();
        // check the sticky bit
        if (m_expectedPerms.stickyBitToCheck())
        {
            boolean stickyBit = actualPerms.isStickyBit();
            if (m_expectedPerms.isStickyBit()) // required
            {
                if (!stickyBit)
                {
                    m_attributesErrorList.add(new ErrorDescription("0100",new String[] { m_path ,m_node }
                        , s_vhMsgBundle));
                }
            } else
            {
                if (stickyBit)
                {
                    m_attributesErrorList.add(new ErrorDescription("0101",new String[] { m_path ,m_node }
                        , s_vhMsgBundle));
                }
            } 
        }
        // check the set_uid bit
        if (m_expectedPerms.setUIDToCheck())
        {
            boolean suidBit = actualPerms.isSetUID();
            if (m_expectedPerms.isSetUID()) 
            {
                if (!suidBit)
                {
                    m_attributesErrorList.add(new ErrorDescription("11960",new String[] { m_path ,m_node }
                        , s_vgMsgBundle));
                }
            } else
            {
                if (suidBit)
                {
                    m_attributesErrorList.add(new ErrorDescription("0149",new String[] { m_path ,m_node }
                        , s_vhMsgBundle));
                }
            }  
        }
        // check the set_gid bit
        if (m_expectedPerms.setGIDToCheck())
        {
            boolean sgidBit = actualPerms.isSetGID();
            if (m_expectedPerms.isSetGID())
            {
                if (!sgidBit)
                {
                    m_attributesErrorList.add(new ErrorDescription("0147",new String[] { m_path ,m_node }
                        , s_vhMsgBundle));
                }
            } else
            {
                if (sgidBit)
                {
                    m_attributesErrorList.add(new ErrorDescription("0148",new String[] { m_path ,m_node }
                        , s_vhMsgBundle));
                }

            }
        }
    }
    
    /**
     * Compares the actual uid/gid and names against the four tables and appends at most one error
     * per table to the owner or group lists. Unlike the permission lists, these lists are not
     * reset first.
     */
    private void checkOwnerShipConstraints(PathAttributes actualPathAttributes)
    {       
        boolean correctO = false;
        boolean correctG = false;
        int ownerID = actualPathAttributes.getUid();
        int groupID = actualPathAttributes.getGid();
        
        String owner = actualPathAttributes.getOwner();
        String group = actualPathAttributes.getFileGroup();
        
        // Stored as "name(id)", for example "usr1(1001)", for the report and for the fix-up text.
        m_actualOwner = owner + "(" + ownerID + ")";
        m_actualGroup = group + "(" + groupID + ")";
      
        // check if file is with forbidden owner
        if (!m_notAllowedOwnerUIDTable.isEmpty())
        {
            for (String notAllowedOwner : m_notAllowedOwnerUIDTable.keySet())
            {
                // A forbidden owner matches on either the uid or the name. The first match records
                // one error and stops the loop.
                if (m_notAllowedOwnerUIDTable.get(notAllowedOwner) == ownerID || owner.equals(notAllowedOwner))
                {
                    ErrorDescription errDesc = new ErrorDescription("0183",new String[] { m_path ,notAllowedOwner, m_node }
                        , s_vhMsgBundle);
                    m_ownerErrorList.add(errDesc);
                    break;
                }
            }
        }
        
        if (!m_expectedOwnerUIDTable.isEmpty())
        {
            for (String expectedOwner : m_expectedOwnerUIDTable.keySet())
            {
                // An expected owner matches only when the uid and the name both agree with the
                // same entry. Any single match is enough.
                if (m_expectedOwnerUIDTable.get(expectedOwner) == ownerID && owner.equals(expectedOwner))
                {
                    correctO = true;
                    break;
                }
            }
    
            if (!correctO)
            {
                // One error that lists every expected owner is recorded when none of them matched.
                m_ownerErrorList.add(new ErrorDescription("2031", new String[] { m_path
                        , m_node, m_expectedOwners, owner + "(" + ownerID + ")" }, s_vgMsgBundle));
            }
        }
        
        if (!m_notAllowedGroupGIDTable.isEmpty())
        {
            Iterator<String> gIter = m_notAllowedGroupGIDTable.keySet().iterator();
            while(gIter.hasNext())
            {
                String notAllowedGrp = gIter.next();
                // Unlike the owner test, a forbidden group matches only when the gid and the name
                // both agree.
                if (groupID == m_notAllowedGroupGIDTable.get(notAllowedGrp)
                        && group.equals(notAllowedGrp))
                {
                    ErrorDescription errDesc = new ErrorDescription("0184",new String[] { m_path ,notAllowedGrp, m_node }
                        , s_vhMsgBundle);
                    m_groupErrorList.add(errDesc);
                    break;
                }
            }
        }
        
        if (!m_expectedGroupGIDTable.isEmpty())
        {
            Iterator<String> gIter = m_expectedGroupGIDTable.keySet().iterator();
            while(gIter.hasNext())
            {
                String expectedGrp = gIter.next();
                if (groupID == m_expectedGroupGIDTable.get(expectedGrp)
                        && group.equals(expectedGrp))
                {
                    correctG = true;
                    break;
                }
            }
    
            if (!correctG)
            {
                m_groupErrorList.add(new ErrorDescription("2032", new String[] { m_path
                        , m_node, m_expectedGroups, group + "(" + groupID + ")" }, s_vgMsgBundle));
            }
        }
    }

    /**
     * Adds one owner token to either the expected or the forbidden set. Blank tokens are ignored,
     * and users unknown on the local system are skipped with only a trace entry.
     */
    private void addUsrOwnershipCons(String userName)
            throws VerificationException
    {
        if(!VerificationUtil.isStringGood(userName)){return;}
        
        userName = userName.trim();
        
        boolean negation = userName.startsWith("!");
        
        if (negation)
        {
            // Strips every leading "!" but keeps at least one character, so "!!usr1" becomes
            // "usr1" and "!" is left as it is.
            while(userName.startsWith("!") && userName.length() > 1)
            {
                userName = userName.substring(1);
            }
        }
        
        if (SystemUtil.userExist(userName))
        {
            if (negation)
            {
                // add the user name to the list of disallowed users
                m_notAllowedOwners += (VerificationUtil.isStringGood(m_notAllowedOwners) ? "|" + userName : userName);
                int uid = SystemUtil.getUserID(userName);
                m_notAllowedOwnerUIDTable.put(userName, uid);
                m_notAllowedOwners = m_notAllowedOwners + "(" + uid + ")";
            } else
            {
                m_expectedOwners += (VerificationUtil.isStringGood(m_expectedOwners) ? "|" + userName : userName);
            
                int uid = SystemUtil.getUserID(userName);
                m_expectedOwnerUIDTable.put(userName, uid);
                m_expectedOwners = m_expectedOwners + "(" + uid + ")";
            }
        } else
        {
            Trace.out("Skipping the user name constraint as the user [" + userName + "] does not exist.");
        }
    }
   
    /**
     * Group counterpart of addUsrOwnershipCons. The gid is looked up once before choosing between
     * the forbidden and expected sets.
     */
    private void addGrpOwnrshipCons(String groupName)
            throws VerificationException
    {
        if(!VerificationUtil.isStringGood(groupName)){return;}
        
        groupName = groupName.trim();
        
        boolean negation = groupName.startsWith("!");
        
        if (negation)
        {
            while (groupName.startsWith("!") && groupName.length() > 1)
            {
                groupName = groupName.substring(1);
            }
        }
        
        if (SystemUtil.groupExist(groupName))
        {
            int gid = SystemUtil.getGroupID(groupName);
           
            if (negation)
            {
                m_notAllowedGroups += (VerificationUtil.isStringGood(m_notAllowedGroups) ? "|" + groupName : groupName);
                m_notAllowedGroupGIDTable.put(groupName, gid);
                m_notAllowedGroups = m_notAllowedGroups + "(" + gid + ")";
            } else
            {
                m_expectedGroups += (VerificationUtil.isStringGood(m_expectedGroups) ? "|" + groupName : groupName);
                m_expectedGroupGIDTable.put(groupName, gid);
                m_expectedGroups = m_expectedGroups + "(" + gid + ")";
            }
        }
        else if(VerificationUtil.isPlatformAix() && groupName.equalsIgnoreCase("root"))
        {
            // AIX has no 'root' group; fall back to the 'system' group.
            Trace.out("AIX platform: 'root' group does not exist. Trying alternative 'system' group");
            // Retries with "system" while keeping any negation. The recursion ends because
            // "system" does not match "root".
            addGrpOwnrshipCons(negation ? "!system" : "system");
        }
        else
        {
            Trace.out("Skipping the group name constraint as the group [" + groupName + "] does not exist.");
        }
    }
}
