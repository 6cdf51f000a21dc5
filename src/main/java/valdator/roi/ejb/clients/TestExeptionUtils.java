/*
 * Calls ExceptionUtils.handleException with a message, an error key and a number, and prints the
 * message and error key of any RoiException it raises; any other exception prints only a marker.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.exception.RoiException;

public class TestExeptionUtils
{
    
    public static void main(String[] args)
    {
      try
      {
        ExceptionUtils.handleException("Hier steht eine RoiException Message","valdator.roi.remote.exception.NoAttributeValue", 72);      
      }
      catch (RoiException e1)
      {
        System.err.println("e1 message  = "+e1.getMessage());
        System.err.println("e1 errorKey = "+e1.getErrorKey());
      }
      catch (Exception e)
      {
        System.err.println("Exception");
      }      
    }
}
