/*
 * Carries the default set of REST API exception types as a single @ApiDefaultException annotation
 * on an otherwise empty class. Code that reads annotations at runtime can fetch the list from this
 * class. The class declares no members, so the annotation's value array is its only content.
 */
package valdator.api.common.apidoc;

import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.api.common.exceptions.server.ApiBadGatewayException;
import valdator.api.common.exceptions.server.ApiGatewayTimeoutException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.server.ApiUnknownErrorException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTimeoutException;
import valdator.api.common.exceptions.usage.ApiTypeMismatchException;

/**
 * Thirteen types covering authentication, usage and server errors, in the listed order.
 * ApiDefaultException has RUNTIME retention, so getAnnotation on this class returns this array.
 */
@ApiDefaultException({
        ApiAuthenticationNeededException.class,
        ApiAccessDeniedException.class,
        ApiNotFoundException.class,
        ApiTypeMismatchException.class,
        ApiMissingParameterException.class,
        ApiInvalidParameterException.class,
        ApiConflictException.class,
        ApiTimeoutException.class,
        ApiInternalServerErrorException.class,
        ApiNotImplementedException.class,
        ApiUnknownErrorException.class,
        ApiBadGatewayException.class,
        ApiGatewayTimeoutException.class
})
public class ApiDefaultExceptionList {
}
