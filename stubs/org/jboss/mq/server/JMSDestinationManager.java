// Stand-in for org.jboss.mq.server.JMSDestinationManager of JBoss MQ (no registry serves it): the
// JMS server is an ActiveMQ 5 broker. register() puts it into the platform MBeanServer as
// "jboss.mq:service=DestinationManager" (attribute Interceptor) together with its message cache
// as "jboss.mq:service=MessageCache".
package org.jboss.mq.server;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.activemq.broker.BrokerService;
import org.jboss.util.threadpool.BasicThreadPool;

public class JMSDestinationManager implements JMSDestinationManagerMBean {

	private final BrokerService broker;

	private final BasicThreadPool threadPool = new BasicThreadPool("JMS");

	private final MessageCache messageCache;

	public JMSDestinationManager(BrokerService broker) {
		this.broker = broker;
		this.messageCache = new MessageCache(broker);
	}

	/**
	 * Registers the destination manager and the message cache of the broker in the platform
	 * MBeanServer.
	 */
	public static JMSDestinationManager register(BrokerService broker) throws Exception {
		JMSDestinationManager manager = new JMSDestinationManager(broker);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(manager, new ObjectName("jboss.mq:service=DestinationManager"));
		server.registerMBean(manager.messageCache, new ObjectName("jboss.mq:service=MessageCache"));
		return manager;
	}

	public JMSDestinationManager getInterceptor() {
		return this;
	}

	public BasicThreadPool getThreadPool() {
		return threadPool;
	}

	public MessageCache getMessageCache() {
		return messageCache;
	}
}
