/*
 * Compares the time of 10000 reflective calls of testMethod with 10000 direct calls and prints
 * each elapsed time in milliseconds. Both lines carry the same label, so the first is the
 * reflective loop and the second the direct one.
 */
package valdator.roi.ejb.clients;

import java.lang.reflect.Method;

/**
 * Klasse um Tests mit dynamischem Methodenaufruf zu machen
 */
public class TestDynamicMethodCalls
{

  public TestDynamicMethodCalls()
  {

  }

  public String testMethod()
  {
    return "String";
  }

  public static void main(String[] args)
  {
    try
    {
      TestDynamicMethodCalls tp = new TestDynamicMethodCalls();
      int len = 10000;
      Class c;
      Method methode;
      
      long t1 = System.currentTimeMillis();
      // Each pass repeats getMethod as well as invoke, so the first figure includes the lookup
      // cost, not just the call.
      for (int i = 0; i < len; i++)
      {
        c = tp.getClass();
        methode = c.getMethod("testMethod");
        methode.invoke(tp);
      }
      System.err.println("Time dyn : "+(System.currentTimeMillis()-t1));

      
      t1 = System.currentTimeMillis();
      for (int i = 0; i < len; i++)
      {
        tp.testMethod();
      }
      System.err.println("Time dyn : "+(System.currentTimeMillis()-t1));
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    System.err.println("Fertig");
  }
}
