package valdator.api.common.apidoc;

import valdator.api.common.exceptions.ApiException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation provides an easy way to add default exception types to the REST API documentation.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDefaultException {

    // Lists the exception types to add to the documentation. Each entry must extend ApiException,
    // so the compiler rejects any other class.
    Class<? extends ApiException>[] value();
}
