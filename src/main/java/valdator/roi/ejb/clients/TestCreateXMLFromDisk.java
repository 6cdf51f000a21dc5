/*
 * Turns a directory tree on disk into an XML list of folder objects. args[0] is the root directory
 * and args[1] the output file. The root's own name becomes a folder under "/". recursivDirectory
 * then walks the tree depth-first. Each subdirectory is written with AddToFolder set to its
 * parent's path, before any of its own children, so parents always appear before their contents.
 */
package valdator.roi.ejb.clients;

import java.io.File;
import java.io.FileOutputStream;

public class TestCreateXMLFromDisk
{

	public TestCreateXMLFromDisk(String[] args)
	{
			try
			{
				File 			fOut	= new File(args[1]);
				FileOutputStream fo		= new FileOutputStream(fOut);
				fileWrite(fo,"<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>");
				fileWrite(fo,"<ObjectList>");
				File f = new File(args[0]);
				String off = "";
				// The root's name goes in first with parent "/", and the walk below starts from
				// path "/" plus that name.
				writeObject(fo,f.getName(),"/");
				recursivDirectory(fo, f, off, "/"+f.getName() );
				fileWrite(fo,"</ObjectList>");
				fo.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	private void writeObject(FileOutputStream fo, String name, String path) throws Exception
	{
		fileWrite(fo,"  <FolderObject>");
		fileWrite (fo,"    <Name>"+xmlEscape(name)+"</Name>");
		fileWrite (fo,"    <Description>Mein erster Folder "+xmlEscape(name)+"</Description>");
		fileWrite (fo,"    <AddToFolder>"+xmlEscape(path)+"</AddToFolder>");
		fileWrite (fo,"  </FolderObject>");
	}

	// Escapes XML special characters in element text
	private String xmlEscape(String str)
	{
		return str.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}

	private void fileWrite(FileOutputStream fo, String str) throws Exception
	{
		// Encoding with ISO-8859-15 matches the encoding declared in the XML header; characters
		// outside that charset cannot be represented.
		fo.write((str+"\n").getBytes("ISO-8859-15"));
	}


	/**
	 * Plain files are skipped, so only directories produce entries. The path argument is the XML
	 * path of f, and it is extended by one name at each level. For a root named "r" with a child
	 * "a", the output is r under "/", then a under "/r", then a's children under "/r/a".
	 */
	private void recursivDirectory(FileOutputStream fo,File f,String off,String path) throws Exception
	{
    	if (f.isDirectory())
	    {
    		File[] fArr = f.listFiles();
	    	// listFiles returns null when the directory cannot be read; that subtree is then
	    	// silently omitted.
	    	if (fArr != null)
		    {
	    		int len = fArr.length;
		    	for(int i=0;i<len;i++)
			    {
				    if(fArr[i].isDirectory())
					{
						writeObject(fo,fArr[i].getName(),path);
					    recursivDirectory(fo, fArr[i],off+"  ",path+"/"+fArr[i].getName() );
					}
				}
			}
		}
	}

    public static void main(String[] args)
    {
    		String[] str = new String[2];
			str[0] = "c:\\sicherung_oldPC";
			str[1] = "c:\\disk1.xml";

			new TestCreateXMLFromDisk(str);
    }

}
