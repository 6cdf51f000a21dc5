/*
 * Expands placeholders of the form ${NAME:arg} in a search query string before the query runs.
 * replaceAllPlaceHolders runs a fixed chain of passes, and each pass scans the string the previous
 * one returned: registered functions, folder paths, class filters, class IDs, dates, date-times
 * and, last, search handlers. The function pass leaves names it does not know in place, so later
 * passes can handle them. Object lookups try the caller's session first and then a shared admin
 * session kept in a static field, which replacePath also uses directly.
 */
package valdator.roi.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringModifierUtils;
import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.extendedsearch.SearchHandlerInterface;
import valdator.roi.searchengine.Functions;
import valdator.roi.util.MetaDbSearchClassFilterBean;
import valdator.roi.util.MetaDbSearchClassFilterUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ReplaceQueryPlaceholder {
    /**
     * Admin session obtained once when the class is initialized. It resolves folder paths and is
     * the fallback when an object cannot be found through the caller's session.
     */
    private static final SessionController sca = SessionControllerAdmin.getService(ReplaceQueryPlaceholder.class);

    static {
        // Registration runs in the class initializer, so these functions are in the Functions
        // registry as soon as this class is loaded. Each lambda gets the caller's session and the
        // text after the first colon, or null when the placeholder has no colon.
        Functions.register("UUID", (sc, args) -> lookup(sc, args).getUUID());
        Functions.register("ID", (sc, args) -> lookup(sc, args).getID());
        // Without an argument, the session's logged-in user is used. With one, e.g.
        // ${USERUUID:abc}, the object "user:abc" is looked up instead.
        Functions.register("USERUUID", (sc, args) ->
                args != null && !args.isEmpty() ? lookup(sc, "user:" + args).getUUID() : sc.getLoginUserUuid());
        Functions.register("USERID", (sc, args) ->
                args != null && !args.isEmpty() ? lookup(sc, "user:" + args).getID() : sc.getLoginUserId().toString());
        // Joins the session's ACL ids into an OR group, e.g. ids 5 and 7 give "(5 OR 7)". With no
        // ids the result is "0".
        Functions.register("USERACLIDS", (sc, args) -> {
            StringBuilder sb = null;
            for (final long aclId : sc.getUserAclIds(args)) {
                if (sb == null) {
                    sb = new StringBuilder("(");
                } else {
                    sb.append(" OR ");
                }
                sb.append(aclId);
            }
            if (sb == null) {
                return "0";
            }
            sb.append(")");
            return sb.toString();
        });
    }

    /**
     * Tries the caller's session first. Only when that yields null does it use the admin session,
     * so objects the caller cannot resolve can still be found.
     */
    private static SuperObjectClientBean lookup(final SessionController sc, final String id) {
        SuperObjectClientBean result = Beans.tryLookup(sc, id);
        if (result == null) {
            result = Beans.lookup(sca, id);
        }
        return result;
    }


    /**
     * The order matters. Function output is still seen by every later pass, but search handlers
     * run last, so their output is not scanned by the other kinds of replacement.
     */
    public static String replaceAllPlaceHolders(String queryString, SessionController sessionController) throws Exception {
        queryString = replaceFunctions(queryString, sessionController);
        queryString = replacePath(queryString, sessionController);
        queryString = replaceClassFilter(queryString, sessionController);
        queryString = replaceClassId(queryString, sessionController);
        queryString = replaceDate(queryString, sessionController);
        queryString = replaceDateTime(queryString, sessionController);
        queryString = replaceSearchHandlers(queryString, sessionController);
        return queryString;
    }

    /**
     * Scans left to right from start. After a replacement, start stays at dollarPos, so the
     * inserted text is scanned again and may itself expand. Only the first colon splits, e.g.
     * "${ID:a:b}" gives name "ID" and args "a:b".
     */
    private static String replaceFunctions(String queryString, SessionController sc) throws Exception {

        int start = 0;
        int dollarPos;
        while ((dollarPos = queryString.indexOf("${", start)) >= 0) {
            final int closePos = queryString.indexOf("}", dollarPos);
            // When no "}" follows the last "${", indexOf returned -1 and scanning stops, leaving
            // the rest of the string unchanged.
            if (closePos < dollarPos) break;

            String name = queryString.substring(dollarPos + 2, closePos);
            String args = null;
            int colonPos = name.indexOf(":");
            if (colonPos >= 0) {
                args = name.substring(colonPos + 1);
                name = name.substring(0, colonPos);
            }

            final Functions.Function function = Functions.get(name);

            if (function != null) {
                queryString = queryString.substring(0, dollarPos) +
                        function.apply(sc, args) +
                        queryString.substring(closePos + 1);
                start = dollarPos;
            } else {
                // Unbekannte Platzhalter bleiben fuer die uebrigen Ersetzungen stehen.
                start = dollarPos + 1;
            }
        }

        return queryString;
    }

    /**
     * Replaces each ${FOLDERPATH:path} with the id of the object at that path, resolved through
     * the admin session rather than sessionController. An empty path or any lookup exception gives
     * 0. Each round searches again from the start of the string, which ends because the inserted
     * number cannot contain the marker. The closing brace is the first "}" after the marker. E.g.
     * "a${FOLDERPATH:/x}b" becomes "a42b" when /x has id 42.
     */
    public static String replacePath(String queryString, SessionController sessionController) throws Exception {
        int placeholderPos = -1;
        while ((placeholderPos = queryString.indexOf("${FOLDERPATH:")) != -1) {
            String pre = queryString.substring(0, placeholderPos);
            String post = queryString.substring(placeholderPos);

            int colonPos = post.indexOf(":");
            int closePos = post.indexOf("}");
            String path = post.substring(colonPos + 1, closePos);

            post = post.substring(closePos + 1);

            long objId=0;
            if (path.length() > 0) {
                try {
                    objId = sca.findGlobalObjectByPath(path).getId();
                } catch (Exception ex) {
                    // ignore
                }
            }
            queryString = pre + objId + post;
        }
        return queryString;
    }

    /**
     * Expects ${SEARCHHANDLER:name;[p1=v1;p2=v2]}. The name runs from the first colon to the first
     * semicolon. Parameters lie between the first "[" and "]", are split on ";" and then at their
     * first "=". For "${SEARCHHANDLER:geo;[lat=1;lon=2]}" this gives handler "geo" and params
     * {lat=1, lon=2}. A parameter without "=" makes substring throw.
     */
    public static String replaceSearchHandlers(String queryString, SessionController sessionController) throws Exception {
        int placeholderPos = -1;
        while ((placeholderPos = queryString.indexOf("${SEARCHHANDLER:")) != -1) {
            String pre = queryString.substring(0, placeholderPos);
            String post = queryString.substring(placeholderPos);

            int colonPos = post.indexOf(":");
            int semicolonPos = post.indexOf(";");
            int openBracketPos = post.indexOf("[");
            int closeBracketPos = post.indexOf("]");
            int closeBracePos = post.indexOf("}");
            String handler = post.substring(colonPos + 1, semicolonPos);
            String[] paramsArray = post.substring(openBracketPos + 1, closeBracketPos).split(";");
            Map<String, Object> params = new HashMap<String, Object>();

            for (String param : paramsArray) {
                int pOfEqual = param.indexOf("=");
                String paramName = param.substring(0, pOfEqual);
                String paramValue = param.substring(pOfEqual + 1);
                params.put(paramName, paramValue);
            }
            post = post.substring(closeBracePos + 1);

            // The handler's class is the first value of the "Class" property under this key. The
            // parameter hash under the same key is passed to it as extra parameters.
            String metaDbKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/searchhandler/" + handler;
            MetaDb metaDb = sessionController.getMetaDbInstance();

            String className = null;
            Map<String, String> extraParams = null;
            try {
                className = metaDb.getSimplePropertyValue(metaDbKey + "/Class")[0];
                extraParams = metaDb.getParameterHash(metaDbKey);
            } catch (Exception ex) {
            }
            // When the handler's class or parameters cannot be read, the placeholder cannot be
            // replaced and an exception is thrown.
            if (className != null && extraParams != null) {
                // A new handler instance is created by reflection, through its no-argument
                // constructor, for every placeholder. The class must implement
                // SearchHandlerInterface and the map from MetaDb must be a Hashtable, or the casts
                // throw.
                SearchHandlerInterface searchHandler = (SearchHandlerInterface) Class.forName(className).newInstance();
                String replacedString = searchHandler.getReplaceQuery(params, (Hashtable<String, String>) extraParams, sessionController, metaDbKey);
                queryString = pre + replacedString + post;
            } else {
                throw new Exception("Search handler not configured: " + handler);
            }
        }

        return queryString;
    }

    /**
     * Replaces ${CLASSID:name} with the numeric id of the class object named by the upper-cased
     * argument, e.g. "document" is looked up as "DOCUMENT". An empty name, a null result or an
     * exception yields 1.
     */
    public static String replaceClassId(String queryString, SessionController sessionController) throws Exception {

        int placeholderPos = -1;
        while ((placeholderPos = queryString.indexOf("${CLASSID:")) != -1) {
            String pre = queryString.substring(0, placeholderPos);
            String post = queryString.substring(placeholderPos);

            int colonPos = post.indexOf(":");
            int closePos = post.indexOf("}");

            String classId = post.substring(colonPos + 1, closePos);

            post = post.substring(closePos + 1);

            long lClassId = 1;

            if (classId.length() > 0) {
                try {
                    final ClassObjectClientBean co = sessionController.getClassObject(classId.toUpperCase());
                    lClassId = co != null ? co.getId() : 1;
                } catch (Exception ex) {
                    // ignore
                }
            }
            queryString = pre + lClassId + post;
        }
        return queryString;
    }

    /**
     * Replaces the lower-case ${classfilter:path} with a classid clause built from the class
     * filters configured under that MetaDb path. Ids 4 and 9 give "classid:(4 OR 9)", a single id
     * 4 gives "classid:(4)", and no filters give an empty string.
     */
    public static String replaceClassFilter(String query, SessionController sessionController) throws Exception {
        String metaDbPath = "";
        String replaceString;
        int pos1 = 0;
        MetaDbSearchClassFilterUtility metaDbSearchClassFilterUtility = null;
        metaDbSearchClassFilterUtility = new MetaDbSearchClassFilterUtility(sessionController);
        while ((metaDbPath = StringModifierUtils.getInner(query, "${classfilter:", "}", pos1)) != null) {
            replaceString = "${classfilter:" + metaDbPath + "}";
            List<MetaDbSearchClassFilterBean> searchClasses =
                metaDbSearchClassFilterUtility.getMetaDbSearchClassFilters(metaDbPath);
            int size = searchClasses.size();
            String classID = "";
            if (size > 0) {
                classID = "classid:(";
                for (int i = 0; i < size - 1; i++) {
                    MetaDbSearchClassFilterBean mdbSearchClassFilterBean = searchClasses.get(i);
                    classID = classID + mdbSearchClassFilterBean.getClassId() + " OR ";
                }
                MetaDbSearchClassFilterBean mdbSearchClassFilterBean = searchClasses.get(size - 1);
                classID = classID + mdbSearchClassFilterBean.getClassId() + ")";
            }
            // String.replace swaps every occurrence of this exact placeholder at once, so
            // identical filters repeated in the query need only one lookup.
            query = query.replace(replaceString, classID);
            pos1++;
        }
        return query;
    }

    /**
     * Replaces ${ACTDATE:n} with today's date shifted by n days, formatted as yyyyMMdd in the
     * default time zone. n may be negative, an empty n means today, and non-numeric text makes
     * parseLong throw. This marker does not match ${ACTDATETIME:, which has a "T" where this one
     * expects the colon.
     */
    public static String replaceDate(String queryString, SessionController sessionController) throws Exception {

        int placeholderPos = -1;
        while ((placeholderPos = queryString.indexOf("${ACTDATE:")) != -1) {
            String pre = queryString.substring(0, placeholderPos);
            String post = queryString.substring(placeholderPos);

            int colonPos = post.indexOf(":");
            int closePos = post.indexOf("}");

            String days = post.substring(colonPos + 1, closePos);

            post = post.substring(closePos + 1);

            long idays = 0;

            if (days.length() > 0) {
                idays = Long.parseLong(days);
            }

            Date d = new Date();
            // idays is a long, so the product is computed in long arithmetic. For example, -1
            // subtracts 86,400,000 ms, giving yesterday.
            Date nd = new Date(d.getTime() + idays * 24 * 60 * 60 * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            queryString = pre + sdf.format(nd) + post;
        }
        return queryString;
    }

    /**
     * Replaces ${ACTDATETIME:s} with the current time shifted by s seconds, formatted as
     * yyyyMMddHHmmss, e.g. 3600 gives the time one hour ahead. The clock is read again for each
     * placeholder.
     */
    public static String replaceDateTime(String queryString, SessionController sessionController) throws Exception {

        int placeholderPos = -1;
        while ((placeholderPos = queryString.indexOf("${ACTDATETIME:")) != -1) {
            String pre = queryString.substring(0, placeholderPos);
            String post = queryString.substring(placeholderPos);

            int colonPos = post.indexOf(":");
            int closePos = post.indexOf("}");

            String seconds = post.substring(colonPos + 1, closePos);

            post = post.substring(closePos + 1);

            long iseconds = 0;

            if (seconds.length() > 0) {
                iseconds = Long.parseLong(seconds);
            }

            Date d = new Date();
            Date nd = new Date(d.getTime() + iseconds * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            queryString = pre + sdf.format(nd) + post;

        }
        return queryString;
    }

}
