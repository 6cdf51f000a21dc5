/*
 * Persists string values per calling class as file objects in the folder /valdator/roi/Storage,
 * each named by the class name, a dot and the key. Every access goes through the admin session
 * with an audit state set, and the folder is created on demand. Putting null deletes the entry.
 */
package valdator.roi.common;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

public class Storage {
    private static final String BASE_PATH = "/valdator/roi/Storage";
    private final String baseKey;

    private Storage(String baseKey) {
        this.baseKey = baseKey;
    }

    public static Storage get(Class<?> clazz) {
        // The class name plus "." prefixes every item name, so Storage.get(Foo.class).put("a", v)
        // stores an item named by Foo's full class name followed by ".a".
        return new Storage(clazz.getName() + ".");
    }

    public String get(String key) throws Exception {
        return get(key, null);
    }

    public String get(String key, String defaultValue) throws Exception {
        FileObjectClientBean container = get(baseKey + key, false);
        return container == null ? defaultValue : container.getContentString();
    }

    public void put(String key, String value) throws Exception {
        if (value == null){// null entfernt den Eintrag
            remove(key);
        } else {
            get(baseKey + key, true).setContentString(value);
        }
    }

    public void remove(String key) throws Exception {
        FileObjectClientBean container = get(baseKey + key, false);
        if (container != null) {
            container.delete();
        }
    }

    /**
     * Each call fetches the admin session and sets AuditUtil.ACTION_EXT_NOT_ENTRY as its audit
     * state before use.
     */
    private static SessionController getStealthSession() {
        SessionController sca = SessionControllerAdmin.getService(Storage.class);
        sca.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
        return sca;
    }

    public void clear() throws Exception {
        SessionController sca = getStealthSession();
        FolderObjectClientBean baseFolder = sca.getRootFolder().createPath(BASE_PATH);
        // Selects the base folder's items matching this instance's prefix followed by "%" and
        // deletes them one by one.
        GlobalObjectClientBean[] items = baseFolder.getItems(baseKey + "%");
        if (items != null) {
            for (GlobalObjectClientBean item : items) {
                item.delete();
            }
        }
    }

    /**
     * Returns null when the item is missing and create is false. With create true, a new file
     * object with that name is created in the base folder. An existing item of another type under
     * that name makes the cast throw.
     */
    private static FileObjectClientBean get(String key, boolean create) throws Exception {
        SessionController sca = getStealthSession();
        FolderObjectClientBean baseFolder = sca.getRootFolder().createPath(BASE_PATH);
        FileObjectClientBean container = (FileObjectClientBean) baseFolder.getItem(key);
        if (container == null && create) {
            FileObjectSessionFacade fosf = new FileObjectSessionFacade(sca);
            fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, key);
            fosf.setDestinationFolder(baseFolder);
            container = (FileObjectClientBean) fosf.create();
        }
        return container;
    }
}
