/*
 * Generates the Java source files for a new object type from four settings: a type name, a base
 * name to extend, a class id and a root directory. Callers set the fields through the setters, or
 * main sets them from the command line, and then call makeJavaClasses, which runs the seven
 * generators one after another. Each generator builds a target path with getPath, opens a
 * FileOutputStream and writes the file line by line through printString. The generated types refer
 * to each other by name: the home interface's create returns the remote interface, the client bean
 * hands out the bean definition, and the two callbacks extend each other.
 */
package valdator.roi.ejb.clients;

import java.io.File;
import java.io.FileOutputStream;

/**
 *
 * Generates the Java source files (EJB, callbacks, client bean, client bean
 * definition, home and remote interface) for a new object class.
 *
 */
public class MakeRoiJavaClassesForObject {
  
  /**
   * Base name that every generated type extends. With "Base", the EJB extends "BaseEJB", the
   * remote interface extends "BaseRemote", the client bean extends "BaseClientBean", the
   * definition extends "BaseClientBeanDefinition" and the callback extends "CustomBaseCallBack".
   */
  public String                objectExtend                 =   null;
  public String                classId                      =   null;
  /**
   * Prefix of every generated file and type name; it must be set before generating, because
   * makeBean calls toUpperCase on it and throws NullPointerException when it is null.
   */
  public String                objectName                   =   null;
  /**
   * Root directory that getPath puts in front of the package directories; those directories must
   * already exist, because FileOutputStream does not create them and throws FileNotFoundException
   * instead.
   */
  public String                offsetFilePath               =   null;

  public MakeRoiJavaClassesForObject() {
  }
  
  public void setObjectExtend(String aobjectExtend) {
    this.objectExtend = aobjectExtend;
  }  

  public void setClassId(String aclassId) {
    this.classId = aclassId;
  } 
  
  public void setObjectName(String aobjectName) {
    this.objectName = aobjectName;
  }  
  
  public void setOffsetFilePath(String aoffsetFilePath) {
    this.offsetFilePath = aoffsetFilePath;
  }   
  
  /**
   * Runs the generators in a fixed order; each one overwrites an existing file of the same name.
   * If one throws, the files written before it stay on disk and the later ones are not written.
   */
  public void makeJavaClasses() throws Exception {
    makeEJB();
    makeCallback();
    makeCustomCallback();
    makeBean();
    makeBeanDefinition();
    makeHome();
    makeRemote();
  }
  
  /**
   * The dots of the package become the platform's separator; ".java" is appended. Example: root
   * "src", package "valdator.roi.ejb.beans", name "InvoiceEJB" gives
   * "src/valdator/roi/ejb/beans/InvoiceEJB.java" (with "\\" on Windows).
   */
  private String getPath(String packagePath, String name) {
    String path = offsetFilePath+File.separator+packagePath.replace('.', File.separatorChar)+File.separator+name;
    path = path+".java";
    return path;
  }
  
  /**
   * Writes an empty remote interface for objectName that extends objectExtend+"Remote"; the home
   * interface written by makeHome returns this type from create.
   */
  public void makeRemote() throws Exception {
    String path = getPath("valdator.roi.ejb.interfaces.remote", objectName+"Remote");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f);
    printString(fos, "/*");
    printString(fos, " * @(#)"+objectName+"Remote.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.interfaces.remote;");
    printString(fos, "");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * "+objectName+" EJB Remote Interface");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public interface "+objectName+"Remote extends "+objectExtend+"Remote {");
    printString(fos, "");
    printString(fos, "}");
    fos.close();
  }  
   
  /**
   * Writes the home interface, whose create() returns objectName+"Remote", so it compiles only
   * together with the file from makeRemote.
   */
  public void makeHome() throws Exception {
    String path = getPath("valdator.roi.ejb.interfaces.home", objectName+"Home");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f);  
    printString(fos, "/*");
    printString(fos, " * @(#)"+objectName+"Home.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.interfaces.home;");
    printString(fos, "");
    printString(fos, "import valdator.roi.ejb.interfaces.remote.*;");
    printString(fos, "");
    printString(fos, "import java.rmi.RemoteException;");
    printString(fos, "");
    printString(fos, "import javax.ejb.CreateException;");
    printString(fos, "import javax.ejb.EJBHome;");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * "+objectName+" EJB Home Interface");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public interface "+objectName+"Home extends EJBHome {");
    printString(fos, "");
    printString(fos, "  public "+objectName+"Remote create() throws CreateException, RemoteException;");
    printString(fos, "");
    printString(fos, "}");
    fos.close();        
  }
      
  /**
   * Writes the client bean definition with two constructors: the first passes the generated client
   * bean's CLASS_NAME to the base class, linking it to the file from makeBean; the second lets a
   * caller pass another class name.
   */
  public void makeBeanDefinition() throws Exception {
    String path = getPath("valdator.roi.ejb.client.beans", objectName+"ClientBeanDefinition");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f); 
    printString(fos, "/*");
    printString(fos, " * @(#)"+objectName+"ClientBeanDefinition.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.client.beans;");
    printString(fos, "");
    printString(fos, "import valdator.roi.ejb.common.SessionController;");
    printString(fos, "import valdator.roi.ejb.common.AttributeValue;");
    printString(fos, "");
    printString(fos, "import java.rmi.RemoteException;");
    printString(fos, "");
    printString(fos, "import javax.naming.Context;");
    printString(fos, "import javax.naming.InitialContext;");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * "+objectName+" Client definition class");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public class "+objectName+"ClientBeanDefinition ");
    printString(fos, "  extends "+objectExtend+"ClientBeanDefinition implements java.io.Serializable {");
    printString(fos, "");
    printString(fos, "  /**");
    printString(fos, "   * Constructor");
    printString(fos, "   */");
    printString(fos, "  public "+objectName+"ClientBeanDefinition(SessionController sessionController) ");
    printString(fos, "    throws Exception {");
    printString(fos, "    super(sessionController, "+objectName+"ClientBean.CLASS_NAME);");
    printString(fos, "  }");
    printString(fos, "");
    printString(fos, "  /**");
    printString(fos, "   * Constructor");
    printString(fos, "   */");
    printString(fos, "  public "+objectName+"ClientBeanDefinition(SessionController sessionController,");
    printString(fos, "    String className) ");
    printString(fos, "    throws Exception {");
    printString(fos, "    super(sessionController, className);");
    printString(fos, "  }");    
    printString(fos, "");
    printString(fos, "");    
    printString(fos, "}");     
    fos.close();
  }
  
  /**
   * Writes the client bean, which extends objectExtend+"ClientBean" and creates the definition
   * written by makeBeanDefinition through getNewDefinition.
   */
  public void makeBean() throws Exception {
    String path = getPath("valdator.roi.ejb.client.beans", objectName+"ClientBean");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f);
    printString(fos, "/*");
    printString(fos, " * @(#)"+objectName+"ClientBean.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.client.beans;");
    printString(fos, "");
    printString(fos, "import valdator.roi.ejb.common.AttributeValue;");
    printString(fos, "import valdator.roi.ejb.common.SessionController;");
    printString(fos, "");
    printString(fos, "import java.rmi.RemoteException;");
    printString(fos, "");
    printString(fos, "import javax.naming.Context;");
    printString(fos, "import javax.naming.InitialContext;");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * Client Bean for the "+objectName+" Class");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public class "+objectName+"ClientBean extends "+objectExtend+"ClientBean ");
    printString(fos, "  implements java.io.Serializable {");    
    printString(fos, "");
    // CLASS_NAME is written as a literal fixed at generation time, using the default locale's
    // upper case: objectName "Invoice" gives "INVOICE".
    printString(fos, "  public static String  CLASS_NAME               =   \""+objectName.toUpperCase()+"\";");
    printString(fos, "  //public static String  NAME_ATTRIBUTE           =   \"NAME\"        ;");
    printString(fos, "");    
    printString(fos, "");
    printString(fos, "  /**");
    printString(fos, "   * Constructor");
    printString(fos, "   */");
    printString(fos, "  public "+objectName+"ClientBean() {");
    printString(fos, "    super();");
    printString(fos, "  }");    
    printString(fos, "  /**");
    printString(fos, "   * Get a new Definition");
    printString(fos, "   */");
    // The return type is always the fixed name SuperObjectClientBeanDefinition, whatever
    // objectExtend is, so the generated definition class must be assignable to it for the file to
    // compile.
    printString(fos, "  public SuperObjectClientBeanDefinition getNewDefinition(");
    printString(fos, "        SessionController sessionController) throws Exception {");
    printString(fos, "    return new "+objectName+"ClientBeanDefinition(sessionController);");
    printString(fos, "  }");         
    printString(fos, "");    
    printString(fos, "}");
    fos.close();
  }
  
  /**
   * Writes "Custom"+objectName+"CallBack", which extends the class from makeCallback. For
   * "Invoice" over "Base" the chain is CustomInvoiceCallBack, then InvoiceCallBack, then
   * CustomBaseCallBack.
   */
  public void makeCustomCallback() throws Exception {
    String path = getPath("valdator.roi.ejb.callback", "Custom"+objectName+"CallBack");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f);
    printString(fos, "/*");
    printString(fos, " * @(#)Custom"+objectName+"CallBack.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.callback;");
    printString(fos, "");
    printString(fos, "import javax.naming.Context;");
    printString(fos, "import javax.naming.InitialContext;");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * Callback class that is called for the representing Object");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public class Custom"+objectName+"CallBack extends "+objectName+"CallBack {");
    printString(fos, "");
    printString(fos, "\t/**");
    printString(fos, "\t * Constructor");
    printString(fos, "\t */");
    printString(fos, "\tpublic Custom"+objectName+"CallBack() {");
    printString(fos, "\t}");
    printString(fos, "");
    printString(fos, "}");
    fos.close();
  }
  
  /**
   * Writes objectName+"CallBack", which extends the custom callback of the base type,
   * "Custom"+objectExtend+"CallBack".
   */
  public void makeCallback() throws Exception {
    String path = getPath("valdator.roi.ejb.callback", objectName+"CallBack");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f);
    printString(fos, "/*");
    printString(fos, " * @(#)"+objectName+"CallBack.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.callback;");
    printString(fos, "");
    printString(fos, "import javax.naming.Context;");
    printString(fos, "import javax.naming.InitialContext;");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * Callback class that is called for the representing Object");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public class "+objectName+"CallBack extends Custom"+objectExtend+"CallBack {");
    printString(fos, "");
    printString(fos, "\t/**");
    printString(fos, "\t * Constructor");
    printString(fos, "\t */");
    printString(fos, "\tpublic "+objectName+"CallBack() {");
    printString(fos, "\t}");
    printString(fos, "");
    printString(fos, "}");
    fos.close();
  }
  
  /**
   * Writes the session bean, which extends objectExtend+"EJB" and implements SessionBean.
   */
  public void makeEJB() throws Exception {
    String path = getPath("valdator.roi.ejb.beans", objectName+"EJB");
    File f = new File(path);
    FileOutputStream fos = new FileOutputStream(f);
    printString(fos, "/*");
    printString(fos, "/*");
    printString(fos, " * @(#)"+objectName+"EJB.java");
    printString(fos, " *");
    printString(fos, " * Copyright 1999-2003 Example Corp, All Rights Reserved.");
    printString(fos, " *");
    printString(fos, " */");
    printString(fos, " ");
    printString(fos, "package valdator.roi.ejb.beans;");
    printString(fos, "");
    printString(fos, "import javax.ejb.SessionBean;");
    printString(fos, "");
    printString(fos, "import javax.naming.Context;");
    printString(fos, "import javax.naming.InitialContext;");
    printString(fos, "");
    printString(fos, "/**");
    printString(fos, " *");
    printString(fos, " * EJB for a "+objectName+", it contains all bussiness logic for");
    printString(fos, " * that object");
    printString(fos, " *");
    printString(fos, " * @author  Jane Doe");
    printString(fos, " * @version $Revision: 1.5 $");
    printString(fos, " */");
    printString(fos, "public class "+objectName+"EJB extends "+objectExtend+"EJB implements SessionBean {");
    printString(fos, "");
    printString(fos, "  /**");
    printString(fos, "   * Constructor");
    printString(fos, "   */");
    printString(fos, "  public "+objectName+"EJB() {");
    printString(fos, "    super();");
    printString(fos, "  }");
    printString(fos, "");
    printString(fos, "}");
    fos.close();

  }
  
  /**
   * Ends every line with "\r\n" on every platform; getBytes uses the platform's default charset,
   * so any non-ASCII characters in the names are encoded in that charset.
   */
  private void printString(FileOutputStream fos, String s) throws Exception {
    fos.write(s.getBytes());
    fos.write("\r\n".getBytes());
  }

  /**
   * Expects four arguments in this order: object name, base name, class id, root directory. With
   * fewer, args[...] throws ArrayIndexOutOfBoundsException, which the outer handler prints, and
   * nothing is written. "Programm ende" is printed in every case.
   */
  public static void main(String[] args) {
    
    try {
        
      MakeRoiJavaClassesForObject makeRoiJavaClassesForObject = new MakeRoiJavaClassesForObject();
      makeRoiJavaClassesForObject.setObjectName(args[0]);
      makeRoiJavaClassesForObject.setObjectExtend(args[1]);
      makeRoiJavaClassesForObject.setClassId(args[2]);
      makeRoiJavaClassesForObject.setOffsetFilePath(args[3]);
      
        try {
          makeRoiJavaClassesForObject.makeJavaClasses();
        }
        catch(Exception e) {
          e.printStackTrace(System.err);
        }
      
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }    
    System.err.println("Programm ende");
  }  
  
} // end class
