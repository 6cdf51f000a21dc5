/*
 * Sets inheritable extended attributes on a folder from its name, choosing the attributes by how
 * many levels the folder sits below a configured base folder. runTask reads its settings from the
 * meta database under metaDbPath and stops quietly when the base folder setting is missing.
 * findDepths collects the distance to the base along every parent chain, and transform maps the
 * name through configured replacements. The value is then written to each chosen attribute and
 * saved once.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderTaskFolderNameInheritance implements FolderTaskInterface {

    @Override
    public void runTask(final SessionController sessionController, final String metaDbPath, final FolderObjectClientBean folderObject,
            final SuperObjectClientBeanDefinition def, final boolean isNew) throws Exception {
        // Existing folders are handled only when the definition carries the "NameChanged" system
        // option; new folders always pass.
        if (!isNew && (def == null || def.getSystemOption("NameChanged") == null)) {
            return;
        }

        final MetaDb metaDb = sessionController.getMetaDbInstance();
        String baseFolderPathOrId = null;
        try {
            // A failed lookup, including a missing entry, is swallowed here and ends the task
            // through the null check below.
            baseFolderPathOrId = metaDb.getSimplePropertyValue(metaDbPath + "BaseFolderPathOrId")[0];
        } catch (final Exception e) {
        }
        if (baseFolderPathOrId == null) {
            return;
        }

        final GlobalObjectClientBean baseFolder = sessionController.findGlobalObjectByPathOrId(baseFolderPathOrId);
        final Long baseFolderId = baseFolder.getId();
        if (!folderObject.insideFolder(baseFolderId)) {
            return;
        }

        String[] extAttributeList = null;
        try {
            extAttributeList = metaDb.getSimplePropertyValue(metaDbPath + "ExtendedAttributesList");
        } catch (final Exception e) {
        }
        if (extAttributeList == null) {
            Log.error("Error in FolderTask FolderNameInheritance: Check ExtendedAttributesList.");
            return;
        }

        boolean stopAtLastAttribute = false;
        try {
            // Any failure to read the flag leaves it false.
            stopAtLastAttribute = Boolean.parseBoolean(metaDb.getSimplePropertyValue(metaDbPath + "StopAtLastAttribute")[0]);
        } catch (final Exception e) {
        }

        final Set<Integer> depths = getDepths(baseFolder.getId(), folderObject);

        final List<String> attributeNames = new ArrayList<>();
        // Depth 1 is a direct child of the base and takes the first attribute; with list [A, B],
        // depth 3 is past the end and takes B, unless stopAtLastAttribute skips it.
        for (final Integer depth : depths) {
            final int numberOfAttr = extAttributeList.length;
            if (depth > numberOfAttr) {
                if (!stopAtLastAttribute) {
                    attributeNames.add(extAttributeList[numberOfAttr - 1]);
                }
            } else {
                attributeNames.add(extAttributeList[depth - 1]);
            }
        }
        // The transform runs once, and the one value goes to every chosen attribute before a
        // single save.
        if (attributeNames.size() > 0) {
            final String attributeValue = transform(metaDb, folderObject.getName(), metaDbPath);
            for (final String attributeName : attributeNames) {
                folderObject.setInheritableExtendedAttribute(attributeName, attributeValue);
            }
            folderObject.saveExtendedAttributesInheritable();
        }
    }

    private Set<Integer> getDepths(final Long baseFolderId, final FolderObjectClientBean targetFolder) throws Exception {
        final Set<Integer> result = new HashSet<>();
        findDepths(baseFolderId, targetFolder, 0, result);
        return result;
    }

    /**
     * Walks up every parent chain and records the step count each time the base is reached; the
     * set merges equal depths from different chains.
     */
    private void findDepths(final Long baseFolderId, final FolderObjectClientBean targetFolder, final int depth, final Set<Integer> result)
            throws Exception {
        if (targetFolder.getId().equals(baseFolderId)) {
            result.add(depth);
            return;
        }

        // Cuts off chains that don't lie inside the base folder, so the walk stops before it
        // climbs past them.
        if (!targetFolder.insideFolder(baseFolderId)) {
            return;
        }

        final FolderObjectClientBean[] parents = targetFolder.getParents();
        if (parents == null) {
            return;
        }

        for (final FolderObjectClientBean parent : parents) {
            findDepths(baseFolderId, parent, depth + 1, result);
        }
    }

    /**
     * Looks for a Transformation entry whose key equals the folder name and returns its value;
     * with no match or on any read error the name is returned unchanged.
     */
    private String transform(final MetaDb metaDb, final String name, final String metaDbPath) {
        String[] transformations = null;
        try {
            transformations = metaDb.listSimplePropertyEntry(metaDbPath + "Transformation");
        } catch (final Exception e) {
        }
        if (transformations == null) {
            return name;
        }

        for (final String transformation : transformations) {
            if (transformation.equals(name)) {
                try {
                    return metaDb.getSimplePropertyValue(metaDbPath + "Transformation/" + transformation)[0];
                } catch (final Exception e) {
                    return name;
                }
            }
        }
        return name;
    }
}
