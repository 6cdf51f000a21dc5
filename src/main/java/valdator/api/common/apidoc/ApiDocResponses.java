/*
 * Holds several ApiDocResponse annotations; because the member is named value, it can be written
 * as @ApiDocResponses({...}).
 */
package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDocResponses {

    ApiDocResponse[] value();
}
