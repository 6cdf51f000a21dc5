package valdator.api.common.utils;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTypeMismatchException;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.FolderObjectClientBeanWrapper;
import valdator.roi.ejb.common.RemoteRelationUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Objects {
    public static final String TREE_SEPARATOR = "|";

    public interface NamespaceHandler {
        public Object resolve(SessionController sc, String id, List<String> parameters) throws Exception;
    }

    /**
     * Keyed by the text before the namespace separator; registering an existing prefix replaces
     * its handler.
     */
    private static Map<String, NamespaceHandler> handlers = new HashMap<>();

    static {
        registerNamespace("uuid", (sc, id, parameters) -> sc.getSuperObjectByUUID(id));
        registerNamespace("acl", (sc, id, parameters) -> sc.getAclByName(id));
        registerNamespace("user", (sc, id, parameters) -> sc.getUserByName(id));
        registerNamespace("group", (sc, id, parameters) -> sc.getGroupByName(id));
        // An empty id returns the home folder itself; "home:docs/a:create" arrives as id "docs/a"
        // with parameters ["create"] and creates missing segments, otherwise the path is only
        // looked up below home.
        registerNamespace("home", (sc, id, parameters) -> {
            FolderObjectClientBean home = sc.getLoginUser().getPrimaryUserProfile().getHomeFolder();
            if (id.isEmpty()) {
                return home;
            }
            if (parameters.contains("create")) {
                return home.createPath(id);
            }
            else {
                return sc.findGlobalObjectByPathNoLookup(home, id);
            }
        });
        // Expects "type;value", e.g. "remoteid:crm;42" calls getGlobalObjectFromRemoteId("42",
        // "crm"); "crm;" splits to one element because split drops trailing empty strings, so it
        // throws.
        registerNamespace("remoteid", (sc, id, parameters) -> {
            String[] idSplit = id.split(";");
            if (idSplit.length != 2) {
                throw new ApiMissingParameterException("please specify a remote-type and a id, seperated by ;");
            }
            return new RemoteRelationUtils(sc).getGlobalObjectFromRemoteId(idSplit[1], idSplit[0]);
        });
        // Text before ";" is looked up with the session locale; any text after it becomes the
        // extension filter.
        registerNamespace("languageitem", (sc, id, parameters) -> {
            String[] idSplit = id.split(";");
            String extensionFilter = null;
            if (idSplit.length > 1) {
                extensionFilter = idSplit[1];
            }
            return new RoiFileSystem(sc).findFileObjectInFolderWithLanguage(idSplit[0], sc.getLocale(), extensionFilter);
        });
        // Only the first "/" splits root from path; the root goes back through findObject, so it
        // follows the same UUID/path/id fallback, and a non-folder root fails the cast, which find
        // reports as a type mismatch.
        registerNamespace("relative", (sc, id, parameters) -> {
            String root = id;
            String path = "";
            int i = id.indexOf("/");
            if (i >= 0) {
                root = id.substring(0, i);
                path = id.substring(i + 1);
            }
            FolderObjectClientBean folder = (FolderObjectClientBean)findObject(sc, root);
            if (path.isEmpty()) {
                return folder;
            }
            if (parameters.contains("create")) {
                return folder.createPath(path);
            }
            else {
                return sc.findGlobalObjectByPathNoLookup(folder, path);
            }
        });
        // Starts at the folder with the given UUID and descends through the items named by the parameters
        registerNamespace("asf", (sc, id, parameters) -> {
            FolderObjectClientBean entryPoint = (FolderObjectClientBean)sc.getGlobalObjectByUUID(id);
            FolderObjectClientBeanWrapper parent = new FolderObjectClientBeanWrapper(null, entryPoint);
            for (int index = 0; index < parameters.size(); index++) {
                parent = (FolderObjectClientBeanWrapper)parent.getItem(parameters.get(index));
            }
            return parent;
        });
    }

    private Objects() {
    }

    /**
     * Only a not-found error becomes null; type mismatches and other API exceptions still
     * propagate.
     */
    public static <T> T tryFind(SessionController sessionController, String id) {
        try {
            return find(sessionController, id);
        }
        catch (ApiNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(SessionController sessionController, String id) {
        try {

            T result = null;
            // Only the last segment of a tree node id is resolved, e.g. "a|b|c" recurses once with
            // "c", which has no separator.
            int i = id.lastIndexOf("|");
            if (i < 0) {
                // A handler returning null, or an unregistered prefix such as "foo:bar", falls
                // through to the lookups below using the full id.
                result = (T)namespaceHandlers(sessionController, id);
                if (result != null) {
                    return result;
                }
                // Matches the 8-4-4-4-12 UUID layout by its length and dash positions; global
                // objects are tried before internal ones.
                if ((id.length() == 36) && (id.charAt(0) != '/') && (id.charAt(8) == '-') && (id.charAt(13) == '-') && (id.charAt(18) == '-') && (id.charAt(23) == '-')) {
                    result = (T)sessionController.getGlobalObjectByUUID(id);
                    if (result == null) {
                        result = (T)sessionController.getInternalObjectByUUID(id);
                    }
                }
                else
                {
                    try {
                        result = (T)sessionController.findGlobalObjectByPathOrIdNoLookup(id); // Versuche als path oder id
                    }
                    catch (Exception e) {
                        // If the text is not a path or global id, it is tried as an internal
                        // numeric id; when that also fails, including a NumberFormatException, the
                        // original path error is rethrown and then reported as not found.
                        try {
                            result = (T)sessionController.getInternalObjectById(Long.valueOf(id));
                        }
                        catch (Exception e2) {
                            throw e;
                        }
                    }
                }
            }
            else // weiter bis zum letzten |
            {
                result = find(sessionController, id.substring(i + 1));
            }

            // Every branch that yields null ends as a not-found error naming the full original id.
            if (result == null) {
                throw new ApiNotFoundException("Object " + id + " not found");
            }
            return result;
        }
        catch (ApiException e) {
            throw e;
        }
        catch (ClassCastException e) {
            throw new ApiTypeMismatchException("Object " + id + " is not of the required type");
        }
        catch (Exception e) {
            throw new ApiNotFoundException("Object " + id + " not found");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(SessionController sessionController, Long id) {
        try {
            T result = (T)sessionController.getGlobalObjectById(id);
            if (result == null) {
                throw new ApiNotFoundException("Object " + id + " not found");
            }
            return result;
        }
        catch (ClassCastException e) {
            throw new ApiTypeMismatchException("Object " + id + " is not of the required type");
        }
        catch (Exception e) {
            throw new ApiNotFoundException("Object " + id + " not found");
        }
    }

    public static FolderObjectClientBean root(SessionController sessionController) {
        try {
            return sessionController.getRootFolder();
        }
        catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not look up root folder", e);
        }
    }

    public static FolderObjectClientBean createPath(SessionController sessionController, String path) {
        return createPath(sessionController, path, null, null, false);
    }

    public static FolderObjectClientBean createPath(SessionController sessionController, String path, FolderObjectClientBean rootFolder) {
        return createPath(sessionController, path, rootFolder, null, false);
    }

    /**
     * A null rootFolder is passed on to createFullpath; the error message then reports id -1,
     * because getId turns the failure into -1.
     */
    public static FolderObjectClientBean createPath(SessionController sessionController, String path, FolderObjectClientBean rootFolder, AccessControlListObjectClientBean acl, boolean inheritOwner) {
        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        try {
            return rfs.createFullpath(path, rootFolder, acl, inheritOwner);
        }
        catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not create path " + path + " beneath object " + getId(rootFolder));
        }
    }

    /**
     * Returns -1 instead of throwing when the id can't be read, including for a null object.
     */
    public static Long getId(SuperObjectClientBean object) {
        try {
            return object.getId();
        }
        catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Returns null instead of throwing when the UUID can't be read.
     */
    public static String getUuid(SuperObjectClientBean object) {
        try {
            return object.getUUID();
        }
        catch (Exception e) {
            return null;
        }
    }

    public static Long getIdOrThrow(SuperObjectClientBean object) {
        try {
            return object.getId();
        }
        catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not get object id", e);
        }
    }

    /**
     * "a|b|c" gives "c"; an id without a separator is returned unchanged.
     */
    public static String lastIdFromNodeId(String nodeId) {
        int i = nodeId.lastIndexOf("|");
        if (i >= 0) {
            nodeId = nodeId.substring(i + 1);
        }
        return nodeId;
    }

    public static void registerNamespace(String prefix, NamespaceHandler handler) {
        handlers.put(prefix, handler);
    }

    private static Object namespaceHandlers(SessionController sessionController, String id) throws Exception {
        String namespace;
        // "://" is tried first, then colon plus two backslashes; both are three characters long,
        // hence i + 3.
        int i = id.indexOf("://");
        if (i < 0) {
            i = id.indexOf(":\\\\"); // eigentlich \\ aber wegen der Sonderzeichen \ wird \ auch maskiert
        }
        // A separator at position 0 is not taken as a namespace; the single-colon branch then
        // yields an empty namespace, which has no handler.
        if (i > 0) {
            namespace = id.substring(0, i);
            id = id.substring(i + 3);
        }
        else {
            // Plain "home:docs" splits at the first colon into namespace "home" and id "docs".
            i = id.indexOf(":");
            if (i < 0) {
                return null;
            }
            namespace = id.substring(0, i);
            id = id.substring(i + 1);
        }
        List<String> parameters = new ArrayList<>();
        // Further colons separate parameters, e.g. "a/b:create" gives id "a/b" and parameters
        // ["create"]; trailing empty parts are dropped by split.
        if (id != null && id.indexOf(":") != -1) {
            String[] parts = id.split(":");
            id = parts[0];
            for (int p = 1; p < parts.length; p++) {
                parameters.add(parts[p]);
            }
        }
        NamespaceHandler handler = handlers.get(namespace);
        if (handler != null) {
            return handler.resolve(sessionController, id, parameters);
        }
        return null;
    }

    // Wrapper to avoid unnecessary casts
    public static <T> T findObject(SessionController sessionController, String id) {
        return find(sessionController, id);
    }

    // Wrapper to avoid unnecessary casts
    public static <T> T findObject(SessionController sessionController, Long id) {
        return find(sessionController, id);
    }
}
