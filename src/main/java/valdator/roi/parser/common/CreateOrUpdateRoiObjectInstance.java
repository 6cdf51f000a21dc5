package valdator.roi.parser.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CreateOrUpdateRoiObjectInstance {
	
	/**
	 * These codes tell getDefinitionIntern which definition call to make for a value: plain set,
	 * add element, insert at a position, remove by value, or remove at positions. getArray picks
	 * the code from the tag name of an array attribute's first child.
	 */
	private final static int ATTRIBUTEVALUE_TYPENORMAL = 0;
	private final static int ATTRIBUTEVALUE_TYPADDARRAYELEMENT = 1;
	private final static int ATTRIBUTEVALUE_TYPINSERTARRAYELEMENTAT = 2;
	private final static int ATTRIBUTEVALUE_TYPEREMOVEARRAYELEMENT = 3;
	private final static int ATTRIBUTEVALUE_TYPEREMOVEARRAYELEMENTAT = 4;

	/**
	 * The value of this attribute on the element becomes a key in the savepoint table, mapped to
	 * the saved object's id as decimal text, so a later element can refer to the object with
	 * RefType SAVEPOINT.
	 */
	private final static String SAVEPOINT_ATTRIBUTE = "SAVEPOINT";

	private final static String UPDATE_ATTRIBUTE = "UPDATE";
	private final static String XMLRETURN_ATTRIBUTE = "XMLRETURN";

	private final static String XMLRETURNVALUE_ATTRIBUTE = "XMLRETURNVALUE";

	private final static String DELETE_ATTRIBUTE = "DELETE";
	private final static String DELETEIFEXIST_ATTRIBUTE = "DELETEIFEXIST";
	private final static String DELETEALLREFERENCESFROMTHISOBJECT_ATTRIBUTE = "DELETEALLREFERENCESFROMTHISOBJECT";
	private final static String DELETEALLREFERENCES_ATTRIBUTE = "DELETEALLREFERENCES";
	private final static String PARENTFOLDEROFDELETEOBJECT_ATTRIBUTE = "PARENTFOLDEROFDELETEOBJECT";
	private final static String SETEXPIRATIONDATEINSTEADOFDELETE_ATTRIBUTE = "SETEXPIRATIONDATEINSTEADOFDELETE";

	private final static String INTERNALVARIABLES_ATTRIBUTE = "INTERNALVARIABLES";
	private final static String INTERNALVARIABLE_ATTRIBUTE = "INTERNALVARIABLE";
	private final static String VARIABLENAME_ATTRIBUTETYPE = "VARIABLENAME";

	private final static String ADDTOFOLDER_ATTRIBUTE = "ADDTOFOLDER";
	private final static String LINKTOFOLDER_ATTRIBUTE = "LINKTOFOLDER";
	private final static String NOERRORIFEXIST_ATTRIBUTE = "NOERRORIFEXIST";
	private final static String EXITIFEXIST_ATTRIBUTE = "EXITIFEXIST";
	private final static String CONTENT_ATTRIBUTE = "CONTENT";
	private final static String ARRAYELEMENT_ATTRIBUTE = "ARRAYELEMENT";
	private final static String INVOKEMETHOD_ATTRIBUTE = "INVOKEMETHOD";
	private final static String SCOPEACLS_ATTRIBUTE = "SCOPEACLS";
	private final static String ADDSCOPEACL_ATTRIBUTE = "ADDSCOPEACL";
	private final static String DELETESCOPEACL_ATTRIBUTE = "DELETESCOPEACL";
	private final static String ADDARRAYELEMENT_ATTRIBUTE = "ADDARRAYELEMENT";
	private final static String INSERTARRAYELEMENTAT_ATTRIBUTE = "INSERTARRAYELEMENTAT";
	private final static String REMOVEARRAYELEMENT_ATTRIBUTE = "REMOVEARRAYELEMENT";
	private final static String REMOVEARRAYELEMENTAT_ATTRIBUTE = "REMOVEARRAYELEMENTAT";

	private final static String EXTENDEDATTRIBUTESXML_ATTRIBUTE = "EXTENDEDATTRIBUTESXML";
	private final static String UPDATEEXTENDEDATTRIBUTES_ATTRIBUTE = "UPDATEEXTENDEDATTRIBUTES";

	private final static String CLASSID_ATTRIBUTE = "CLASSID";
	/**
	 * The *_ATTRIBUTETYPE names, plus ENCODING, INHERITABLE and VARIABLENAME, are looked up as
	 * keys in an element's own attribute Hashtable with exact-case containsKey. Child element
	 * names, by contrast, are matched with equalsIgnoreCase.
	 */
	private final static String REFTYPE_ATTRIBUTETYPE = "REFTYPE";
	private final static String FORMAT_ATTRIBUTETYPE = "FORMAT";
	private final static String DATATYPE_ATTRIBUTETYPE = "DATATYPE";
	private final static String METHODDATATYPE_ATTRIBUTETYPE = "METHODDATATYPE";
	private final static String POSITION_ATTRIBUTETYPE = "POSITION";
	private final static String WITHID_ATTRIBUTETYPE = "WITHID";
	private final static String PATH_REFTYPE = "PATH";
	private final static String ID_REFTYPE = "ID";
	private final static String SAVEPOINT_REFTYPE = "SAVEPOINT";
	/**
	 * Read by getDefinitionIntern through Boolean.parseBoolean, so only "true" in any case gives
	 * true, and every other value gives false.
	 */
	private final static String INHERITED_ATTRIBUTE = "INHERITABLE";
	private final static String NAME_REFTYPE = "NAME";
	private final static String INTERNALVARIABLE_REFTYPE = "InternalVariable";
	private final static String TMPPATH_REFTYPE = "TmpPath";
	private final static String CLASSNAME_ATTRIBUTETYPE = "CLASSNAME";
	private final static String PROPERTYBUNDLE_ATTRIBUTETYPE = "PROPERTYBUNDLE";
	private final static String METADBPROPERTYENTRY_ATTRIBUTETYPE = "METADBPROPERTYENTRY";
	private final static String DONOTSETIFNOTEXISTS_ATTRIBUTETYPE = "DONOTSETIFNOTEXISTS";
	private final static String USEINTERNALVARIABLES_ATTRIBUTETYPE = "USEINTERNALVARIABLES";
	private final static String REPLACE_ATTRIBUTETYPE = "REPLACE";
	private final static String ENCODING_ATTRIBUTE = "ENCODING";
	private final static String ENCODING_BASE64 = "BASE64";
	/**
	 * SimpleDateFormat pattern used by getDate when the element has no FORMAT attribute:
	 * day.month.year followed by 24-hour time with seconds.
	 */
	private final static String DEFAULT_FORMAT = "dd.MM.yyyy HH:mm:ss";
	private final static String DELETEACES_ATTRIBUTE = "DELETEACES";
	private final static String DELETEGRANTEE_ATTRIBUTE = "DELETEGRANTEE";
	private final static String ACES_ATTRIBUTE = "ACES";
	private final static String MEMBERS_ATTRIBUTE = "MEMBERS";
	private final static String REF_ATTRIBUTE = "REF";
	private final static String DELETEREF_ATTRIBUTE = "DELETEREF";
	
	/**
	 * sessionController and actFolder are fixed at construction. savepoint, internalVariables and
	 * returnVector stay null until createOrUpdate assigns them, so the public setSavePoint and
	 * getSavePoint need an earlier createOrUpdate call.
	 */
	private SessionController sessionController = null;
	private Hashtable savepoint = null;
	private Hashtable internalVariables = null;
	private StringUtils su = new StringUtils();
	/**
	 * Holds the child attributes that can only be applied once the object exists.
	 * getDefinitionIntern and getDefinitionFromDestinationFolder each replace this field with a
	 * new Vector, so only the list from the final pass reaches createToDoAttribute.
	 */
	private Vector toDoAttribute = new Vector();

	/**
	 * Written by getDefinition and read by createOrUpdateObject right afterwards. Nested
	 * getDefinition calls, such as those in setAccessControlEntrys, set it to false again, but by
	 * then createOrUpdateObject has already branched on it.
	 */
	private boolean isUpdate = false;
	private FolderObjectClientBean actFolder = null;
	private Vector returnVector = null;
	/**
	 * Set to true by getDefinitionIntern when a NOERRORIFEXIST or EXITIFEXIST child appears.
	 * Nothing in this class sets them back to false, so they stay in force for every later element
	 * handled by the same instance.
	 */
	private boolean noErrorIfExist = false;
	private boolean exitIfExist = false;
	
	/**
	 * actFolder may be null. In that case any relative path reference throws "no rootfolder
	 * define".
	 */
	public CreateOrUpdateRoiObjectInstance(SessionController sessionController, FolderObjectClientBean actFolder){
		this.sessionController = sessionController;
		this.actFolder = actFolder;
	}
	
	
	/**
	 * Marker attributes are checked in a fixed order: UPDATE, DELETE, XMLRETURN,
	 * INTERNALVARIABLES, and otherwise create. An element that has both UPDATE and DELETE is
	 * therefore only updated. The method returns false only when EXITIFEXIST stops a create
	 * because the object already exists. A null rxo, and every other path that ends without an
	 * exception, returns true.
	 */
	public boolean createOrUpdate(RoiXMLObject rxo, Hashtable savepoint, Vector returnVector, Hashtable internalVariables) throws Exception{
		// The tables are stored in fields before dispatching because the helpers reached from each
		// branch read the fields, not parameters.
		this.savepoint = savepoint;
		this.returnVector = returnVector;
		this.internalVariables = internalVariables;
		if (rxo != null){
			Vector roiXMLObjectAttribute = rxo.getRoiXMLObjectAttribute();
			if (getAttribute(roiXMLObjectAttribute, UPDATE_ATTRIBUTE) != null){
				update(rxo);
			}
			else
			if (getAttribute(roiXMLObjectAttribute, DELETE_ATTRIBUTE) != null){
				delete(rxo);
			}
			else
			if (getAttribute(roiXMLObjectAttribute, XMLRETURN_ATTRIBUTE) != null){
				returnAttribute(rxo);
			}
			else
			if (getAttribute(roiXMLObjectAttribute, INTERNALVARIABLES_ATTRIBUTE) != null){
				setInternalVarianles(rxo);
			}
			else
				return createOrUpdateObject(rxo, null);
		}
		return true;
	}
	
	
	/**
	 * Linear scan that returns the first child whose name matches case-insensitively, or null when
	 * v is null or nothing matches. Later children with the same name are never seen by callers of
	 * this method.
	 */
	private RoiXMLObjectAttribute getAttribute(Vector v, String attributeName) throws Exception{
		RoiXMLObjectAttribute att = null;
		if (v != null){
			int len = v.size();
			for (int i = 0; i < len; i++){
				RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)v.elementAt(i);
				if (rxoa.getName().equalsIgnoreCase(attributeName)){
					att = rxoa;
					break;
				}
			}
		}
		return att;	
	}
	
	
	/**
	 * The INTERNALVARIABLES attribute is itself the reference to the source object, using its
	 * value and RefType. Each INTERNALVARIABLE child stores one string under its VARIABLENAME.
	 * "ID" stores the id as decimal text, "Content" stores the encodeToBase64 result of the
	 * content stream, "AnyPath" stores getAnyFolderPath, and any other value is read as an
	 * attribute name. A child without VARIABLENAME, or any child other than these two names,
	 * throws. If the source is unresolved under DONOTSETIFNOTEXISTS, nothing is stored.
	 */
	private void setInternalVarianles(RoiXMLObject rxo) throws Exception{
		Vector roiXMLObjectAttribute = rxo.getRoiXMLObjectAttribute();
		RoiXMLObjectAttribute att = getAttribute(roiXMLObjectAttribute, INTERNALVARIABLES_ATTRIBUTE);
		SuperObjectClientBean socb = getSuperObjectClientBean(rxo, att);
		if (socb != null){			
			Enumeration attrEnum = roiXMLObjectAttribute.elements();
			while (attrEnum.hasMoreElements()){
				Object o = attrEnum.nextElement();
				RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)o;
				if (rxoa.getName().equalsIgnoreCase(INTERNALVARIABLE_ATTRIBUTE)){
					String value = rxoa.getValue();
					String variableName = getVariableName(rxo, rxoa);
					if (variableName != null){
						if (value.equalsIgnoreCase("ID")){
							putInternalVariable(internalVariables, variableName, ""+socb.getId());
						}
						else
						if (value.equalsIgnoreCase("Content")){
							StringUtils su = new StringUtils();
							// The casts to ContentInterface here and to GlobalObjectClientBean
							// below throw ClassCastException when the resolved object is not of
							// that type.
							putInternalVariable(internalVariables, variableName, su.encodeToBase64(((ContentInterface)socb).getContentStream()));
						}
						else
						if (value.equalsIgnoreCase("AnyPath")){
							putInternalVariable(internalVariables, variableName, ((GlobalObjectClientBean)socb).getAnyFolderPath());
						}
						else{
							// The attribute name is upper-cased. The string from
							// toString(sessionController) loses at most one leading and one
							// trailing double quote, so a quoted text "abc" is stored as abc. A
							// string that is a single quote becomes empty after the first strip
							// and is left unchanged by the second.
							AttributeValue av = socb.getAttribute(value.toUpperCase()); 
							String myVar = av.toString(sessionController);
							if (myVar.startsWith("\"")){
								myVar = myVar.substring(1);
							}
							if (myVar.endsWith("\"")){
								myVar = myVar.substring(0, myVar.length() - 1);
							}
							putInternalVariable(internalVariables, variableName, myVar);
						}					
					}
					else
					throw new Exception("Attribute VariableName=... not found in Tag InternalVariable");
				}
				else				
				if (!rxoa.getName().equalsIgnoreCase(INTERNALVARIABLES_ATTRIBUTE))
					throw new Exception("Attribute "+rxoa.getName()+" not allowed in XMLReturn-Tag");
			}
		}
	}
	
	
	/**
	 * Resolves the target the same way as setInternalVarianles. It then appends one entry to
	 * returnVector for each XMLRETURNVALUE child, in document order: the id wrapped as an
	 * AttributeValue, the bean itself wrapped, the encodeToBase64 result of the content, or, for
	 * any other value, the AttributeValue of the attribute with that upper-cased name. The caller
	 * reads the results by position. Other children throw.
	 */
	private void returnAttribute(RoiXMLObject rxo) throws Exception{
		Vector roiXMLObjectAttribute = rxo.getRoiXMLObjectAttribute();
		RoiXMLObjectAttribute att = getAttribute(roiXMLObjectAttribute, XMLRETURN_ATTRIBUTE);
		SuperObjectClientBean socb = getSuperObjectClientBean(rxo, att);
		if (socb != null){			
			Enumeration attrEnum = roiXMLObjectAttribute.elements();
			while (attrEnum.hasMoreElements()){
				Object o = attrEnum.nextElement();
				RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)o;
				if (rxoa.getName().equalsIgnoreCase(XMLRETURNVALUE_ATTRIBUTE)){
					String value = rxoa.getValue();
					if (value.equalsIgnoreCase("ID")){
						returnVector.addElement(AttributeValue.newAttributeValueObject(socb.getId()));
					}
					else
					if (value.equalsIgnoreCase("SuperObjectClientBean")){
						returnVector.addElement(AttributeValue.newAttributeValueObject(socb));
					}
					else
					if (value.equalsIgnoreCase("Content")){
						StringUtils su = new StringUtils();
						returnVector.addElement(AttributeValue.newAttributeValueObject(su.encodeToBase64(((ContentInterface)socb).getContentStream())));
					}
					else{
						AttributeValue av = socb.getAttribute(value.toUpperCase()); 
						returnVector.addElement(av);					
					}
				}
				else				
				if (!rxoa.getName().equalsIgnoreCase(XMLRETURN_ATTRIBUTE))
					throw new Exception("Attribute "+rxoa.getName()+" not allowed in XMLReturn-Tag");
			}
		}
	}
	

	/**
	 * The UPDATE attribute is the reference to the object being changed. If it is unresolved and
	 * DONOTSETIFNOTEXISTS is set, the element is skipped. Otherwise getSuperObjectClientBean
	 * throws before anything is written.
	 */
	private void update(RoiXMLObject rxo) throws Exception{
		Vector roiXMLObjectAttribute = rxo.getRoiXMLObjectAttribute();
		RoiXMLObjectAttribute att = getAttribute(roiXMLObjectAttribute, UPDATE_ATTRIBUTE);
		SuperObjectClientBean socb = getSuperObjectClientBean(rxo, att); //Exception, Destination To Update not found in LFO
		if (socb != null)
		createOrUpdateObject(rxo, socb);
	}

	
	/**
	 * All options are read before the target is resolved. With DELETEIFEXIST, a failed lookup is
	 * swallowed and nothing is deleted. Without it, the exception propagates. The options become
	 * system options on a fresh definition taken from the object, and INVOKEMETHOD children are
	 * applied to that same definition before socb.delete(def) receives it.
	 */
	private void delete(RoiXMLObject rxo) throws Exception{
		Vector roiXMLObjectAttribute = rxo.getRoiXMLObjectAttribute();
		RoiXMLObjectAttribute attDeleteObject                                    = getAttribute(roiXMLObjectAttribute, DELETE_ATTRIBUTE);
		RoiXMLObjectAttribute attParentFolderDeleteObject                        = getAttribute(roiXMLObjectAttribute, PARENTFOLDEROFDELETEOBJECT_ATTRIBUTE);
		RoiXMLObjectAttribute attDeleteIfExist                                   = getAttribute(roiXMLObjectAttribute, DELETEIFEXIST_ATTRIBUTE);
		RoiXMLObjectAttribute attDeleteAllReferencesFromThisObject               = getAttribute(roiXMLObjectAttribute, DELETEALLREFERENCESFROMTHISOBJECT_ATTRIBUTE);
		RoiXMLObjectAttribute attDeleteAllReferences                             = getAttribute(roiXMLObjectAttribute, DELETEALLREFERENCES_ATTRIBUTE);
		RoiXMLObjectAttribute attSetExpirationDateInsteadOfDelete                = getAttribute(roiXMLObjectAttribute, SETEXPIRATIONDATEINSTEADOFDELETE_ATTRIBUTE);
		
		
		SuperObjectClientBean socb = null;
		try{
			socb = getSuperObjectClientBean(rxo, attDeleteObject); //Exception, Destination To Delete not found in LFO
		}
		catch (Exception e){
			if (attDeleteIfExist == null){
				throw e;
			}
		}
		if (socb != null){
			SuperObjectClientBeanDefinition def = socb.getNewDefinition(sessionController);

			// PARENTFOLDEROFDELETEOBJECT is resolved as a reference of its own. If it is
			// unresolved under DONOTSETIFNOTEXISTS, the option is set to null.
			if (attParentFolderDeleteObject != null){
				def.setSystemOption("parentFolderOfDeleteObject", getSuperObjectClientBean(rxo, attParentFolderDeleteObject));
			}
			// Each of these three options is set, with a single space as its value, only when the
			// matching attribute is present.
			if (attDeleteAllReferences != null){
				def.setSystemOption("deleteAllReferences", " ");
			}
			if (attDeleteAllReferencesFromThisObject != null){
				def.setSystemOption("deleteAllReferencesFromThisObject", " ");
			}
			if (attSetExpirationDateInsteadOfDelete != null){
				def.setSystemOption("SetExpirationDateInsteadOfDelete", " ");
			}
			
			Enumeration attrEnum = roiXMLObjectAttribute.elements();
			while (attrEnum.hasMoreElements()){
				Object o = attrEnum.nextElement();
				RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)o;					
				if (rxoa.getName().equalsIgnoreCase(INVOKEMETHOD_ATTRIBUTE)){ //InvokeMethod
					invokeMethod(rxo, rxoa, def);
				}
			}
			socb.delete(def);
		}		
	}
	
	
	private boolean createOrUpdateObject(RoiXMLObject rxo, SuperObjectClientBean socb) throws Exception{
		SuperObjectClientBeanDefinition def = getDefinition(rxo, socb); //first define Task
		boolean noToDoAttributeIfExist = false; //second Set All Attributes (Sub-Objects must be create)		
		if (def != null){
			if (!isUpdate){
				boolean doCreate = true;
				
				// EXITIFEXIST wins over NOERRORIFEXIST. With EXITIFEXIST, a match returns false
				// with no savepoint and no deferred attributes. With NOERRORIFEXIST, the existing
				// object is reused: its id goes to the savepoint, but no update is written and the
				// deferred attributes are skipped.
				if (exitIfExist){
					SuperObjectClientBean existing = getExisting(def);
					if (existing != null)
						return false;
				}
				else
				if (noErrorIfExist){
					SuperObjectClientBean existing = getExisting(def);
					if (existing != null){
						socb = existing;
						doCreate = false;
						noToDoAttributeIfExist = true;
					}
				}
				
				if (doCreate)
					socb = sessionController.createSuperObject(def);
			}				
			else{
				// On update, the definition from getDefinition is applied to the existing object.
				// GlobalObjectClientBean names are logged to stderr.
				if (socb instanceof GlobalObjectClientBean)
					System.err.println("XML: update Object : "+((GlobalObjectClientBean)socb).getName());	
				socb.update(def);
			}
			// Reads SAVEPOINT through rxo.getAttribute, not from the child list. For example,
			// SAVEPOINT "root" on an object saved with id 4711 stores "root" → "4711", and a later
			// reference with RefType SAVEPOINT and value "root" loads object 4711.
			String savePoint = rxo.getAttribute(SAVEPOINT_ATTRIBUTE);
			if (savePoint != null){
				setSavePoint(savePoint, (""+socb.getId().longValue()));
			}
			if (!noToDoAttributeIfExist)
				createToDoAttribute(rxo, socb, toDoAttribute);				
		}
		else{
			System.err.println("Kein entsprechendes Object gefunden ("+rxo.getName()+")");				
		}
		return true;
	}
	
	
	/**
	 * For format definitions, searches by name plus extension and takes the first hit; any
	 * exception from the search counts as no match. For other definitions, looks up the name in
	 * the folder held in the addToFolder system option, and a hit of a different class counts as
	 * no match. Without that option the result is null, so the exist flags have no effect for such
	 * objects unless ADDTOFOLDER is given.
	 */
	private SuperObjectClientBean getExisting(SuperObjectClientBeanDefinition def) throws Exception{
		SuperObjectClientBean result = null;
		if (def instanceof FormatObjectClientBeanDefinition){	//only for this object...				
			
			// if more format found, take the first
			SuperObjectClientBean[] testArr = null;
			try {
				testArr = sessionController.getSuperObjectByAttributes(
					sessionController,
					sessionController.getClassObject(FormatObjectClientBean.CLASS_NAME),
					new String[] { FormatObjectClientBean.NAME_ATTRIBUTE, FormatObjectClientBean.EXTENSION_ATTRIBUTE },
					new Object[] { def.getAttribute(FormatObjectClientBean.NAME_ATTRIBUTE).getString(), def.getAttribute(FormatObjectClientBean.EXTENSION_ATTRIBUTE).getString() },
					new int[] { 0, 0 }, new boolean[] { true, true },
					new int[] { 3, 2, 1 },null, null);	
			}
			catch (Exception e){}
			
			if (testArr != null && testArr.length > 0){
				result = testArr[0];
			}
		}
		else{
			FolderObjectClientBean f = (FolderObjectClientBean)def.getSystemOption("addToFolder");
			if (f != null){
				result = f.getItem(def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE).getString());
				//ClassName von def und Objekt muessen uebereinstimmen
				if (result != null && !result.getClassName().equalsIgnoreCase(def.getClassName()))
					result = null;
			}
		}
		return result;
	}
	
	
	/**
	 * When an existing object is given, its class id selects the class and isUpdate becomes true.
	 * Otherwise the element name, upper-cased, is used as the class name.
	 */
	private SuperObjectClientBeanDefinition getDefinition(RoiXMLObject rxo, SuperObjectClientBean socb) throws Exception{
		ClassObjectClientBean co =   null;
		isUpdate = false;
		if (socb != null){
			co = sessionController.getClassObject(socb.getClassId());
			isUpdate = true;
		}
		else
		co = sessionController.getClassObject(rxo.getName().toUpperCase());
		
		Vector roiXMLObjectAttribute = rxo.getRoiXMLObjectAttribute();
		return getDefinitionIntern(rxo, socb, roiXMLObjectAttribute, co);
	}	
	
	
	/**
	 * Same as the overload above, but the class name comes from a child element's tag and the
	 * attributes come from that child's own children. setAccessControlEntrys uses this to build
	 * one definition per ACE element.
	 */
	private SuperObjectClientBeanDefinition getDefinition(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception{
		ClassObjectClientBean co =   null;
		isUpdate = false;
		if (socb != null){
			co = sessionController.getClassObject(socb.getClassId());
			isUpdate = true;
		}
		else
		co = sessionController.getClassObject(rxoa.getName().toUpperCase());
		
		Vector roiXMLObjectAttribute = rxoa.getRoiXMLObjectAttribute();
		return getDefinitionIntern(rxo, socb, roiXMLObjectAttribute, co);
	}


	/**
	 * For a create, step one instantiates the client bean class named by co through its no-arg
	 * constructor and applies the INVOKEMETHOD children to a throwaway definition. Step two passes
	 * that definition to the destination folder. On create, each INVOKEMETHOD therefore runs
	 * twice, once on each definition. For an update, a fresh definition from the existing object
	 * is used. The second loop then applies every child, and returns null only when co is null.
	 */
	private SuperObjectClientBeanDefinition getDefinitionIntern(RoiXMLObject rxo, SuperObjectClientBean socb, Vector roiXMLObjectAttribute, ClassObjectClientBean co) throws Exception {
		SuperObjectClientBeanDefinition def = null;
		
		if (co != null){			
			// Table fetched for co's id. getAttributeValue uses it to find each child's data type
			// by upper-cased name, and throws for names it lacks.
			Hashtable allAtt = (Hashtable)sessionController.getAllAttributes().get(sessionController, co.getId()); //Alle Attribute von diesem Object (incl. geerbte)
			if (!isUpdate) {
				Object objSysOptDef = Class.forName(co.getClientBeanClass()).newInstance();
				SuperObjectClientBeanDefinition sysOptDef = ((SuperObjectClientBean)objSysOptDef).getNewDefinition(sessionController);
				
				//Schritt 1
				//Wir erzeugen uns ein Dummy-Definition Objekt. 
				//Dadurch bekommen wir den noetigen Kontext um die Definition
				//hinterher anzuwenden
				Enumeration enumB = roiXMLObjectAttribute.elements();
				toDoAttribute = new Vector();		
				while (enumB.hasMoreElements()){
					Object o = enumB.nextElement();
					RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)o;					
					if (rxoa.getName().equalsIgnoreCase(INVOKEMETHOD_ATTRIBUTE)){ //InvokeMethod
						invokeMethod(rxo, rxoa, sysOptDef);
					}
				}
				
				//Schritt 2
				//Wenn es sich um einen Zielordner handelt 
				//wird jetzt von diesem eine Definition erzeugt.
				//Nur dann liegen die richtigen Default-Werte der
				//eingesetzten Bestandteile vor
				def = getDefinitionFromDestinationFolder(rxo, roiXMLObjectAttribute, co, sysOptDef);
				// If there is no ADDTOFOLDER, or the throwaway definition is not a
				// GlobalObjectClientBeanDefinition, the folder gives no definition and a plain one
				// from a new bean instance is used.
				if (def == null){
					Object obj = Class.forName(co.getClientBeanClass()).newInstance();
					def = ((SuperObjectClientBean)obj).getNewDefinition(sessionController);
				}
				//assign a new id if the definition has none yet
					if (def.getId() == null)							
						def.setId(sessionController.getSequenceId());		
			}				
			else{
				def = socb.getNewDefinition(sessionController);
			}
	
			//auch wenn es sich um einen Ziel-Ordner handelt
			//soll die Definition jetzt natuerlich mit den 
			//uebergebenen Attributen aus der XML ueberschrieben
			//werden
			Enumeration enumA = roiXMLObjectAttribute.elements();
			// Resetting here drops what the earlier passes collected, so the deferred list is
			// built only by this loop.
			toDoAttribute = new Vector();			
			while (enumA.hasMoreElements()){
				Object o = enumA.nextElement();
				RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)o;
				
				// These children are only remembered here. createToDoAttribute applies them, in
				// the same order, once the object is saved.
				if (rxoa.getName().equalsIgnoreCase(LINKTOFOLDER_ATTRIBUTE) ||
					rxoa.getName().equalsIgnoreCase(CONTENT_ATTRIBUTE) ||
					rxoa.getName().equalsIgnoreCase(ACES_ATTRIBUTE) ||
					rxoa.getName().equalsIgnoreCase(DELETEACES_ATTRIBUTE) ||
					rxoa.getName().equalsIgnoreCase(SCOPEACLS_ATTRIBUTE) ||
					rxoa.getName().equalsIgnoreCase(MEMBERS_ATTRIBUTE)) //save Attribute in ToDo
					toDoAttribute.addElement(rxoa);
				else
				if (rxoa.getName().equalsIgnoreCase(NOERRORIFEXIST_ATTRIBUTE)){
					noErrorIfExist = true;
				}
				else
				if (rxoa.getName().equalsIgnoreCase(EXITIFEXIST_ATTRIBUTE)){
					exitIfExist = true;
				}
				else
				if (rxoa.getName().equalsIgnoreCase(ADDTOFOLDER_ATTRIBUTE)){
					// ADDTOFOLDER is resolved a second time here and stored as the addToFolder
					// option that getExisting reads. The cast fails for definitions that are not
					// GlobalObjectClientBeanDefinition.
					setAddToFolderOption(rxo, (GlobalObjectClientBeanDefinition)def, rxoa);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(EXTENDEDATTRIBUTESXML_ATTRIBUTE)){
					boolean inherited = false;
					if (rxoa.getAttribute() != null){
						String inheritedS = (String)rxoa.getAttribute().get(INHERITED_ATTRIBUTE);
						if (inheritedS != null){
							inherited = Boolean.parseBoolean(inheritedS);
						}
					}
					setExtendedAttributesXML(rxo, (GlobalObjectClientBeanDefinition)def, rxoa, inherited);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(UPDATEEXTENDEDATTRIBUTES_ATTRIBUTE)){
					boolean inherited = false;
					if (rxoa.getAttribute() != null){
						String inheritedS = (String)rxoa.getAttribute().get(INHERITED_ATTRIBUTE);
						if (inheritedS != null){
							inherited = Boolean.parseBoolean(inheritedS);
						}
					}
					updateExtendedAttributes(rxo, (GlobalObjectClientBeanDefinition)def, rxoa, inherited);
				}
				else				
				if (rxoa.getName().equalsIgnoreCase(INVOKEMETHOD_ATTRIBUTE)){ //InvokeMethod
					invokeMethod(rxo, rxoa, def);
				}
				else			
				if (rxoa.getName().equalsIgnoreCase(UPDATE_ATTRIBUTE) ||
					rxoa.getName().equalsIgnoreCase(CLASSID_ATTRIBUTE)){ //is not Attribute
					continue;	
				}
				else{					
					// Every child name that reaches this point must be an attribute of the class;
					// otherwise getAttributeValue throws.
					AttributeValueBean avb = getAttributeValue(rxo, rxoa, co, allAtt, def.getId());		//Getting AttributeValue from XML Tag					
					if (avb.getAttributeValueType() == ATTRIBUTEVALUE_TYPENORMAL)
						def.setAttribute(rxoa.getName().toUpperCase(), avb.getAttributeValue());
					else				
					if (avb.getAttributeValueType() == ATTRIBUTEVALUE_TYPADDARRAYELEMENT)
						def.addArrayElement(rxoa.getName().toUpperCase(), avb.getAttributeValue());
					else
					if (avb.getAttributeValueType() == ATTRIBUTEVALUE_TYPINSERTARRAYELEMENTAT){
						// The insert position comes from POSITION on the attribute element itself,
						// and is -1 when absent. The per-child positions collected by getArray are
						// not used here.
						long pos = getPosition(rxo, rxoa);
						def.insertArrayElementAt(rxoa.getName().toUpperCase(), avb.getAttributeValue(), pos);
					}
					else
					if (avb.getAttributeValueType() == ATTRIBUTEVALUE_TYPEREMOVEARRAYELEMENT)
						def.removeArrayElement(rxoa.getName().toUpperCase(), avb.getAttributeValue());
					else
					if (avb.getAttributeValueType() == ATTRIBUTEVALUE_TYPEREMOVEARRAYELEMENTAT){
						// Positions refer to the original array, so each removal shifts later
						// positions that lie above it down by one. Example: positions 2, 5, 3 on
						// seven elements. Index 2 is removed, leaving 4 and 2. Then index 4 is
						// removed, which was originally 5, and 2 is not above 4. Finally index 2
						// is removed, which was originally 3. Equal positions are not shifted, so
						// 2, 2 removes original indices 2 and 3.
						long[] pos = avb.getAttributePos();
						int len = pos.length;
						for (int i = 0; i < len; i++){
							def.removeArrayElementAt(rxoa.getName().toUpperCase(), pos[i]);
							for (int k = i + 1; k < len; k++){
								if (pos[k] > pos[i]){
									pos[k] = pos[k]-1;
								}
							}
						}
					}
				}
			}
		}
		return def;
	}


	/**
	 * Each ADDTOFOLDER child is resolved, and an unresolved folder throws even under
	 * DONOTSETIFNOTEXISTS. The folder builds the definition from the class and the throwaway
	 * definition. With several ADDTOFOLDER children, the last one's definition is kept. Returns
	 * null when there is no such child or the throwaway definition is not a
	 * GlobalObjectClientBeanDefinition.
	 */
	private SuperObjectClientBeanDefinition getDefinitionFromDestinationFolder(RoiXMLObject rxo, Vector roiXMLObjectAttribute, ClassObjectClientBean co, SuperObjectClientBeanDefinition sysOpDef) throws Exception {
		SuperObjectClientBeanDefinition def = null;
		Enumeration attrEnum = roiXMLObjectAttribute.elements();
		toDoAttribute = new Vector();
		while (attrEnum.hasMoreElements()){
			Object o = attrEnum.nextElement();
			RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)o;
			if (rxoa.getName().equalsIgnoreCase(ADDTOFOLDER_ATTRIBUTE)){
				FolderObjectClientBean focb = null;
				focb = (FolderObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
				if (focb == null){
					throw new Exception ("AddToFolder: Object not found"+getValue(rxo, rxoa, rxoa));
				}
				if (sysOpDef instanceof GlobalObjectClientBeanDefinition){
					def = focb.getCreateDefinition(sessionController, co, (GlobalObjectClientBeanDefinition)sysOpDef);
				}
			}
		}
		return def;
	}


	/**
	 * Works on the Vector passed in, not the field, so nested getDefinition calls that replace the
	 * field while ACEs are applied do not disturb this enumeration. Each handler casts socb to the
	 * type it needs. Unknown names are ignored.
	 */
	private void createToDoAttribute(RoiXMLObject rxo, SuperObjectClientBean socb, Vector toDoAttribute) throws Exception{
		if (toDoAttribute != null && toDoAttribute.size() > 0){
			Enumeration attrEnum = toDoAttribute.elements();
			while (attrEnum.hasMoreElements()){
				RoiXMLObjectAttribute rxoa = (RoiXMLObjectAttribute)attrEnum.nextElement();
				if (rxoa.getName().equalsIgnoreCase(LINKTOFOLDER_ATTRIBUTE)){
					linkToFolder(rxo, socb, rxoa);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(CONTENT_ATTRIBUTE)){
					setContent(rxo, socb, rxoa);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(ACES_ATTRIBUTE)){
					setAccessControlEntrys(rxo, socb, rxoa);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(DELETEACES_ATTRIBUTE)){					
					deleteAccessControlEntrys(rxo, socb, rxoa);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(MEMBERS_ATTRIBUTE)){
					setMembers(rxo, socb, rxoa);
				}
				else
				if (rxoa.getName().equalsIgnoreCase(SCOPEACLS_ATTRIBUTE)){					
					setScopeAcls(rxo, socb, rxoa);
				}
			}
		}
	}
	
	/**
	 * Collects the ACEs of every DELETEGRANTEE child, keyed by id so that an ACE shared by several
	 * grantees is removed once. All of them are removed in a single call. The array follows
	 * Hashtable key order, not document order. Other child names are ignored, and nothing is
	 * called when no ACE is found.
	 */
	public void deleteAccessControlEntrys(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception{
		AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean)socb;		
		Hashtable delAces = new Hashtable();
		Vector elements = rxoa.getRoiXMLObjectAttribute();
		int len = elements.size();
		for (int i = 0; i < len; i++){
			RoiXMLObjectAttribute ro = (RoiXMLObjectAttribute)elements.elementAt(i);
			if (ro.getName().equalsIgnoreCase(DELETEGRANTEE_ATTRIBUTE)){				
				SuperObjectClientBean so = getSuperObjectClientBean(rxo, ro);
				AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries((DirectoryObjectClientBean)so);
				if (aces != null){
					int lenE = aces.length;
					for (int e = 0; e < lenE; e++){
						if (!delAces.containsKey(aces[e].getId()))
							delAces.put(aces[e].getId(), aces[e]);
					}
				}
			}
		}
		len = delAces.size();
		if (len > 0){
			AccessControlEntryObjectClientBean[] aces = new AccessControlEntryObjectClientBean[len];
			Enumeration enumE = delAces.keys();
			int i = 0;
			while (enumE.hasMoreElements()){
				Long key = (Long)enumE.nextElement();
				AccessControlEntryObjectClientBean ace = (AccessControlEntryObjectClientBean)delAces.get(key);
				aces[i] = ace;
				i++;
			}
			acl.removeAccessControlEntryObject(aces);
		}
		
	}
	
	public void setAccessControlEntrys(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception{
		AccessControlEntryObjectClientBeanDefinition[] acesDef = null;		
		AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean)socb;
		Vector v = new Vector();
		Vector elements = rxoa.getRoiXMLObjectAttribute();
		int len = elements.size();
		for (int i = 0; i < len; i++){
			SuperObjectClientBeanDefinition def = getDefinition(rxo, null, (RoiXMLObjectAttribute)elements.elementAt(i));
			if (def != null)
				v.addElement(def);
		}
		
		len = v.size();
		if (len > 0){
			acesDef = new AccessControlEntryObjectClientBeanDefinition[len];
			for (int i = 0; i < len; i++){
				acesDef[i] =(AccessControlEntryObjectClientBeanDefinition)v.elementAt(i);
				if (acesDef[i].getAttribute(AccessControlEntryObjectClientBean.GRANTED_ATTRIBUTE) == null){
					acesDef[i].setGranted(true);
				}
			}
			acl.grantOrRevokeAccess(acesDef);
		}
		
	}
	
	
	/**
	 * Calls a public method on the definition's runtime class by reflection. METHOD gives the
	 * name, and PARAMETER_n children give the arguments. DATATYPE STRING or CISTRING passes the
	 * text and STRING_ARRAY passes an array; METHODDATATYPE STRING or OBJECT decides the declared
	 * parameter class. Any other child throws. A STRING_ARRAY value fits only a parameter declared
	 * as OBJECT, otherwise invoke fails.
	 */
	public void invokeMethod(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa, SuperObjectClientBeanDefinition def) throws Exception{
		Vector elements = rxoa.getRoiXMLObjectAttribute();
		String method = null;
		Hashtable parameter = new Hashtable();
		
		int len = elements.size();
		for (int i = 0; i < len; i++){
			RoiXMLObjectAttribute ro = (RoiXMLObjectAttribute)elements.elementAt(i);
			if (ro.getName().equalsIgnoreCase("METHOD")){
				method = ro.getValue();
			}
			else
			if (ro.getName().toUpperCase().startsWith("PARAMETER_")){
				InvokeMethodAttribueBean imab = new InvokeMethodAttribueBean();
				if (getDataType(rxo, ro).equalsIgnoreCase("STRING")){
					imab.setValue(ro.getValue());
					parameter.put(ro.getName().toUpperCase(), imab);
				}
				else
				if (getDataType(rxo, ro).equalsIgnoreCase("CISTRING")){
					imab.setValue(ro.getValue());
					parameter.put(ro.getName().toUpperCase(), imab);
				}
				else
				if (getDataType(rxo, ro).equalsIgnoreCase("STRING_ARRAY")){
					String[] array = getInvokeMethodStringArray(rxo, ro);	
					imab.setValue(array);
					parameter.put(ro.getName().toUpperCase(), imab);
				}
				else
					throw new Exception("DataType not supported in <InvokeMethod> '"+getDataType(rxo, ro)+"', value = "+ro.getValue());					
				
				if (getMethodDataType(rxo, ro).equalsIgnoreCase("STRING"))
					imab.setMethodDataType(new String(""));						
				else
				if (getMethodDataType(rxo, ro).equalsIgnoreCase("OBJECT"))
					imab.setMethodDataType(new Object());
				else
					throw new Exception("MethodDataType not supported in <InvokeMethod> '"+getMethodDataType(rxo, ro)+"', value = "+ro.getValue());					
			}
			else
				throw new Exception("Tag not supported in <InvokeMethod> '"+ro.getName()+"'");			
		}
		if (method != null){
			Class[] paramTypes = null;		
			Object[] pObj = null;
			
			// Parameters must be numbered without gaps from PARAMETER_1. With PARAMETER_1 and
			// PARAMETER_3 the count is 2, so PARAMETER_2 is checked and the call throws. A
			// repeated name keeps only its last value and lowers the count.
			int anz = parameter.size();
			if (anz > 0){
				pObj = new Object[anz];
				paramTypes = new Class[anz];
				for (int i = 0; i < anz; i++){
					if (!parameter.containsKey("PARAMETER_"+(i+1)))
						throw new Exception("Paramter not match by Method "+rxoa.getName()+"."+method+"(PARAMETER_"+(i+1)+" not define)");
							
					InvokeMethodAttribueBean imab = (InvokeMethodAttribueBean)parameter.get("PARAMETER_"+(i+1));
					// The sample object only supplies its class: new String("") gives String.class
					// and new Object() gives Object.class. With no parameters both arrays stay
					// null, which getMethod and invoke treat as empty.
					paramTypes[i] = imab.getMethodDataType().getClass();
					pObj[i] = imab.getValue();																							
				}
			}
			try{
				Class c = def.getClass();
				Method m = c.getMethod(method, paramTypes);
				m.invoke(def, pObj);
			}
			catch(Exception e){
				throw new Exception("InvokeMethod - Error "+method+" ("+e.getMessage()+")");
			}
		}
		else throw new Exception("Tag <Method> not found in <InvokeMethod> ");
	}
	
	
	/**
	 * Collects the values of ARRAYELEMENT children in order and ignores other children. With none,
	 * the result is null, so the invoked method receives null rather than an empty array.
	 */
	private String[] getInvokeMethodStringArray(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		String[] array = null;
		Vector elements = rxoa.getRoiXMLObjectAttribute();
		Vector arrayVector = new Vector();
		int len = elements.size();
		for (int i = 0; i < len; i++){
			RoiXMLObjectAttribute ro = (RoiXMLObjectAttribute)elements.elementAt(i);
			if (ro.getName().equalsIgnoreCase(ARRAYELEMENT_ATTRIBUTE))
				arrayVector.addElement(ro.getValue());			
		}
		len = arrayVector.size();
		if (len > 0){
			array = new String[len];
			for (int i = 0; i < len; i++){
				array[i] = (String)arrayVector.elementAt(i);
			}
		}
		return array;
	}


	/**
	 * REF children are added as members and DELETEREF children are removed, with additions done
	 * before removals, each in a single call. References left null by DONOTSETIFNOTEXISTS are
	 * skipped. Every resolved object must be a DirectoryObjectClientBean.
	 */
	public void setMembers(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception {
		DirectoryObjectClientBean[] docb = null;
		DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean)socb;		
		Vector v = new Vector();
		Vector vDel = new Vector();
		Vector elements = rxoa.getRoiXMLObjectAttribute();
		int len = elements.size();
		for (int i = 0; i < len; i++){
			RoiXMLObjectAttribute ro = (RoiXMLObjectAttribute)elements.elementAt(i);
			if (ro.getName().equalsIgnoreCase(REF_ATTRIBUTE)){				
				SuperObjectClientBean so = getSuperObjectClientBean(rxo, ro);
				if (so != null)
					v.addElement(so);
			}
			else
			if (ro.getName().equalsIgnoreCase(DELETEREF_ATTRIBUTE)){				
				SuperObjectClientBean so = getSuperObjectClientBean(rxo, ro);
				if (so != null)
					vDel.addElement(so);
			}
		}
		len = v.size();
		if (len > 0){
			docb = new DirectoryObjectClientBean[len];
			for (int i = 0; i < len; i++){
				docb[i] = (DirectoryObjectClientBean)v.elementAt(i);
			}			
			group.addMembers(docb);
		}
		
		len = vDel.size();
		if (len > 0){
			docb = new DirectoryObjectClientBean[len];
			for (int i = 0; i < len; i++){
				docb[i] = (DirectoryObjectClientBean)vDel.elementAt(i);
			}
			group.removeMembers(docb);
		}
		
	}


	/**
	 * ADDSCOPEACL and DELETESCOPEACL children are applied one at a time in document order.
	 * Unresolved references are skipped, and each resolved object must be an
	 * AccessControlListObjectClientBean.
	 */
	public void setScopeAcls(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception {
		GlobalObjectClientBean clientBean = (GlobalObjectClientBean)socb;		
		Vector elements = rxoa.getRoiXMLObjectAttribute();
		int len = elements.size();
		for (int i = 0; i < len; i++){
			RoiXMLObjectAttribute ro = (RoiXMLObjectAttribute)elements.elementAt(i);
			if (ro.getName().equalsIgnoreCase(ADDSCOPEACL_ATTRIBUTE)){				
				SuperObjectClientBean so = getSuperObjectClientBean(rxo, ro);
				if (so != null){
					AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean)so;
					clientBean.setScopeAcl(acl);			
				}
			}
			else
			if (ro.getName().equalsIgnoreCase(DELETESCOPEACL_ATTRIBUTE)){				
				SuperObjectClientBean so = getSuperObjectClientBean(rxo, ro);
				if (so != null){
					AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean)so;
					clientBean.deleteScopeAcl(acl);	
				}
			}
		}
	}


	/**
	 * ENCODING is upper-cased, so base64 in any case selects decoding, and a null value is decoded
	 * as an empty string. Otherwise the text itself becomes the stream, with null as empty, and
	 * RefType TmpPath always throws. Both branches read rxoa.getValue() directly, so only a
	 * property bundle value already stored by getValue affects them.
	 */
	private void setContent(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception {
		String value = rxoa.getValue();
		String encoding = getEncoding(rxo, rxoa);
		InputStream is = null;
		if (encoding.equals(ENCODING_BASE64)){
			if (value == null) value ="";
			is = su.decodeFromBase64ToStream(value);		
		}
		else{
			String reftype = getRefType(rxo, rxoa);
			if (reftype.equalsIgnoreCase(TMPPATH_REFTYPE))
				throw new Exception("The option TmpPath has been removed, due to security issues");
			else
				if (rxoa.getValue() != null)
					is = StringConverterUtils.toStream(rxoa.getValue());
				else
					is = StringConverterUtils.toStream("");
		}
		((ContentInterface)socb).setContent(is);
	}
	
	
	/**
	 * The folder reference must resolve; an unresolved one throws even under DONOTSETIFNOTEXISTS,
	 * with the looked-up value appended to the message.
	 */
	private void setAddToFolderOption(RoiXMLObject rxo, GlobalObjectClientBeanDefinition def, RoiXMLObjectAttribute rxoa) throws Exception {
		FolderObjectClientBean focb = null;
		focb = (FolderObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
		if (focb == null){
			throw new Exception ("AddToFolder: Object not found"+getValue(rxo, rxoa, rxoa));
		}
		def.setAddToFolderOption(focb);
	}
	
	
	private void setExtendedAttributesXML(RoiXMLObject rxo, GlobalObjectClientBeanDefinition def, RoiXMLObjectAttribute rxoa, boolean inherited) throws Exception {
		String value = getValue(rxo, rxoa, rxoa);
		def.setExtendedAttributesXML(value, inherited);
	}
	
	
	/**
	 * Parses the XML into name → AttributeValue. Entries whose inner value is null move to
	 * removedAttributes, each with an empty string, so the definition receives updates and
	 * removals separately. removedAttributes stays null when nothing is removed. A null value
	 * skips the call. Any exception is printed to stderr and not rethrown, so processing of the
	 * element continues.
	 */
	private void updateExtendedAttributes(RoiXMLObject rxo, GlobalObjectClientBeanDefinition def, RoiXMLObjectAttribute rxoa, boolean inherited) throws Exception {
		String value = getValue(rxo, rxoa, rxoa);
		if (value != null){
			try{
				Hashtable removedAttributes = null;
				Hashtable extendedAttributes = new Hashtable();
				GlobalObjectClientBean.parseExtendedAttributesXml(value, sessionController, false, extendedAttributes, null, null);				
				
				//remove attributes set to value null
				for (Enumeration keyEnum = extendedAttributes.keys(); keyEnum.hasMoreElements();){
					String key = (String)keyEnum.nextElement();
					AttributeValue attributeValue = (AttributeValue)extendedAttributes.get(key);
					if (attributeValue.getAttributeValue() == null){
						if (removedAttributes == null)
							removedAttributes = new Hashtable();							
						removedAttributes.put(key, "");
						extendedAttributes.remove(key);						
					}
				}							
				
				def.updateExtendedAttributes(extendedAttributes, removedAttributes, inherited);
			}
			catch (Exception e){
				e.printStackTrace(System.err);
			}
		}
	}
	
	
	/**
	 * Adds the saved object to the referenced folder. Any failure, including an unresolved folder,
	 * is swallowed only when NOERRORIFEXIST has been seen.
	 */
	private void linkToFolder(RoiXMLObject rxo, SuperObjectClientBean socb, RoiXMLObjectAttribute rxoa) throws Exception {
		try{
			FolderObjectClientBean focb = null;
			focb = (FolderObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
			if (focb != null){	
				focb.addItem((GlobalObjectClientBean)socb);
			}
		}
		catch (Exception e){
			if (!noErrorIfExist){
				throw e;
			}
		}
	}
	

	/**
	 * Resolves a reference from a value after getValue substitution; an empty value throws.
	 * RefType defaults to PATH. PATH and InternalVariable use an absolute path when the value
	 * starts with "/", and otherwise a path relative to actFolder. SAVEPOINT looks up the raw
	 * value in the savepoint table. ID needs CLASSNAME, and the root class chooses a global,
	 * internal or database lookup. NAME needs exactly one match by name. Unknown RefTypes give
	 * null.
	 */
	private SuperObjectClientBean getSuperObjectClientBean(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		SuperObjectClientBean socb = null;
		try{
			String value = getValue(rxo, rxoa, rxoa);
			if (value == null || (value != null && value.length() < 1))
				throw new Exception ("RefType=\""+getRefType(rxo, rxoa)+"\" : no value define");
	
				
			if (getRefType(rxo, rxoa).equalsIgnoreCase(PATH_REFTYPE) || 
				getRefType(rxo, rxoa).equalsIgnoreCase(INTERNALVARIABLE_REFTYPE)){
				String path = value;
				if (path.startsWith("/")){
					socb = sessionController.findGlobalObjectByPath(path);
				}
				else{
					if (actFolder != null)
						socb = sessionController.findGlobalObjectByPath(actFolder, path);
					else
						throw new Exception("no rootfolder define");
				}
			}
			else
			if (getRefType(rxo, rxoa).equalsIgnoreCase(SAVEPOINT_REFTYPE)){
				String savePoint = getSavePoint(rxoa.getValue());
				socb = sessionController.getGlobalObjectById(new Long(savePoint));
			}
			else
			if (getRefType(rxo, rxoa).equalsIgnoreCase(ID_REFTYPE)){
				String className = getClassName(rxo, rxoa);
				if (className == null)
					throw new Exception("We need the ClassName from this RefType=\""+ID_REFTYPE+"\"");							
				ClassObjectClientBean co = sessionController.getClassObject(className);
				if (co == null)
					throw new Exception("ClassName "+className+" not found");
				// Root classes other than the three compared below leave socb null, which then
				// follows the DONOTSETIFNOTEXISTS rule.
				ClassObjectClientBean coRoot = sessionController.getRootClassObjectFromClassId(co.getId());
					Long id = new Long(value);
					if (coRoot.getName().equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME)){
						socb = sessionController.getGlobalObjectById(id);
				}
				else
				if (coRoot.getName().equalsIgnoreCase(InternalObjectClientBean.CLASS_NAME)){
					socb = sessionController.getInternalObjectById(id);
				}
				else
				if (coRoot.getName().equalsIgnoreCase(DataBaseObjectClientBean.CLASS_NAME)){
					socb = sessionController.getDataBaseObjectById(id);
				}
			}
			else
			if (getRefType(rxo, rxoa).equalsIgnoreCase(NAME_REFTYPE)){
				String className = getClassName(rxo, rxoa);
				if (className == null)
					throw new Exception("We need the ClassName from this RefType=\""+NAME_REFTYPE+"\"");
					
				ClassObjectClientBean co = sessionController.getClassObject(className);
				if (co == null)
					throw new Exception("ClassName "+className+" not found");
					
					// Zero matches and several matches are both treated as not found.
					SuperObjectClientBean[] socbArr = sessionController.getSuperObjectByAttribute(
						sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, rxoa.getValue(), false, co);
					if (socbArr != null && socbArr.length == 1)
						socb = socbArr[0];
					else
						socb = null;
			}
			
			if (socb == null && getDoNotSetIfNotExists(rxo, rxoa).equalsIgnoreCase("false")){
				throw new Exception("Object not found (RefType="+getRefType(rxo, rxoa)+"): "+rxoa.getValue());
			}
		}
		catch (Exception e){
			// Every failure, including a non-numeric ID, is rethrown unless DONOTSETIFNOTEXISTS
			// has any value other than false. For example, "yes" also turns failures into a null
			// result.
			if (getDoNotSetIfNotExists(rxo, rxoa).equalsIgnoreCase("false")){
				throw e;
			}
			else{
				socb = null;
			}
		}
		return socb;
	}
	
	
	/**
	 * Returns "false" when the attribute is absent. getValue compares the result with "true"
	 * ignoring case.
	 */
	private String getUseInternalVariables(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String use = "false";
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(USEINTERNALVARIABLES_ATTRIBUTETYPE))
			use = att.get(USEINTERNALVARIABLES_ATTRIBUTETYPE).toString();
		return use;
	}
	
	
	private String getReplace(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String replace = "false";
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(REPLACE_ATTRIBUTETYPE))
			replace = att.get(REPLACE_ATTRIBUTETYPE).toString();
		return replace;
	}
	
	
	/**
	 * Returns the value upper-cased, or "FALSE" when absent. Callers compare it with "false"
	 * ignoring case, so any other value, even an empty one, counts as set.
	 */
	private String getDoNotSetIfNotExists(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String refType = "FALSE";
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(DONOTSETIFNOTEXISTS_ATTRIBUTETYPE))
			refType = att.get(DONOTSETIFNOTEXISTS_ATTRIBUTETYPE).toString().toUpperCase();
		return refType;
	}
	
	
	/**
	 * Upper-cases the value, so "InternalVariable" arrives as "INTERNALVARIABLE" and still matches
	 * through equalsIgnoreCase. Defaults to PATH.
	 */
	private String getRefType(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String refType = PATH_REFTYPE;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(REFTYPE_ATTRIBUTETYPE))
			refType = att.get(REFTYPE_ATTRIBUTETYPE).toString().toUpperCase();
		return refType;
	}
	
	
	/**
	 * Replaces any earlier value under the key. A null value makes Hashtable.put throw
	 * NullPointerException.
	 */
	private void putInternalVariable(Hashtable h, String key, String value) throws Exception{
		if (h.containsKey(key))
			h.remove(key);
		h.put(key, value);
	}
	
	
	private String getVariableName(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		String variableName = null;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(VARIABLENAME_ATTRIBUTETYPE))
			variableName = att.get(VARIABLENAME_ATTRIBUTETYPE).toString();
		return variableName;
	}
	
	
	/**
	 * Builds a typed array with one slot per child and records each child's POSITION, -1 when
	 * absent. The first child's tag chooses the operation, and every child must use that tag or
	 * the method throws. REMOVEARRAYELEMENTAT children supply only positions, so no value is set.
	 * An unknown datatype leaves the array null.
	 */
	private void getArray(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa, String datatype, ClassObjectClientBean co, AttributeValueBean avb) throws Exception {
		Object o = null;
		boolean buildAttribute = true;
		Vector roiXMLObjectAttribute = rxoa.getRoiXMLObjectAttribute();
		if (roiXMLObjectAttribute != null){
			int len = roiXMLObjectAttribute.size();
			long[] possArray = new long[len];
			avb.setAttributePos(possArray);
			if (datatype.equals("BOOLEAN_ARRAY")){					
				Boolean[] arr  = new Boolean[len];				
				o = arr;
			}
			else
				if (datatype.equals("DATE_ARRAY")){
					Date[] arr  = new Date[len];				
					o = arr;
				}
				else			
					if (datatype.equals("INTEGER_ARRAY")){
						Integer[] arr  = new Integer[len];
						o = arr;
					}
					else			
						if (datatype.equals("LONG_ARRAY")){
							Long[] arr  = new Long[len];
							o = arr;
						}
						else			
							if (datatype.equals("DOUBLE_ARRAY")){
								Double[] arr  = new Double[len];
								o = arr;
							}
							else			
								if (datatype.equals("STRING_ARRAY")){
									String[] arr  = new String[len];
									o = arr;
								}
								else			
									if (datatype.equals("GLOBALOBJECT_ARRAY")){
										GlobalObjectClientBean[] arr  = new GlobalObjectClientBean[len];
										o = arr;
									}
									else			
										if (datatype.equals("INTERNALOBJECT_ARRAY")){
											InternalObjectClientBean[] arr  = new InternalObjectClientBean[len];
											o = arr;
										}
										else			
											if (datatype.equals("DATABASEOBJECT_ARRAY")){
												DataBaseObjectClientBean[] arr  = new DataBaseObjectClientBean[len];
												o = arr;
											}
											else 
												if (datatype.equals("DIRECTORYOBJECT_ARRAY")){
													DirectoryObjectClientBean[] arr = new DirectoryObjectClientBean[len];
													o = arr;
												}
			
			Enumeration attrEnum = roiXMLObjectAttribute.elements();
			int i = 0;
			String attributeValueType = null;
			while (attrEnum.hasMoreElements()){
				RoiXMLObjectAttribute rxObjAtt = (RoiXMLObjectAttribute)attrEnum.nextElement();
				// getValue runs for every child, so property bundles, MetaDb entries and internal
				// variables also apply to array elements.
				String value = getValue(rxo, rxObjAtt, rxObjAtt);
				if (i == 0){ //Only ths first time check from the ArrayElementType change ..
					attributeValueType = rxObjAtt.getName();
					if (rxObjAtt.getName().equalsIgnoreCase(ARRAYELEMENT_ATTRIBUTE)){ //First is "ArrayElement" and not setArrayElement
						avb.setAttributeValueType(ATTRIBUTEVALUE_TYPENORMAL);
					}
					else 
					if (rxObjAtt.getName().equalsIgnoreCase(ADDARRAYELEMENT_ATTRIBUTE)){
						avb.setAttributeValueType(ATTRIBUTEVALUE_TYPADDARRAYELEMENT);				
					}
					else
					if (rxObjAtt.getName().equalsIgnoreCase(INSERTARRAYELEMENTAT_ATTRIBUTE)){
						avb.setAttributeValueType(ATTRIBUTEVALUE_TYPINSERTARRAYELEMENTAT);
					}
					else
					if (rxObjAtt.getName().equalsIgnoreCase(REMOVEARRAYELEMENT_ATTRIBUTE)){
						avb.setAttributeValueType(ATTRIBUTEVALUE_TYPEREMOVEARRAYELEMENT);									
					}
					else
					if (rxObjAtt.getName().equalsIgnoreCase(REMOVEARRAYELEMENTAT_ATTRIBUTE)){
						avb.setAttributeValueType(ATTRIBUTEVALUE_TYPEREMOVEARRAYELEMENTAT);									
					}
				}
				if (rxObjAtt.getName().equalsIgnoreCase(attributeValueType)){ //only same Type in this Array	
					possArray[i] = getPosition(rxo, rxObjAtt);
					if (rxObjAtt.getName().equalsIgnoreCase(REMOVEARRAYELEMENTAT_ATTRIBUTE))
						buildAttribute = false;
					else
					if (rxObjAtt.getName().equalsIgnoreCase(ARRAYELEMENT_ATTRIBUTE) ||
						rxObjAtt.getName().equalsIgnoreCase(ADDARRAYELEMENT_ATTRIBUTE) ||
						rxObjAtt.getName().equalsIgnoreCase(INSERTARRAYELEMENTAT_ATTRIBUTE) ||
						rxObjAtt.getName().equalsIgnoreCase(REMOVEARRAYELEMENT_ATTRIBUTE)){
						// Reference types resolve each child through getSuperObjectClientBean; an
						// unresolved child under DONOTSETIFNOTEXISTS leaves a null slot. Numeric
						// parse failures throw NumberFormatException.
						if (datatype.equals("BOOLEAN_ARRAY")){					
							((Boolean[])o)[i] = Boolean.valueOf(value);							
						}
						else
							if (datatype.equals("DATE_ARRAY")){							
								((Date[])o)[i] = getDate(rxo, rxObjAtt);
							}
							else			
								if (datatype.equals("INTEGER_ARRAY")){
									((Integer[])o)[i] = new Integer(value);
								}
								else			
									if (datatype.equals("LONG_ARRAY")){
										((Long[])o)[i] = new Long(value);
									}
									else			
										if (datatype.equals("DOUBLE_ARRAY")){
											((Double[])o)[i] = new Double(value);
										}
										else			
											if (datatype.equals("STRING_ARRAY")){
												((String[])o)[i] = value;
											}
											else			
												if (datatype.equals("GLOBALOBJECT_ARRAY")){
													((GlobalObjectClientBean[])o)[i] = (GlobalObjectClientBean)getSuperObjectClientBean(rxo, rxObjAtt);
												}
												else			
													if (datatype.equals("INTERNALOBJECT_ARRAY")){
														((InternalObjectClientBean[])o)[i] = (InternalObjectClientBean)getSuperObjectClientBean(rxo, rxObjAtt);
													}
													else			
														if (datatype.equals("DATABASEOBJECT_ARRAY")){
															((DataBaseObjectClientBean[])o)[i] = (DataBaseObjectClientBean)getSuperObjectClientBean(rxo, rxObjAtt);
														}
														else 
															if (datatype.equals("DIRECTORYOBJECT_ARRAY")){
																((DirectoryObjectClientBean[])o)[i] = (DirectoryObjectClientBean)getSuperObjectClientBean(rxo, rxObjAtt);
															}									
					}
				}
				else
					throw new Exception("mix from ArrayElements not allowd ("+attributeValueType+" and "+rxObjAtt.getName()+")");
				i++;
			}
		}
		if (buildAttribute)
			avb.setAttributeValue(AttributeValue.newAttributeValueObject(o));
	}



	/**
	 * Returns "" when absent, which setContent treats as not base64.
	 */
	private String getEncoding(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String encoding = "";
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(ENCODING_ATTRIBUTE))
			encoding = att.get(ENCODING_ATTRIBUTE).toString().toUpperCase();
		return encoding;
	}
	
	
	private String getFormat(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String format = DEFAULT_FORMAT;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(FORMAT_ATTRIBUTETYPE))
			format = att.get(FORMAT_ATTRIBUTETYPE).toString();
		return format;
	}
	
	
	/**
	 * Returns the value as written, with STRING as the default. invokeMethod compares it ignoring
	 * case.
	 */
	private String getDataType(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		String datatype = "STRING";
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(DATATYPE_ATTRIBUTETYPE))
			datatype = att.get(DATATYPE_ATTRIBUTETYPE).toString();
		return datatype;
	}


	private String getMethodDataType(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		String datatype = "STRING";
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(METHODDATATYPE_ATTRIBUTETYPE))
			datatype = att.get(METHODDATATYPE_ATTRIBUTETYPE).toString();
		return datatype;
	}
	
	
	/**
	 * A non-numeric POSITION throws NumberFormatException to the caller.
	 */
	private long getPosition(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		long position = -1;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(POSITION_ATTRIBUTETYPE))
			position = Long.parseLong(att.get(POSITION_ATTRIBUTETYPE).toString());
		return position;
	}
	
	
	/**
	 * True only for the text "true" in any case.
	 */
	private boolean getWithId(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception {
		boolean withId = false;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(WITHID_ATTRIBUTETYPE))
			withId = att.get(WITHID_ATTRIBUTETYPE).toString().equalsIgnoreCase("true");
		return withId;
	}
	
	
	/**
	 * Upper-cased class name, or null when absent, which makes the ID and NAME RefTypes throw.
	 */
	private String getClassName(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		String className = null;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(CLASSNAME_ATTRIBUTETYPE))
			className = att.get(CLASSNAME_ATTRIBUTETYPE).toString().toUpperCase();
		return className;
	}
	
	
	/**
	 * Removes PROPERTYBUNDLE once it is read. getValue also writes the resolved value back to the
	 * element, so later calls return that value instead of looking it up again as a property name.
	 * For example, bundle b with key k resolves k once, and every later call returns the stored
	 * result.
	 */
	private String getPropertyBundle(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		String bundle = null;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(PROPERTYBUNDLE_ATTRIBUTETYPE)){
			bundle = att.get(PROPERTYBUNDLE_ATTRIBUTETYPE).toString();
			att.remove(PROPERTYBUNDLE_ATTRIBUTETYPE);
		}
		return bundle;
	}
	
	
	private String getMetaDbPropertyEntry(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		String bundle = null;
		Hashtable att = rxoa.getAttribute();
		if (att != null && att.containsKey(METADBPROPERTYENTRY_ATTRIBUTETYPE)){
			bundle = att.get(METADBPROPERTYENTRY_ATTRIBUTETYPE).toString();
		}
		return bundle;		
	}	
	
	
	/**
	 * The steps run in a fixed order, each on the previous result: property bundle, then MetaDb
	 * entry, then internal variables. Only the bundle result is written back to the element.
	 */
	private String getValue(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa, RoiXMLObjectAttribute rxoaValue) throws Exception {
		String valueRet = rxoaValue.getValue();
		String bundleName = getPropertyBundle(rxo, rxoa);
		if (bundleName != null){
			PropertyBundleObjectClientBean bundle = sessionController.getPropertyBundleByName(bundleName);
			if (bundle == null)
				throw new Exception("PropertyBundle "+bundleName+" not Found");
			String propertyName = valueRet;
			PropertyObjectClientBean property = bundle.getProperty(propertyName);
			if (property == null)
				throw new Exception("Property "+propertyName+" from PropertyBundle "+bundleName+" not Found");
			valueRet = property.getPropertyValue();
			rxoaValue.setValue(valueRet);
		}
		
		
		String metaDbPropertyEntry = getMetaDbPropertyEntry(rxo, rxoa);
		if (metaDbPropertyEntry != null){
			/*** READ METADBPROPERTY (start) ***/
			String pos = "0";
			String propValueKey = metaDbPropertyEntry;
			try{
				// "name[2]" gives key name and index 2. Without brackets, or with the brackets
				// reversed, the whole entry is the key and the index is 0. A non-integer index or
				// a negative index throws, and any lookup failure, including an index past the
				// end, is reported as not found.
				int p1 = metaDbPropertyEntry.lastIndexOf("[");
				int p2 = metaDbPropertyEntry.lastIndexOf("]");
				if (p1 < p2){
					pos = metaDbPropertyEntry.substring(p1 + 1, p2);
					propValueKey = metaDbPropertyEntry.substring(0, p1);
				}
			}
			catch(Exception e){}
						
			int p = -1;
			try{ p = (new Integer(pos)).intValue(); }
			catch(Exception e) { throw new Exception("MetaDbPropertyArray "+pos+" must by a int - Value"); }
			
			if (p < 0) throw new Exception("MetaDbPropertyArray "+pos+" must by >= 0");				
				
			try{
				MetaDb mdb = sessionController.getMetaDbInstance();
				valueRet = mdb.getSimplePropertyValue(propValueKey)[p];
			}
			catch(Throwable e){ throw new Exception("MetaDbPropertyEntry "+metaDbPropertyEntry+" not found (internal array : ["+p+"])"); }								
			/*** READ METADBPROPERTY (end) ***/
		}
		// Without REPLACE, the whole value is used as a key and replaced only when present. With
		// REPLACE=true, each variable name and value are passed to StringUtils.strReplace in
		// Hashtable enumeration order, so when one key contains another the result depends on that
		// order.
		if ((getRefType(rxo, rxoa).equalsIgnoreCase(INTERNALVARIABLE_REFTYPE)) || (getUseInternalVariables(rxo, rxoa).equalsIgnoreCase("true"))){
			if (!getReplace(rxo, rxoa).equalsIgnoreCase("true"))
				valueRet = (internalVariables.containsKey(valueRet) ? (String)internalVariables.get(valueRet) : valueRet);
			else{
				Enumeration en = internalVariables.keys();
				if (en != null){					
					StringUtils su = new StringUtils();
					while (en.hasMoreElements()){
						String key = (String)en.nextElement();
						String value = (String)internalVariables.get(key);
						valueRet = su.strReplace(valueRet, key, value);
					}
				}
			}
		}
		
		return valueRet;
	}


	/**
	 * Parses the element's stored value with FORMAT or the default pattern, and a ParseException
	 * propagates. Internal variables and MetaDb entries are not applied to it.
	 */
	private Date getDate(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat(getFormat(rxo, rxoa));
		return sdf.parse(rxoa.getValue());
	}
	
	/**
	 * Converts a child to an AttributeValue according to its attribute's data type. With
	 * WITHID=true, STRING and CISTRING replace $$ID$$ with the definition id, so "doc_$$ID$$" with
	 * id 1001 becomes "doc_1001". Unresolved references and unlisted types leave the value null,
	 * which is then set as the attribute. Array types are handed to getArray. An unknown attribute
	 * throws.
	 */
	private AttributeValueBean getAttributeValue(RoiXMLObject rxo, RoiXMLObjectAttribute rxoa, ClassObjectClientBean co, Hashtable allAtt, Long id) throws Exception{
		AttributeValueBean avb = this.new AttributeValueBean();
		String attributeName = rxoa.getName().toUpperCase();
		AttributeObjectClientBean att = (AttributeObjectClientBean)allAtt.get(attributeName);
		if (att != null){
			String datatype = att.getDataType();
			String value = getValue(rxo, rxoa, rxoa);
			if (datatype.equals("STRING")){
				if (id != null &&  getWithId(rxo, rxoa))
					value = su.strReplace(value, "$$ID$$", id.longValue()+"");
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(value));
			}
			else
			if (datatype.equals("CISTRING")){
				if (id != null &&  getWithId(rxo, rxoa))
					value = su.strReplace(value, "$$ID$$", id.longValue()+"");
				avb.setAttributeValue(AttributeValue.newAttributeValueCIObject(value));
			}
			else
			if (datatype.equals("LONGTEXT")){
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(value));
			}
			else
			if (datatype.equals("LONG"))
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(new Long(value)));
			else
			if (datatype.equals("BOOLEAN"))
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
			else
			if (datatype.equals("INTEGER"))
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(new Integer(value)));
			else
			if (datatype.equals("DOUBLE"))
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(new Double(value)));
			else
			if (datatype.equals("DATE"))
				avb.setAttributeValue(AttributeValue.newAttributeValueObject(getDate(rxo, rxoa)));
			else
			if (datatype.equals("DATABASEOBJECT")){
				DataBaseObjectClientBean o = (DataBaseObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
				if (o != null)
					avb.setAttributeValue(AttributeValue.newAttributeValueObject(o));
			}
			else			
			if (datatype.equals("GLOBALOBJECT")){
				GlobalObjectClientBean o = (GlobalObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
				if (o != null)
					avb.setAttributeValue(AttributeValue.newAttributeValueObject(o));
			}			
			else			
			if (datatype.equals("INTERNALOBJECT")){
				InternalObjectClientBean o = (InternalObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
				if (o != null)
					avb.setAttributeValue(AttributeValue.newAttributeValueObject(o));
			}
			else 
			if (datatype.equals("DIRECTORYOBJECT")){
				DirectoryObjectClientBean o = (DirectoryObjectClientBean)getSuperObjectClientBean(rxo, rxoa);
				if (o != null)
					avb.setAttributeValue(AttributeValue.newAttributeValueObject(o));
			}
			else 
			if (datatype.equals("BOOLEAN_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else			
			if (datatype.equals("DATE_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else 
			if (datatype.equals("INTEGER_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else
			if (datatype.equals("LONG_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else
			if (datatype.equals("DOUBLE_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else
			if (datatype.equals("STRING_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else
			if (datatype.equals("GLOBALOBJECT_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else
			if (datatype.equals("INTERNALOBJECT_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else
			if (datatype.equals("DATABASEOBJECT_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);
			else 
			if (datatype.equals("DIRECTORYOBJECT_ARRAY"))
				getArray(rxo, rxoa, datatype, co, avb);										
			
			return avb;
		}
		else
			throw new Exception("Attribute "+attributeName+" not Found in  Object "+co.getUniqueName());
	}
	
	
	/**
	 * Replaces any earlier entry under the key. savepoint is null until createOrUpdate has run.
	 */
	public void setSavePoint(String key, String value){
		if (savepoint.containsKey(key))
			savepoint.remove(key);
		savepoint.put(key, value);
	}
	
	
	/**
	 * A missing key throws an exception naming it. createOrUpdateObject stores values as decimal
	 * id text, which the SAVEPOINT RefType parses into a Long.
	 */
	public String getSavePoint(String key) throws Exception{
		String save = null;
		if (savepoint.containsKey(key)){
			save = savepoint.get(key).toString();
		}
		if (save == null)
			throw new Exception("SavePoint=\""+key+"\" not define");
		return save;
	}
	
	/**
	 * Result of getAttributeValue: the value, the operation code (plain set by default) and, for
	 * arrays only, the per-child positions. It is an inner class, so it is created with this.new.
	 */
	private class AttributeValueBean{
		private AttributeValue attributeValue = null;
		private int attributeValueType = ATTRIBUTEVALUE_TYPENORMAL;
		private long[] attributePos = null;
		
		public AttributeValueBean(){
			
		}

		public AttributeValue getAttributeValue() {
			return attributeValue;
		}

		public void setAttributeValue(AttributeValue attributeValue) {
			this.attributeValue = attributeValue;
		}

		public int getAttributeValueType() {
			return attributeValueType;
		}

		public void setAttributeValueType(int attributeValueType) {
			this.attributeValueType = attributeValueType;
		}


		public long[] getAttributePos() {
			return attributePos;
		}


		public void setAttributePos(long[] attributePos) {
			this.attributePos = attributePos;
		}
	}
	
	
	/**
	 * Pairs one invokeMethod argument with a sample object whose runtime class becomes the
	 * declared parameter type used for the getMethod lookup.
	 */
	private class InvokeMethodAttribueBean{
		private Object value = null;
		private Object methodDataType = null;
		
		public InvokeMethodAttribueBean(){
			
		}


		public Object getValue() {
			return value;
		}


		public void setValue(Object value) {
			this.value = value;
		}


		public Object getMethodDataType() {
			return methodDataType;
		}


		public void setMethodDataType(Object methodDataType) {
			this.methodDataType = methodDataType;
		}
		
	}
}
