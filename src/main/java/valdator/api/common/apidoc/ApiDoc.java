package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to configure the automatic documentation.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDoc {

    /**
     * Defines an ApiDoc.
     *
     * @return the name of the ApiDoc
     */
    String nickname();

    /**
     * returns the version.
     *
     * @return the version value
     */
    String version();

    /**
     * returns the summary to this the ApiDoc.
     *
     * @return the summary value
     */
    String summary();

    /**
     * returns the notes to this method.
     *
     * @return the notes value
     */
    String notes();

    /**
     * returns the category to this method.
     *
     * @return the category value
     */
    Category[] category();

    /**
     * returns the group of the method.
     *
     * @return the group value
     */
    Groups group() default Groups.NONE;

    /**
     * defines the position of the method in the list of methods.
     *
     * @return the position value
     */
    int position() default Integer.MAX_VALUE;
}
