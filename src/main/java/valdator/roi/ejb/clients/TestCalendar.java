/*
 * Prints year 0, month 0 (January, since months count from zero), day 1 at midnight, both
 * formatted and as epoch milliseconds.
 */
package valdator.roi.ejb.clients;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class TestCalendar
{
  public static void main(String[] args)
  {
    GregorianCalendar gc = new GregorianCalendar (0,0,1);
    SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
    System.err.println (sdf.format (gc.getTime ())+" : "+gc.getTime ().getTime ());
  }
}
