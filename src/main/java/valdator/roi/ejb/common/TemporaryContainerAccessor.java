package valdator.roi.ejb.common;

import valdator.roi.ejb.interfaces.remote.TemporaryContainerRemote;

import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * Wraps a TemporaryContainerRemote. Lifecycle calls pass straight through, while the identifier
 * accessors retry on failure.
 */
public class TemporaryContainerAccessor implements TemporaryContainerRemote {
	private TemporaryContainerRemote remote;
	private static int SLEEP_TIME = 1;
	
	public TemporaryContainerAccessor(TemporaryContainerRemote remote)
	{
		this.remote = remote;
	}

	public void remove() throws RemoveException, RemoteException {
		remote.remove();
	}

	public boolean isIdentical(EJBObject ejbO) throws RemoteException {
		return remote.isIdentical(ejbO);
	}

	public Object getPrimaryKey() throws RemoteException {
		return remote.getPrimaryKey();
	}

	public Handle getHandle() throws RemoteException {
		return remote.getHandle();
	}

	public EJBHome getEJBHome() throws RemoteException {
		return remote.getEJBHome();
	}

	/**
	 * Retries failures with a 1 ms pause. It throws when the bean no longer exists, the server
	 * refuses the connection, or the thread is interrupted. Because the method is synchronized,
	 * other callers on this instance wait the whole time.
	 */
	public synchronized String getIdentifier() throws Exception {
		String sRet = null;
		boolean bOK = false;
		while (!bOK)
		{
			try
			{
				sRet = remote.getIdentifier();
				bOK = true;
			}
			catch (Exception e)
			{
				retryOrThrow(e);
			}
		}
		return sRet;
	}

	/**
	 * Uses the same retry as getIdentifier, so a retried remote failure keeps this
	 * thread here and holds the lock.
	 */
	public synchronized void setIdentifier(String newIdentifier) throws Exception {
		boolean bOK = false;
		while (!bOK)
		{
			try
			{
				remote.setIdentifier(newIdentifier);
				bOK = true;
			}
			catch (Exception e)
			{
				retryOrThrow(e);
			}
		}
	}

	private static void retryOrThrow(Exception e) throws Exception {
		if (e instanceof NoSuchObjectException || e instanceof ConnectException)
			throw e;
		System.err.println("loope....");
		try {Thread.sleep(SLEEP_TIME);}
		catch (InterruptedException ie) {Thread.currentThread().interrupt(); throw e;}
	}

}
