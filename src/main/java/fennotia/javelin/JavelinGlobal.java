/*
 * Process-wide static state and helpers shared across the app: it holds the app and callback
 * references, the ids of downloads it queued, the current progress dialog, a lazily loaded
 * document id map and a cached key buffer. Other helpers show alerts, append to a size-capped log,
 * unpack and format packed date codes, check connectivity, copy stored preferences into the PDF
 * library's Global fields, and build a signature by hashing two native strings together with build
 * properties. The document id map is read from the documents directory on first use by hasDocId,
 * getDocIdMap or removeDocId. Changes to it reach disk only when saveDocIdMap is called.
 */
package fennotia.javelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.draneren.javelin.AuthTask;
import com.draneren.javelin.BusyDialog;
import com.draneren.javelin.DocIdStore;
import com.draneren.javelin.JavelinApp;
import com.draneren.javelin.RecentStore;
import com.radaee.pdf.Global;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class JavelinGlobal {
	
	private static JavelinApp app = null;
	private static AuthTask callback = null;
	private static Vector downloadIds = new Vector();
	/**
	 * Only the dialog from the latest showProgress is tracked, and dismissProgress closes just
	 * that one.
	 */
	private static ProgressDialog progressDialog = null;
	private static BusyDialog busyDialog = null;
	/**
	 * Filled lazily by getKeyBuffer, which uses the same zero check as JavelinFiles.keyChars but
	 * its own native source.
	 */
	private static char[] keyBuffer = new char[ 32 ];
	private static String serverHost = "www.acmesoft.example";
	private static String servicePath = "/Service.asmx";
	
	/**
	 * null means "not loaded yet". If DocIdStore.load returns null, the field stays null and every
	 * later access tries the load again. Being public, it can also be replaced directly.
	 */
	public static Hashtable docIdMap = null;
	
	public static long getVersionCode() {
		return 1;
	}
	
	public static String getVersionDate() {
		return "2017-02-16";
	}

	public static String getWebsite() {
		return "http://acmesoft.example/";
	}
		
	public static String getServerUrl() {
		return "http://www.northwind.example";
	}
	
	public static void setApp( JavelinApp appRef ) {
		app = appRef;
	}
	
	public static AuthTask getCallback() {
		return callback;
	}
	
	public static void setCallback( AuthTask callbackRef ) {
		callback = callbackRef;
	}
	
	/**
	 * The ids of the downloads this app queued. Duplicates are allowed. unregisterDownload drops
	 * one entry per call, so an id added twice stays registered until it has been removed twice.
	 * Ids are boxed as Long, so lookups must also pass a long.
	 */
	public static int registerDownload( long id ) {
		downloadIds.add( id );
		return downloadIds.size();
	}
	
	public static int unregisterDownload( long id ) {
		int i = downloadIds.indexOf( id );
		// Removes only the first matching entry.
		if( i != -1 )
			downloadIds.removeElementAt( i );
		return downloadIds.size();
	}
	
	public static boolean isRegisteredDownload( long id ) {
		return downloadIds.indexOf( id ) != -1;
	}
	
	/**
	 * Cannot be cancelled by back or by touching outside; the OK button has no listener, so it
	 * only closes the dialog.
	 */
	public static void showMessage( Context context, String title, String message ) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( title );
        
		builder.setMessage( message )
		       .setCancelable( false )
		       .setPositiveButton( "OK", null );
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void showResourceAlert( Context context, int rstitle, int rsmessage ) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
        // Both ids are resolved before building; an unknown id throws Resources.NotFoundException.
        String title = context.getResources().getString( rstitle );
        String message = context.getResources().getString( rsmessage );
        builder.setTitle( title );
        
		builder.setMessage( message )
		       .setCancelable( false )
		       .setPositiveButton( "OK", null );
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void showProgress( Context context, String message ) {
        // Indeterminate with an empty title. A dialog from an earlier call that was not dismissed
        // is no longer reachable from this field.
        progressDialog = ProgressDialog.show( context, "", message, true );
        progressDialog.show();
	} 
	
	public static void dismissProgress() {
		if( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Appends one line to the log under the northwind folder. Once the file exceeds 200 * 1024 =
	 * 204800 bytes after a write, it becomes logName + ".bkp", replacing any older backup, and the
	 * next call starts a new file. All failures are ignored.
	 */
	public static void appendLog( String logName, String message ) {
		
		String logPath = Environment.getExternalStorageDirectory() + "/northwind/" + logName;
		
		File file = new File( logPath );
		if( !file.exists() )
			try {
				file.createNewFile();
			} catch( Exception e ) {
				
			}
		try {
			BufferedWriter output = new BufferedWriter( new FileWriter( file, true ) );
			output.append( message );
			output.newLine();
			output.close();
			file = new File( logPath );
			if( file.length() > 200 * 1024 ) {
				File bkpFile = new File( logPath + ".bkp" );
				// The old backup is deleted first so that the rename target is free; both branches
				// rename to the same path.
				if( bkpFile.exists() ) {
					bkpFile.delete();
					file.renameTo( new File( logPath + ".bkp" ) );
				} else
					file.renameTo( bkpFile );
			}
		} catch( Exception e ) {
			
		}
		
	}
	
	public static void toastActiveDownloads( Activity activity ) {
		 
		DownloadManager dmDownloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
		if( dmDownloadManager != null ) {
			// Status constants are bit flags, so OR-ing them selects all three states. Only
			// downloads whose id is registered are listed.
			Cursor crDownloads = dmDownloadManager.query(
					new DownloadManager.Query().setFilterByStatus(
							DownloadManager.STATUS_PENDING |
							DownloadManager.STATUS_SUCCESSFUL |
							DownloadManager.STATUS_FAILED ) );
			// Collects the URIs of matching registered downloads, one per line, into a single long
			// toast; nothing is shown when none match.
			if( crDownloads != null ) {
				String msg = "";
				while(crDownloads.moveToNext() ) {
					long id = crDownloads.getLong( crDownloads.getColumnIndex( DownloadManager.COLUMN_ID ) );
					if( isRegisteredDownload( id ) ) {
						String uri = crDownloads.getString( crDownloads.getColumnIndex( DownloadManager.COLUMN_URI ) );
						if( uri != null )
							msg += uri + "\n";
					}
				}
				crDownloads.close();
				if( msg.length() > 0 ) {
					Toast.makeText( activity, msg, Toast.LENGTH_LONG ).show();
				}
			}
		}
	}
	
	public static Date decodeDate( int dateCode ) {
		// The packed code holds the year in the high 16 bits, the month in bits 8-15 and the day
		// in the low 8 bits; 0x00010203 gives 1, 2 and 3. The deprecated Date constructor counts
		// the year from 1900 and the month from 0, and these values are passed through unchanged.
		int year = (int) (((long) dateCode & 0xffff0000) >> 16);
		int mon = (int) (((long) dateCode & 0xff00) >> 8);
		int day = (int) (((long) dateCode & 0xff));
		return new Date( year, mon, day );
	}
	
	public static String formatDate( int dateCode ) {
		Date date = decodeDate( dateCode );
		// getYear and getMonth return the same offset values, so 0x00010203 formats as
		// "0001-02-03". An out-of-range day or month is first rolled over by Date.
		return String.format( "%04d-%02d-%02d", date.getYear(), date.getMonth(), date.getDate() );
	}
	
	public static boolean isNetworkAvailable( Context context ) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 	
	    if( cm == null )
	        return false;
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // True only when there is an active network and it reports itself as connected.
	    if( ni != null && ni.isConnected() )
	        return true;
	    else
	        return false;
	}

	/**
	 * The result is "35" followed by 13 digits, each the last digit of one Build field's length (a
	 * 12-character BRAND contributes '2'), 15 characters in all. Different devices can produce the
	 * same id.
	 */
	public static String getDeviceId() {
		String id = "35";
		id += Build.BOARD.length() % 10;
		id += Build.BRAND.length() % 10;
		id += Build.CPU_ABI.length() % 10;
		id += Build.DEVICE.length() % 10; 
		id += Build.DISPLAY.length() % 10;
		id += Build.HOST.length() % 10;
		id += Build.ID.length() % 10;
		id += Build.MANUFACTURER.length() % 10;
		id += Build.MODEL.length() % 10;
		id += Build.PRODUCT.length() % 10;
		id += Build.TAGS.length() % 10;
		id += Build.TYPE.length() % 10;
		id += Build.USER.length() % 10;
		return id;
	}
	
	/**
	 * The same 13 fields in the same order as getDeviceId, joined with spaces. This string feeds
	 * getSignatureChars, so changing the fields or their order changes the signature.
	 */
	public static String getBuildInfo() {
		String info = Build.BOARD;
		info += " " + Build.BRAND;
		info += " " + Build.CPU_ABI;
		info += " " + Build.DEVICE;
		info += " " + Build.DISPLAY;
		info += " " + Build.HOST;
		info += " " + Build.ID;
		info += " " + Build.MANUFACTURER;
		info += " " + Build.MODEL;
		info += " " + Build.PRODUCT;
		info += " " + Build.TAGS;
		info += " " + Build.TYPE;
		info += " " + Build.USER;
		return info;
	}
	
	public static String getDeviceSummary() {
		String info = "[";
		info += Build.CPU_ABI;
		info += " " + Build.DEVICE;
		info += " " + Build.MANUFACTURER;
		info += " " + Build.MODEL;
		info += " " + Build.PRODUCT;
		info += "]";
		return info;
	}
	
	// Turns a date of the form "D:YYYYMMDD..." into "YYYY-MM-DD"
	public static String normalizeDate( String s ) {
		if( s == null || s.length() == 0 )
			s = "";
		else if( s.length() >= 10 && s.charAt( 0 ) == 'D' && s.charAt( 1 ) == ':' ) {
			s = s.substring( 2, 6 ) + "-" + s.substring( 6, 8 ) + "-" + s.substring( 8, 10 );
		}
		return s;
	}
	
	public static void saveRecent( String title ) {
		// Each call builds a fresh RecentStore over "recent.dat"; nothing is cached between calls.
		RecentStore store = new RecentStore( "recent.dat" );
		store.add( title );
		store.save();
	}
	
	public static List getRecentList() {
		RecentStore store = new RecentStore( "recent.dat" );
		return store.getList();
	}
	
	public static String getRecent( String docId ) {
		RecentStore store = new RecentStore( "recent.dat" );
		return store.find( docId );
	}
	
	public static void loadPdfSettings( Context context ) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
		// Every preference is stored as a string and parsed here; text that is not a number throws
		// NumberFormatException, which is not caught.
		Global.k = Integer.parseInt( pref.getString( "display_mode", "1" ) );
		String penColour = pref.getString( "pen_colour", "ff000000" );
		// A "0x" prefix is accepted by dropping everything up to the first 'x'. "0xff00ff00" is
		// parsed as a long, 4278255360, and cast to the int -16711936; Integer.parseInt would
		// reject eight hex digits with the top bit set.
		int xpos = penColour.indexOf( 'x' );
		if( xpos >= 0 )
			penColour = penColour.substring( xpos + 1 );
		Global.b = (int)Long.parseLong( penColour, 16 );
		Global.c = (int)Long.parseLong( pref.getString( "pen_thickness", "1" ), 10 );
		String rectColour = pref.getString( "rectangle_colour", "ffff0000" );
		xpos = rectColour.indexOf( 'x' );
		if( xpos >= 0 )
			rectColour = rectColour.substring( xpos + 1 );
		Global.d = (int)Long.parseLong( rectColour, 16 );
	}
	
	public static String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance ("MD5");
            md.update( message.getBytes() );
            byte[] hash = md.digest ();
            StringBuffer sb = new StringBuffer ();
            for (int i = 0; i < hash.length; ++i) {
              // OR-ing with 0x100 always yields three hex digits, so substring(1, 3) keeps two
              // with a leading zero: byte 0x0a gives "10a", then "0a". getBytes uses the platform
              // default charset.
              sb.append( Integer.toHexString( ( hash[ i ] & 0xFF ) | 0x100).substring( 1, 3 ) );
            }
            return (sb.toString ());
        }
        catch( Exception e ) {
           return ("MD-ERROR");
        }
    }
	
	/**
	 * The message is the native prefix, the build info, the native suffix and the device id,
	 * hashed to 32 hex characters. Characters at even positions are then lowered by '0' (48) and
	 * those at odd positions raised by 48, so an 'a' (97) at index 0 becomes 49.
	 */
	public static char[] getSignatureChars() {
		
		String prefix = JavelinFiles.sprvi();
		String suffix = JavelinFiles.sdrugi();
				
		String info = JavelinGlobal.getBuildInfo();
		String id = JavelinGlobal.getDeviceId();		
		String msg = prefix + info + suffix + id;				
		String md5Hex = md5Hex( msg );
		char[] sigChars = md5Hex.toCharArray();
		
		for ( int i = 0; i < sigChars.length; i++ ) {
			if ( i % 2 == 0 ) {
				sigChars[ i ] -= '0';
			} else {
				sigChars[ i ] += '0';
			}
		}
		
		return sigChars;
	}
	
	public static String getOsVersionInfo() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("ver").append(Build.VERSION.RELEASE);

		// For these static fields getInt ignores its object argument. A field that fails to read
		// keeps the value -1, which never equals SDK_INT. Every name whose value matches SDK_INT
		// is appended, for example "ver" + release + " | NAME | sdk=N".
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for ( Field field : fields ) {
			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				strBuilder.append(" | ").append(fieldName).append(" | ");
				strBuilder.append("sdk=").append( fieldValue);
			}
		}
		return strBuilder.toString();
	}
	
	/**
	 * False also when the map could not be loaded; otherwise true only if the key is present.
	 */
	public static boolean hasDocId( String mainDocId ) {
		if( docIdMap == null )
			docIdMap = DocIdStore.load( JavelinFiles.getDocumentsDir() + "/maindocid.map" );
		if( docIdMap == null )
			return false;
		else
			return docIdMap.get( mainDocId ) != null;		
	}
	
	public static Hashtable getDocIdMap() {
		// Can still return null if loading fails.
		if( docIdMap == null )
			docIdMap = DocIdStore.load( JavelinFiles.getDocumentsDir() + "/maindocid.map" );
		return docIdMap;		
	}
	
	public static native byte[] kdrugi();
	
	/**
	 * Works like JavelinFiles.getKeyChars but with kdrugi and its own buffer; kdrugi must return
	 * at least 32 bytes.
	 */
	static public char[] getKeyBuffer() {
		if( keyBuffer[ 0 ] == 0 && keyBuffer[ 1 ] == 0 ) {
			byte[] keyBytes = kdrugi();
			for( int i = 0; i < 32; i++ ) {
				int b = (int) keyBytes[ i ] & 0xff;
				keyBuffer[ i ] = (char)b;
			}
		}
		
		return keyBuffer;	
	}
	
	static public void saveDocIdMap() {
		// Does nothing if the map was never loaded, so no empty map is written over the stored
		// file.
		if( docIdMap != null )
			DocIdStore.save( JavelinFiles.getDocumentsDir() + "/maindocid.map", docIdMap );
	}
	
	static public void removeDocId( String mainDocId ) {
		// Changes only the in-memory map; saveDocIdMap must be called for the removal to reach
		// disk.
		if( docIdMap == null )
			docIdMap = DocIdStore.load( JavelinFiles.getDocumentsDir() + "/maindocid.map" );
		if( docIdMap != null )
			docIdMap.remove( mainDocId );
	}
	
	public static String getHttpStatusText( int statusCode ) {
		// Only 400 through 417 have names; any other code, such as 500, falls through to the
		// default text.
		switch(statusCode) {
			case 400:
				return "400 Bad Request";
			case 401:
				return "401 Unauthorized";
			case 402:
				return "402 Payment Required";
			case 403:
				return "403 Forbidden";
			case 404:
				return "404 Not Found";
			case 405:
				return "405 Method Not Allowed";
			case 406:
				return "406 Not Acceptable";
			case 407:
				return "407 Proxy Authentication Required";
			case 408:
				return "408 Request Timeout";
			case 409:
				return "409 Conflict";
			case 410:
				return "410 Gone";
			case 411:
				return "411 Length Required";
			case 412:
				return "412 Precondition Failed";
			case 413:
				return "413 Request Entity Too Large";
			case 414:
				return "414 Request-URI Too Long";
			case 415:
				return "415 Unsupported Media Type";
			case 416:
				return "416 Requested Range Not Satisfiable";
			case 417:
				return "417 Expectation Failed";
			default:
				return String.format( "%d Unknown errror", statusCode );
		}
	}
	
	public static String getServicePath() {
		return servicePath;
	}
	
	public static String getServerHost() {
		return serverHost;
	}

	public static void dismissBusy() {
		// Clears the reference after dismissing, so a second call does nothing.
		if( busyDialog != null ) {
			busyDialog.dismiss();
			busyDialog = null;
		}
	}
	
	public static void doNothing() {
	}
	
	
}
