/*
 * Subscribes to a JMS topic that EJBHomeHolder looks up by name, registers itself as the
 * asynchronous listener, and starts the connection so delivery begins. A non-daemon thread that
 * sleeps in a loop keeps the process alive after main returns. Each received message is read as
 * text, and the text is not used further.
 */
package valdator.roi.ejb.messaging.receiver;

import valdator.roi.ejb.common.EJBHomeHolder;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * 
 * 
 *         Test für den Empfang von Nachrichten 
 *
 */
public class ReceiveMessageTest implements MessageListener 
{
	public ReceiveMessageTest()
	{
		try
		{
			TopicConnectionFactory factory =(TopicConnectionFactory)EJBHomeHolder.getHome("java:/ConnectionFactory"); 
    		Topic topic = (Topic)EJBHomeHolder.getHome("topic/eventAgentTopic");
    		TopicConnection connect = factory.createTopicConnection();
    		TopicSession session = connect.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    	     
    		TopicSubscriber subscriber = session.createSubscriber(topic);
    		// The listener is registered before connect.start(), which is the call that begins
    		// delivery to this subscriber.
    		subscriber.setMessageListener(this);
    		connect.start();
    		// main returns right after construction, so this thread keeps the JVM running while
    		// onMessage is called; an interrupt ends its loop.
    		WaitThread wt = new WaitThread();
    		wt.start();
		}
		catch (Exception e) 
		{
			// A lookup or connection failure is only printed, so the object is still created
			// without a subscription.
			e.printStackTrace(System.err);
		}
	}
	
	public class WaitThread extends Thread
	{
		public void run()
		{
			try
			{
				while (true)
					sleep(5000);
			}
			catch (Exception e)
			{
				// Unterbrechung beendet den Thread
			}
		}
	}

	public void onMessage(Message msg)
	{
    	try
    	{
    		TextMessage textMsg = (TextMessage)msg;
    		textMsg.getText();
    	}
    	catch (JMSException jmsE)
    	{
    		jmsE.printStackTrace();
    	}
	}

	public static void main(String[] args) throws Exception
	{
		new ReceiveMessageTest();
	}
}
