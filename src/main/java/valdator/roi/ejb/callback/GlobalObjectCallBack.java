/*
 * Runs the lifecycle hooks for global repository objects before and after create, update, copy,
 * delete, recycle, undelete, item add or remove, and ACL propagation, and hands each on to the
 * SuperObjectCallBack implementation. Before-create fills the definition's unset defaults: UUID,
 * dates, owner, creator, ACL and main object. Before-update checks locks, system flags and
 * per-attribute access bits, decides whether the change is a stealth update, writes history and
 * strips unchanged attributes. System options on the definition carry requests between steps; for
 * example, FireUpdateEvent set during executeBeforeUpdate is read by executeAfterUpdate to send
 * the update event. Scope ACLs and extended attributes come from system options, and ACL changes
 * reach sub objects through rightward relations and the AclInheritor queue.
 */
package valdator.roi.ejb.callback;

import valdator.commons.uuid.UUIDGenerator;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.common.FolderItemsChangedDeleted;
import valdator.roi.common.ObjectUpdateCollector;
import valdator.roi.common.utils.PermissionUtil;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.beans.GlobalObjectEntity;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.RemoteRelationUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.mbeans.ExpirationDateService;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.DatabaseAccessStatistic;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;
import valdator.roi.workers.AclInheritor;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;


/**
 * Every hook casts the bean and definition to the GlobalObject client types, so an object of
 * another type fails with ClassCastException.
 */
public class GlobalObjectCallBack extends SuperObjectCallBack {

    /**
     * Fills each attribute the caller left unset with a default and keeps values that are already
     * present, except for MAINOBJECT and UPDATEDATE, which are handled below. It then hands off to
     * super.
     */
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition definition) throws Exception {
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) definition;
        // A caller-supplied UUID is kept as it is; otherwise a generated one is stored in
        // lowercase.
        if (def.getAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE) == null) {
            def.setAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(new UUIDGenerator().getUUID().toLowerCase()));
        }
        AttributeValue avName = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        if (avName != null) {
            // Definitions that ask for the full forbidden-character check use checkNameChars; the
            // others only reject the forward slash and the backslash.
            if (def.checkForNotAllowedChars()) {
                rfs.checkNameChars(avName.getString());
            } else {
                rfs.checkNameCharsCustom(avName.getString(), "/\\");
            }
        }
        // One timestamp feeds both LASTMODIFYDATE and CREATEDATE, so the two agree on a new
        // object.
        Date currentDate = new java.util.Date();
        if (def.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) == null) {
            ((GlobalObjectClientBeanDefinition) def).setLastModifyDate(currentDate);
        }
        // ownerSet records whether the caller chose the owner; only a defaulted owner may be
        // replaced by the folder owner further down.
        boolean ownerSet = true;
        if (def.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE) == null) {
            def.setOwner(sessionController.getLoginUser());
            ownerSet = false;
        }
        if (def.getAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE) == null) {
            def.setCreator(sessionController.getLoginUser());
        }
        if (def.getAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE) == null) {
            def.setCreateDate(currentDate);
        }
        // Without an explicit MAINOBJECT the object points to its own definition id;
        // executeAfterCreate writes the created bean itself when getMainObjectId() is 0.
        if (def.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE) == null) {
            def.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, new AttributeValueGlobalObjectClientBean(((GlobalObjectClientBeanDefinition) def).getId()));
        } else {
            ((GlobalObjectClientBeanDefinition) def).setMainObject(null);
        }
        if (def.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE) == null) {
            def.setLastModifier(sessionController.getLoginUser());
        }
        GlobalObjectClientBeanDefinition glo = (GlobalObjectClientBeanDefinition) def;
        // setExplicitMainObject runs after the MAINOBJECT defaulting, so it takes precedence over
        // both branches above.
        GlobalObjectClientBean mainObject = (GlobalObjectClientBean) glo.getSystemOption("setExplicitMainObject");
        if (mainObject != null) {
            glo.setMainObject(mainObject);
        }
        // usedAcl starts at -1, and each branch below assigns it: from the explicit ACL attribute,
        // from the target folder's ACL, or from the login user's default ACL.
        long usedAcl = -1;
        FolderObjectClientBean folder = null;
        // With no ACL given, a folder passed as addToFolder supplies both its ACL and its scope
        // ACLs; otherwise the login user's default ACL is used and no scope ACLs are set.
        if (def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) == null) {
            Object foldObj = definition.getSystemOption("addToFolder");
            if (foldObj != null) {
                folder = (FolderObjectClientBean) foldObj;
                usedAcl = folder.getAcl().getId();
                glo.setAcl(folder.getAcl());
                glo.setScopeAcls(folder.getScopeAclsById());
            } else {
                AccessControlListObjectClientBean userAcl = sessionController.getLoginUserDefaultAcl();
                usedAcl = userAcl.getId();
                glo.setAcl(userAcl);

            }
        } else {
            usedAcl = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
        }
        // The folder is also needed when the ACL was given explicitly, because the owner rule
        // below uses it, so it is looked up again here.
        if (folder == null) {
            Object foldObj = definition.getSystemOption("addToFolder");
            if (foldObj != null) {
                folder = (FolderObjectClientBean) foldObj;
            }
        }
        // A defaulted owner is replaced by the folder owner only when both the object's ACL and
        // the folder's ACL have id 12000. For example, a new object with ACL 12000 in a folder
        // with ACL 12000 owned by another user takes that user as owner.
        if (!ownerSet) {
            if (usedAcl != -1 && 12000 == usedAcl) {
                if (folder != null && folder.getAcl().getId().longValue() == 12000) {
                    def.setOwner(folder.getOwner());
                }
            }
        }
        // isFolder defaults to false when unset.
        if (def.getIsFolderAV() == null) {
            ((GlobalObjectClientBeanDefinition) def).setIsFolder(false);
        }
        // An UPDATEDATE given as a system option wins; otherwise the attribute is set to the
        // current time, even if the caller set it directly.
        if (def.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE) != null) {
            def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, (AttributeValue) def.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE));
        } else {
            def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new java.util.Date()));
        }
        super.executeBeforeCreate(sessionController, definition);
    }

    /**
     * Reports through ExceptionUtils.handleException any change that the object's current system
     * flags forbid, using the codes shown. The whole check is skipped while the session is
     * synchronizing. nameOrDescChanged comes from executeBeforeUpdate and is true only for a real
     * change of name or description, not merely their presence.
     */
    private void checkSystemFlags(SessionController sc, GlobalObjectClientBean gocb, SuperObjectClientBeanDefinition definition, boolean nameOrDescChanged) throws Exception {
        if (sc.isInSychronization()) {
            return;
        }
        long systemflags = gocb.getSystemFlags();
        // NOTCHANGENAME blocks any different name for everyone. ONLYOWNERCHANGENAME, checked only
        // when the first flag is clear, lets the owner or an admin-enabled user rename. Sending
        // the current name again never counts as a rename in either branch.
        if ((systemflags & gocb.SYSTEMFLAG_NOTCHANGENAME) > 0) {
            AttributeValue av = definition.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
            if (av != null) {
                if (!av.getString().equals(gocb.getName())) {
                    ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsNotChangeName", 2005);
                }
            }
        } else if ((systemflags & gocb.SYSTEMFLAG_ONLYOWNERCHANGENAME) > 0) {
            DirectoryUserObjectClientBean loginUser = sc.getLoginUser();
            if (!gocb.getOwner().equals(sc.getLoginUser()) && !loginUser.getAdminenabled()) {
                AttributeValue av = definition.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
                if (av != null) {
                    if (!av.getString().equals(gocb.getName())) {
                        ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsOnlyOwnerChangeName", 2012);
                    }
                }
            }
        }

        // History objects allow no change of name or description at all.
        boolean isHistoryObject = (systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0;
        if (isHistoryObject && nameOrDescChanged) {
            ExceptionUtils.handleException("History objects cannot be changed", "valdator.roi.remote.exception.SystemFlagsHistoryObject", 2010);
        }

        // The rules below apply only when the update carries a new SYSTEMFLAGS value; systemflags
        // holds the stored flags and newFlags the requested ones.
        AttributeValue av = definition.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
        if (av != null) {
            long newFlags = av.getLong();

            Date expirationDate = gocb.getExpirationDate();
            // The object counts as expired only if its expiration date is later than
            // ExpirationDateService.MIN_EXPIRATION and earlier than now; an expired object may
            // drop the protective flags below freely.
            boolean expired = expirationDate != null && expirationDate.after(ExpirationDateService.MIN_EXPIRATION) && expirationDate.before(new Date());

            if (!expired) {
                // While NOTDELETELOCK or NOTCHANGE is set, the new flags must keep NOTDELETELOCK,
                // and also NOTDELETE if that is set now. Example: stored flags NOTCHANGE plus
                // NOTDELETE with new flags only NOTCHANGE fail both checks.
                if ((systemflags & (GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK | GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE)) != 0) {
                    if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) != 0) {
                        if ((newFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) == 0) {
                            ExceptionUtils.handleException("No access to this system flag", "valdator.roi.remote.exception.SystemFlagsNotDeleteLock", 2009);
                        }
                    }
                    if ((newFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK) == 0) {
                        ExceptionUtils.handleException("No access to this system flag", "valdator.roi.remote.exception.SystemFlagsNotDeleteLock", 2009);
                    }
                }
                // CONTENTREADONLY and NOTCHANGE, once set, likewise cannot be removed from an
                // object that has not expired; these checks only look at removal.
                if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_CONTENTREADONLY) != 0) {
                    if ((newFlags & GlobalObjectClientBean.SYSTEMFLAG_CONTENTREADONLY) == 0) {
                        ExceptionUtils.handleException("No access to this system flag", "valdator.roi.remote.exception.SystemFlagsNotDeleteLock", 2009);
                    }
                }
                if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE) != 0) {
                    if ((newFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE) == 0) {
                        ExceptionUtils.handleException("No access to this system flag", "valdator.roi.remote.exception.SystemFlagsNotDeleteLock", 2009);
                    }
                }
            }
            // For history objects, HISTORYOBJECT cannot be cleared, PROTOHISTORYOBJECT cannot be
            // added, and SPECIALBEHAVIOUR can only be cleared by an admin-enabled session. These
            // checks run whether or not the object has expired.
            if (isHistoryObject) {
                boolean newIsHistoryObject = (newFlags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) != 0;
                if (newIsHistoryObject == false) {
                    ExceptionUtils.handleException("History objects cannot be changed", "valdator.roi.remote.exception.SystemFlagsHistoryObject", 2010);
                }
                if ((newFlags & GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT) > 0) {
                    ExceptionUtils.handleException("This flag cannot be set on history objects", "valdator.roi.remote.exception.SystemFlagsProtoHistoryObject", 2011);
                }

                if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR) > 0) {
                    if ((newFlags & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR) <= 0) {
                        if (!sc.isAdminEnabled()) {
                            ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates and rewrites a pending update in a fixed order: behavior hook, lock-state
     * normalization, change detection, history, lock and system-flag checks, per-attribute access,
     * modify date and modifier, rename propagation, extended attributes and scope ACLs, removal of
     * unchanged attributes, update date, then ACL and owner propagation before super.
     */
    public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition definition, SuperObjectClientBean clientBean) throws Exception {
        BehaviorManager.beforeUpdate((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) definition);
        // stealthUpdate is true whenever the stealthUpdate option is present, and it can also be
        // turned on below for flag-only and lock-only changes. It suppresses history, modify-date
        // handling, the UPDATEDATE refresh and folder invalidation.
        boolean stealthUpdate = false;

        if (definition != null) {
            Object o = definition.getSystemOption("stealthUpdate");
            if (o != null) {
                stealthUpdate = true;
            }
        }
        // A change from lock state 1 to 4 or 8 is dropped from the definition, so the object keeps
        // lock state 1; other transitions pass through unchanged.
        AttributeValue lockstateAv = definition.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
        if (lockstateAv != null) {
            int newLockstate = lockstateAv.getInteger();
            int oldLockstate = ((GlobalObjectClientBean) clientBean).getLockState();
            if (oldLockstate == 1) {
                if (newLockstate == 4 || newLockstate == 8) {
                    definition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, null);
                }
            }
        }

        // Both flags compare against the stored bean, so resending current values is not a change.
        // NameChanged is also published as a system option for later hooks.
        boolean nameChanged = false;
        boolean descrChanged = false;
        AttributeValue av = definition.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
        if (av != null) {
            String oldName = ((GlobalObjectClientBean) clientBean).getName();
            String newName = definition.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE).getString();
            if (newName != null && !newName.equals(oldName)) {
                nameChanged = true;
                definition.setSystemOption("NameChanged", true);
            }
        }

        av = definition.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE);
        if (av != null) {
            String oldDescr = ((GlobalObjectClientBean) clientBean).getDescription();
            String newDescr = definition.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE).getString();
            // A missing stored description is treated as an empty string, so sending an empty
            // description to an object without one is not a change.
            if (oldDescr == null) {
                oldDescr = "";
            }
            if (newDescr != null && !newDescr.equals(oldDescr)) {
                descrChanged = true;
            }
        }
        // An explicit ACL id of zero or below is reported with code 76.
        AttributeValue acl = definition.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
        if (acl != null && acl.getLong() <= 0) {
            ExceptionUtils.handleException("Invalid ACL ID: " + acl.getLong(), "valdator.roi.remote.exception.ValueIsNull", 76);
        }
        // A history version is written unless the update is stealth or makeNoHistory is set. It is
        // triggered by a real name or description change, by forceMakeHistory or
        // suggestMakeHistory, or by any of the extended-attribute options that
        // setExtendedAttributesXML applies later.
        if (!stealthUpdate && (definition.getSystemOption("makeNoHistory") == null) && ((nameChanged || descrChanged || definition.getSystemOption("forceMakeHistory") != null || definition.getSystemOption("suggestMakeHistory") != null || definition.getSystemOption("extendedAttributesXML") != null || definition
                .getSystemOption("extendedAttributesXMLInherited") != null

                || definition.getSystemOption("updatedExtendedAttributesInherited") != null || definition.getSystemOption("removedExtendedAttributesInherited") != null || definition.getSystemOption("updatedExtendedAttributes") != null || definition.getSystemOption("removedExtendedAttributes") != null))) {
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            chu.makeHistoryWithUpdate((GlobalObjectClientBean) clientBean, null, (GlobalObjectClientBeanDefinition) definition);
        }
        // These three options are cleared after the history decision, so later processing of this
        // definition finds them absent.
        definition.setSystemOption("makeNoHistory", null);
        definition.setSystemOption("forceMakeHistory", null);
        definition.setSystemOption("suggestMakeHistory", null);

        // updateDate is taken once and reused for the modify-date comparison and for the
        // assignment below.
        Date updateDate = new Date();
        GlobalObjectClientBean go = (GlobalObjectClientBean) clientBean;
        // Lock and system-flag checks run before the per-attribute access checks.
        checkLock(sessionController, clientBean, definition);

        checkSystemFlags(sessionController, go, definition, nameChanged || descrChanged);

        // Attributes are grouped by class id, and each group is a Hashtable keyed by attribute
        // name. Each changed attribute needs one access bit: shortening the expiration, or setting
        // it when the stored timestamp is 0, needs 16; LOCKSTATE and LOCKEDFOR need 32;
        // CONTENTSIZE needs 8; any other attribute except CLASSID needs 2. Example: an expiration
        // moved from 2000 ms to 1000 ms needs 16, and moving it later needs nothing.
        Iterator it = definition.getAttributes().values().iterator();
        while (it.hasNext()) {
            Hashtable attr = (Hashtable) it.next();
            Iterator it2 = attr.keySet().iterator();
            while (it2.hasNext()) {
                Object key = it2.next();
                if (SuperObjectClientBean.CLASSID_ATTRIBUTE.equals(key)) {
                    continue;
                } else if (GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE.equals(key)) {
                    long oldExpTS = ((clientBean.getAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE)).getDate()).getTime();
                    long newExpTS = ((definition.getAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE)).getDate()).getTime();

                    if ((newExpTS < oldExpTS) || (oldExpTS == 0)) {
                        if (!go.checkEffectiveAccess(16L)) {
                            ExceptionUtils.handleException("No Access" + go.getPossibleNoAccessCause(), "valdator.roi.remote.exception.NoAccess", 21);
                        }
                    }
                } else if (GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE.equals(key) || GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE.equals(key)) {
                    if (!go.checkEffectiveAccess(32L)) {
                        ExceptionUtils.handleException("No Access" + go.getPossibleNoAccessCause(), "valdator.roi.remote.exception.NoAccess", 21);
                    }
                } else if (FileObjectClientBean.CONTENTSIZE_ATTRIBUTE.equals(key)) {
                    if (!go.checkEffectiveAccess(8L)) {
                        ExceptionUtils.handleException("No Access" + go.getPossibleNoAccessCause(), "valdator.roi.remote.exception.NoAccess", 21);
                    }
                } else {
                    if (!go.checkEffectiveAccess(2L)) {
                        ExceptionUtils.handleException("No Access" + go.getPossibleNoAccessCause(), "valdator.roi.remote.exception.NoAccess", 21);
                    }
                }
            }
        }
        GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) definition;

        // The modify date and modifier are only touched when the stored modify date differs from
        // now after getDateToDB, or when the update comes from a user other than the last
        // modifier.
        Date lastUpdateDate = go.getLastModifyDate();
        AttributeValue avLastUU = go.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE);
        long lastUpdateUserId = avLastUU.getLong();

        if (!stealthUpdate && (((avLastUU.getDateToDB(lastUpdateDate)) != (avLastUU.getDateToDB(updateDate))) || (lastUpdateUserId != (sessionController.getLoginUser()).getId().longValue()))) {
            boolean setUpdateDate = true;
            Long classIDTmp = GlobalObjectEntity.CLASS_ID;
            // When all changes sit in the GlobalObjectEntity group, the update turns stealth if
            // that group holds only FLAGS, LOCKSTATE and LOCKEDFOR besides CLASSID, and any new
            // lock state is 0, 4 or 8. Example: LOCKSTATE=4 alone is stealth, while LOCKSTATE=1 or
            // a NAME change is not.
            if (gDef.getAttributes().size() == 1 && gDef.getAttributes().containsKey(classIDTmp)) {
                // Within this single group the update date is kept only when the description is
                // part of the change.
                if (gDef.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE) == null) {
                    setUpdateDate = false;
                }
                stealthUpdate = true;
                it = gDef.getAttributes().values().iterator();
                while (it.hasNext()) {
                    Hashtable attr = (Hashtable) it.next();
                    Iterator it2 = attr.keySet().iterator();
                    while (it2.hasNext()) {
                        Object key = it2.next();
                        if (SuperObjectClientBean.CLASSID_ATTRIBUTE.equals(key)) {
                            continue;
                        } else if (!(GlobalObjectClientBean.FLAGS_ATTRIBUTE.equals(key) || GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE.equals(key) || GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE.equals(key))) {
                            stealthUpdate = false;
                        }
                        if (stealthUpdate && GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE.equals(key)) {
                            int lockState = gDef.getAttribute(FileObjectClientBean.LOCKSTATE_ATTRIBUTE).getInteger();
                            if (!(lockState == 4 || lockState == 8 || lockState == 0)) {
                                stealthUpdate = false;
                            }
                        }
                    }
                }
            } else {
                // For content-size updates, flag bits 0x400 and 0x800 are both cleared by writing
                // FLAGS into the definition, and bit 0x800 also suppresses the modify date.
                // Example: 0xC05 becomes 0x005 with no new modify date; 0x405 becomes 0x005 and
                // the date is still set.
                if (gDef.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE) != null) {
                    int flags = go.getFlags();
                    if ((flags & 0x400) != 0 || (flags & 0x800) != 0) {
                        if ((flags & 0x800) != 0) {
                            setUpdateDate = false;
                        }
                        flags = flags & (~0x400);
                        flags = flags & (~0x800);
                        gDef.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
                    }
                }
            }

            // If the modify date must not be set here, because it was suppressed above, the
            // session is a service, SetNoLASTMODIFYDATE is present or the caller supplied
            // LASTMODIFYDATE, then FireUpdateEvent is set instead. Either FireUpdateEvent or a new
            // LASTMODIFYDATE makes executeAfterUpdate send the update event.
            if (!stealthUpdate) {
                if (!setUpdateDate || sessionController.isService() || (definition.getSystemOption("SetNoLASTMODIFYDATE") != null) || (gDef.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) != null)) {
                    gDef.setSystemOption("FireUpdateEvent", "true");
                } else {
                    gDef.setLastModifyDate(updateDate);
                }
                // The last modifier becomes the login user only for non-service sessions that
                // supplied none and did not ask for doNotChangeLastModifier or silentUpdate.
                if (!sessionController.isService() && gDef.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE) == null && !(gDef.getSystemOption("doNotChangeLastModifier") != null) && !(definition.getSystemOption("silentUpdate") != null)) {
                    gDef.setLastModifier(sessionController.getLoginUser());
                }
            }
        }

        // A real rename is checked with the same character rules as on create, then copied in
        // lowercase into RIGHTOBJECTNAME of every folder path relation that has this object on its
        // right; a rename to Report.PDF stores report.pdf.
        AttributeValue avName = definition.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
        if ((avName != null)
                && (avName.getString() != null)
                && (!(((GlobalObjectClientBean) clientBean).getName()).equals(avName.getString()))) {
            String name = avName.getString();

            RoiFileSystem rfs = new RoiFileSystem(sessionController);
            if (((GlobalObjectClientBean) clientBean).checkForNotAllowedChars()) {
                rfs.checkNameChars(name);
            } else {
                rfs.checkNameCharsCustom(name, "/\\");
            }

            RelationObjectClientBean[] fpro = ((GlobalObjectClientBean) clientBean).getLeftwardRelations(FolderPathRelationObjectClientBean.CLASS_NAME);
            if (fpro != null) {
                int len = fpro.length;
                for (int i = 0; i < len; i++) {
                    fpro[i].setAttribute(FolderPathRelationObjectClientBean.RIGHTOBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name.toLowerCase()));
                }
            }
        }

        // Extended attributes and scope ACLs from system options are applied here, before
        // unchanged attributes are stripped.
        setExtendedAttributesXML(sessionController, clientBean, definition, true);
        scopeAcls(sessionController, clientBean, definition);

        // A non-empty TIMEPHASEDACTION must pass checkTimePhasedAction.
        checkTimePhasedAction(sessionController, go, definition);

        // Attributes whose new value equals the stored one are removed from the definition, so
        // only real changes are written; ACL is kept when AclInheritor.mayInherit() is true. Any
        // exception here is printed to standard error, and the update continues with the
        // definition stripped as far as it got.
        try {
            ClassObjectClientBean co = sessionController.getClassObject(((GlobalObjectClientBean) clientBean).CLASS_NAME);
            Hashtable goAttributes = co.getEffectiveAttributes();
            Enumeration enumH = goAttributes.elements();
            while (enumH.hasMoreElements()) {
                AttributeObjectClientBean ao = (AttributeObjectClientBean) enumH.nextElement();
                String attName = ao.getName();
                AttributeValue avDef = definition.getAttribute(attName);
                if (avDef != null && avDef.equals(sessionController, go.getAttribute(attName))) {
                    if (!attName.equals(GlobalObjectClientBean.ACL_ATTRIBUTE) || !AclInheritor.mayInherit()) {
                        definition.setAttribute(attName, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        // UPDATEDATE is refreshed only if something is still left to write after stripping and the
        // update is neither stealth nor silent; an UPDATEDATE system option then overrides it in
        // every case.
        if (definition.hasAttributes()) {
            if (!stealthUpdate && !(definition.getSystemOption("silentUpdate") != null)) {
                definition.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new java.util.Date()));
            }
        }
        if (definition.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE) != null) {
            definition.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, (AttributeValue) definition.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE));
        }

        // gAcl is read from the definition; sub objects receive it through leaveACLToSubObjects
        // unless ACL inheritance is deactivated.
        AccessControlListObjectClientBean gAcl = gDef.getAcl();
        if (!PermissionUtil.isAclInheritanceDeactivated()) {
            leaveACLToSubObjects(sessionController, gDef, go);
        }

        // Setting ACL 12000 applies the owner from the NewOwnerForPrivateACL system option;
        // without that option the owner stays and only a console line is printed.
        if (gAcl != null && gAcl.getId().longValue() == 12000) {
            System.out.println("----> Set ACL to \"Private\" and change owner (goId = "+go.getId()+")");
            DirectoryUserObjectClientBean newOwner = (DirectoryUserObjectClientBean) gDef.getSystemOption("NewOwnerForPrivateACL");
            if (newOwner != null) {
                System.out.println("New Owner: " + newOwner.getName());
                gDef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(newOwner));
            } else {
                System.out.println("New Owner is Null!!!");
            }
        }

        // A change to a different owner is passed to every rightward relation through leaveOwner;
        // nothing is passed on when the object has no current owner.
        AttributeValue avNewOwner = definition.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE);
        GlobalObjectClientBean owner = ((GlobalObjectClientBean) clientBean).getOwner();
        if (avNewOwner != null) {
            DirectoryUserObjectClientBean newOwner = (DirectoryUserObjectClientBean) avNewOwner.getGlobalObjectClientBean(sessionController);
            if (owner != null) {
                if (!newOwner.getId().equals(owner.getId())) {
                    RelationObjectClientBean[] rightRels = ((GlobalObjectClientBean) clientBean).getRightwardRelations();
                    if (rightRels != null) {
                        for (RelationObjectClientBean rel : rightRels) {
                            rel.leaveOwner(newOwner, definition);
                        }
                    }
                }
            }
        }
        // checkInHistoryFlag may rewrite SYSTEMFLAGS in the definition.
        checkInHistoryFlag(definition, clientBean);

        // Content objects get FLAG_ARCHIVE added to their stored flags on every update that does
        // not set FLAGS itself.
        if ((clientBean instanceof ContentInterface) && (definition.getAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE) == null)) {
            int flags = go.getFlags();
            flags = flags | GlobalObjectClientBean.FLAG_ARCHIVE;
            definition.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
        }

        // For non-stealth updates, invalidateOnCommit is registered for each folder that holds
        // this object through a folder relation, unless disableFolderItemsChangedDeleted is set.
        if (!stealthUpdate && clientBean.supportsFolderItemsChangeDelete()) {
            RelationObjectClientBean[] relations = ((GlobalObjectClientBean) clientBean).getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
            if (relations != null && (definition == null || definition.getSystemOption("disableFolderItemsChangedDeleted") == null)) {
                for (RelationObjectClientBean relation : relations) {
                    FolderItemsChangedDeleted.invalidateOnCommit(relation.getLeftObjectId(), clientBean.getId(), false);
                }
            }
        }
        
        super.executeBeforeUpdate(sessionController, definition, clientBean);
    }

    /**
     * Queues the object for AclInheritor and lets each rightward relation pass the definition's
     * ACL to its sub object; it does nothing when the definition has no ACL.
     */
    private void leaveACLToSubObjects(SessionController sessionController, GlobalObjectClientBeanDefinition gDef, GlobalObjectClientBean gocb) throws Exception {
        AccessControlListObjectClientBean gAcl = gDef.getAcl();
        if (gAcl != null) {
            AclInheritor.queue(gocb);
            RelationObjectClientBean[] rel = gocb.getRightwardRelations();
            if (rel != null) {
                int len = rel.length;
                for (int i = 0; i < len; i++) {
                    rel[i].leaveAclToSubObjects(gAcl, (GlobalObjectClientBeanDefinition) gDef);
                }
            }
        }
    }

    /**
     * Does the same propagation for scope ACLs, but always queues the object; the relations read
     * the scope ACL options from gDef.
     */
    private static void leaveScopeAclsToSubObjects(GlobalObjectClientBean gocb, SessionController sc, GlobalObjectClientBeanDefinition gDef) throws Exception {
        AclInheritor.queue(gocb);
        RelationObjectClientBean[] rel = gocb.getRightwardRelations();
        if (rel != null) {
            int len = rel.length;
            for (int i = 0; i < len; i++) {
                rel[i].leaveScopeAclsToSubObjects(gDef);
            }
        }
    }

    /**
     * Clears SYSTEMFLAG_INHISTORYOBJECT when an object that has it and is locked gets lock state
     * 0. The mask is applied to the new SYSTEMFLAGS from the definition if present, otherwise to
     * the stored flags, so other pending flag changes survive.
     */
    private void checkInHistoryFlag(SuperObjectClientBeanDefinition gDef, SuperObjectClientBean clientBean) throws Exception {
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
        if ((gocb.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) > 0) {
            if (gocb.getLockState() != 0) {
                AttributeValue acLockState = gDef.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
                if (acLockState != null && acLockState.getInteger() == 0) {
                    AttributeValue avSysFlags = gDef.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
                    long sysFlags = -1;
                    if (avSysFlags != null) {
                        sysFlags = avSysFlags.getLong();
                    } else {
                        sysFlags = gocb.getSystemFlags();
                    }
                    sysFlags = sysFlags & (~GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT);
                    gDef.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(sysFlags));
                }
            }
        }
    }

    /**
     * Counts the update and runs the behavior hook. It sends the update event when a
     * LASTMODIFYDATE, FireUpdateEvent or ForceEA is present and NOEVENT is absent; exceptions from
     * that step are ignored. It then queues the path date and, on request, propagates an ACL
     * change.
     */
    @Override
    public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition definition, SuperObjectClientBean clientBean) throws Exception {
        DatabaseAccessStatistic.getInstance().count("Object updates", "Objects", 1);
        BehaviorManager.afterUpdate((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) definition);
        try {
            if (definition.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) != null || definition.getSystemOption("FireUpdateEvent") != null || definition.getSystemOption("ForceEA") != null) {
                if (definition.getSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT) == null) {
                    sendUpdateEvent(clientBean, definition);
                }
            }
        } catch (Exception ee) {
        }
        ((GlobalObjectClientBean) clientBean).addToPathDateQueue();
        // Propagation runs only when the ACL attribute is in the definition and
        // leaveAclToObjectsWithThisAcl or leaveAclToAllObjects was requested; the new definition
        // carries doNotCheckLeaveAclOption, which this condition tests.
        if (definition.getSystemOption("doNotCheckLeaveAclOption") == null && definition.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) != null && (definition.getSystemOption("leaveAclToObjectsWithThisAcl") != null || definition.getSystemOption("leaveAclToAllObjects") != null)) {
            SuperObjectClientBeanDefinition defLeaveAcl = clientBean.getNewDefinition(sessionController);
            defLeaveAcl.setSystemOption("deleteAllScopeAcls", definition.getSystemOption("deleteAllScopeAcls"));
            defLeaveAcl.setSystemOption("deleteScopeAcls", definition.getSystemOption("deleteScopeAcls"));
            defLeaveAcl.setSystemOption("setScopeAcls", definition.getSystemOption("setScopeAcls"));
            if (definition.getSystemOption("leaveAclToObjectsWithThisAcl") != null) {
                // leaveAclToObjectsWithThisAcl is rewritten to the ACL the object had before the
                // update, and NotLeaveAclToThisObject names the object itself.
                defLeaveAcl.setSystemOption("leaveAclToObjectsWithThisAcl", definition.getAttributeBeforUpdate(GlobalObjectClientBean.ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController));
            }
            if (definition.getSystemOption("leaveAclToAllObjects") != null) {
                defLeaveAcl.setSystemOption("leaveAclToAllObjects", definition.getSystemOption("leaveAclToAllObjects"));
            }
            defLeaveAcl.setSystemOption("doNotCheckLeaveAclOption", "");
            defLeaveAcl.setSystemOption("NotLeaveAclToThisObject", clientBean);
            // leaveAclFromUpdateMyOldAcl also carries the pre-update ACL, and the new ACL bean for
            // leaveAcl is resolved from the definition's ACL attribute.
            defLeaveAcl.setSystemOption("leaveAclFromUpdateMyOldAcl", definition.getAttributeBeforUpdate(GlobalObjectClientBean.ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController));
            ((GlobalObjectClientBean) clientBean).leaveAcl((AccessControlListObjectClientBean) definition.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController), defLeaveAcl);
        }

        super.executeAfterUpdate(sessionController, definition, clientBean);

        // ObjectUpdateCollector is notified only after super has run.
        ObjectUpdateCollector.changed(clientBean.getUUID(), definition);
    }

    /**
     * This is the overridable hook used by executeAfterUpdate; by default it sends through
     * MessageUtils.
     */
    protected void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
        MessageUtils mu = new MessageUtils();
        mu.sendUpdateEvent(clientBean, def);
    }

    /**
     * Finishes a creation: it removes UUID from the definition, applies extended attributes and
     * scope ACLs, points the main object at the new bean, adds the bean to the addToFolder folder,
     * checks the time-phased action and runs the behavior hook before super.
     */
    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition definition, SuperObjectClientBean clientBean) throws Exception {

        DatabaseAccessStatistic.getInstance().count("Object creations", "Objects", 1);
        definition.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE, null);
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;

        setExtendedAttributesXML(sessionController, clientBean, definition, false);
        scopeAcls(sessionController, clientBean, definition);

        // The main-object update reuses all system options of the create definition. It runs when
        // getMainObjectId() is 0, and also whenever that call throws.
        GlobalObjectClientBeanDefinition defMO = (GlobalObjectClientBeanDefinition) gocb.getNewDefinition(sessionController);
        defMO.setAllSystemOption(definition.getAllSystemOption());
        defMO.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(gocb));
        try {
            if( gocb.getMainObjectId( ) == 0 ) {
                gocb.update(defMO);
            }
        } catch (Exception e) {
            gocb.update(defMO);
        }
        Object foldObj = definition.getSystemOption("addToFolder");
        if (foldObj != null) {
            FolderObjectClientBean folder = (FolderObjectClientBean) foldObj;

            // The folder is given a fresh definition marked addToFolderFromCreate rather than the
            // create definition.
            GlobalObjectClientBeanDefinition foldDef = (GlobalObjectClientBeanDefinition) clientBean.getNewDefinition(sessionController);
            foldDef.setSystemOption("addToFolderFromCreate", "true");
            folder.addItem((GlobalObjectClientBean) clientBean, foldDef);

        }
        checkTimePhasedAction(sessionController, gocb, definition);

        BehaviorManager.afterCreate((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) definition);
        // Registers invalidation with no parent id and the created flag set to true.
        if (clientBean.supportsFolderItemsChangeDelete()) {
            FolderItemsChangedDeleted.invalidateOnCommit( null, clientBean.getId( ), true );
        }
        super.executeAfterCreate(sessionController, definition, clientBean);
    }

    /**
     * Adding an item needs access bit 16384 on the left object; only then are the super checks
     * run.
     */
    public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
        if (((GlobalObjectClientBean) lo).checkEffectiveAccess(16384L)) {
            super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
        } else {
            ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
        }

    }

    /**
     * Removal from a folder is allowed only when that folder's canRemoveItem agrees; other left
     * objects go straight to super.
     */
    public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition definition, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
        if (lo instanceof FolderObjectClientBean) {
            FolderObjectClientBean parentFolder = (FolderObjectClientBean) lo;
            if (!parentFolder.canRemoveItem(sessionController, ro)) {
                ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
            }
        }
        super.executeBeforeRemoveItem(sessionController, definition, lo, ro);
    }

    /**
     * Passes the ACL to every non-null rightward relation before super handles this object;
     * leaveAclToThisObject also calls this method.
     */
    public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl) throws Exception {
        RelationObjectClientBean[] relArr = ((GlobalObjectClientBean) clientBean).getRightwardRelations();
        if (relArr != null) {
            int len = relArr.length;
            int i = 0;
            while (i < len) {
                if (relArr[i] != null) {
                    relArr[i].leaveAcl(acl, definition);
                }
                i++;
            }
        }

        super.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);
    }

    /**
     * Lock validation is delegated to a new LockUtils on each call.
     */
    private void checkLock(SessionController sc, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition) throws Exception {
        LockUtils lu = new LockUtils();
        lu.checkLock(sc, clientBean, definition);
    }

    /**
     * Applies extended attributes requested through system options. Whole XML documents, normal
     * and inheritable, come first, then single-key updates, then removals, which set the key to
     * null. Only the map updates and removals lead to the save calls; the XML documents go to
     * setExtendedAttributesXml with the inUpdate flag.
     */
    private void setExtendedAttributesXML(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, boolean inUpdate) throws Exception {
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
        String attributeXML = (String) definition.getSystemOption("extendedAttributesXML");
        String attributeXMLInherited = (String) definition.getSystemOption("extendedAttributesXMLInherited");
        boolean updated = false;
        boolean updatedInheritable = false;

        if (attributeXML != null) {
            gocb.setExtendedAttributesXml(attributeXML, definition, false, null, inUpdate);
        }

        if (attributeXMLInherited != null) {
            gocb.setExtendedAttributesXml(attributeXMLInherited, definition, true, null, inUpdate);
        }

        Hashtable updatedAttributes = (Hashtable) definition.getSystemOption("updatedExtendedAttributes");
        Hashtable updatedAttributesInherited = (Hashtable) definition.getSystemOption("updatedExtendedAttributesInherited");
        if (updatedAttributes != null) {
            gocb.setExtendedAttributes(updatedAttributes, true);
            updated = true;
        }
        if (updatedAttributesInherited != null) {
            gocb.setExtendedAttributesInheritable(updatedAttributesInherited, true);
            updatedInheritable = true;
        }

        Hashtable removedAttributes = (Hashtable) definition.getSystemOption("removedExtendedAttributes");
        Hashtable removedAttributesInherited = (Hashtable) definition.getSystemOption("removedExtendedAttributesInherited");
        if (removedAttributes != null) {
            Enumeration keyEnum = removedAttributes.keys();
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                gocb.setExtendedAttribute(key, null, true);
            }
            updated = true;
        }
        if (removedAttributesInherited != null) {
            Enumeration keyEnum = removedAttributesInherited.keys();
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                gocb.setExtendedAttributeInheritable(key, null, true);
            }
            updatedInheritable = true;
        }

        if (updated) {
            gocb.saveExtendedAttributes((GlobalObjectClientBeanDefinition) definition);
        }
        if (updatedInheritable) {
            gocb.saveExtendedAttributesInheritable((GlobalObjectClientBeanDefinition) definition);
        }
    }

    /**
     * Applies scope ACL requests from system options and audits them. When skipAcls equals the
     * object id, nothing is deleted or set and no audit entry is written, but propagation to sub
     * objects still happens for delete or set lists.
     */
    public static void scopeAcls(SessionController sc, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
        boolean setAcls = !gocb.getId().equals(def.getSystemOption("skipAcls"));
        // The audit payload is one attribute group under key 1 that holds each applied operation
        // with its ACLs.
        Map<Long, Map<String, Object>> attributes = new HashMap<Long, Map<String, Object>>();
        Map<String, Object> attrSub = new HashMap<String, Object>();
        attributes.put(1L, attrSub);

        // deleteAllScopeAcls runs first, then deleteScopeAcls, then setScopeAcls; a
        // deleteAllScopeAcls request alone does not start propagation.
        if (def.getSystemOption("deleteAllScopeAcls") != null && setAcls) {
            gocb.deleteAllScopeAclsInternal();
            attrSub.put("deleteAllScopeAcls", AttributeValue.newAttributeValueObject(new Long[0]));
        }
        boolean performLeave = false;

        // Each list is converted by getScopeAclArray, and a null result means nothing is to be
        // done for that option.
        AccessControlListObjectClientBean[] scopeAcls = getScopeAclArray(sc, def, "deleteScopeAcls");
        if (scopeAcls != null) {
            if (setAcls) {
                SuperObjectClientBeanDefinition aclDef = clientBean.getNewDefinition(sc);
                // doNotEA is copied onto the fresh definition passed to the internal call.
                if (def.getSystemOption("doNotEA") != null) {
                    aclDef.setSystemOption("doNotEA", "");
                }
                gocb.deleteScopeAclInternal(scopeAcls, aclDef);
                attrSub.put("deleteScopeAcls", AttributeValue.newAttributeValueObject(scopeAcls));
            }
            if (!PermissionUtil.isAclInheritanceDeactivated()) {
                performLeave = true;
            }
        }

        scopeAcls = getScopeAclArray(sc, def, "setScopeAcls");
        if (scopeAcls != null) {
            if (setAcls) {
                SuperObjectClientBeanDefinition aclDef = clientBean.getNewDefinition(sc);
                if (def.getSystemOption("doNotEA") != null) {
                    aclDef.setSystemOption("doNotEA", "");
                }
                gocb.setScopeAclInternal(scopeAcls, aclDef);
                attrSub.put("setScopeAcls", AttributeValue.newAttributeValueObject(scopeAcls));
            }
            if (!PermissionUtil.isAclInheritanceDeactivated()) {
                performLeave = true;
            }
        }

        if (performLeave) {
            leaveScopeAclsToSubObjects(gocb, sc, (GlobalObjectClientBeanDefinition) def);
        }

        if (attrSub.size() > 0) {
            AuditUtil.createAuditEntry(clientBean, sc.getLoginUser(), AuditUtil.ACTION_UPDATE, attributes);
        }
    }

    /**
     * Converts the option under keyword into ACL beans. An ACL array is returned as it is, even
     * when empty. Long[] and long[] ids are resolved by getGlobalObjectById and String[] names by
     * getAclByName, skipping null entries of Long[] and String[]. The method returns null for an
     * absent option, another type or no resolved entries; Long[]{5, null, 7} gives two ACLs, and
     * Long[]{null} gives null.
     */
    private static AccessControlListObjectClientBean[] getScopeAclArray(SessionController sc, SuperObjectClientBeanDefinition def, String keyword) throws Exception {
        AccessControlListObjectClientBean[] scopeAcls = null;

        Object o = def.getSystemOption(keyword);
        if (o != null) {
            Vector v = new Vector();
            if (o instanceof AccessControlListObjectClientBean[]) {
                scopeAcls = (AccessControlListObjectClientBean[]) o;
            } else if (o instanceof Long[]) {
                Long[] l = (Long[]) o;
                int len = l.length;
                for (int i = 0; i < len; i++) {
                    if (l[i] != null) {
                        AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) (sc.getGlobalObjectById(l[i]));
                        v.addElement(acl);
                    }
                }
            } else if (o instanceof long[]) {
                long[] l = (long[]) o;
                int len = l.length;
                for (int i = 0; i < len; i++) {
                    AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) (sc.getGlobalObjectById(new Long(l[i])));
                    v.addElement(acl);
                }
            } else if (o instanceof String[]) {
                String[] s = (String[]) o;
                int len = s.length;
                for (int i = 0; i < len; i++) {
                    if (s[i] != null) {
                        AccessControlListObjectClientBean acl = sc.getAclByName(s[i]);
                        v.addElement(acl);
                    }
                }
            }
            int len = v.size();
            if (len > 0) {
                scopeAcls = new AccessControlListObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    scopeAcls[i] = (AccessControlListObjectClientBean) (v.elementAt(i));
                }
            }
        }

        return scopeAcls;
    }

    /**
     * Runs the delete behavior hook with the recycling flag set to true, then sends each non-null
     * rightward relation to the recycle bin with the same definition.
     */
    public void executeBeforeDeleteToRecycling(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        BehaviorManager.beforeDelete((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def, true);
        RelationObjectClientBean[] relArr = ((GlobalObjectClientBean) clientBean).getRightwardRelations();
        if (relArr != null) {
            int len = relArr.length;
            int i = 0;
            while (i < len) {
                if (relArr[i] != null) {
                    relArr[i].deleteToRecycle((GlobalObjectClientBeanDefinition) def);
                }
                i++;
            }
        }

        super.executeBeforeDeleteToRecycling(sc, def, clientBean);
    }

    /**
     * Restores each non-null rightward relation through undelete before super handles the object.
     */
    public void executeBeforeUndelete(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        RelationObjectClientBean[] relArr = ((GlobalObjectClientBean) clientBean).getRightwardRelations();
        if (relArr != null) {
            int len = relArr.length;
            int i = 0;
            while (i < len) {
                if (relArr[i] != null) {
                    relArr[i].undelete((GlobalObjectClientBeanDefinition) def);
                }
                i++;
            }
        }

        super.executeBeforeUndelete(sc, def, clientBean);
    }
    
    /**
     * Returns the transaction-scoped set of ids whose executeBeforeDelete is in progress, and
     * creates it under Deleting on first use. Callers get the live set, so changes are seen by all
     * code in the same transaction.
     */
    public static Set<Long> deleting() {
        Set<Long> deleting = (Set<Long>) Transaction.get("Deleting");
        if (deleting == null) {
            Transaction.put("Deleting", deleting = new HashSet<Long>());
        }
        return deleting;
    }

    public void executeBeforeDelete(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // The id is added before any work and removed in finally, so it stays listed during every
        // step below and is dropped even if a step fails.
        Set<Long> deleting = deleting();
        Long id = clientBean.getId();
        deleting.add( id );
        try {
            DatabaseAccessStatistic.getInstance().count("Object deletions", "Objects", 1);
            BehaviorManager.beforeDelete((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def, false);
            GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;

            // History objects that still have change-history relations with them on the right
            // cannot be deleted, unless the session is synchronizing or MayDeleteHistory is set.
            if (!sc.isInSychronization() && (def.getSystemOption("MayDeleteHistory") == null) && gocb.isHistoryObject()) {
                int count = gocb.getLeftwardRelationCount(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
                if (count > 0) {
                    ExceptionUtils.handleException("Cannot delete history objects", "valdator.roi.remote.exception.SystemFlagsNotDeleteLock", 2009);
                }
            }

            // Remote relations are removed, the delete event is sent, right objects of existing
            // rightward relations are deleted, leftward relations are removed and content hashes
            // are dropped, in that order, before super.
            RemoteRelationUtils rru = new RemoteRelationUtils(sc);
            rru.deleteRemoteRelationObject((GlobalObjectClientBean) clientBean, null, null);
            MessageUtils mu = new MessageUtils();
            mu.sendDeleteEvent(clientBean);
            {
                RelationObjectClientBean[] rRelArr = gocb.getRightwardRelations();
                if (rRelArr != null) {
                    int len = rRelArr.length;
                    int i = 0;
                    while (i < len) {
                        // Relations whose isExisting() is false are skipped.
                        if (rRelArr[i].isExisting()) {
                            rRelArr[i].deleteRightObject(def);
                        }
                        i++;
                    }
                }

                RelationObjectClientBean[] lRelArr = gocb.getLeftwardRelations();
                gocb.removeRelationship(lRelArr);
            }
            if (clientBean instanceof ContentInterface) {
                ContentHashUtils.removeAllHashes(sc, (ContentInterface) clientBean);
            }
            super.executeBeforeDelete(sc, def, clientBean);
        } finally {
            deleting.remove( id );
        }
    }

    /**
     * A copy never keeps the expiration date. Unless ChangeHistoryCopy is set, HISTORYOBJECT and
     * HISTORYOBJECTRESTORE are removed from the copied flags; each bit is subtracted only after it
     * was tested, so this equals clearing it. Any exception in this block is ignored and the flags
     * stay as they were.
     */
    public void executeBeforeCopy(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        def.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, null);
        try {
            Object changeHistCopy = def.getSystemOption("ChangeHistoryCopy");
            if (changeHistCopy == null) {
                long systemflags = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE).getLong();
                if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0) {
                    systemflags -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT;
                }
                if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE) > 0) {
                    systemflags -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE;
                }
                def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemflags));
            }
        } catch (Exception e) {
        }
        // INHISTORYOBJECT is cleared from every copy, change-history copies included.
        AttributeValue avSysFlags = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
        if (avSysFlags != null) {
            long sysFlags = avSysFlags.getLong();
            if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) > 0) {
                sysFlags = sysFlags & (~GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT);
                def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(sysFlags));
            }
        }
        super.executeBeforeCopy(sc, def, clientBean);
    }

    /**
     * For the main object only, where id equals MAINOBJECT, a new ACL in the definition goes
     * through executeBeforeLeaveAcl with leaveAclToObjectsWithThisAcl set to the old ACL,
     * FirstObjectOK set and the scope ACL options forwarded. It is skipped when setACLFromLeaveACL
     * is set or ACL inheritance is deactivated.
     */
    protected void leaveAclToThisObject(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        if ((def.getSystemOption("setACLFromLeaveACL") == null) && !PermissionUtil.isAclInheritanceDeactivated()) {
            AttributeValue avAcl = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
            if (avAcl != null) {
                GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
                long id = ((GlobalObjectClientBean) clientBean).getId();
                long mainObjectId = ((GlobalObjectClientBean) clientBean).getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE).getLong();
                if (id == mainObjectId) {
                    AccessControlListObjectClientBean oldAcl = gocb.getAcl();
                    AccessControlListObjectClientBean newAcl = (AccessControlListObjectClientBean) avAcl.getGlobalObjectClientBean(sc);
                    System.err.println("New Acl : " + newAcl.getName());
                    System.err.println("Old Acl : " + oldAcl.getName());
                    SuperObjectClientBeanDefinition aclDef = gocb.getNewDefinition(sc);
                    aclDef.setSystemOption("leaveAclToObjectsWithThisAcl", oldAcl);
                    aclDef.setSystemOption("FirstObjectOK", "");
                    aclDef.setSystemOption("deleteAllScopeAcls", def.getSystemOption("deleteAllScopeAcls"));
                    aclDef.setSystemOption("deleteScopeAcls", def.getSystemOption("deleteScopeAcls"));
                    aclDef.setSystemOption("setScopeAcls", def.getSystemOption("setScopeAcls"));
                    executeBeforeLeaveAcl(sc, clientBean, aclDef, newAcl);
                }
            }
        }
    }
    
    /**
     * Reports error 41 when the definition sets a non-empty time-phased action that
     * TimePhasedActionUtils.hasAccess refuses for this session and object; an absent or empty
     * action is not checked.
     */
    private void checkTimePhasedAction(SessionController sc, GlobalObjectClientBean gocb, SuperObjectClientBeanDefinition definition) throws Exception {

        AttributeValue av = definition.getAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE);
        if (av != null) {
            String action = av.getString();
            if (action != null && action.length() > 0) {
                TimePhasedActionUtils timePhasedActionUtils = new TimePhasedActionUtils();
                if (!timePhasedActionUtils.hasAccess(sc, gocb, action)) {
                    ExceptionUtils.handleException("No access to set this TimePhasedAction: '" + action + "'", "valdator.roi.remote.exception.NoAccessToSetThisTimePhasedAction", 41);
                }
            }
        }
    }

}
