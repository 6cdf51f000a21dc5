/*
 * Writes an XML object list containing N user entries to an output file. args[0] gives N and
 * args[1] the output path. Each user's name, password and description are all the string "user i",
 * for i from 0 to N-1.
 */
package valdator.roi.ejb.clients;

import java.io.File;
import java.io.FileOutputStream;

public class TestCreateXMLForUsers
{

	public TestCreateXMLForUsers(String[] args)
	{
			try
			{
				File 			fOut	= new File(args[1]);
				FileOutputStream fo		= new FileOutputStream(fOut);
				fileWrite(fo,"<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>");
				fileWrite(fo,"<ObjectList>");
				File f = new File(args[0]);
				String off = "";
				// args[0] is parsed as the user count; a non-numeric value throws here, after the
				// header has already been written.
				int len = new Integer(args[0]).intValue();
				for(int i=0;i<len;i++)
				{
					fileWrite(fo,"  <NewUser>");
					fileWrite(fo,"    <UserName>user "+i+"</UserName>");
					fileWrite(fo,"    <Password>user "+i+"</Password>");
					fileWrite(fo,"    <DirectoryUserDescription>user "+i+"</DirectoryUserDescription>");
					fileWrite(fo,"    <AdminEnabled>false</AdminEnabled>");
					fileWrite(fo,"  </NewUser>");
				}
				fileWrite(fo,"</ObjectList>");
				fo.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	private void fileWrite(FileOutputStream fo, String str) throws Exception
	{
		// getBytes() uses the platform default charset, whatever encoding the XML header declares.
		fo.write((str+"\n").getBytes());
	}


    public static void main(String[] args)
    {
    		// Running main produces 25000 users in the given Windows path.
    		String[] str = new String[2];
			str[0] = "25000";
			str[1] = "c:\\user.xml";

			new TestCreateXMLForUsers(str);
    }

}
