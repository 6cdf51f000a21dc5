/*
 * Histogram measurement of the total JBoss MQ message cache size. The value is read over JMX from
 * the DestinationManager's "Interceptor" attribute. The constructor also switches the JMS thread
 * pool to WAIT blocking mode and reports any failure as a sticky error. On each tick, onTick
 * records a fresh reading. getMaximum just returns that same current reading.
 */
package valdator.roi.statistic.measurement;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.jmx.adaptor.control.Server;
import org.jboss.mq.server.JMSDestinationManager;
import org.jboss.mq.server.MessageCache;
import org.jboss.util.threadpool.BasicThreadPool;
import org.jboss.util.threadpool.BlockingMode;

public class JmsMessageCache extends Histogram
{
    private static final long JMS_MESSAGECACHE_CRITICAL = 1000000L;

    public JmsMessageCache()
    {
        super(false, "JMS Message Cache");

        try
        {
            MBeanServer server = Server.getMBeanServer();
            JMSDestinationManager jmsServer = (JMSDestinationManager) server.getAttribute(
                            new ObjectName("jboss.mq:service=DestinationManager"), "Interceptor");
            // If the pool is not a BasicThreadPool, the ClassCastException is caught below. The
            // default blocking mode then stays in place.
            BasicThreadPool threadPool = (BasicThreadPool) (Object) jmsServer.getThreadPool();
            threadPool.setBlockingMode(BlockingMode.WAIT); // Make callers wait when the pool is full
        }
        catch (Exception e)
        {
            // The sticky key "JMS_THREADPOOL_INIT" keeps repeated setup failures under a single
            // entry.
            CoreStatistic.getInstance().error().sticky("JMS_THREADPOOL_INIT").exception(e).send("Could not setup JMS Threadpool");
        }
    }

    public long getValue()
    {
        try
        {
            MBeanServer server = Server.getMBeanServer();
            JMSDestinationManager jmsServer = (JMSDestinationManager) server.getAttribute(
                            new ObjectName("jboss.mq:service=DestinationManager"), "Interceptor");

            MessageCache messageCache = jmsServer.getMessageCache();
            // The MBean lookup is repeated on every read instead of being cached from the
            // constructor.
            return messageCache.getTotalCacheSize();

        }
        catch (Exception e)
        {
            // No sticky key is set here, so each failed read sends its own error. The 0 returned
            // then reads as an empty cache and cannot meet the GREATER condition.
            CoreStatistic.getInstance().error().exception(e).send("Could not get JMS MessageCache");
            return 0;
        }
    }

    @Override
    public long getMaximum()
    {
        return getValue();
    }

    @Override
    public void onTick(Statistic parent)
    {
        // The parent tick runs first, then the current cache size is stored as the new value.
        super.onTick(parent);
        set(getValue());
    }

    @Override
    public void loadDefaults()
    {
        // Default alarm fires when the cache size exceeds 1,000,000.
        this.addCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, JMS_MESSAGECACHE_CRITICAL));
    }
}
