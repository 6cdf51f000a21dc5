/*
 * Looks up testMethod2 by name and parameter types via reflection and invokes it with two strings,
 * which it prints.
 */
package valdator.roi.ejb.clients;

import java.lang.reflect.Method;

/**
 * Klasse um dynmische Methodenaufrufe mit Paramtertypen zu testen.
 */
public class TestDynamicMethodWithParameter
{

  public TestDynamicMethodWithParameter()
  {

  }

  public void testMethod(String s1, String s2)
  {
    System.err.println("String s1 = " + s1);
    System.err.println("String s2 = " + s2);
  }
  
  public void testMethod2(String s1, Object s2)
  {
    System.err.println("String s1 = " + s1);
    System.err.println("String s2 = " + s2);
  }

  public static void main(String[] args)
  {
    try
    {
      String s1 = "Hallo";
      String s2 = "es klappt";
      TestDynamicMethodWithParameter tp = new TestDynamicMethodWithParameter();
      Class c = tp.getClass();
      Object o = tp;
      Method methode;
      
      // getMethod matches the declared parameter types exactly, so the second type is
      // Object.class, taken from new Object().getClass(), rather than the String class of s2.
      // invoke then accepts s2 because a String can be passed where an Object is declared.
      methode = c.getMethod("testMethod2", s1.getClass(), new Object().getClass());
      methode.invoke(o, s1, s2);      
      
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    System.err.println("Fertig");
  }
}
