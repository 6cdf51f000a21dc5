/*
 * Names the documentation groups used by ApiDoc.group, which defaults to NONE, and by
 * ApiDocExtend.group.
 */
package valdator.api.common.apidoc;

public enum Groups {

    NONE("none"),

    OBJECT("object"),

    MAIL("mail"),

    OBJECT_GET("object_get"),

    OBJECT_CREATE("object_create"),

    OBJECT_UPDATE("object_update"),

    OBJECT_DELETE("object_delete"),

    OBJECT_RELATE("object_relate"),

    OBJECT_UNRELATE("object_unrelate"),

    OBJECT_CHECKINOUT("object_checkinout"),

    OBJECT_MOVE("object_move"),

    OBJECT_COPY("object_copy");

    private String group;

    private Groups(String group) {
        this.group = group;
    }

    /**
     * Returns the lowercase label, so OBJECT_GET.toString() yields "object_get".
     */
    public String toString() {
        return group;
    }
}
