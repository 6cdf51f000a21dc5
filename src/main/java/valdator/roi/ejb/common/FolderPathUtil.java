/*
 * Lists every path from a root folder down to a given object, keyed by a slash-joined name string,
 * for objects that can have several parent folders. getPathNode walks up through getParents and
 * builds a graph of PathNode links that ends at the root, caching each node in a per-session,
 * per-root GenericCache. build or buildLegacy then walks that graph from the object to the root,
 * branching at each node with several parents, and records only paths that pass through the start
 * id. Cached nodes persist across calls until invalidate clears that session's cache, so folder
 * changes need an invalidate first.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FolderPathUtil {

    /**
     * One object in the upward graph; parentNodes holds only parents that can reach the root and
     * is null only for the root node, which build treats as the end of a path.
     */
    private static class PathNode {

        public final List<PathNode> parentNodes;

        public final String id;

        public final GlobalObjectClientBean obj;

        public PathNode(final List<PathNode> parentNodes, final String id, final GlobalObjectClientBean obj) {
            this.parentNodes = parentNodes;
            this.id = id;
            this.obj = obj;
        }
    }

    /**
     * Cached for ids with no route to the root, so later lookups return null at once instead of
     * walking their ancestors again.
     */
    private static final PathNode BLOCK_NODE = new PathNode(null, "", null);

    /**
     * The cache name combines session and root id, so each session and root pair has its own
     * separate cache, which invalidate clears by the same key.
     */
    private static GenericCache getCache(final Long sessionId, final String rootId) {
        return GenericCache.getInstance(sessionId + "_" + rootId + "_GetFolderPathObjects", 100_000, 1000, 500);
    }

    /**
     * Returns null when the object cannot reach rootId; otherwise returns a node whose parent
     * links lead only to the root.
     */
    private static PathNode getPathNode(final GlobalObjectClientBean obj, final String rootId, final GenericCache cache) throws Exception {
        final String id = obj.getID();

        PathNode result = (PathNode) cache.get(id);

        if (result == BLOCK_NODE) {
            return null;
        }
        if (result != null) {
            return result;
        }

        // The root is returned fresh and never cached, and it gets null parents so it ends every
        // path.
        if (id.equals(rootId)) {
            return new PathNode(null, id, obj);
        }

        final FolderObjectClientBean[] parents = obj.getParents();
        if (parents == null) {
            cache.put(id, BLOCK_NODE);
            return null;
        }

        final List<PathNode> parentNodes = new ArrayList<>(parents.length);

        // Parents that cannot reach the root are dropped, so a folder with one dead-end parent and
        // one valid parent still yields a node.
        for (final FolderObjectClientBean parent : parents) {
            final PathNode parentNode = getPathNode(parent, rootId, cache);
            if (parentNode != null) {
                parentNodes.add(parentNode);
            }
        }

        if (parentNodes.size() <= 0) {
            cache.put(id, BLOCK_NODE);
            return null;
        }

        result = new PathNode(parentNodes, id, obj);
        cache.put(id, result);

        return result;
    }

    private static <T> ArrayList<T> reverse(final ArrayList<T> toReverse) {
        final int len = toReverse.size();
        final ArrayList<T> result = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            result.add(toReverse.get(len - i - 1));
        }
        return result;
    }

    /**
     * currentPath collects objects from the object upward; saveThisPath turns true once startId is
     * passed, so only paths that pass through startId reach result.
     */
    private static void build(final PathNode pathNode, final String startId, boolean saveThisPath,
            ArrayList<GlobalObjectClientBean> currentPath, Set<String> handled, final Map<String, List<GlobalObjectClientBean>> result)
            throws Exception {

        if (pathNode == null) {
            return;
        }

        // Stops revisiting an id already on this branch; each branch gets its own copy of handled,
        // so an ancestor shared by two branches is still walked on both.
        if (handled.contains(pathNode.id)) {
            return;
        }

        if (pathNode.id.equals(startId)) {
            saveThisPath = true;
        }

        currentPath.add(pathNode.obj);
        handled.add(pathNode.id);

        final List<PathNode> parentNodes = pathNode.parentNodes;

        if (parentNodes == null) {

            if (saveThisPath) {
                // Reversing puts the root first; for [X, A, R] it gives [R, A, X], and the loop
                // from index 1 skips the root's name, giving "/A/X".
                currentPath = reverse(currentPath);
                final int len = currentPath.size();
                final String path;
                if (len > 1) {
                    final StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < len; i++) {
                        sb.append("/");
                        sb.append(currentPath.get(i).getName());
                    }
                    path = sb.toString();
                } else {
                    // Only the root is on the path, as when the object is the root itself.
                    path = "/";
                }
                // Paths with equal name strings share one key, so a later one replaces the earlier
                // list.
                result.put(path, currentPath);
            }
        } else {

            final int len = parentNodes.size();
            for (int i = 0; i < len; i++) {
                final ArrayList<GlobalObjectClientBean> clonedPath;
                final Set<String> clonedHandled;
                // Every parent except the last gets copies of the path and handled set, so sibling
                // branches don't see each other's additions; the last reuses the originals to save
                // one copy.
                if (i < len - 1) {
                    clonedPath = (ArrayList<GlobalObjectClientBean>) currentPath.clone();
                    clonedHandled = new HashSet<>(handled);
                } else {
                    clonedPath = currentPath;
                    clonedHandled = handled;
                }
                build(parentNodes.get(i), startId, saveThisPath, clonedPath, clonedHandled, result);
            }
        }
    }

    private static <T> Vector<T> reverse(final Vector<T> toReverse) {
        final int len = toReverse.size();
        final Vector<T> result = new Vector<>(len);
        for (int i = 0; i < len; i++) {
            result.add(toReverse.get(len - i - 1));
        }
        return result;
    }

    /**
     * Same walk as build, but it fills Vector and Hashtable, so the result keeps no insertion
     * order.
     */
    private static void buildLegacy(final PathNode pathNode, final String startId, boolean saveThisPath, Vector<GlobalObjectClientBean> currentPath,
            final Set<String> handled, final Hashtable<String, Vector<GlobalObjectClientBean>> result) throws Exception {

        if (pathNode == null) {
            return;
        }

        if (handled.contains(pathNode.id)) {
            return;
        }

        if (pathNode.id.equals(startId)) {
            saveThisPath = true;
        }

        currentPath.add(pathNode.obj);
        handled.add(pathNode.id);

        final List<PathNode> parentNodes = pathNode.parentNodes;

        if (parentNodes == null) {

            if (saveThisPath) {
                currentPath = reverse(currentPath);
                final int len = currentPath.size();
                final String path;
                if (len > 1) {
                    final StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < len; i++) {
                        sb.append("/");
                        sb.append(currentPath.get(i).getName());
                    }
                    path = sb.toString();
                } else {
                    path = "/";
                }
                result.put(path, currentPath);
            }
        } else {

            final int len = parentNodes.size();
            for (int i = 0; i < len; i++) {
                final Vector<GlobalObjectClientBean> clonedPath;
                final Set<String> clonedHandled;
                if (i < len - 1) {
                    clonedPath = (Vector<GlobalObjectClientBean>) currentPath.clone();
                    clonedHandled = new HashSet<>(handled);
                } else {
                    clonedPath = currentPath;
                    clonedHandled = handled;
                }
                buildLegacy(parentNodes.get(i), startId, saveThisPath, clonedPath, clonedHandled, result);
            }
        }
    }

    /**
     * Uses the session's root folder both as root and as start, so every path from the root is
     * returned.
     */
    public static Map<String, List<GlobalObjectClientBean>> get(final GlobalObjectClientBean obj) throws Exception {
        final FolderObjectClientBean rootFolder = obj.getSessionController().getRootFolder();
        final Long rootId = rootFolder.getId();
        return get(obj, rootId.longValue(), rootId.longValue());
    }

    public static Map<String, List<GlobalObjectClientBean>> get(final GlobalObjectClientBean obj, final long startId) throws Exception {
        final FolderObjectClientBean rootFolder = obj.getSessionController().getRootFolder();
        final Long rootId = rootFolder.getId();
        return get(obj, startId, rootId.longValue());
    }

    public static Map<String, List<GlobalObjectClientBean>> get(final GlobalObjectClientBean obj, final long startId, final long rootId)
            throws Exception {
        final String startIdString = String.valueOf(startId);
        final String rootIdString = String.valueOf(rootId);
        return get(obj, startIdString, rootIdString);
    }

    /**
     * Returns an empty map when the object cannot reach rootId or no path passes through startId.
     */
    public static Map<String, List<GlobalObjectClientBean>> get(final GlobalObjectClientBean obj, final String startId, final String rootId)
            throws Exception {

        final Map<String, List<GlobalObjectClientBean>> result = new LinkedHashMap<>();

        build(getPathNode(obj, rootId, getCache(obj.getSessionController().getSessionId(), rootId)), startId, false, new ArrayList<>(), new HashSet<>(), result);

        return result;
    }

    public static Hashtable<String, Vector<GlobalObjectClientBean>> getLegacy(final GlobalObjectClientBean obj, final String startId,
            final String rootId) throws Exception {

        final Hashtable<String, Vector<GlobalObjectClientBean>> result = new Hashtable<>();

        buildLegacy(getPathNode(obj, rootId, getCache(obj.getSessionController().getSessionId(), rootId)), startId, false, new Vector<>(), new HashSet<>(),
                result);

        return result;
    }

    /**
     * Clears only the cache stored for the fixed root id "9999"; caches for other root ids stay as
     * they are.
     */
    public static void invalidate(final Long sessionId) {
        invalidate(sessionId, "9999");
    }

    public static void invalidate(final Long sessionId, final String rootId) {
        getCache(sessionId, rootId).invalidateCache();
    }
}
