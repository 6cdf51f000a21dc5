/*
 * Copies the standard and custom document properties of Word and Excel files into extended
 * attributes of the stored content object. extractDoc and extractXLS each read the content stream
 * with Apache POI, choosing the binary or the OOXML reader from the definition string. Each
 * gathers title, subject, category, keywords and every custom property into one name-to-text map.
 * Both then hand that map to setExtendedAttributes, which uses MetaDb settings under the same
 * definition to pick the properties and the attribute names to write.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperties;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

public class DocExtractUtil 
{
	/**
	 * Root MetaDb path; the definition and a setting name are appended, e.g. key +
	 * "/DOC/DocumentProperties".
	 */
	private final static String key = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask";
	
	/**
	 * Fills the property map from a .doc or .docx stream and stores it; the stream is closed only
	 * after the attributes are saved.
	 */
	public static void extractDoc (SessionController sessionController, ContentInterface contentInterface, String definition) throws Exception
	{
		boolean isDoc = false;
		
		// The match is exact and case-sensitive, so any other value, including "doc", takes the
		// OOXML branch; a null definition throws here.
		if ( definition.equals("DOC"))
		{
			isDoc = true;
		}
		
		System.out.println ("ContentTask DocExtract: Start Extraction");

    InputStream  is    = contentInterface.getContentStream();
    
    // Doc variable
    WordExtractor doc  = null;
    
    //Docx variables
    XWPFWordExtractor docx = null;

		if ( isDoc )
		{
			doc  = new WordExtractor(is);
		}
		else 
		{
			XWPFDocument tmpDoc = new XWPFDocument(is);
			docx = new XWPFWordExtractor ( tmpDoc );
		}
		
		// Keys are the names that setExtendedAttributes looks up through the DocumentProperties
		// setting.
		Map <String,String>properties = new HashMap<String,String>();
		String value;
		
		if ( isDoc )
		{
			properties.put("title", doc.getSummaryInformation().getTitle());
			properties.put("subject", doc.getSummaryInformation().getSubject());
			properties.put("category", doc.getDocSummaryInformation().getCategory());
			properties.put("keywords", doc.getSummaryInformation().getKeywords());
      DocumentSummaryInformation docSum = doc.getDocSummaryInformation();

      if ( docSum != null )
      {
        CustomProperties custProp = docSum.getCustomProperties();

        if ( custProp != null )
        {
          // Custom properties are added after the standard four, so a custom property named
          // "title" replaces the summary title.
          for ( Object name : custProp.keySet() )
          {
            // String concatenation turns every value type into text; a null value becomes the text
            // "null".
            value ="" + custProp.get( (String) name );
            properties.put((String)name, value);
          }
        }
      }
		}
		else
		{
			properties.put("title", docx.getCoreProperties().getTitle());
			properties.put("subject", docx.getCoreProperties().getSubject());
			properties.put("category", docx.getCoreProperties().getCategory());
			properties.put("keywords", docx.getCoreProperties().getKeywords());
			
			// Only the string form of each OOXML custom property is read; a null result is skipped
			// later by the blank check in setExtendedAttributes.
			CTProperties props = docx.getCustomProperties().getUnderlyingProperties();
			List<CTProperty> propList = props.getPropertyList();
			
			for (CTProperty oneProp : propList )
			{
				properties.put(oneProp.getName(), oneProp.getLpwstr());
			}

		}
		
		// The map is consumed before the stream is closed.
		setExtendedAttributes(sessionController, contentInterface, definition, properties);
		
		System.out.println ("ContentTask DocExtract: Close InputStream"); 
		is.close();   
	}
  
  /**
   * Same flow as extractDoc for spreadsheets: "XLS" exactly selects the binary reader via a POIFS
   * file system, and anything else is read as an OOXML workbook.
   */
  public static void extractXLS (SessionController sessionController, ContentInterface contentInterface, String definition) throws Exception
  {
        boolean isXLS = false;
            
        if ( definition.equals("XLS"))
        {
        	isXLS = true;
        }
        	
        System.out.println ("ContentTask DocExtract: Start Extraction");
            
        InputStream  is    = contentInterface.getContentStream();
        
        // Xls variable
        ExcelExtractor xls  = null;
        
        //Xlsx variables
        XSSFExcelExtractor xlsx = null;
        
        if ( isXLS )
        {
        	POIFSFileSystem tmpFile = new POIFSFileSystem(is);
        	xls = new ExcelExtractor(tmpFile);
        }
        else 
        {
        	XSSFWorkbook book = new XSSFWorkbook ( is );
            xlsx = new XSSFExcelExtractor ( book );	
        }
        
        Map <String,String>properties = new HashMap<String,String>();
        String value;
        
        if ( isXLS )
        {
        	properties.put("title", xls.getSummaryInformation().getTitle());
        	properties.put("subject", xls.getSummaryInformation().getSubject());
        	properties.put("category", xls.getDocSummaryInformation().getCategory());
        	properties.put("keywords", xls.getSummaryInformation().getKeywords());
        	DocumentSummaryInformation docSum = xls.getDocSummaryInformation();
        	
        	if ( docSum != null )
        	{
        		CustomProperties custProp = docSum.getCustomProperties();
        		
        		if ( custProp != null )
        		{
        			for ( Object name : custProp.keySet() )
        			{
        				value ="" + custProp.get( (String) name );
        				properties.put((String)name, value);
        			}
        		}
        	}
        }
        else
        {
        	properties.put("title", xlsx.getCoreProperties().getTitle());
        	properties.put("subject", xlsx.getCoreProperties().getSubject());
        	properties.put("category", xlsx.getCoreProperties().getCategory());
        	properties.put("keywords", xlsx.getCoreProperties().getKeywords());
        	
        	CTProperties props = xlsx.getCustomProperties().getUnderlyingProperties();
        	List<CTProperty> propList = props.getPropertyList();
        	
        	for (CTProperty oneProp : propList )
        	{
        		properties.put(oneProp.getName(), oneProp.getLpwstr());
        	}
            
        }
        
        setExtendedAttributes(sessionController, contentInterface, definition, properties);
        
        System.out.println ("ContentTask DocExtract: Close InputStream");
        is.close();   
  }
  
	/**
	 * Replaces the configured extended attributes with values from the property map, then saves
	 * them on the content object.
	 */
	public static void setExtendedAttributes ( SessionController sessionController, ContentInterface contentInterface,String definition, Map<String, String> properties ) throws Exception
	{
		MetaDb metaDb = sessionController.getMetaDbInstance();
    GlobalObjectClientBean content = (GlobalObjectClientBean) contentInterface;
		
		// Ordered list of property names to copy, e.g. {"title","keywords"}.
		String [] description = metaDb.getSimplePropertyValue(key + "/" + definition + "/DocumentProperties");
		String[] mapping = new String[description.length];
		
 		String [] metaDbMapping = metaDb.getSimplePropertyValue( key + "/" + definition + "/ExtendedAttributeMapping" );
		
  		// A mapping is used only when it has exactly one entry per described property; otherwise
  		// every name gets a prefix, e.g. "title" becomes "doc_title".
  		if ( metaDbMapping != null && metaDbMapping.length == description.length )
		{
 			System.arraycopy( metaDbMapping, 0, mapping, 0, metaDbMapping.length );
		}
		else
		{
			for ( int i = 0 ; i < description.length ; ++i )
		    {
	 			mapping[i] = "doc_" + description[i];
		    }
		}
		
		// Keywords split on ';' or ',' are rejoined with ';', dropping empty tokens; "a,,b;c"
		// becomes "a;b;c", and spaces are kept, so "a, b" becomes "a; b".
		String keywords = properties.get( "keywords" );
        
        if ( keywords != null )
        {
	        StringTokenizer keywordTokenizer = new StringTokenizer ( keywords, ";," );
	        
	        keywords = "";
	        String colon = "";
	        
	        while ( keywordTokenizer.hasMoreTokens() )
	        {
	          keywords += colon + keywordTokenizer.nextToken();
	          colon = ";";
	        }
	        properties.put( "keywords", keywords );
        }
		
		GlobalObjectSessionFacade gosf = new GlobalObjectSessionFacade ( sessionController );
		gosf.setGlobalObject(content);
		
		// All mapped attributes are removed and the object updated first, so a property now empty
		// or missing leaves no value from an earlier extraction.
		for ( int i = 0 ; i < mapping.length ; ++i )
		{
			gosf.removeExtendedAttribute( mapping[i] );
		}
		
		gosf.update();
		
		for ( int i = 0 ; i < description.length ; ++i ) 
		{
			String property = properties.get( description[i] );
			
			// Null, empty and whitespace-only values are not written, so their attributes stay
			// removed.
			if ( property != null && property.trim().length() > 0 )
			{
				content.setExtendedAttribute( mapping[i], AttributeValue.newAttributeValueObject( property ), true );
			}
		}
		
		// Attributes set above are kept on the bean until this call persists them.
		content.saveExtendedAttributes();
	}
}
