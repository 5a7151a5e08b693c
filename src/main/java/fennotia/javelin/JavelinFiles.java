/*
 * Static helpers for a document store on external storage: building and creating the documents and
 * working directories, copying, reading and writing raw bytes, and deleting or renaming a file
 * together with its ".xml" sibling. The path helpers only split strings at the last '/' or '.', so
 * they never touch the file system. Key characters are fetched from a native method on first use
 * and cached in a static array, which is what later calls return. readDocumentHeader combines two
 * steps: it reads at most the first 0x800 bytes with readFileBytes and passes them to
 * BlockCipher.decodeHeader.
 */
package fennotia.javelin;

import android.graphics.Bitmap;
import android.os.Environment;

import com.draneren.javelin.BlockCipher;
import com.draneren.javelin.DocumentData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JavelinFiles {
	
	/**
	 * Filled lazily by getKeyChars, which treats a zero in both the first and second entries as
	 * "not yet loaded". Every caller gets this same array, so a write into it is seen by all later
	 * callers.
	 */
	static private char[] keyChars = new char[ 32 ];
	
	/**
	 * Must stay sorted: isSystemDirName() does a binary search on it.
	 * Kept in String.compareTo order, which is case-sensitive and puts uppercase before lowercase,
	 * so "Makefile" sorts ahead of "acct". A name inserted out of that order can make lookups miss
	 * it or its neighbours.
	 */
	static private String[] systemDirNames = { "Makefile", "acct", "bionic", "bootable", "build", "cache", 
		"config", "cts", "d", "dalvik", "data", "dev", "development", "etc", "external", "frameworks", "hardware", "init",
		"out", "packages", "prebuilt", "proc", "root", "sbin", "sdk", "sqlite_stmt_journals", "sys", "system", "usbdrive",
		"vendor", "xko_90d" };
	
	static public String getDocumentsPath() {
		return Environment.getExternalStorageDirectory() + "/northwind/documents";
	}
	static public File getDocumentsDir() {
		// Gives null when the directory is missing and cannot be created (see ensureDirectory).
		return ensureDirectory( getDocumentsPath() );
	}
	
	static public String getJavelinDirPath() {		
		return Environment.getExternalStorageDirectory() + "/northwind/xko_90d";
	}
	
	static public File getJavelinDir() {
		return ensureDirectory( getJavelinDirPath() );
	}
	
	static public String getJavelinFilePath() {
		return getJavelinDirPath() + "/int.javelin.d";
	}
	
	/**
	 * The quality argument is ignored for PNG, which is lossless. I/O failures are swallowed, so
	 * the caller cannot tell success from failure, and a file created before the error is left
	 * behind.
	 */
	static public void saveBitmap( Bitmap bitmap, File file ) {
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream( file );
			BufferedOutputStream bufOut = new BufferedOutputStream( out, 16 * 1024 );
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, bufOut );
			bufOut.flush();
			bufOut.close();
			out.close();
		} catch( FileNotFoundException e ) {
		} catch( IOException e ) {
		}
	}
	
	static public boolean fileExists( String path ) {
		File dir = new File( path );
		return dir.exists();
	}
	
	/**
	 * The ".xml" file next to the target is removed first, then the target (recursively if it is a
	 * directory). If the xml file is missing, File.delete just returns false.
	 */
	static public void deleteWithXml( File file ) {
		String xmlPath = file.getAbsolutePath() + ".xml";
		File xmlFile = new File( xmlPath );
		xmlFile.delete();
		deleteRecursively( file );
	}
	
	/**
	 * Example: "/a/b/doc.pdf" renamed to "new.pdf" also moves "/a/b/doc.pdf.xml" to
	 * "/a/b/new.pdf.xml". Neither renameTo result is checked, so one rename can succeed while the
	 * other fails.
	 */
	static public void renameWithXml( File file, String newName ) {
		String xmlPath = file.getAbsolutePath() + ".xml";
		if( fileExists( xmlPath ) ) {
			File xmlFile = new File( xmlPath );
			String newXmlPath = getParentPath( xmlPath ) + "/" + newName + ".xml";
			File newXml = new File( newXmlPath );
			xmlFile.renameTo( newXml );
		}

		File parent = file.getParentFile();
		// A bare relative name has no parent File, so it is not renamed, even though its xml file,
		// found through the absolute path, may already have been.
		if( parent != null )
			file.renameTo( new File( parent, newName ) );
	}
	
	static public void deleteRecursively( File dir ) {
		// The directory is emptied first because File.delete fails on a non-empty directory. For a
		// plain file clearDirectory does nothing, and delete removes the file.
		clearDirectory( dir );
		dir.delete();
	}
	
	/**
	 * Copies only when nothing exists at path yet; if a file is already there, it returns false
	 * without writing. The input stream is never closed here, so the caller keeps ownership of it.
	 */
	static public boolean copyStreamToFile( InputStream inp, String path ) {
		final int bufSize = 10 * 1024;
		boolean ret = false;
		int nread = 0;
		try {
			File outputFile = new File( path );
			if( !outputFile.exists() ) {
				outputFile.createNewFile();
				byte[] buf = new byte[ bufSize ]; 
				FileOutputStream out = new FileOutputStream( outputFile );
				try {
					// A short read is not the end: only -1 is.
					while( ( nread = inp.read( buf, 0, buf.length ) ) != -1 )
						out.write( buf, 0, nread );
				} finally {
					out.close();
				}
				ret = true;
			}
		} catch (Exception e) {
			// A partial copy is removed, so that a later copy can write the file.
			new File( path ).delete();
		}
		return ret;
	}
	
	/**
	 * Deletes everything inside dir but keeps dir itself. For a subdirectory, deleteRecursively
	 * has already removed it, so child.delete then simply returns false.
	 */
	static public void clearDirectory( File dir ) {
		if( dir.isDirectory() ) {
		    String[] children = dir.list();
		    for (int i = 0; i < children.length; i++) {
		        File child = new File( dir, children[i] );
		        if( child.isDirectory() )
		        	deleteRecursively( child );
		        child.delete();
		    }
		}
	}
	
	/**
	 * Expects a bare name: "a.tar.gz" gives "gz", and a name without a dot gives "".
	 */
	static public String getFileExtension( String fileName ) {
		int lastDotPos = fileName.lastIndexOf( '.' );
		String ext = "";
		if( lastDotPos >= 0 ) { 
			ext = fileName.substring( lastDotPos + 1 );
		}
		return ext;
	}
	
	/**
	 * "a.tar.gz" gives "a.tar". Unlike getBaseName, a name with no dot gives "" rather than the
	 * name itself.
	 */
	static public String stripExtension( String fileName ) {
		int lastDotPos = fileName.lastIndexOf( '.' );
		String strippedFileName = "";
		if( lastDotPos >= 0 ) { 
			strippedFileName = fileName.substring( 0, lastDotPos );
		}
		return strippedFileName;
	}
	
	/**
	 * mkdirs also creates missing parents, and null comes back only when that fails, so callers
	 * must check for it. If a plain file already sits at path, it is returned as is.
	 */
	static public File ensureDirectory( String path ) {
		File dir = new File( path );
		if( !dir.exists() ) {
			boolean result = new File( path ).mkdirs();
			if( !result )
				return null;
			else
				return new File( path );
		} else
			return dir;
	}
	
	/**
	 * "/a/b/c.txt" gives "c.txt"; a path ending in '/' gives "".
	 */
	static public String getFileName( String path ) {
		int lastSlashPos = path.lastIndexOf( '/' );
		if( lastSlashPos >= 0 ) { 
			return path.substring( lastSlashPos + 1 );
		} else
			return path;
	}
	
	/**
	 * "/a/b/c.txt" gives "c"; a name with no dot comes back unchanged.
	 */
	static public String getBaseName( String path ) {
		String fileName = getFileName( path );
		int lastDot = fileName.lastIndexOf( '.' );
		if( lastDot >= 0 )
			return fileName.substring( 0, lastDot );
		else
			return fileName;
	}
	
	/**
	 * "/a/b/c" gives "/a/b", "/c" gives "", and a path with no '/' comes back whole.
	 */
	static public String getParentPath( String path ) {
		int lastSlashPos = path.lastIndexOf( '/' );
		if( lastSlashPos >= 0 ) { 
			return path.substring( 0, lastSlashPos );
		} else
			return path;
	}
	
	/**
	 * newname is a full target path, not a name within the same directory. The result is false
	 * when the source is missing or the rename fails.
	 */
	static public boolean renameIfExists( String path, String newname ) {
		boolean f = false;
		if( JavelinFiles.fileExists( path ) ) {
			try {
				f = new File( path ).renameTo( new File( newname ) );
			} catch( Exception e ) {	
			}
		}
		return f;
	}
	
	/**
	 * Native methods: their library must be loaded before the first call, or the call throws
	 * UnsatisfiedLinkError. getKeyChars uses the bytes from kprvi; JavelinGlobal.getSignatureChars
	 * uses the two strings.
	 */
	static public native byte[] kprvi();
	static public native String sdrugi();
	static public native String sprvi();

	/**
	 * Overwrites any existing file. When a catch returns, false is fixed as the result before
	 * finally runs, so the res = true set in finally does not change it.
	 */
	static public boolean writeBytesToFile( byte[] data, String path ) {
		boolean res = false;
		BufferedOutputStream buf = null;
		try {
			buf = new BufferedOutputStream( new FileOutputStream( path ) );
			buf.write( data );
		} catch( FileNotFoundException e ) {
			return res;
		} catch( IOException e ) {
			return res;
		} finally {
			try {
				if( buf != null ) {
					buf.close();
					res = true;
				}
			} catch( FileNotFoundException e ) {
			} catch( IOException e ) {
			}
		}
		return res;	
	}
	
	/**
	 * The result is always maxCount bytes long. A shorter file leaves the tail zero-filled; for
	 * example, a 100-byte file read with 0x800 gives 2048 bytes, of which the last 1948 are zero.
	 * A read of 0 bytes just loops again.
	 */
	static public byte[] readFileBytes( String path, int maxCount ) {
		
		File file = new File( path );
		int len = maxCount;
		byte[] buf = new byte[ len ];
		int pos = 0;
		
		BufferedInputStream bufInp = null;
		try {
			bufInp = new BufferedInputStream( new FileInputStream( file ) );
			while( pos < len ) {
				int cnt = bufInp.read( buf, pos, len - pos );
				if( cnt > 0 )
					pos += cnt;
				else if( cnt < 0 )
					break;
			}
		} catch( FileNotFoundException e ) 	{
			return null;
		} catch( IOException e ) {
			return null;
		} finally {
			try {
				if( bufInp != null )
					bufInp.close();
			} catch( FileNotFoundException e ) {
				// A failure on close discards the data that was read and returns null.
				return null;
			} catch( IOException e ) {
				return null;
			}
		}
		
		return buf;	
	}
	
	/**
	 * Sizes the buffer from File.length, cast to int. On success it appends "OK" to sb; otherwise
	 * it appends the error text and returns null. A missing file has length 0, so FileInputStream
	 * then supplies the not-found message.
	 */
	static public byte[] readFileBytesWithStatus( String path, StringBuilder sb ) {
		
		byte[] buf = null;
		int len = 0;
		
		try {
			File file = new File( path );
			len = (int)file.length();
			buf = new byte[ len ];
			int pos = 0;
			
			BufferedInputStream bufInp = null;
			try {
				bufInp = new BufferedInputStream( new FileInputStream( file ) );
				while( pos < len ) {
					int cnt = bufInp.read( buf, pos, len - pos );
					if( cnt > 0 )
						pos += cnt;
				}
			} finally {
				if( bufInp != null )
					bufInp.close();
			}
			
			sb.append( "OK" );
		} catch( FileNotFoundException e ) 	{
			sb.append( e.getLocalizedMessage() );
			buf = null;
		} catch( IOException e ) {
			sb.append( e.getLocalizedMessage() );
			buf = null;
		} catch( OutOfMemoryError e ) {
			sb.append( "Out of memory!" );
			System.runFinalization();
	        Runtime.getRuntime().gc();
	        System.gc();
			buf = null;

		}
		
		return buf;	
	}
	
	/**
	 * "& 0xff" maps each signed byte into 0..255, so byte -1 becomes char 255 rather than the
	 * sign-extended 0xFFFF. kprvi must return at least 32 bytes.
	 */
	static public char[] getKeyChars() {
		if( keyChars[ 0 ] == 0 && keyChars[ 1 ] == 0 ) {
			byte[] keyBytes = kprvi();
			for( int i = 0; i < 32; i++ ) {
				int b = (int) keyBytes[ i ] & 0xff;
				keyChars[ i ] = (char)b;
			}
		}
		
		return keyChars;	
	}
	
	/**
	 * Binary search with a case-sensitive compareTo, so "makefile" is not found. For "data" the
	 * probes are "frameworks", "cts", "dev", "dalvik" and then "data", at index 10 of the 31
	 * entries.
	 */
	static public boolean isSystemDirName( String name ) {
		boolean found = false;
		int lo = 0;
		int hi = systemDirNames.length - 1;
		while( lo <= hi ) {
			int m = (lo + hi) >> 1;
			int r = name.compareTo( systemDirNames[ m ] );
			if( r > 0 )
				lo = m + 1;
			else if( r < 0 )
				hi = m - 1;
			else {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	static public boolean xmlFileExists( String path ) {
		// Appends to the whole name, so "doc.pdf" checks "doc.pdf.xml", the same naming that
		// deleteWithXml and renameWithXml use.
		path += ".xml";
		File file = new File( path );
		return file.exists();
	}
	
	static public void clearJavelinDir() {
		
		// getJavelinDir creates the directory if it is missing. Only top-level entries are
		// deleted: a non-empty subdirectory survives, because File.delete fails on it.
		File[] files = getJavelinDir().listFiles();
		
		if( files != null ) {
		
			for( int i = 0; i < files.length; i++ ) {
				files[ i ].delete();
			}
		}
	}
	
	static public DocumentData readDocumentHeader( String path ) {
		DocumentData dat = null;
		// 0x800 is 2048 bytes, zero-padded for shorter files. The result is null when the read
		// fails or decodeHeader returns nonzero.
		byte[] inputBuffer = readFileBytes( path, 0x800 );
		if( inputBuffer != null ) {	
			DocumentData docData = new DocumentData();
			int err = BlockCipher.decodeHeader( inputBuffer, docData );
			if( err == 0 ) // no error
				dat = docData;
		}
		return dat;
	}
}
