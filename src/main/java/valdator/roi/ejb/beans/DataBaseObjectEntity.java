/*
 * Entity bean whose two-argument ejbLoad hands the session and primary key to the inherited
 * three-argument ejbLoad, always adding this class's fixed id of 8.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;

public class DataBaseObjectEntity extends SuperObjectEntity implements
		EntityBean {

	private Long myClassId = new Long(8L);

	public DataBaseObjectEntity() {
		super();
	}

	/**
	 * ejbLoad with the class id of this entity
	 */
	@Override
	public void ejbLoad(SessionController sessionController,
			DbPrimaryKey pk) throws RemoteException, Exception {
		// The id field is set once at construction and never reassigned.
		ejbLoad(sessionController, myClassId, pk);
	}
}
