/*
 * Measures GZIP compression with CompressUtils in three ways: test compresses and decompresses a
 * fixed text, test2 does the same for the start of a file, and test3 sums raw and compressed sizes
 * of every content value in index_content_t. main opens a MariaDB connection, runs only test3 on
 * it and then closes it. Each test method catches and prints its own exceptions, so the connection
 * is still closed after a failing test3.
 */
package valdator.roi.ejb.clients;

import valdator.commons.utils.CompressUtils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestZIP {
	
	public void test2()
	{
		try
		{	byte[] buffer=new byte[1048576];
			File f=new File("c:\\roi20040329.dmp");
			FileInputStream fis=new FileInputStream(f);
			// A single read fills at most the 1048576-byte buffer and may return fewer bytes than
			// the file holds; for an empty file it returns -1.
			int read=fis.read(buffer);
			fis.close();
			System.err.println("0. Size : "+read);
			CompressUtils cu=new CompressUtils();
			// The whole buffer is compressed, not just the bytes read, so for a 200-byte file the
			// input is still 1048576 bytes, all past the first 200 being the zeros set on
			// allocation.
			byte[] bArr3=cu.byteArrayCompressToGZIP(buffer);
			System.err.println("1. Size : "+bArr3.length);
			// Decompresses back into the same buffer; the returned count is what gets printed as
			// the third size.
			read=cu.byteArrayUnCompressFromGZIP(bArr3,buffer);
			System.err.println("2. Size : "+read);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	public void test3(Connection conn)
	{
			try
			{	PreparedStatement pstmt=conn.prepareStatement("select content from index_content_t");
				ResultSet rs=pstmt.executeQuery();
				int nCount=0;
				int cCount=0;
				CompressUtils cu=new CompressUtils();
				// Both totals add up over every row before the single line of output, so the
				// comparison covers the whole table rather than one value.
				while (rs.next())
				{
					byte[] bArr=rs.getBytes(1);
					nCount+=bArr.length;
					byte[] bArr2=cu.byteArrayCompressToGZIP(bArr);
					cCount+=bArr2.length;
				}
				// Normal is the sum of raw lengths and Comprimiert the sum of compressed lengths,
				// e.g. two rows of 1000 and 3000 bytes compressing to 300 and 700 print 4000 and
				// 1000.
				System.err.println("Normal : "+nCount+", Comprimiert : "+cCount);
				rs.close();
				pstmt.close();
			}
			catch (Exception e) {
				e.printStackTrace(System.err);
			}
	}
	
	
	
	public void test()
	{
		try
		{
			String s="Hier steht ein Text der gezipt werden soll kfdh kdhf hsdf kshdfkjh ds fhskfhsdkjf hdksjf hdkjhf kjsdfh jf jsdhfk jsdhfhsdfkjhsdk hiuwehzr oijekljwklejfklsdjf klsdfjkl sd ldjfl kfsdgk \u00f6lsdf f\u00f6lsdk \u00f6ksdf\u00f6sdlk f\u00f6lsdkf \u00f6skdf ksdf ospotiptorpodgf\u00f6lk\u00f6fd dkbglfdkb fdk\u00f6l kg f\u00f6lgfdk \u00f6lfdkg \u00f6lkf\u00f6lgkfd\u00f6g lkfd\u00f6lg kfd\u00f6lg kfd\u00f6g k\u00f6fdgk \u00f6lfdgk \u00f6kg\u00f6lfdkg \u00f6lfdk\u00f6g l\u00f6fdgk \u00f6lfdkg \u00f6lfdkg \u00f6lkfg \u00f6lfdk \u00f6lgf\u00f6lkfd \u00f6lgkdf\u00f6g kd\u00f6flkg \u00f6kg\u00f6ldf\u00f6kg ldfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g dfdljg fdg fdjg lkfdjlkgdflgj dlfkjg lfdjlg jfdlkg jlfdgj lfdjg lfdjlg jfdl g jfdg jlfdkjg lfdjg lfdj lkfdgl djfg jfdlkg lfdgjlkfdjglk djflg jdfg jdgkl jdflkg fdlgj lkfdjg lkdjfgkl jfdg jdflg jdlfjg lfdg ldflg lfdg jdfgj dklfg lfdgl jfdlgj dlfkg lkgk fdjgl fdjg lfdklgdjflg jfdlkjgdlfj lkfdg ldgf dfg dfg dfjg ldfg dfjg jfdlgk djfklgj lfdgjlkfdjlgkjdflkjgldfkjgkldfjlg kdjfl gfd gdfjg lkfdjgl djflg dfjg iotrj kjgdlkfgld glkfdj g d";
			// getBytes without a charset uses the platform default encoding, so the byte count
			// printed for this text with non-ASCII characters depends on that encoding.
			byte[] bArr=s.getBytes();
			System.err.println("0. "+s+"\n Size : "+bArr.length);
			byte[] bArr2=new byte[bArr.length];
			CompressUtils cu=new CompressUtils();
			byte[] bArr3=cu.byteArrayCompressToGZIP(bArr);
			System.err.println("1. Size : "+bArr3.length);
			// bArr is passed as the target, so the text printed next is built from that array
			// after decompression, with the returned count as its size.
			int read=cu.byteArrayUnCompressFromGZIP(bArr3,bArr);
			System.err.println("2. "+new String(bArr)+"\n Size : "+read);
		
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	
	public static void main(String[] argv) {
		try
		{	TestZIP testZIP=new TestZIP();
			String driverName = "org.mariadb.jdbc.Driver";
			// Loads the MariaDB driver class so DriverManager can resolve the jdbc:mariadb URL
			// built below; user and password travel as URL query parameters.
			Class.forName(driverName).newInstance();

			String dbserver = "roihost:3306";
			String dbname = "roi";
			
			String user = "root";
			String password = "<password>";
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
			Connection conn = DriverManager.getConnection(cs);
			testZIP.test3(conn);
			conn.close();
			
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Ende Programm");
	}
	
}
