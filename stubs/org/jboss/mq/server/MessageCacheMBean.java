// Stand-in for the management interface of JBoss MQ's message cache (no registry serves JBoss
// MQ): the memory marks in megabytes.
package org.jboss.mq.server;

public interface MessageCacheMBean {

	public long getHighMemoryMark();

	public long getMaxMemoryMark();
}
