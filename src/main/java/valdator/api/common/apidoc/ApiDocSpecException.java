/*
 * Ties a numeric error key on a method to an ApiException subtype and a description; all three
 * members must be set.
 */
package valdator.api.common.apidoc;

import valdator.api.common.exceptions.ApiException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDocSpecException {

    int errorKey();

    Class<? extends ApiException> exceptionType();

    String description();
}
