/*
 * Holds several ApiDocSpecException entries for one method; the member named value permits the
 * shorthand form.
 */
package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ApiDocSpecExceptions {

    ApiDocSpecException[] value();
}
