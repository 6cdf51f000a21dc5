/*
 * Lists the four actions that are passed to BeanHandler.executeHandler.
 */
package valdator.roi.interfaces.beanhandling;

public enum HandlerAction
{
  DELETE, CREATE, UPDATE, REMOVE
}
