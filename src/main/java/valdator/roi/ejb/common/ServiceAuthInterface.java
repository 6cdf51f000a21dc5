package valdator.roi.ejb.common;

/**
 * View JavaDoc of class {@link ServiceAuthInterface}.<br>
 * This is a very simple implementation of the auth interface for creating a service user.
 * This is used by an administrative connection.
 *
 */
public class ServiceAuthInterface implements ClassBasedAuthInterface {

    /**
     * Always true, so every session built with this interface uses class-based auth.
     */
    @Override
    public boolean isClassBasedAuthActive() {
        return true;
    }
}
