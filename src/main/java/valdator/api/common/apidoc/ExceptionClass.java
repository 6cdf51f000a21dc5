package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation provides an easy way to add exception details to the REST API doc.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExceptionClass {

    // errorClass and errorCode together identify the documented exception. Both are required.
    int errorClass();

    int errorCode();

    String description();
}
