/*
 * Times an empty loop of fifteen million increments and prints the elapsed milliseconds.
 */
package valdator.roi.test;

public class TestPerformance {

  public static void main(String[] args) {
    long time = System.currentTimeMillis();
    
    long i = 0;
    while(i<15000000){ i++; }

    System.out.println("time: "+(System.currentTimeMillis()-time));
  }
}
