/*
 * Times a fixed set of CPU and memory workloads on the running JVM and turns their averaged
 * duration into one score with a status. performCheck runs nine timed workloads three times over.
 * printPerformance adds each elapsed time into a map keyed by the workload label. The averaged
 * total is divided into a reference constant. Every workload method first calls abortRequired and
 * throws SystemTaskAbortedException, so an abort request takes effect between workloads, never
 * inside a loop. The result sets the inherited performanceStatus and is added to details as one
 * StatisticDetail.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemTaskAbortedException;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.statistic.RoiStatistics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CPUBenchCheck extends SystemCheck {

  /**
   * Single shared instance, built when the class loads and attached to the "Checks" group of the
   * core statistic tree.
   */
  private static final CPUBenchCheck instance = new CPUBenchCheck(
      CoreStatistic.getInstance().getGroup("Checks"));

  /**
   * Below SCORE_MID the status is CRITICAL, from SCORE_MID up to below SCORE_GOOD it is WARN, and
   * SCORE_GOOD or more is OK; SCORE_GOOD is also reported as the reference value.
   */
  private static final double SCORE_MID = 7.0;
  private static final double SCORE_GOOD = 10.0;

  protected CPUBenchCheck(Statistic parent) {
    super(parent);
  }

  public static CPUBenchCheck getInstance() {
    return instance;
  }

  private void test1(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // String generation
    for (int i = 0; i < rounds; i++) {
      // Each round builds a string by appending the numbers 0 to 99 one at a time; every append
      // creates a new String, so allocation and copying make up the timed work.
      String s = "";
      for (int j = 0; j < 100; j++) {
        s += "" + j;
      }

    }
  }

  private void test4(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // random buffer
    byte[] buffer = new byte[10 * 1024 * 1024];
    Random rand = new Random(System.currentTimeMillis());
    for (int i = 0; i < rounds; i++) {
      rand.nextBytes(buffer);

    }
  }

  private void test5(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // random buffer 2
    Random rand = new Random(System.currentTimeMillis());
    for (int i = 0; i < rounds; i++) {
      // Unlike test4, a fresh 10 MiB array is allocated every round, so allocation and garbage
      // collection add to the timed cost.
      byte[] buffer = new byte[10 * 1024 * 1024];
      rand.nextBytes(buffer);

    }
  }

  private void test6(final long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    for (int i = 0; i < rounds; i++) {

      class TestClass {
        void recurseTest(int count, String s) {
          // Recursion stops once count reaches 100, so recurseTest(0, "") makes 101 nested calls
          // and builds a string of up to 100 dashes.
          if (count < 100) {
            count++;
            s = s + "-";
            recurseTest(count, s);
          }
        }
      }
      TestClass tc = new TestClass();
      tc.recurseTest(0, "");

    }
  }

  private void test7(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // System.arraycopy
    Random rand = new Random(System.currentTimeMillis());
    byte[] buffer = new byte[10 * 1024 * 1024];
    byte[] buffer2 = new byte[10 * 1024 * 1024];
    // The source is filled once before the loop, so the rounds time only the 10 MiB copy into
    // buffer2.
    rand.nextBytes(buffer);

    for (int i = 0; i < rounds; i++) {
      System.arraycopy(buffer, 0, buffer2, 0, buffer.length);

    }
  }

  private void test9(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // math 2
    double d = 239423984732980.d;
    for (int i = 0; i < rounds; i++) {

      // One floating-point division per round by the round number plus one, e.g. round 0 divides
      // by 1 and round 9 by 10.
      double d1 = d / (i + 1);
      if (d1 == 0)
        d1 *= 2;

    }
  }

  private void test10(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // math 3
    double d = 947593487539487d;
    for (int i = 0; i < rounds; i++) {

      // Same pattern as test9 but with a multiplication, e.g. round 9 multiplies by 10.
      double d1 = d * (i + 1);
      if (d1 == 0)
        d1 *= 2;

    }
  }

  private void test8(long rounds) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // Each round runs one round of every single-threaded workload, so it allocates four 10 MiB
    // arrays and makes seven more abort checks.
    for (int i = 0; i < rounds; i++) {
      test1(1);
      test4(1);
      test5(1);
      test6(1);
      test7(1);
      test9(1);
      test10(1);

    }
  }

  private void test11(long rounds, int threads) throws SystemTaskException {
    if (abortRequired())
      throw new SystemTaskAbortedException();

    // One thread per count in threads, each running test8(rounds); all are joined, so the timed
    // duration covers the slowest thread.
    List<Thread> tL = new ArrayList<>();

    for (int t = 0; t < threads; t++) {
      final class TestCpuThread extends Thread {
        long rounds;

        TestCpuThread(long rounds) {
          this.rounds = rounds;
        }

        @Override
        public void run() {
          try {
            // Exceptions, an abort included, are swallowed inside the thread: they end only that
            // thread's work and are not rethrown by test11.
            test8(rounds);
          } catch (SystemTaskException e) {
          }
        }
      }
      TestCpuThread tct = new TestCpuThread(rounds);
      tct.start();
      tL.add(tct);
    }

    for (Thread t : tL) {
      try {
        // Join errors are ignored, so an interrupted wait moves on to the next thread without
        // waiting for this one.
        t.join();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Measures the time elapsed since time, reports it under msg and adds it to msg's running total,
   * so after three passes each entry holds three durations summed.
   */
  private void printPerformance(String msg, long time, Map<String, Long> times) {
    long duration = System.currentTimeMillis() - time;
    info().detail("Duration: " + duration + " ms").send(msg);

    Long td = times.get(msg);
    // On the first pass there is no entry yet, so the total starts from zero.
    if (td == null)
      td = Long.valueOf(0);
    td += duration;
    times.put(msg, td);
  }

  @Override
  public void performCheck(Map<String, Object> args) throws SystemTaskException {
    try {
      // accumulated durations per test, the score is higher the faster the tests run
      Map<String, Long> times = new LinkedHashMap<>();

      info().detail("Doing some operations, please standby...").send("Starting benchmark");

      // repeat all the test with 3 times to get a well mixed result
      long passes = 0;
      // passes ends at 3, the number of loop runs, and later divides each accumulated total.
      for (int pass = 0; pass < 3; pass++) {
        passes++;
        info().detail("Perform operations 3 times").send("Loop " + passes + "/3");

        long time = System.currentTimeMillis();
        // referenceValue is fixed, so changing any round count changes the measured durations and
        // with them the score for the same machine.
        test1(600000);
        printPerformance("Test 1 (strings)", time, times);

        time = System.currentTimeMillis();
        test4(100);
        printPerformance("Test 2 (random buffers)", time, times);

        time = System.currentTimeMillis();
        test5(100);
        printPerformance("Test 3 (random buffers 2)", time, times);

        time = System.currentTimeMillis();
        test6(200000);
        printPerformance("Test 4 (recursion)", time, times);

        time = System.currentTimeMillis();
        test7(2500);
        printPerformance("Test 5 (buffer copy)", time, times);

        time = System.currentTimeMillis();
        test8(50);
        printPerformance("Test 6 (combined tests)", time, times);

        time = System.currentTimeMillis();
        test9(200000000);
        printPerformance("Test 7 (math 2)", time, times);

        time = System.currentTimeMillis();
        test10(200000000);
        printPerformance("Test 8 (math 3)", time, times);

        time = System.currentTimeMillis();
        test11(50, 2);
        printPerformance("Test 9 (multithreading)", time, times);
      }

      long sum = 0;
      for (Map.Entry<String, Long> timesEntry : times.entrySet()) {
        // Each total is divided by passes with integer division before summing, dropping fractions
        // per test; e.g. totals of 1000 and 1001 ms give 333 + 333 = 666.
        sum += timesEntry.getValue().longValue() / passes;
      }

      DecimalFormat df = new DecimalFormat("0.00");
      double referenceValue = 320000.0;
      // The score is inversely proportional to the averaged total: 32000 ms gives 10.0 (OK), 40000
      // ms gives 8.0 (WARN), 64000 ms gives 5.0 (CRITICAL). A total of 0 ms gives positive
      // infinity, which falls into the OK branch.
      double score = referenceValue / (double) sum;
      // The score expressed as a percentage relative to SCORE_GOOD, shown only in the messages.
      double percentScore = RoiStatistics.percent(score, SCORE_GOOD);

      StatisticDetail detail = new StatisticDetail();
      detail.title = "Result";
      if (score < SCORE_MID) {
        performanceStatus = PerformanceStatus.CRITICAL;
        info().detail("The benchmark did not achieve a good score " + df.format(score) + " ("
            + percentScore + "%), status: " + performanceStatus).send("JVM is too slow");
        detail.detail = "JVM is too slow, please use CPU cores with more GHz";
      } else if (score < SCORE_GOOD) {
        performanceStatus = PerformanceStatus.WARN;
        info().detail("The benchmark did not achieve a perferct score " + df.format(score) + "  ("
            + percentScore + "%), status: " + performanceStatus).send("JVM is a bit too slow");
        detail.detail = "JVM is a bit too slow, please use CPU cores with more GHz";
      } else {
        performanceStatus = PerformanceStatus.OK;
        info().detail("The bench did fairly well, score " + " " + df.format(score) + " ("
            + percentScore + "%), status: " + performanceStatus).send("JVM cpu is fast enough");
        detail.detail = "JVM is fast enough";
      }
      detail.unit = "score";
      detail.performanceStatus = performanceStatus;
      // actualValue carries the raw score and referenceValue the SCORE_GOOD target, so readers of
      // the detail can compare the two.
      detail.actualValue = score;
      detail.referenceValue = SCORE_GOOD;

      details.add(detail);

      info().detail("Benchmark finished, time: " + df.format(score) + " / " + SCORE_GOOD + " (" + percentScore + "%)").send("Finished benchmark");
    } catch (SystemTaskException e) {
      // SystemTaskException is rethrown unchanged; any other exception is wrapped in a
      // SystemTaskException with a generic message.
      throw e;
    } catch (Exception e) {
      throw new SystemTaskException("Error performing benchmark", e);
    }
  }

  @Override
  public String getDescription() {
    return "Checking CPU performance of the valdator core server";
  }

  @Override
  public String getShortDescription() {
    return "CPU benchmark";
  }

}
