/*
 * Creates an object by writing an ObjectList XML document and submitting it through the inherited
 * XML parse service. Callers set the class name, the destination folder and the attributes, either
 * through setName and setDescription or through addAttribute, then call doWs. doWs writes one
 * element named after the class, marked with a save point. That element holds one child per
 * attribute plus an AddToFolder tag. A second element of the same name then asks for the ID of
 * that save point. Attributes sit in a Hashtable, so their order in the XML follows its
 * enumeration, not the order they were added.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsXmlParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class WsCreateObject extends WsXmlParserUtils 
{
	private String className = null;
	/**
	 * Maps attribute name to value. doWs writes only String, ObjectLookupBean and Date values;
	 * values of any other type are skipped with no error.
	 */
	private Hashtable attribute = new Hashtable();
	private ObjectLookupBean destinationFolder = null;
	

  public WsCreateObject(LoginResponseBean loginResponseBean, String url, String transactionId) 
  {
    super(loginResponseBean, url, transactionId);
  }

	public ParseXMLResponseBean doWs() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		
		// The class name is used as the tag as given. The placeholder ${CreatObject} ties this
		// element to the XMLReturn element written further down.
		sb.append("<"+className+" SavePoint=\"${CreatObject}\">\n");
		//Alle Attribute
		Enumeration keys = attribute.keys();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			String attr = ((String)key);
			Object value = attribute.get(attr);
			if(value instanceof String)
			{
				// Only the value is escaped; the attribute name becomes the tag name unchanged.
				sb.append("<"+attr+">"+escapeXmlText((String)value)+"</"+attr+">\n");
			}
			else if(value instanceof ObjectLookupBean)
			{
				sb.append(createTagFromObjectLookupBean((ObjectLookupBean)value,attr));
			}
			else if(value instanceof Date)
			{
				// Written as 14 digits, year first down to seconds, in the JVM's default time
				// zone. The same pattern is repeated in the Format attribute so the reader can
				// parse it.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				sb.append("<"+attr+" Format=\""+"yyyyMMddHHmmss"+"\">"+ sdf.format((Date)value)+"</"+attr+">\n");
			}

			
		}
		//Hauptverzeichnis
		sb.append(createTagFromObjectLookupBean(getDestinationFolder(),"AddToFolder"));
		
		sb.append("</"+className+">\n");
		
		// Second element with the same class name; its XMLReturn refers to the save point above
		// and asks for the ID value back.
		sb.append("<"+className+">\n");
		sb.append("<XMLReturn RefType=\"SavePoint\">${CreatObject}</XMLReturn>\n");
		sb.append("<XMLReturnValue>ID</XMLReturnValue>\n");
		sb.append("</"+className+">\n");
		
		
		sb.append("</ObjectList>\n");//Schluß der XML-Datei
		setXml(sb.toString());
		// Sends the assembled XML with this instance's transaction id and returns the parsed
		// reply.
		ParseXMLResponseBean parseXMLResponseBean = this.doParsXMLService(getTransactionId());
		return parseXMLResponseBean;

	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public ObjectLookupBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(ObjectLookupBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	/**
	 * A null name or null value is ignored. A name that is already present is replaced, so the
	 * last value given for a name wins.
	 */
	public void addAttribute(String attributeName,Object object)
	{
		if(attributeName==null||object==null)
			return;
		if(attribute.containsKey(attributeName))
			attribute.remove(attributeName);
		attribute.put(attributeName,object);
	}	
	public void setName(String name)
	{
		// Stored under the key Name, so a later addAttribute("Name", ...) overwrites it, and the
		// other way round.
		addAttribute("Name",name);
	}
	public void setDescription(String description)
	{
		addAttribute("Description",description);
	}

	/**
	 * Escapes the five XML special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeXmlText(String text)
	{
		// text is never null on this path, because addAttribute drops null values before they
		// reach the table.
		StringBuffer out = new StringBuffer(text.length());
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	
}
