package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation provides a way to add details to an automatically created field.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDocParam {

    /**
     * An empty default means no explicit name is set.
     */
    String name() default "";

    String desc();

    /**
     * Defaults to true, unlike ApiDocModelParam.required.
     */
    boolean required() default true;

    String modelName() default "";

    String arrayTypes() default "";

    /**
     * Nested model parameters; empty unless given.
     */
    ApiDocModelParam[] params() default {};
}
