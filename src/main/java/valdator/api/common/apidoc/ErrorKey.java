/*
 * Annotates a field with an error key string; RUNTIME retention lets reflection read it from the
 * field.
 */
package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ErrorKey {

    /**
     * Defines the error key.
     *
     * @return the value
     */
    public String value();
}
