// Stand-in for the management interface of JBoss MQ's destination manager (no registry serves
// JBoss MQ): its attribute Interceptor is the manager itself.
package org.jboss.mq.server;

public interface JMSDestinationManagerMBean {

	public JMSDestinationManager getInterceptor();
}
