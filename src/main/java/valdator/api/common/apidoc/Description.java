/*
 * Holds HTML snippets for documentation text, each listing the accepted forms of an identifier as
 * an unordered list. Every constant is built only from concatenated literals, so it is a
 * compile-time constant and can be used inside annotation attributes such as ApiDocParam.desc.
 */
package valdator.api.common.apidoc;

public class Description {

    /**
     * Full list of ten forms: plain object id, pipe-separated node id, folder path, and the uuid,
     * remoteid, user, group, acl, home and pai prefixes.
     */
    public static final String SOURCE = "type of IDs:<br /><ul class=\"valdator-list\">" +
            "<li>123456 <i>(object id)</i></li>" +
            "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
            "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
            "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
            "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
            "<li>user://roi <i>(user name)</i></li>" +
            "<li>group://Demo <i>(group name)</i></li>" +
            "<li>acl://public <i>(name of acl)</i></li>" +
            "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
            "<li>pai://paiName <i>(name of a parameter access identifier)</i></li>" +
            "</ul>";

    /**
     * Only four forms: object id, node id, uuid and remoteid; there is no path, user, group or
     * other prefix.
     */
    public static final String SOURCE_IDS = "type of IDs:<br /><ul class=\"valdator-list\">" +
            "<li>123456 <i>(object id)</i></li>" +
            "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
            "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
            "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
            "</ul>";

    public static final String SOURCE_UG = "type of IDs:<br /><ul class=\"valdator-list\">" +
            "<li>123456 <i>(object id)</i></li>" +
            "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
            "<li>user://roi <i>(user name)</i></li>" +
            "<li>group://Demo <i>(group name)</i></li>" +
            "</ul>";

    /**
     * Uses the valdator-list-modul CSS class instead of valdator-list, for model descriptions.
     */
    public static final String SOURCE_MODEL = "type of IDs:<br /><ul class=\"valdator-list-modul\">" +
            "<li>123456 <i>(object id)</i></li>" +
            "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
            "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
            "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
            "</ul>";

    /**
     * Same four forms as SOURCE_UG, but with the valdator-list-modul class that SOURCE_MODEL also
     * uses.
     */
    public static final String SOURCE_UG_MODEL = "type of IDs:<br /><ul class=\"valdator-list-modul\">" +
            "<li>123456 <i>(object id)</i></li>" +
            "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
            "<li>user://roi <i>(user name)</i></li>" +
            "<li>group://Demo <i>(group name)</i></li>" +
            "</ul>";

    /**
     * Plain sentence without HTML, for notes where swagger accepts just one value.
     */
    public static final String ONE_SWAGGER = "In swagger only one value can be set.";
}
