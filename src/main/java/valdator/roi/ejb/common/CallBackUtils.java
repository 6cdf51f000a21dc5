/*
 * Loads a callback object for a class object and holds a database connection, opened during that
 * load, until finishCallBack closes it. The calls go in order: getCallBackFromClassId first, then
 * getConnection, then finishCallBack.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;

import java.sql.Connection;
import java.sql.SQLException;

public class CallBackUtils 
{
  private Connection conn = null; 
  private ConnectionUtils cu = null;
  
  public void finishCallBack(SessionController sessionController) throws Exception
  {
    if ( cu != null )
    {
      cu.closeConnection();
    }
  }
  
  public SuperObjectCallBack getCallBackFromClassId(SessionController sessionController, Long classId) throws Exception
  {
    cu = new ConnectionUtils(sessionController);
    conn = cu.getConnection();
    
    ClassObjectClientBean co = sessionController.getClassObject(classId);
    // The class name comes from the class object's callback class path attribute, and newInstance
    // needs an accessible no-argument constructor.
    Class callBackClass = Class.forName(co.getAttribute(ClassObjectClientBean.CALLBACKCLASSPATH_ATTRIBUTE).getString());
    SuperObjectCallBack callBack = (SuperObjectCallBack)callBackClass.newInstance();
    
    return callBack;
  }
  
  public Connection getConnection() throws SQLException
  {
    return conn;
  }
}
