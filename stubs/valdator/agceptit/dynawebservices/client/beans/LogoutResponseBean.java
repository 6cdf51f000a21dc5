package valdator.agceptit.dynawebservices.client.beans;

/**
 * Stands in for the maker's dynawebservices library (valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean).
 * Reply of the logout operation of StaticNgOsService.
 */
public class LogoutResponseBean extends DynaGenericResponseBean {
}
