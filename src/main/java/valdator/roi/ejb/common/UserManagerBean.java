/*
 * Holds one user account's data in a serializable bean and converts it to and from a flat XML
 * string. getXml writes each non-null field as a child element of a UserManagerBean root and wraps
 * values in CDATA through setTag. fillFromXml parses such a string, and setDataToBean walks the
 * root's children, matching names without regard to case and passing each value to its setter. Two
 * flags, isAssoiciatedRolesNameSet and aliasesset, are raised by the setters of their companion
 * fields, so code that copies a bean must restore them afterwards, as clone does. Fields such as
 * quotaAllocatedStorage, noErrorIfExist, userUuid and forceLockState live only in memory and never
 * appear in the XML.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringModifierUtils;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserManagerBean implements Serializable {

  /**
   * Written as a CredentialManager element only when non-null, and read back from an element of
   * that name.
   */
  private String credentialManager;
  /**
   * Filled from a DirectoryUserName element when XML is read. getXml never writes this field; it
   * writes its oldUserName argument under that tag instead.
   */
  private String directoryUserName;
  private String userName;
  private String passWord;
  /**
   * Null means unset, and getXml then omits the element. Once an AdminEnabled element is read, the
   * field is always TRUE or FALSE, never null again.
   */
  private Boolean adminEnabled = null;
  /**
   * Same tri-state rule as adminEnabled: null omits the ReadOnlyMode element.
   */
  private Boolean readOnlyMode = null;
  private String description;
  private String emailAddresses[];
  private String givenName;
  private String familyName;
  private String language;
  private String mandatorIdentifier;
  private String destinationFolder;
  /**
   * Holds UserManagerAppUserProfileBean entries appended by addToAppUserProfile. It is not part of
   * the XML, and setAddToAppUserProfile swaps in the caller's Vector itself.
   */
  private Vector addToAppUserProfile = new Vector();
  private String defaultRoleName;
  private String assoiciatedRolesName;
  private boolean isAssoiciatedRolesNameSet; // true once setAssoiciatedRolesName has been called
  private String isRole;                     // wenn es sich um eine Rolle handelt
  private String metaDbGroupPath;
  private String metaDbServerSettings;
  private String metaDbServerSettingsType;
  /**
   * Copied verbatim into a Lockstate element and read back unchanged.
   */
  private String lockstate;
  private String makeUpdateFromUserName;
  /**
   * Written inside an Aliases block only while aliasesset is true and the array is non-null.
   */
  private String aliases[];
  /**
   * Raised by setAliases. getXml always writes it, even when false.
   */
  private boolean aliasesset;
  /**
   * primaere Gruppe des Users.
   */
  private String primaryGroup;
  
  /**
   * Only its caller id reaches the XML. Reading a CallerId element replaces this with a new bean
   * built from that id alone.
   */
  private CredentialCallerBean credentialCaller = null;
  /**
   * Copied by clone but neither written to nor read from the XML.
   */
  private boolean noErrorIfExist;
  
  /* Attribute für die SambaGruppe */
  private String sambaNTPassword;
  /**
   * Like sambaNTPassword, it is written to its own element only when non-null.
   */
  private String sambaLMPassword;
 	/**
 	 * Public and also reachable through getUserUuid and setUserUuid. clone copies it by direct
 	 * assignment.
 	 */
 	public String userUuid;
  /**
   * Public with no accessor, so clone copies it directly. It is not part of the XML.
   */
  public boolean forceLockState; 
  /**
   * Starts at -1 until a value is set. It is kept by clone but never serialized.
   */
  private long quotaAllocatedStorage = -1;  
    
  
	public String getUserUuid() {
		return userUuid;
	}
	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
  
  
	public long getQuotaAllocatedStorage() {
		return quotaAllocatedStorage;
	}
  
  
	public void setQuotaAllocatedStorage(long quotaAllocatedStorage) {
		this.quotaAllocatedStorage = quotaAllocatedStorage;
	}
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone(){
    // The copy is built through the public setters, so setUserName strips trailing whitespace
    // again. The arrays, the Vector and credentialCaller are handed over by reference, so the copy
    // and the original share them.
    UserManagerBean umb = new UserManagerBean();
    umb.setCredentialManager(credentialManager);
    umb.setDirectoryUserName(directoryUserName);
    umb.setUserName(userName);
    umb.setPassWord(passWord);
    umb.setAdminEnabled(adminEnabled);
    umb.setReadOnlyMode(readOnlyMode);
    umb.setDescription(description);
    umb.setEmailAddresses(emailAddresses);
    umb.setGivenName(givenName);
    umb.setFamilyName(familyName);
    umb.setLanguage(language);
    umb.setMandatorIdentifier(mandatorIdentifier);
    umb.setDestinationFolder(destinationFolder);
    umb.setAddToAppUserProfile(addToAppUserProfile);
    umb.setDefaultRoleName(defaultRoleName);
    umb.setAssoiciatedRolesName(assoiciatedRolesName);
    // Must come after setAssoiciatedRolesName, which forces the flag to true. This restores the
    // source's real value, for example false when the source never had its roles name set.
    umb.setIsAssoiciatedRolesNameSet(isAssoiciatedRolesNameSet);
    umb.setIsRole(isRole);
    umb.setMetaDbServerSettings(metaDbServerSettings);
    umb.setMetaDbServerSettingsType(metaDbServerSettingsType);
    umb.setLockstate(lockstate);
    umb.setMakeUpdateFromUserName(makeUpdateFromUserName);
    umb.setAliases(aliases);
    // Must follow setAliases, which always raises aliasesset. Without this line a source with
    // aliasesset false would be copied as true.
    umb.setAliasesset(aliasesset);
    
    umb.setCredentialCaller(credentialCaller);
    umb.setNoErrorIfExist(noErrorIfExist);
    umb.setPrimaryGroup(primaryGroup);
    umb.setQuotaAllocatedStorage(quotaAllocatedStorage);
    
    umb.setSambaLMPassword(sambaLMPassword);
    umb.setSambaNTPassword(sambaNTPassword);
    
    // userUuid and forceLockState are copied by plain field access; forceLockState has no setter.
    umb.userUuid = userUuid;
    umb.forceLockState = forceLockState;   
    
    return umb;
  }
  
  
  
  public String getSambaNTPassword() {
    return sambaNTPassword;
  } 
  public void setSambaNTPassword(String sambaNTPassword) {
    this.sambaNTPassword = sambaNTPassword;
  }  
  public String getSambaLMPassword() {
    return sambaLMPassword;
  }  
  public void setSambaLMPassword(String sambaLMPassword) {
    this.sambaLMPassword = sambaLMPassword;
  }
  
  public void setPassWord(String newPassWord){
    passWord = newPassWord;
  }
  
  /**
   * Trailing whitespace is stripped from the user name.
   */
  public void setUserName(String newUserName){
    // The regex removes only trailing whitespace, so " user1 \t\n" becomes " user1" and keeps its
    // leading space. A null argument stays null instead of throwing.
    userName = newUserName==null ? null : newUserName.replaceAll("\\s+$","");
  }
  
  public void setAdminEnabled(Boolean newAdminEnabled){
    adminEnabled = newAdminEnabled;
  }
  
  public void setReadOnlyMode(Boolean newReadOnlyMode){
    readOnlyMode = newReadOnlyMode;
  }
  
  public void setDescription(String newDescription){
    description = newDescription;
  }
  
  public void setEmailAddresses(String newEmailAddresses[]) {
    emailAddresses = newEmailAddresses;
  }

  
  public Boolean isAdminEnabled() {
    return adminEnabled;
  }
  
  public Boolean isReadOnlyMode(){
    return readOnlyMode;
  }
  
  public String getDescription(){
    return description;
  }
  
  public String getPassWord(){
    return passWord;
  }
   
  public String getUserName() {
    return userName;
  }

  public String[] getEmailAddresses() {
    return emailAddresses;
  }

  
  public String getGivenName() {
    return givenName;
  }

  public void setGivenName(String givenName) {
    this.givenName = givenName;
  }

  public String getFamilyName() {
    return familyName;
  }

  public void setFamilyName(String familyName) {
    this.familyName = familyName;
  }

  
  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
  
  public String getMandatorIdentifier() {
    return mandatorIdentifier;
  }
  
  public void setMandatorIdentifier(String mandatorIdentifier) {
    this.mandatorIdentifier = mandatorIdentifier;
  }
  
  public String getDestinationFolder() {
    return destinationFolder;
  }

  public void setDestinationFolder(String destinationFolder) {
    this.destinationFolder = destinationFolder;
  }

  public Vector getAddToAppUserProfile() {
    return addToAppUserProfile;
  }
  
  public void addToAppUserProfile(UserManagerAppUserProfileBean bean) {
    // Appends to whatever Vector is current, which after setAddToAppUserProfile is the caller's
    // own instance.
    addToAppUserProfile.addElement(bean);
  }
  
  
  public void setAddToAppUserProfile(Vector addToAppUserProfile) {
    this.addToAppUserProfile = addToAppUserProfile;
  }
  
  public String getDefaultRoleName() {
    return defaultRoleName;
  }
  
  public void setDefaultRoleName(String defaultRoleName) {
    this.defaultRoleName = defaultRoleName;
  }

  public String getAssoiciatedRolesName() {
    return assoiciatedRolesName;
  }

  public void setAssoiciatedRolesName(String assoiciatedRolesName) {
    this.assoiciatedRolesName = assoiciatedRolesName;
    // The flag is raised even when null is passed. A roles name deliberately set to null can then
    // be told apart from one never set, and the flag is sent as IsAssoiciatedRolesNameSet.
    isAssoiciatedRolesNameSet = true;
  }
  
  
  public String getIsRole() {
    return isRole;
  }

  public void setIsRole(String isRole) {
    this.isRole = isRole;
  }
  


  public String getMetaDbServerSettings() {
    return metaDbServerSettings;
  }



  public void setMetaDbServerSettings(String metaDbServerSettings) {
    this.metaDbServerSettings = metaDbServerSettings;
  }



  public String getMetaDbServerSettingsType() {
    return metaDbServerSettingsType;
  }



  public void setMetaDbServerSettingsType(String metaDbServerSettingsType) {
    this.metaDbServerSettingsType = metaDbServerSettingsType;
  }



  public boolean isIsAssoiciatedRolesNameSet() {
	  return isAssoiciatedRolesNameSet;
  }



  public void setIsAssoiciatedRolesNameSet(boolean isAssoiciatedRolesNameSet) {
    this.isAssoiciatedRolesNameSet = isAssoiciatedRolesNameSet;
  }

  
  public String getMakeUpdateFromUserName() {
	    return makeUpdateFromUserName;
	  }
	 	  
	
	  public void setMakeUpdateFromUserName(String makeUpdateFromUserName) {
	    this.makeUpdateFromUserName = makeUpdateFromUserName;
	  }


  public String getXml(String oldUserName,Hashtable allSystemOptions,String methodeName){
    // Delegates with no extra tags.
    return getXml(oldUserName,allSystemOptions,methodeName,null);
  }

  public String getXml(String oldUserName,Hashtable allSystemOptions,String methodeName,ArrayList additionalTags){
    // offset is empty, so the root tags start at column zero and child elements get two spaces of
    // indentation; email and alias entries get four.
    StringBuffer sb = new StringBuffer();
    String offset = "";
    sb.append(offset + "<UserManagerBean>" + "\n");
   
    // Each extra string is placed verbatim right after the root opening tag, without escaping or a
    // newline, so callers must pass complete, well-formed elements.
    if (additionalTags != null){
      int len = additionalTags.size();
      for (int i=0;i<len;i++){
        sb.append(offset + (String)additionalTags.get(i));
      }
    }
    
    // The caller method name is recorded as CallerMethode. setDataToBean has no branch for it, so
    // it is skipped when the XML is read back.
    if (methodeName != null){
      try {
        sb.append(setTag(offset + "  ","CallerMethode",methodeName));
      }
      catch (Exception e) {

      }
    }

    // The oldUserName argument, not the directoryUserName field, fills the DirectoryUserName
    // element. A reader then stores it in directoryUserName.
    if (oldUserName != null){
      try {
        sb.append(setTag(offset + "  ","DirectoryUserName",oldUserName));
      } 
      catch (Exception e) {

      }
    }

    if (userName != null) {
      sb.append(setTag(offset + "  ","UserName",getUserName()));
    }
    if (passWord != null) {
      sb.append(setTag(offset + "  ","PassWord",getPassWord()));
    }
    if (credentialManager != null) {
      sb.append(setTag(offset + "  ","CredentialManager",getCredentialManager()));
    } 
    // booleanValue renders "true" or "false", which Boolean.valueOf in setDataToBean turns back
    // into the same value.
    if (adminEnabled != null) {
      sb.append(setTag(offset + "  ","AdminEnabled",""+ adminEnabled.booleanValue()));
    }
    if (readOnlyMode != null) {
      sb.append(setTag(offset + "  ","ReadOnlyMode",""+ readOnlyMode.booleanValue()));
    } 
    
    if (description != null) {
      sb.append(setTag(offset + "  ","Description",getDescription()));
    }

    // A non-null but empty array still yields an empty EmailAddresses block, and null entries are
    // skipped. On reading, such an empty block leaves the target's existing addresses unchanged.
    if (emailAddresses != null) {
      sb.append(offset + "  <EmailAddresses>" + "\n");
      int len = emailAddresses.length;
      for (int i=0;i<len;i++){
        if (emailAddresses[i] != null) {
          sb.append(setTag(offset + "    ","EmailAddress",emailAddresses[i]));
        }      
      }
      sb.append(offset + "  </EmailAddresses>" + "\n");
    }
    
    //Alias
    sb.append(setTag(offset + "  ","Aliasesset",""+ getAliasesset()));
    // Only the Aliases block is read back. fillAliases then raises aliasesset through setAliases
    // if at least one non-blank alias is present; the Aliasesset element itself is skipped by
    // setDataToBean.
    if ((aliasesset) && (aliases != null)) {
    	  sb.append(offset + "  <Aliases>" + "\n");
        int len = aliases.length;
        for (int i=0;i<len;i++){
          if (aliases[i] != null) {
            sb.append(setTag(offset + "    ","Alias",aliases[i]));
          }      
        }
        sb.append(offset + "  </Aliases>" + "\n");
      }
    
    //ENDE Alias
    
    if (givenName != null) {
      sb.append(setTag(offset + "  ","GivenName",getGivenName()));
    }    
    if (familyName != null) {
      sb.append(setTag(offset + "  ","FamilyName",getFamilyName()));
    }
    if (sambaLMPassword != null) {
      sb.append(setTag(offset + "  ","SambaLMPassword",getSambaLMPassword()));
    }
    if (sambaNTPassword != null) {
      sb.append(setTag(offset + "  ","SambaNTPassword",getSambaNTPassword()));
    }
    if (language != null) {
      sb.append(setTag(offset + "  ","Language",language));
    }
    if (mandatorIdentifier != null) {
      sb.append(setTag(offset + "  ","MandatorIdentifier",mandatorIdentifier));
    }
    if (destinationFolder != null) {
      sb.append(setTag(offset + "  ","DestinationFolder",destinationFolder));
    }    
        
    if (defaultRoleName != null) {
      sb.append(setTag(offset + "  ","DefaultRoleName",defaultRoleName));
    }

    // Written before IsAssoiciatedRolesNameSet. On reading, setAssoiciatedRolesName first raises
    // the flag, and the explicit flag element that follows then gives the final value.
    if (assoiciatedRolesName != null) {
      sb.append(setTag(offset + "  ","AssoiciatedRolesName",assoiciatedRolesName));
    }
    
    // Always written as "true" or "false", even when no roles name is present.
    sb.append(setTag(offset + "  ","IsAssoiciatedRolesNameSet",""+isAssoiciatedRolesNameSet));
    
    // isRole is a String, so its text is written as-is rather than as a boolean.
    if (isRole != null) {
      sb.append(setTag(offset + "  ","IsRole",""+isRole));
    }

    if (metaDbGroupPath != null) {
      sb.append(setTag(offset + "  ","MetaDbGroupPath",metaDbGroupPath));
    }
    if (metaDbServerSettings != null) {
      sb.append(setTag(offset + "  ","MetaDbServerSettings",metaDbServerSettings));
    }
    if (metaDbServerSettingsType != null) {
      sb.append(setTag(offset + "  ","MetaDbServerSettingsType",metaDbServerSettingsType));
    }
    
    if (makeUpdateFromUserName != null) {
	      sb.append(setTag(offset + "  ","MakeUpdateFromUserName",makeUpdateFromUserName));
	    }

    if (lockstate != null) {
      sb.append(setTag(offset + "  ","Lockstate",lockstate));
    }
    
    // Both checks are needed because either the caller bean or its id may be null. Only the id
    // travels in the XML.
    if (credentialCaller != null) {
      if (credentialCaller.getCallerId() != null) {
        sb.append(setTag(offset + "  ","CallerId",credentialCaller.getCallerId()));
      }
    }
    
    if (primaryGroup != null) {
      sb.append(setTag(offset + "  ","PrimaryGroup",primaryGroup));
    }
    
    // Closes the root element, and the whole document is returned as one string with a newline
    // after each element.
    sb.append(offset + "</UserManagerBean>" + "\n");
    return sb.toString();
  }
  
  private String setTag(String offset,String tag,String value){
    // Each value is wrapped in a CDATA section, so markup characters in the value pass unchanged.
    // A value containing the CDATA end marker is written as escaped character data instead.
    // A null value becomes an empty element, for example <Tag><![CDATA[]]></Tag>.
    if (value != null && value.indexOf("]]>") >= 0) {
      // The ampersand is escaped first so the ampersands added by &lt; and &gt; are not escaped
      // again. For example, a]]>b becomes a]]&gt;b.
      return offset + "<"+tag+">" + value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;") + "</"+tag+">" + "\n";
    }
    return offset + "<"+tag+"><![CDATA[" + (value==null?"":value) + "]]></"+tag+">" + "\n";
  }
  
  
  public void fillFromXml(String xml) throws Exception {
    Node node;
    // Uses the Xerces DOMParser built into the JDK directly, not a parser obtained through a
    // factory.
    DOMParser parser = new DOMParser();
    // the bean XML never carries a DOCTYPE; refusing it blocks external entity resolution
    parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    // Parse errors propagate to the caller. Because setDataToBean runs only after a successful
    // parse, a malformed string leaves every field untouched.
    parser.parse(new InputSource(new StringReader(xml)));
    Document document = parser.getDocument();
    // The document's children are the root element plus any top-level comments or processing
    // instructions. Only a node named exactly UserManagerBean is applied, and this match is
    // case-sensitive, unlike the child tags.
    NodeList nodelist = document.getChildNodes();
    int len = nodelist.getLength();
    for (int i=0;i<len;i++) {
      node = nodelist.item(i);
      if (node.getNodeName().equals("UserManagerBean")) {
        // Values are merged into this bean's current state. Fields without an element in the XML
        // keep their current values rather than being reset.
        setDataToBean(node);
      }
    }
  }
    
  
  public void setDataToBean(Node node) throws Exception {
    // Each child is matched by name without regard to case. Text nodes, comments and unknown names
    // fall through every branch and are ignored, and a repeated element overwrites the earlier
    // one, so the last occurrence wins.
    NodeList nodelist = node.getChildNodes();
    int len = nodelist.getLength();
    for (int i=0;i<len;i++){
      node = nodelist.item(i);
      String value = null;
    	  
      if (node.getNodeName().equalsIgnoreCase("DirectoryUserName")){
        value = getNodeValue(node);
        setDirectoryUserName(value);
      }
    	  
      else if (node.getNodeName().equalsIgnoreCase("UserName")){
        value = getNodeValue(node);
        setUserName(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("PassWord")){
        value = getNodeValue(node);
        setPassWord(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("CredentialManager")){
        value = getNodeValue(node);
        setCredentialManager(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("AdminEnabled")){
        value = getNodeValue(node);
        // Boolean.valueOf yields TRUE for "true" in any letter case and FALSE for anything else,
        // including the empty string from an empty element.
        setAdminEnabled(Boolean.valueOf(value));
      }
      else if (node.getNodeName().equalsIgnoreCase("ReadOnlyMode")){
        value = getNodeValue(node);
        setReadOnlyMode(Boolean.valueOf(value));
      }
      else if (node.getNodeName().equalsIgnoreCase("Description") || node.getNodeName().equalsIgnoreCase("DirectoryUserDescription")){
        value = getNodeValue(node);
        setDescription(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("EmailAddresses")){
        fillEmailAddresses(node);
      }
      else if (node.getNodeName().equalsIgnoreCase("Aliases")){
          fillAliases(node);
        }
      else if (node.getNodeName().equalsIgnoreCase("GivenName")){
        value = getNodeValue(node);
        setGivenName(value);
      }    
      else if (node.getNodeName().equalsIgnoreCase("FamilyName")){
        value = getNodeValue(node);
        setFamilyName(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("SambaLMPassword")){
        value = getNodeValue(node);
        setSambaLMPassword(value);
      }    
      else if (node.getNodeName().equalsIgnoreCase("SambaNTPassword")){
        value = getNodeValue(node);
        setSambaNTPassword(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("Language")){
        value = getNodeValue(node);
        setLanguage(value);
      }       
      else if (node.getNodeName().equalsIgnoreCase("MandatorIdentifier")){
        value = getNodeValue(node);
        setMandatorIdentifier(value);
      }    
      else if (node.getNodeName().equalsIgnoreCase("DestinationFolder")){
        value = getNodeValue(node);
        setDestinationFolder(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("DefaultRoleName")){
        value = getNodeValue(node);
        setDefaultRoleName(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("AssoiciatedRolesName")){
        value = getNodeValue(node);
        // This also raises isAssoiciatedRolesNameSet. An IsAssoiciatedRolesNameSet element that
        // appears later in the XML overrides that flag.
        setAssoiciatedRolesName(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("IsAssoiciatedRolesNameSet")){
        value = getNodeValue(node);
        // parseBoolean follows the same rule as Boolean.valueOf, so only "true" in any case gives
        // true.
        setIsAssoiciatedRolesNameSet(Boolean.parseBoolean(value));
      }      
      else if (node.getNodeName().equalsIgnoreCase("IsRole")){
        value = getNodeValue(node);
        setIsRole(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("MetaDbServerSettings")){
        value = getNodeValue(node);
        setMetaDbServerSettings(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("MetaDbServerSettingsType")){
        value = getNodeValue(node);
        setMetaDbServerSettingsType(value);
      }
      
      else if (node.getNodeName().equalsIgnoreCase("MakeUpdateFromUserName")){
          value = getNodeValue(node);
          setMakeUpdateFromUserName(value);
        }
      
      else if (node.getNodeName().equalsIgnoreCase("Lockstate")){
        value = getNodeValue(node);
        setLockstate(value);
      }
      else if (node.getNodeName().equalsIgnoreCase("CallerId")){
        value = getNodeValue(node);
        // Any existing caller bean is replaced, and the new one carries only the id read here.
        CredentialCallerBean credentialCaller = new CredentialCallerBean(value);
        setCredentialCaller(credentialCaller);
      } else if (node.getNodeName().equalsIgnoreCase("PrimaryGroup")){
        value = getNodeValue(node);
        setPrimaryGroup(value);
      }    
    }
  }

  private void fillEmailAddresses(Node node) throws Exception {
    NodeList nodelist = node.getChildNodes();
    int len = nodelist.getLength();
    Node childnode;
    String value;
    // Each EmailAddress value is trimmed with String.trim, and blank ones are dropped. For
    // example, children " first ", "" and "  " produce the single entry "first".
    Vector vEmailAddresses = new Vector();        
    for (int i=0;i<len;i++){
      childnode = nodelist.item(i);
      value = null;
      if (childnode.getNodeName().equalsIgnoreCase("EmailAddress")){
        value = getNodeValue(childnode);
        if (value != null){
          value = value.trim();
          if (value.length() > 0) {
            vEmailAddresses.addElement(value);            
          }
        }
      }      
    }
    String emailAddresses[] = null;    
    len = vEmailAddresses.size();
    // If no non-blank address survives, setEmailAddresses is not called, so the bean keeps
    // whatever addresses it already had.
    if (len > 0) {
      emailAddresses = new String[len];
      for (int i=0;i<len;i++) {
        emailAddresses[i] = (String)vEmailAddresses.elementAt(i);
      }        
      setEmailAddresses(emailAddresses);
    }
  }
  
  private void fillAliases(Node node) throws Exception {
	    NodeList nodelist = node.getChildNodes();
	    int len = nodelist.getLength();
	    Node childnode;
	    String value;
	    // Same collection rule as fillEmailAddresses, applied to Alias children: trimmed and
	    // stripped of blank entries.
	    Vector vAliases = new Vector();        
	    for (int i=0;i<len;i++){
	      childnode = nodelist.item(i);
	      value = null;
	      if (childnode.getNodeName().equalsIgnoreCase("Alias")){
	        value = getNodeValue(childnode);
	        if (value != null){
	          value = value.trim();
	          if (value.length() > 0) {
	            vAliases.addElement(value);            
	          }
	        }
	      }      
	    }
	    String aliases[] = null;    
	    len = vAliases.size();
	    // setAliases also raises aliasesset, so the flag turns true only when at least one alias
	    // survives. An empty block leaves both the array and the flag unchanged.
	    if (len > 0) {
	      aliases = new String[len];
	      for (int i=0;i<len;i++) {
	        aliases[i] = (String)vAliases.elementAt(i);
	      }        
	      setAliases(aliases);
	    }
	  }

  private String getNodeValue(Node node) throws Exception {
    // Only the first child is read. With setTag's output, that child is the CDATA section or text
    // node holding the whole value. An element with no children gives an empty string, not null.
    Node childnode = node.getFirstChild();
    String sRet = "";
    if (childnode != null){
      // A first child that is itself an element has a null node value, which trim passes through,
      // so the setter then receives null.
      sRet = trim(childnode.getNodeValue());      
    }
    return sRet;
  }

  private String trim(String s){
    String sRet = s;
    if (sRet != null){
      // Trimming goes through the StringModifierUtils helpers with a single space as the argument,
      // left side first. This is a different step from the String.trim applied later to email and
      // alias entries.
      sRet = StringModifierUtils.trimRight(StringModifierUtils.trimLeft(sRet, " "), " ");      
    }
    return sRet;
  }
  

  public String getDirectoryUserName() {
    return directoryUserName;
  }

  public void setDirectoryUserName(String directoryUserName) {
    this.directoryUserName = directoryUserName;
  }

  public String getLockstate() {
    return lockstate;
  }

  public void setLockstate(String lockstate) {
    this.lockstate = lockstate;
  }
  
  public String[] getAliases() {
      return aliases;
    }

    public void setAliases(String aliases[]) {
      // setAliases raises aliasesset even when the array is null. clone and readers that need the
      // old flag value must set it again afterwards.
      this.aliases = aliases;
      setAliasesset(true);
    }
    
    public boolean getAliasesset() {
        return aliasesset;
      }

      public void setAliasesset(boolean aliasesset) {
        this.aliasesset = aliasesset;
      }
  
  public String getCredentialManager() {
    return credentialManager;
  }

  public void setCredentialManager(String credentialManager) {
    this.credentialManager = credentialManager;
  }

  public CredentialCallerBean getCredentialCaller() {
    return credentialCaller;
  }

  
  public void setCredentialCaller(CredentialCallerBean credentialCaller) {
    this.credentialCaller = credentialCaller;
  }

  public boolean getNoErrorIfExist() {
    return noErrorIfExist;
  }

  public void setNoErrorIfExist(boolean noErrorIfExist) {
    this.noErrorIfExist = noErrorIfExist;
  }
  
  public String getPrimaryGroup() {
    return primaryGroup;
  }

  /**
   * Written as a PrimaryGroup element when non-null and restored from it by setDataToBean.
   */
  public void setPrimaryGroup(String primaryGroup) {
    this.primaryGroup = primaryGroup;
  }
}
