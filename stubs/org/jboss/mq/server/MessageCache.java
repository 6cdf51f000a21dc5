// Stand-in for org.jboss.mq.server.MessageCache of JBoss MQ (no registry serves it): the message
// memory of the ActiveMQ 5 broker. The maximum mark is the broker's memory limit, the high mark
// the share at which ActiveMQ's cursors stop holding messages in memory (70 %).
package org.jboss.mq.server;

import org.apache.activemq.broker.BrokerService;

public class MessageCache implements MessageCacheMBean {

	private static final int CURSOR_MEMORY_HIGH_WATER_MARK = 70;

	private final BrokerService broker;

	public MessageCache(BrokerService broker) {
		this.broker = broker;
	}

	/**
	 * Bytes of message memory in use.
	 */
	public long getTotalCacheSize() {
		return broker.getSystemUsage().getMemoryUsage().getUsage();
	}

	public long getHighMemoryMark() {
		return getMaxMemoryMark() * CURSOR_MEMORY_HIGH_WATER_MARK / 100;
	}

	public long getMaxMemoryMark() {
		return broker.getSystemUsage().getMemoryUsage().getLimit() / (1024 * 1024);
	}
}
