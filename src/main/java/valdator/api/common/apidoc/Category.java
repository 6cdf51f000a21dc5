/*
 * Lists the documentation categories that ApiDoc.category can hold. Each constant stores a
 * slash-separated path, and toString returns that path instead of the constant's name.
 */
package valdator.api.common.apidoc;

/**
 * Defines a set of categories which are used for the generated swagger documentation.
 */
public enum Category {

    CORE_OBJECT_OPERATIONS("core/object"),

    CORE_PREVIEW("core/preview"),

    CORE_FEATURE("core/feature"),

    CORE_EA("core/eventAssistance"),

    CORE_TRANSACTION("core/transaction"),

    CORE_SESSSION("core/session"),

    CORE_DATAHANDLER("core/dataHandler"),

    CORE_WORKFLOW("core/workflow"),

    CORE_ADMINISTRATION("core/administration"),

    CORE_LOCK("core/lock"),

    CORE_GENERIC_MULTIQUEUE("core/genericMultiQueue"),

    CORE_CRON("core/cron"),

    CORE_MAIL("core/mail"),

    CORE_BACKEND("core/backend"),

    CORE_NOTE("core/note");

    private String category;

    private Category(String category) {
        this.category = category;
    }

    /**
     * Overridden so that name() and toString() differ: CORE_EA.name() is "CORE_EA", but
     * CORE_EA.toString() is "core/eventAssistance".
     */
    @Override
    public String toString() {
        return category;
    }
}
