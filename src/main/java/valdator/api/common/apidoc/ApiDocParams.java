/*
 * Groups several ApiDocParam annotations on one type or method; values defaults to an empty array.
 */
package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDocParams {

    ApiDocParam[] values() default {};
}
