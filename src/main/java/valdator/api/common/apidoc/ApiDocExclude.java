package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation provides a way to remove an automatically created documentation description for the annotated class/method.
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDocExclude {

    // Names the documentation types to exclude for the annotated class, method or parameter. There
    // is no default, so it must always be given.
    String[] types();
}
