/*
 * Exports a metaDb subtree below /valdator/ngos/MetaDb as indented text, returns it, and also
 * writes it to a definition file when one is given. extract resolves the parent segments of
 * metaDbPath and prints them as a header. metaDbWalker then visits the last segment depth-first
 * and writes one line per object. Each line has one '|' per level, the name, "=value" for entries,
 * and a type letter in parentheses. An object whose id was already visited becomes a relative link
 * marked (L) instead of being expanded again. A session must be admin-enabled, and the visited-id
 * map lives as long as the instance.
 */
package valdator.roi.metadb.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaDbExtractor {

    private final SessionController sessionController;
    private final String metaDbPath;
    private final String defFile;
    /**
     * Maps each visited object id to the first full path it was reached at. It is never cleared,
     * so calling extract a second time on the same instance prints every object seen in the first
     * call as a link.
     */
    private Map<Long, String> alreadyDone = new HashMap<>();

    public MetaDbExtractor(SessionController sessionController, String metaDbPath, String defFile) throws Exception {
        super();
        // Rejects the session before any field is set, so no instance exists without an
        // admin-enabled session.
        if (sessionController == null || !sessionController.isAdminEnabled()) {
            throw new Exception("Session not valid: bad username/password or no admin");
        }
        this.sessionController = sessionController;
        this.metaDbPath = metaDbPath;
        this.defFile = defFile;
    }

    /**
     * creates an extractor that writes no definition file, the result is only returned by extract()
     */
    public MetaDbExtractor(SessionController sessionController, String metaDbPath) throws Exception {
        this(sessionController, metaDbPath, null);
    }

    public MetaDbExtractor(String userName, String passWord, String metaDbPath, String defFile) throws Exception {
        this(connect(userName, passWord), metaDbPath, defFile);
    }

    private static final SessionController connect(String userName, String passWord) throws Exception {
        CredentialObject co = new CredentialObject();
        co.setUserName(userName);
        co.setPassWord(passWord);
        // Tags the connection with this class name as its module info.
        co.setModulInfo("MetaDbExtractor");
        return SessionController.connect(co);
    }

    /** extracts the tree below metaDbPath and writes it into the definition file, if one is set */
    public String extract() throws Exception {
        StringBuilder sb = new StringBuilder();
        FolderObjectClientBean startFolder =
                (FolderObjectClientBean) sessionController
                        .findGlobalObjectByPath("/valdator/ngos/MetaDb");
        // The path is relative to /valdator/ngos/MetaDb. Its parent segments are only written as a
        // header, and the walk starts at the last segment. With "a/b/c", a and b are printed and
        // the walk starts at c.
        List<String> segments = Arrays.asList(metaDbPath.split("/"));
        // A path with no "/" gives an empty header list, so the walk starts with that single name
        // taken directly from the root folder.
        List<String> pre = segments.subList(0, segments.size() - 1);
        String last = segments.get(segments.size() - 1);
        String depth = "";
        for (String segment : pre) {
            // Each header segment is resolved from the previous folder and cast to
            // FolderObjectClientBean, so a segment that is not a folder throws ClassCastException.
            // It is labelled G if it is a property group, otherwise B.
            startFolder = (FolderObjectClientBean) startFolder.getItem(segment);
            sb.append(depth);
            sb.append(segment);
            sb.append(" (");
            sb.append(startFolder instanceof MetaDbPropertyGroupObjectClientBean ? 'G' : 'B');
            sb.append(")\n");
            depth += '|';
        }
        // Separates the header from the walked tree.
        sb.append("--------------------\n");
        metaDbWalker(sessionController, startFolder.getItem(last), metaDbPath, depth, sb);
        if (defFile != null) {
            // Any existing file is replaced by the UTF-8 bytes of the text.
            FileOutputStream fos = new FileOutputStream(defFile);
            fos.write(sb.toString().getBytes("UTF-8"));
            fos.close();
        }
        return sb.toString();
    }

    private void metaDbWalker(SessionController sessionController, GlobalObjectClientBean item, String metaDbPath,
                              String depth, StringBuilder sb) throws Exception {
        Long id = item.getId();
        String name = item.getName();
        String fullPath = metaDbPath + "/" + name;
        String otherPath = alreadyDone.get(id);

        if (otherPath != null) {
            // already visited: write a relative link to the first occurrence
            String[] otherPathEls = otherPath.split("/");
            String[] thisPathEls = fullPath.split("/");
            int p = 0;
            // The common leading segments are compared case-insensitively. For example, with first
            // path x/a/b and this path x/c/d, p stops at 1 and points is 3 - 1 - 1 = 1, which
            // gives the link ../a/b relative to the folder that holds this node.
            while ((p < otherPathEls.length && p < thisPathEls.length) &&
                    otherPathEls[p].equalsIgnoreCase(thisPathEls[p])) {
                p++;
            }
            int points = thisPathEls.length - p - 1;
            String newPath = "";
            for (int j = 0; j < points; j++) {
                newPath += "../";
            }
            String slash = "";
            while (p < otherPathEls.length) {
                newPath += slash + otherPathEls[p];
                slash = "/";
                p++;
            }
            sb.append(depth);
            sb.append(newPath);
            sb.append(" (L)\n");
        } else {
            // The path is recorded before the children are walked, so an object that contains
            // itself is printed as a link rather than looping.
            alreadyDone.put(id, fullPath);

            sb.append(depth);
            sb.append(name);

            String sign;

            if (item instanceof MetaDbPropertyEntryObjectClientBean) {
                MetaDbPropertyEntryObjectClientBean entry = ((MetaDbPropertyEntryObjectClientBean) item);
                String value;
                // Single strings (code 1) are marked C when they span lines and E otherwise. Code
                // 8192 prints a fixed mask instead of the value. String arrays (code 64) are
                // joined with "||", with a null array giving "". Content (code 4096) is always C.
                // Any other code stops the whole extract with an exception.
                if (entry.getEntryDataType() == 1L) {
                    value = convertContent(entry.getStringValue());
                    sign = value.contains("\n") ? "C" : "E";
                } else if (entry.getEntryDataType() == 8192L) {
                    sign = "X";
                    value = "xxxxxxxx";
                } else if (entry.getEntryDataType() == 64L) {
                    sign = "E";
                    String[] arr = entry.getStringArrayValue();
                    value = arr == null ? "" : String.join("||", arr);
                } else if (entry.getEntryDataType() == 4096L) {
                    sign = "C";
                    value = convertContent(entry.getContentString());
                } else {
                    throw new Exception(
                            "Unknown entry type: " + entry.getClass().getName() + " at " + fullPath);
                }
                sb.append("=");
                sb.append(value);
            } else if (item instanceof MetaDbPropertyBundleObjectClientBean) {
                sign = "B";
            } else if (item instanceof MetaDbPropertyGroupObjectClientBean) {
                sign = "G";
            } else {
                throw new Exception(
                        "Unknown object type: " + item.getClass().getName() + " at " + fullPath);
            }
            sb.append(" (");
            sb.append(sign);
            sb.append(")\n");

            if (item instanceof FolderObjectClientBean) {
                // Any item that is a FolderObjectClientBean has its children walked one '|'
                // deeper, under its own full path.
                for (GlobalObjectClientBean subItem : ((FolderObjectClientBean) item).items()) {
                    metaDbWalker(sessionController, subItem, fullPath, depth + "|", sb);
                }
            }
        }
    }

    private String convertContent(String value) {
        // CRLF pairs become plain newlines first, so each line break ends up as one backslash
        // followed by a newline. For example, "a\r\nb" becomes a, a backslash, a newline and then
        // b. A null value throws NullPointerException.
        return value.replace("\r\n", "\n").replace("\n", "\\\n");
    }

    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("Usage: ngfs-user ngs-password metaDbPath [output]");
        } else {
            String userName = args[0];
            String passWord = args[1];
            String metaDbPath = args[2];
            String defFile = null;
            // The fourth argument is optional. Without it, nothing is written to a file and the
            // text goes to standard output instead.
            if (args.length > 3) {
                defFile = args[3];
            }
            try {
                String text = new MetaDbExtractor(userName, passWord, metaDbPath, defFile).extract();
                if (defFile == null) {
                    System.out.print(text);
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }
}
