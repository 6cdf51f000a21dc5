/*
 * Registers itself as a message subscriber under "testListener" on start and removes that
 * registration on stop. In between, onMessage counts each message it receives in a static counter.
 */
package valdator.roi.ejb.mbeans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class TestEventService implements TestEventServiceMBean, MessageListener
{
	private MessageConnectionHolder messageConnectionHolder = null;
	private SessionController sessionController = null;
	private Vector queue = new Vector ();

	/**
	 * Static, so the count is shared by all instances and goes on from its last value if start is
	 * called again.
	 */
	public static long counter = 0;

	@Override
	public void start ()
	{
		System.err.println ("---------- Starting Test -------------");

		try
		{
			MessageUtils mu = new MessageUtils ();
			// If registration throws, the holder stays null, and stop later passes that null to
			// unregisterSubScriber.
			messageConnectionHolder = mu.registerSubScriber (this, "testListener");
		}
		catch (Exception ex)
		{
			ex.printStackTrace (System.err);
		}
	}

	@Override
	public void stop ()
	{
		System.err.println ("---------- Stopping Test Service -------------");

		try
		{
			MessageUtils mu = new MessageUtils ();
			// Any exception here is swallowed, so stop always returns normally.
			mu.unregisterSubScriber (messageConnectionHolder);
		}
		catch (Exception e)
		{}
	}

	/**
	 * Counts received events and prints every 1000th one.
	 */
	@Override
	public void onMessage (Message msg)
	{
		try
		{
			counter++;
			// For example, at counts 1000 and 2000 the message's "value" property is printed with
			// the count.
			if (counter % 1000 == 0)
				System.err.println ("Got event: " + msg.getObjectProperty ("value") + ", " + counter);
		}
		catch (Exception e)
		{}
	}
}
