/*
 * Lets the user browse a documents folder, either as a plain file grid or as a downloaded catalog,
 * and open PDF or encrypted .drmz documents from it. The system DownloadManager fetches catalog
 * entries and thumbnails. `currentDir` is the shared state: `showDirectory` sets it, stores it as
 * the application's document home, and then shows either `CatalogAdapter` or `FileListAdapter`
 * depending on `isPathValid`. Downloads are queued by `startDownload` into temporary files, and
 * `finishDownload` handles them by real extension. Encrypted documents need counters in
 * `DatabaseInitializer`; when these are missing, `AuthCodeActivity` runs first, and its result
 * (request 11) stores the counters and calls `openDrmDocument`.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class FileBrowserActivity extends Activity implements Preference.OnPreferenceChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener, FolderPickListener, OperationListener
{

	//=======================================================Attributes===================================================
	
	private GridView	  		gridView;
	/**
	 * The buttons stay null until `bindButtons` runs. `showDirectory` checks them for null because
	 * `onCreate` calls it before the layout and buttons exist.
	 */
	private ImageButton   		btnDownload = null;
	private ImageButton   		btnRefresh = null;
	private ImageButton   		btnInfo = null;
	/**
	 * The grid item that is highlighted now. `onItemSelected` deselects it before selecting the
	 * new view, so at most one item is highlighted.
	 */
	private SelectableItemView	selectedView;
	/**
	 * Holds `File` objects for file-list mode. A grid item id is used directly as an index into
	 * it. When the folder is not the documents root, element 0 is the parent folder. `onCreate`
	 * must create it before the first `showDirectory`, which clears it.
	 */
	ArrayList					entries;
	/**
	 * Only `showDirectory` assigns it. Every path built for opening, downloading or catalog
	 * folders is relative to it.
	 */
	File						currentDir;
	/**
	 * This is false when the activity was started with some action other than `ACTION_MAIN`. Then
	 * choosing a file returns it to the caller instead of opening it.
	 */
	private boolean				openFiles;
	private FileTask			lastTask = null;
	private BroadcastReceiver	mShutDownReceiver = null;
	/**
	 * `startScan` sets this, and `onFolderPicked` reads it as the file to move.
	 */
	private String 				itemPath = null;
	public boolean  			mCancelled = false;
	private String[] 			fileFilters;
	
	//================================================= End of Java Attributes=============================================
	
	String describeDownloadStatus(Cursor cursor)
	{
		// The cursor must already be on a row. A status outside the five known cases leaves this
		// default text.
		String strDesc = "Download is nowhere in sight";

		// Only failed and successful are final states, so only they dismiss the busy indicator.
		// Paused, pending and running change only the text.
		switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
		case DownloadManager.STATUS_FAILED:
			JavelinGlobal.dismissBusy();
			JavelinGlobal.doNothing();
			strDesc = "Download failed!";
			strDesc += "\n";
			strDesc += cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
			strDesc += "\n";
			// The failure text lists the source URI and the reason code from `COLUMN_REASON`,
			// turned into words by `getHttpStatusText`.
			strDesc += JavelinGlobal.getHttpStatusText(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
			break;

		case DownloadManager.STATUS_PAUSED:
			strDesc = "Download paused!";
			break;

		case DownloadManager.STATUS_PENDING:
			strDesc = "Download pending!";
			break;

		case DownloadManager.STATUS_RUNNING:
			strDesc = "Download in progress!";
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
			JavelinGlobal.dismissBusy();
			JavelinGlobal.doNothing();
			strDesc = "Download complete!";
			break;

		default:
			break; 
		}

		return strDesc;
	}

	private void init()
	{
	}
	
	//============================================================= Event handler =============================
	
	private void openEntry(int pos)
	{
		// Used only in catalog mode, so the adapter is assumed to be a `CatalogAdapter`. `pos` is
		// the grid item id and indexes the catalog entries directly.
		CatalogAdapter adapter = (CatalogAdapter)gridView.getAdapter();
		CatalogInfo catInfo = (CatalogInfo) adapter.getCatalog().getEntries().get(pos);
		openItem(catInfo);
	}
	
	private void openDocumentInfo(DocumentMetadata docInfo, DocumentData docData, DocumentCounters counters, CatalogInfo info)
	{
		Intent         intent;
		intent = new Intent(this, DocumentInfoActivity.class);
		JavelinApp app = (JavelinApp)getApplication();		
		app.setDocumentInfoPanels(docInfo, docData, counters, info);
		startActivity(intent);
	}
	
	
	
	/**
	 * The item is stored on the application first, so it is set even when the branch below ends in
	 * a dialog or a new folder.
	 */
	private void openItem(CatalogInfo item)
	{
		((JavelinApp)getApplication()).setCatalogItem(item);
		switch (item.getKind())
		{
		// Kind 0 is a folder entry. A null path is ignored and the view stays where it is.
		case 0:
			// catalog folder entry
			{
				String path = item.getPath();
				if (path != null)
				{
					File dir = new File(path);
					showDirectory(dir);
				}
			}
			break;
		default:
			{
				boolean isZip = JavelinFiles.getFileExtension(item.getFileName()).toLowerCase().equals("zip");
				// The file is not on disk yet. For a zip, the catalog it produced may already be
				// here. If the source URL's base name plus ".xml" exists in `currentDir`, the
				// folder with that path minus its extension is opened and no download is offered.
				if (!JavelinFiles.fileExists(currentDir.getAbsolutePath() + "/" + item.getFileName()))
				{
					if (isZip)
					{
						String path = currentDir.getAbsolutePath() + "/" + JavelinFiles.getBaseName(item.getSourceUrl()) + ".xml";
						if (new File(path).exists())
						{
							File dir = new File(JavelinFiles.stripExtension(path));
							showDirectory(dir);
							break;
						}
					}
					confirmDownload(item);
				}
				else
				{
					// The file exists. PDFs go straight to the reader with the catalog thumbnail.
					// Other non-xml files (such as .drmz) go through `openItemFile` and the
					// counter check in `openPath`.
					if (JavelinFiles.getFileExtension(item.getFileName()).toLowerCase().equals("pdf"))
					{
						openPdf(currentDir.getAbsolutePath() + "/" + item.getFileName(), item.getThumbName());
					}
					else
					if (JavelinFiles.getFileExtension(item.getFileName()).toLowerCase().equals("xml"))
					{
						if (!JavelinFiles.fileExists(currentDir.getAbsolutePath() + "/" + item.getFileName()))
						{
							confirmDownload(item);
						}
						else
						{
							// A catalog xml is shown as a sibling folder named after its base
							// name. That folder is created on first use and its catalog is shown
							// by `showDirectory`.
							String path = currentDir.getAbsolutePath() + "/" + JavelinFiles.getBaseName(item.getFileName());
							File dir = new File(path);
							if (!dir.exists())
							{
								dir.mkdir();
							}
							showDirectory(dir);
						}
					}
					else
					{
						openItemFile(item);
					}
				}
				break;
			}
		}
	}

	
	
	/**
	 * Synchronized because several event paths (resume, download completion, navigation) all end
	 * here and rewrite `currentDir` and the adapter.
	 */
	private synchronized void showDirectory(File directory)
	{
		currentDir = directory;
		JavelinApp app = (JavelinApp)getApplication();
		String path = currentDir.getAbsolutePath();
		// Done for every folder shown, so each visited folder gets a `.nomedia` marker.
		createNoMediaFile(path);
		app.setDocumentHome(path);
		// The new home is stored before `isPathValid` is asked. The answer picks catalog mode,
		// with the download button hidden and disabled, or file-list mode, with it shown.
		if (app.isPathValid())
		{
			showCatalog();
			if (btnDownload != null)
			{
				btnDownload.setVisibility(View.INVISIBLE);
				btnDownload.setEnabled(false);
			}
			if (btnRefresh != null)
			{
				btnRefresh.setEnabled(true);	
			}			
		}
		else
		{
			refreshList();
			if (btnDownload != null)
			{				
				btnDownload.setEnabled(true);
				btnDownload.setVisibility(View.VISIBLE);
			}
			if (btnRefresh != null)
			{
				btnRefresh.setEnabled(true);
			}
		}
	}

	//==================================================================Document opening===================================================
	
	void openDocument(File file, CatalogInfo catInfo)
	{
		// Any of the three may stay null. `openDocumentInfo` still runs and gets whatever was
		// gathered. The only exception is a PDF that fails to open, which returns early with an
		// alert.
		DocumentMetadata 		docInfo = null;
		DocumentData	 	docData = null;
		DocumentCounters	counters = null;
		
		if (file != null)
		{
			String  path = file.getAbsolutePath();
			long  size = file.length();
			String ext = JavelinFiles.getFileExtension(file.getAbsolutePath()).toLowerCase();
			if ( ext.equals( "pdf" ) )
			{
				Document doc = new Document();
				// A nonzero result means the PDF could not be opened. The info screen is then
				// skipped entirely.
				int error = doc.a(file.getAbsolutePath(), "");
				if (error != 0)
				{
					JavelinGlobal.showResourceAlert(this, R.string.error, R.string.open_err);
					return;
				}
				else
				{
					docInfo = new DocumentMetadata();
					docInfo.setDocument(doc);
					doc.a();
					doc = null;
				}
			}
			else
			if ( ext.equals( "drmz" ) )
			{
				// For .drmz the order is fixed: the header gives the id and key, the id gives the
				// counters, and the key decrypts the file bytes. Only then can the decrypted
				// stream be parsed as a PDF.
				docData = JavelinFiles.readDocumentHeader(file.getAbsolutePath());
				if (docData != null)
				{
					counters = DatabaseInitializer.getCounters(docData.id);
					StringBuilder result = new StringBuilder();
					byte[] data = JavelinFiles.readFileBytesWithStatus(file.getAbsolutePath(), result);
					if (data != null)
					{
						MemoryStream stream = BlockCipher.decrypt(this, data, docData.key);
						if (stream != null)
						{
							Document doc = new Document();
							int error = doc.a(stream, "");
							if (error != 0)
							{
								// A failed parse, decrypt, read or header leaves `docInfo` null.
								// The info screen still opens with the header and counters found
								// so far.
								docInfo = null;
							}
							else
							{
								docInfo = new DocumentMetadata();
								docInfo.setDocument(doc);
								doc.a();
								doc = null;
								// Runs only after a successful parse. It clears the working
								// directory and then requests finalization and garbage collection.
								JavelinFiles.clearJavelinDir();
								System.runFinalization();
								Runtime.getRuntime().gc();
								System.gc();
							}
						}
						else
						{
							docInfo = null;
						}
					}
					else
					{
						docInfo = null;
					}
				}
				else
				{
					docInfo = null;
				}
			}
			if (docInfo != null)
			{
				// The size is read before parsing and the path is the original file. A .drmz
				// therefore shows its encrypted file's size.
				docInfo.fileName = path;
				docInfo.fileSize = size;
			}
		}
		openDocumentInfo(docInfo, docData, counters, catInfo);
	}
	
	void showRenameDialog(File src, File dst)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(getResources().getString(R.string.rename));
		alertBuilder.setMessage(src.getAbsolutePath());
		// The text field is handed to `RenameConfirmListener`, which reads it only when OK is
		// pressed.
		final EditText input = new EditText(this);
		alertBuilder.setView(input);
		alertBuilder.setPositiveButton(getResources().getString(R.string.ok), new RenameConfirmListener(this, input, src, dst));
	    alertBuilder.setNegativeButton(getResources().getString(R.string.cancel), new RenameCancelListener(this));
		alertBuilder.show();	
	}
	
	//==================================================File Item options dialog===================================================
	
	 private void showItemOptions(File src, File dst, CatalogInfo info)
	 {
		 // The menu is chosen by what is known. A catalog item with a local file gets
		 // `file_options`, and one without a local file gets `file_options_info`. A plain file
		 // gets `file_options_2` when "<path>.xml" exists beside it, and `file_options_1`
		 // otherwise.
		 int res = R.array.file_options_1;
		 if (info != null)
		 {
			 if (src != null)
			 {
				 res = R.array.file_options;
			 }
			 else
			 {
				 res = R.array.file_options_info;
			 }
		 }
		 else
		 {
			 if (JavelinFiles.fileExists(src.getAbsolutePath() + ".xml"))
			 {
				 res = R.array.file_options_2;
			 }
		 }
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.gallery_thumb);
				builder.setItems(res, new FileOptionsListener(this, info, src, dst));
			AlertDialog alert = builder.create();
			alert.show();
	 }
	
	private void openPdf(String path, String thumbName)
	{
		Intent intent;
		// Only .pdf paths start the reader directly, under request 111, whose result clears the
		// working directory. Everything else goes to `openPath` without a catalog item.
		// `thumbName` may be null here.
		if (JavelinFiles.getFileExtension(path).toLowerCase().equals("pdf"))
		{
			intent = new Intent(this, PDFReaderAct.class);
			intent.putExtra("FILE_NAME", path);
			intent.putExtra("THUMB_NAME", thumbName);
			startActivityForResult(intent, 111);
			JavelinGlobal.showProgress(this, getResources().getString(R.string.loading_msg));
		}
		else
		{
			openPath(path, null);
		}		
	}
	
	/**
	 * Returns false only when the header cannot be read. A document that still needs an
	 * authorisation code counts as true.
	 */
	private boolean openPath(String path, CatalogInfo item)
	{
		boolean res = false;				
		DocumentData   docData = JavelinFiles.readDocumentHeader(path);
		if (docData == null)
		{
			JavelinGlobal.showResourceAlert(this, R.string.error, R.string.header_err);
		}
		else
		{
			docData.path = path;
			JavelinGlobal.showProgress(this, getResources().getString(R.string.loading_msg));			
			res = true;
			DocumentCounters counters = DatabaseInitializer.getCounters(docData.id);
			// With no counters, or an open counter of 0, the progress is dismissed and the user
			// must enter a code again. In the second case the stale record is removed first.
			if (counters == null)
			{
				JavelinGlobal.dismissProgress();
				requestAuthCode(docData);
			} 
			else if (counters == null || counters.getOpenCounter() == 0)
			{
		    	JavelinGlobal.dismissProgress();
		    	DatabaseInitializer.remove(docData.id);
		    	requestAuthCode(docData);
		    	
			} else
			{
				docData.catalogItem = item;
				// When opens remain, the catalog item is attached and the open is posted 100 ms
				// later. The progress dialog stays up until then.
				new Handler().postDelayed(new OpenDelayedTask(this, docData), 100);
			}			
		}	
		return res;
	}
	
	//========================================================= Lifecycle Control=====================================================
	
	private void setupView()
	{
		Display  display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.main_fb);
		gridView = (GridView) findViewById(R.id.gridView1); 
		// Integer division with a floor of 2. A 1200-pixel-wide display gives 1200/260 = 4
		// columns. A 480-pixel one gives 1, which is raised to 2.
		int numColumns = display.getWidth()/260;
		if (numColumns < 2)
		{
			numColumns = 2;
		}
		gridView.setNumColumns(numColumns);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemSelectedListener(this);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalSpacing(30);
		JavelinApp app = (JavelinApp)getApplication();
		// Uses the same test as `showDirectory`, so the adapter matches the mode that `currentDir`
		// was last shown in.
		if (app.isPathValid())
		{
			gridView.setAdapter(new CatalogAdapter(currentDir.getAbsolutePath(), 
					getApplicationContext()));
		}
		else
		{
			gridView.setAdapter(new FileListAdapter(this));
		}
	}
	
	

	
	//===============================================Process File Selection/Opening===================================
	
	private void openFromList(int i)
	{
		// The id indexes `entries`, so the parent entry at index 0 works like any folder. The
		// catalog item is cleared because list files have none.
		File file = (File) entries.get(i);
		((JavelinApp)getApplication()).setCatalogItem(null);
		if (file.isDirectory())
		{
			showDirectory(file);
		}
		else if (!openFiles) 
		{
			// Picker mode: the chosen file goes back to the caller as an `ACTION_PICK` result and
			// the activity closes.
			Uri data = Uri.fromFile(file);
			setResult(Activity.RESULT_OK, new Intent(android.content.Intent.ACTION_PICK,data));
			
			finish();
		}
		else
		{
			// The thumbnail is assumed to sit beside the file. For example, "/d/book.drmz" gives
			// "/d/book.png".
			String imageName = JavelinFiles.stripExtension(file.getAbsolutePath()) + ".png";
			openPdf(file.getAbsolutePath(), imageName);
		}
	}
		
	//============================================== Download Confirmation Dialog==========================================
	
	private void confirmDownload(final CatalogInfo item)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.getTitle());
		// The dialog cannot be dismissed by back or an outside tap; the user must answer yes or
		// no.
		builder.setMessage(R.string.wish_to_download)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DownloadConfirmListener(this, item, this))			
			.setNegativeButton(R.string.no, new DownloadCancelListener(this));
		builder.create().show();
	}
	
	
	//=========================================================Start Authorisation Code Activity from Downloaded Document===============================
	
	private void requestAuthCode(DocumentData loader)
	{
		Intent intent;
		
		intent = new Intent(this, AuthCodeActivity.class);
		// The loader is parked on the application and any cached bytes are cleared. The request 11
		// branch of `onActivityResult` reads it back from there.
		JavelinApp app = (JavelinApp)getApplication();
		app.setLoader(loader);
		app.setBytes(null);
		startActivityForResult(intent, 11);
	}

	
	//=========================================================Delete Confirmation Dialog=========================================
	
	void confirmDelete(final File file)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(file.getName());
		builder.setMessage(R.string.wish_to_delete)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DeleteConfirmListener(this, file))			
			.setNegativeButton(R.string.no, new DeleteCancelListener(this));
		builder.create().show();
	}
		
	
	//=======================================Setup Controls ===================================
	private void bindButtons()
	{
		// `findViewById` works only after `setContentView`, so this must run after `setupView`. It
		// runs again after a configuration change because the layout is rebuilt.
		btnDownload = (ImageButton) findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(this);
		
		btnRefresh = (ImageButton) findViewById(R.id.imageButton_refresh);
		btnRefresh.setOnClickListener(this);
		

		btnInfo = (ImageButton) findViewById(R.id.imageButton_info);
		btnInfo.setOnClickListener(this);
		
		
		ImageButton btnHome = (ImageButton) findViewById(R.id.imageButton_home);
		btnHome.setOnClickListener(this);
		
		ImageButton btnSettings = (ImageButton) findViewById(R.id.imageButton_settings);
		btnSettings.setOnClickListener(this);
		
		ImageButton btnMultiDoc = (ImageButton) findViewById(R.id.imageButton_multidoc);
		btnMultiDoc.setOnClickListener(this);
		
	}
		
	void startScan(File item)
	{
		// Remembered so `onFolderPicked` knows which file to move once the scan ends in a folder
		// choice.
		itemPath = item.getAbsolutePath();
		FileScanner scanner = new FileScanner(this, JavelinFiles.getDocumentsPath(), this);
		scanner.setRecursive(true);
		scanner.start();
		// The scan starts at the item's own folder and is recursive.
		String parent = JavelinFiles.getParentPath(item.getAbsolutePath());
		scanner.scan(parent);
	}

	
	private void createNoMediaFile(String path)
	{
        try {
			// Any failure, including an unwritable folder, is ignored. An existing marker is left
			// alone.
			String nomediaFile = path + "/.nomedia"; 
            File file = new File(nomediaFile);
            if (!file.exists())
            {
                file.createNewFile();
            }
        } catch (Exception e) {
        }
	}
	
	private boolean openItemFile(CatalogInfo item)
	{
		// Catalog files are always looked up in `currentDir`, and the item is passed on so its
		// thumbnail can be used when reading.
		return openPath(currentDir.getAbsolutePath() + "/" + item.getFileName(), item);
	}
		
	private String getMimeType(File file)
	{
		return "text/plain";
	}
	
	private void refreshList() 
	{
		entries.clear();
		// Only a root folder has an empty name, so it shows its path as the title instead.
		setTitle(currentDir.getName().compareTo("") == 0 ? currentDir.getPath() : currentDir.getName());
		// At the documents root there is no parent entry, so the user cannot browse above it.
		if (currentDir.getAbsolutePath().compareTo(JavelinFiles.getDocumentsDir().getAbsolutePath()) != 0)
		{
			entries.add(currentDir.getParentFile());
		}
		try
		{
			// A null listing from an unreadable folder throws inside the try and is swallowed.
			// Only the parent entry then remains. `Arrays.sort` orders by path name.
			File[] files = currentDir.listFiles();
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) 
			{
				File file = files[i];
				if (file.isDirectory()) 
				{
					if (!JavelinFiles.isSystemDirName(file.getName().toLowerCase()))
					{
						entries.add(file);
					}
				}
				else 
				{
					String fname = file.getName().toLowerCase();
					// Only .pdf, .drmx and .drmz files are listed, case-insensitively. Folders
					// appear unless `isSystemDirName` rejects them.
					if (fname.endsWith(".pdf") ||
						fname.endsWith(".drmx") ||
						fname.endsWith(".drmz"))
      		    		entries.add(file);
				}
			}
		}
		catch(Exception e)
		{
		}
		// creates icons in grid view
		if (gridView != null)
		{
			// A new adapter is built every time, so the grid always rereads `entries`.
			gridView.setAdapter(new FileListAdapter(this));
		}
	}
	
	void downloadThumbnail(CatalogInfo item)
	{
		if (JavelinGlobal.isNetworkAvailable(this))
		{
			if (item.getThumbUrl().length() > 0 && item.getThumbUrl().toLowerCase().startsWith("http://"))
			{
				downloadUrl(item.getThumbUrl());
			}
			else
			{
				JavelinGlobal.showResourceAlert(this, R.string.error, R.string.wrong_url_err);
			}
		}
		else
		{
			JavelinGlobal.showResourceAlert(this, R.string.error, R.string.offline_err);
		}
	}
	
	private boolean downloadUrl(String url)
	{
		return startDownload(Uri.parse(Uri.encode(url, ":/")), false);
	}
	
	private void showCatalog()
	{
		// Catalog mode does not use `entries`. Clearing it keeps long-click index checks from
		// reaching stale files.
		entries.clear();
		String title = getResources().getString(R.string.catalog);
		setTitle(currentDir.getName().compareTo("") == 0 ? title : title + ": " + currentDir.getName());
		if (gridView != null)
		{
			gridView.setAdapter(new CatalogAdapter(currentDir.getAbsolutePath(), getApplicationContext()));
		}
	}
	
	void downloadCatalogItem(CatalogInfo item)
	{
		if (item != null)
		{
    		if (JavelinGlobal.isNetworkAvailable(this))
    		{
        		if (item.getSourceUrl().length() > 0 && item.getSourceUrl().toLowerCase().startsWith("http://"))
        		{
        			downloadUrl(item.getSourceUrl());
        		}
        		else
        		{
        			JavelinGlobal.showResourceAlert(this, R.string.error, R.string.wrong_url_err);
        		}
    		}
    		else
    		{
    			JavelinGlobal.showResourceAlert(this, R.string.error, R.string.offline_err);
    		}		
		}
	}
	
	void finishDownload(String downloadFile)
	{
		// Dispatch is by the real extension once the temporary suffix is gone. For example,
		// ".../book.pdf.dwn" becomes ".../book.pdf", which replaces any older copy.
		String extension = JavelinFiles.getFileExtension(downloadFile).toLowerCase();
		// strip the temporary ".dwn" extension from the finished download
		if (extension.equals("dwn"))
		{
			String finishedFile = JavelinFiles.stripExtension(downloadFile); 			
			File   file = new File(finishedFile);
			if (file.exists())
			{
				file.delete();
			}
			// The rename is followed by a delete of the old name, so a failed rename does not
			// leave the temporary file behind.
			new File(downloadFile).renameTo(new File(finishedFile));
			new File(downloadFile).delete();
			extension = JavelinFiles.getFileExtension(finishedFile).toLowerCase();
			downloadFile = finishedFile;
		}

		// PDF and .drmz just need the view rebuilt. An xml becomes a catalog folder and a zip is
		// extracted. Other extensions are left on disk with no further action.
		if (extension.equals("pdf"))
		{
			refresh();
		}
		else
		if (extension.equals("drmz"))
		{
			refresh();
		}
		else
		if (extension.equals("xml"))
		{
			createCatalogFolder(downloadFile);
		}
		else
		if (extension.equals("zip"))
		{
			unzipFile(downloadFile);
		}
		
	}

	private void unzipFile(String downloadFile)
	{
		// Extracts into the folder that holds the archive, and the archive path is deleted
		// afterwards.
		String targetPath = JavelinFiles.getParentPath(downloadFile) + "/";
		FileCopyTask task = new FileCopyTask(downloadFile, targetPath);
		task.execute();
		refresh();
		(new File(downloadFile)).delete();
	}

	private boolean canRefresh()
	{
		return true;
	}
		
	private void refreshCatalog()
    {        
    	JavelinApp app = (JavelinApp)getApplication();
    	// A refresh downloads anything only in catalog mode with a network. `showDirectory` at the
    	// end runs in every case.
    	if (app.isPathValid() && JavelinGlobal.isNetworkAvailable(this))
    	{			
    		if (!canRefresh())
    		{
    			return;
    		}    		
    		CatalogAdapter adapter = (CatalogAdapter)gridView.getAdapter();
    		if (adapter != null)
    		{
    			Catalog catalog = adapter.getCatalog();
    			// The catalog's own path is downloaded again as a catalog (`isCatalog` true).
    			// `startDownload` therefore writes it to "<currentDir>.xml" directly.
    			String   sourcePath = Uri.encode(catalog.getPath(), ":/");
    			if (sourcePath.length() > 0)
    			{
        			if (startDownload(Uri.parse(sourcePath), true))
        			{
        				Vector items = catalog.getEntries();
        				for (int i = 0; i < items.size(); i++)
        				{
        					CatalogInfo item = (CatalogInfo) items.elementAt(i);
        					boolean available = false;
        					// After the catalog download is queued, only thumbnails that are
        					// missing from `currentDir` are fetched. Non-http thumbnail URLs are
        					// skipped without a message.
        					if (item.getThumbUrl().length() > 0 && item.getThumbUrl().toLowerCase().startsWith("http://"))
        					{
        						available = JavelinFiles.fileExists(currentDir.getAbsolutePath() + "/" + item.getThumbName());
        						if (!available)
        						{
        							downloadUrl(item.getThumbUrl());
        						}
        					}
        				}
        				JavelinGlobal.toastActiveDownloads(this);
        			}
        			else
        			{
       	    			JavelinGlobal.showResourceAlert(this, R.string.error, R.string.dwnl1_err);
        			}
    			}
    		}
    	}
    	showDirectory(currentDir);
	}
	
	private void createCatalogFolder(String catalogPath)
	{
		String folderPath;
		// When the catalog's base name matches `currentDir`'s, the catalog belongs to the folder
		// being viewed, so the path is built beside it. Otherwise a subfolder named after the
		// catalog is used.
		if (JavelinFiles.getBaseName(catalogPath).toLowerCase().equals(JavelinFiles.getBaseName(currentDir.getName()).toLowerCase()))
		{
			folderPath = currentDir.getParent() + "/" + JavelinFiles.getFileName(catalogPath); 
		}
		else
		{
			folderPath = currentDir.getAbsolutePath() + "/" + JavelinFiles.getBaseName(catalogPath);
		}
		if (!JavelinFiles.fileExists(folderPath))
		{
			File dir = new File(folderPath);
			// A failed mkdir only shows a toast. Parsing is still tried below.
			if (!dir.mkdir())
			{
				Toast.makeText(this, getResources().getString(R.string.cat_proc_err), Toast.LENGTH_LONG).show();
			}
		}
		
		try
		{
			// The `Catalog` object is discarded; building it only checks that the file parses. A
			// failure shows the read-error alert and skips the refresh.
			new Catalog(catalogPath);
			refresh();
		} catch (Exception e) {
			JavelinGlobal.showResourceAlert(this, R.string.error, R.string.cat_read_err);
		}
	}
	
	private void openSettings()
	{
		Intent intent = new Intent(this, JavelinPreferencesActivity.class);
		startActivityForResult(intent, 9919);
	}
	
	private void openAbout()
	{
		Intent intent = new Intent(this, AboutJavelinActivity.class);
		startActivity(intent);
	}
	
	private void cancelDownloads()
	{
		DownloadManager downloadManager;
        DownloadManager.Query      downloadQuery;
        Cursor             cursor;
        
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        
        downloadQuery = new DownloadManager.Query();
        // Only running downloads that this app registered are removed. Pending or paused ones, and
        // those from other apps, are left alone.
        downloadQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        cursor = downloadManager.query(downloadQuery);
        if (cursor != null)
        {
            while (cursor.moveToNext()) 
	        {
	        	long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
	        	if (JavelinGlobal.isRegisteredDownload(id))
	        	{
		        	downloadManager.remove(id);
	        	}
	        }        	
	        cursor.close();
        } 
        else 
        {
        	JavelinGlobal.dismissBusy();
        }
        // The busy indicator is dismissed whether or not any download was cancelled.
        JavelinGlobal.dismissBusy();
	}

	/**
	 * Created along with the activity, registered in `onCreate`, and unregistered in `onDestroy`.
	 */
	BroadcastReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this);
	BroadcastReceiver notificationClickReceiver = new NotificationClickReceiver(this);
	
	
	private void onDownloadClicked()
	{
		// On Gingerbread and earlier the user only gets a message. The same gate is repeated in
		// `startDownload`.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
		{
			JavelinGlobal.showMessage(this, "Not supported", "This feature is not supported for: " + JavelinGlobal.getOsVersionInfo());
		}
		else
		{
			openDownloadActivity();			
		}
	}
	
	private void openDownloadActivity()
	{
		Intent downloadIntent = new Intent(this, DownloadFileActivity.class);
		// Request 1: on `RESULT_OK`, the returned data URI is passed to `startDownload` as a plain
		// document download.
		startActivityForResult(downloadIntent, 1);
	}
	
	final void openDownloadManager()
	{
	    Intent i = new Intent();
	    i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
	    
	    startActivity(i);
	}
	
	final void refresh()
	{
		showDirectory(currentDir);
	}
	
	
	//============================================Multi Document Integration ==================================
	
	private void openMultiDoc()
	{
		Intent multiDocIntent = new Intent(this, MultiDocActivity.class);
		startActivityForResult(multiDocIntent, 9929);
	}
	
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (preference.getKey().equals("display_mode"))
		{
			// The new value arrives as a String and is parsed as an int, so a non-numeric value
			// throws here. Returning true lets the preference store it.
			Global.k = Integer.parseInt((String)newValue);
		}
		return true;
	}
	
	//============================================== MOVING FILES TO CATALOGS ========================
	
	@Override
	public void onFolderPicked(String path) 
	{
		// The file and its companions move into the picked folder, each only if present. For
		// "/d/a/book.drmz" moved to "/d/b", the thumbnail "/d/a/book.png" and the extras
		// "/d/a/book.drmz.nfo" and "/d/a/book.drmz.notes" follow it.
		String fullFilePath = path + "/" + JavelinFiles.getFileName(itemPath);
		JavelinFiles.renameIfExists(itemPath, fullFilePath);
		String itemThumb = JavelinFiles.stripExtension(itemPath) + ".png";
		if (JavelinFiles.fileExists(itemThumb))
		{
			String  fullThumbPath = path + "/" + JavelinFiles.getFileName(itemThumb);
			JavelinFiles.renameIfExists(itemThumb, fullThumbPath);			
		}
		
		String itemInfo = itemPath + ".nfo";
		if (JavelinFiles.fileExists(itemInfo))
		{
			String  fullInfoPath = path + "/" + JavelinFiles.getFileName(itemInfo);
			JavelinFiles.renameIfExists(itemInfo, fullInfoPath);			
		}
		
		String itemNotes = itemPath + ".notes";
		if (JavelinFiles.fileExists(itemNotes))
		{
			String  fullNotesPath = path + "/" + JavelinFiles.getFileName(itemNotes);
			JavelinFiles.renameIfExists(itemNotes, fullNotesPath);	
		}
		
		refresh();
	}

	
	
	@Override
	public void onFolderCancelled(String message) 
	{
		refresh();
	}
		
	//===============================================UI Event Handlers===============================
	
			
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of every request are ignored.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:
				boolean started = startDownload(data.getData(), false);
				if (!started)
				{
					JavelinGlobal.showResourceAlert(this, R.string.error, R.string.dwnl1_err);
				} 
				else
				{
					JavelinGlobal.toastActiveDownloads(this);
				}
				break;
			case 9929:
				// Request 9929 returns a file name that is opened like any path. Non-PDF names go
				// through `openPath`.
				openPdf(data.getStringExtra("document_file_name"), null);
				break;
			case 111:
				JavelinFiles.clearJavelinDir();
				break;
			case 11:
				String code = data.getStringExtra("authorisation_code");
				String result = data.getStringExtra("authorisation_result");
				String error = data.getStringExtra("authorisation_error");
				// An empty error means the code was accepted. Counters are built from the header
				// limits kept on the loader, then persisted before the document is decrypted and
				// opened.
				if (error.length() == 0)
				{
					DocumentData doc = ((JavelinApp)getApplication()).getLoader();
					DocumentCounters counters = new DocumentCounters();
					counters.setCode(code);
					counters.setOpenCounter(doc.openCounter);
					counters.setPageCounter(doc.pageCounter);
					counters.setPrintCounter(doc.printCounter);									
					DatabaseInitializer.putCounters(doc.id, counters);
					DatabaseInitializer.persist(getApplicationContext(), "Doc_DB.bin");
					JavelinGlobal.showProgress(this, getResources().getString(R.string.loading_msg));
					if (!openDrmDocument(doc))
					{
						JavelinGlobal.dismissProgress();
					}
				}
				else
				{
					JavelinGlobal.showMessage(this, "ERROR", error);
				}
			}
		}
	}

	
	
	
	/**
	 * Returns true only once the reader has been started. Every failure shows its own message and
	 * leaves the counters untouched.
	 */
	boolean openDrmDocument(DocumentData loader)
	{
		boolean res = false;
		JavelinApp app = (JavelinApp)getApplication();
		
		if (loader != null)
		{
			DocumentCounters counters = DatabaseInitializer.getCounters(loader.id);
			if (counters == null)
			{
				JavelinGlobal.showResourceAlert(this, R.string.error, R.string.doc_ctrs_err);
				res = false;
			}
			else if (counters != null && counters.getOpenCounter() == 0)
			{
				JavelinGlobal.showResourceAlert(this, R.string.error, R.string.anymore_err);
				res = false;
			} 
			else
			{
				try
				{
					// The bytes may already be cached on the loader. Otherwise they are read from
					// disk, and a failed read returns at once with the status text.
					if (loader.bytes == null)
					{
						StringBuilder status = new StringBuilder();
						byte[] bytes = JavelinFiles.readFileBytesWithStatus(loader.path, status);
						if (bytes == null)
						{
							String error = getResources().getString(R.string.error);
							JavelinGlobal.showMessage(this, loader.path, error + status.toString());
							return false;
						}
						loader.bytes = bytes;
					}
					
					
					
					// The old stream is cleared before decrypting, so a failed decrypt never
					// leaves a previous document's stream on the application.
					app.setMemoryStream(null);
					MemoryStream data = BlockCipher.decrypt(this, loader.bytes, loader.key);
					if (data == null)
					{
						JavelinGlobal.showResourceAlert(this, R.string.error, R.string.decrypt_err);
						res = false;
					} 
					else
					{
						// The encrypted bytes are dropped once decrypted. The reader gets the
						// document through the stream and loader stored on the application.
						loader.bytes = null;
						app.setLoader(loader);
						app.setMemoryStream(data);
						// -1 means unlimited opens
						if (counters.getOpenCounter() != -1)
						{
							// Each successful open costs one. A counter of 1 becomes 0, and the
							// next `openPath` then removes the record and asks for a new code.
							counters.setOpenCounter(counters.getOpenCounter() - 1);
							DatabaseInitializer.putCounters(loader.id, counters);
							DatabaseInitializer.persist(getApplicationContext(), "Doc_DB.bin");
						}
						res = true;
						
						Intent intent = new Intent(this, PDFReaderAct.class);
						// The reader receives the working file path plus the original .drmz path.
						// The thumbnail comes from the catalog item, or from the sibling .png for
						// list files.
						intent.putExtra("FILE_NAME", JavelinFiles.getJavelinFilePath());
						intent.putExtra("DRMZ_NAME", loader.path);
						if (loader.catalogItem != null)
						{
							intent.putExtra("THUMB_NAME", loader.catalogItem.getThumbName());
						}
						else
						{
							String thumbName = JavelinFiles.stripExtension(loader.path) + ".png";
							intent.putExtra("THUMB_NAME", thumbName);
						}
						
						// Records which document id belongs to this path and saves the map before
						// the reader starts under request 111.
						Hashtable docMap = JavelinGlobal.getDocIdMap();
						if (docMap != null)
						{
							docMap.put(loader.path, loader.id);
						}
						JavelinGlobal.saveDocIdMap();
						startActivityForResult(intent, 111);
					}
				} catch (Exception ex) {
					JavelinGlobal.showMessage(this, "ERROR", ex.getLocalizedMessage());
					JavelinGlobal.dismissProgress();
				}
			}
		}
		return res;
	}

	
	
	public void onClick(View v) 
	{
		// Dispatches by view id, including `btnStop` and `btnDM`, which `bindButtons` does not
		// look up.
		switch (v.getId())
		{
		case R.id.btnDownload:
			onDownloadClicked();
			break;
		case R.id.btnStop:
			cancelDownloads();
			break;
		case R.id.btnDM:
			openDownloadManager();
			break;
		case R.id.imageButton_home:
			showDirectory(JavelinFiles.getDocumentsDir());
			break;
		case R.id.imageButton_settings:
			openSettings();
			break;
		case R.id.imageButton_multidoc:
			openMultiDoc();
			break;
		case R.id.imageButton_refresh:
			refreshCatalog();
			break;
		case R.id.imageButton_info:
			openAbout();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// The layout is rebuilt from scratch, so views, button bindings and receivers are all set
		// up again before reloading the document home.
		super.onConfigurationChanged(newConfig);
		setupView();
		bindButtons();
		init();
		// The receivers registered in onCreate are replaced, not registered twice.
		unregisterReceiver(downloadCompleteReceiver);
		unregisterReceiver(notificationClickReceiver);
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(notificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		String path = ((JavelinApp)getApplication()).getDocumentHome();
		showDirectory(new File(path));
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Global.a(this);
		// Registered here and unregistered in `onDestroy` only when it is non-null.
		IntentFilter  filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
	    mShutDownReceiver = new ShutdownReceiver();
	    registerReceiver(mShutDownReceiver, filter);
		entries = new ArrayList();
		Intent intent = getIntent();
		String action = intent.getAction();
		// A null action (a direct start) also counts as browsing mode.
		if (action != null && 
			action.compareTo(Intent.ACTION_MAIN) != 0)
		{
			openFiles = false;
		}
		else
		{
			openFiles = true;
		}
		fileFilters = intent.getStringArrayExtra("FileFilter");
		// For a view intent, the file is opened first if it exists, and its parent folder is shown
		// behind it in either case. `getPath` assumes a file-style URI.
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
		{
			Uri data = intent.getData();
			if (data != null)
			{
				File file = new File(data.getPath());
				if (file.exists())
				{
					this.openPdf(data.getPath(), null);
				}
				showDirectory(file.getParentFile());
			}
		} 
		else if (intent.getData() == null)
		{
			String path = ((JavelinApp)getApplication()).getDocumentHome();
			showDirectory(new File(path));
		}
		else 
		{
			showDirectory(new File(intent.getData().getPath()));
		}		
		// Runs after `showDirectory`, so `currentDir` is already set when the adapter is chosen.
		setupView();
		bindButtons();
		init();
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(notificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    // Item id 2 is the one `onOptionsItemSelected` maps to settings.
	    menu.add(Menu.NONE, 2, Menu.NONE, R.string.settings);
	    return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The id map is saved before the receivers are removed. Unregistering a receiver that is
		// not registered throws.
		JavelinGlobal.saveDocIdMap();		
		unregisterReceiver(downloadCompleteReceiver);
		unregisterReceiver(notificationClickReceiver);
		if (mShutDownReceiver != null)
		{
			unregisterReceiver(mShutDownReceiver);
		}
	}
	
	
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		if (((JavelinApp)getApplication()).isPathValid())
		{
			// The item id, not the position, is used as the index in both modes.
			openEntry((int)id);
		}
		else
		{
			openFromList((int)id);
		}
	}


	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) 
	{
		int i = (int)id;		
		if (((JavelinApp)getApplication()).isPathValid())
		{
			CatalogAdapter adapter = (CatalogAdapter)gridView.getAdapter();
			CatalogInfo catInfo = (CatalogInfo) adapter.getCatalog().getEntries().get(i);
			String path = currentDir.getAbsolutePath() + "/" + catInfo.getFileName();
			// A zip catalog entry is judged by the xml it produced: "book.zip" is checked as
			// "book.xml" in the same folder.
			if (JavelinFiles.getFileExtension(path).toLowerCase().equals("zip"))
			{
				path = JavelinFiles.stripExtension(path) + ".xml";
			}
			if (JavelinFiles.fileExists(path))
			{
				File file = new File(path);
				showItemOptions(file, file.getParentFile(), catInfo);
			}
			else
			{
				showItemOptions(null, null, catInfo);
			}
		}
		else if (entries.size() > (int)id && (int)id >= 0) 
		{
			File file = (File) entries.get((int)id);
			showItemOptions( file, file.getParentFile(), null);
		}
		return true;
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id) 
	{
		if (selectedView != null)
		{
			selectedView.deselect();
		}
		if (v != null)
		{
			// The cast assumes every grid cell view is a `SelectableItemView`.
			selectedView = (SelectableItemView)v;
			selectedView.select();
		}
	}
	
	public void onNothingSelected(AdapterView parent)
	{
		if (selectedView != null)
		{
			selectedView.deselect();
			selectedView = null;
		}
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
	    super.onOptionsItemSelected(item);
	    boolean res = false;
	    switch (item.getItemId())
	    {
	    case 2:
	    	openSettings();
	    	res = true;
	        break;
	    }
	    return res;
	}
	
	@Override
	public void onPause()
	{
		// The counter database is written on every pause, so decremented open counts survive if
		// the process is killed.
		DatabaseInitializer.persist(getApplicationContext(), "Doc_DB.bin");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((JavelinApp)getApplication()).setDocumentInfo(null);
		SessionTracker.touch();
		refresh();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	private boolean startDownload(Uri source, boolean isCatalog)
	{
		boolean started = false;
		// Returns false on old systems and for URLs that are already queued. In both cases the
		// caller shows its own error.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
		{
			JavelinGlobal.showMessage(this, "Not supported", "This feature is not supported for: " + JavelinGlobal.getOsVersionInfo());			
		}
		else
		{

        	DownloadManager downloadManager;
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	        if (isNotQueued(downloadManager, source))
	        {
	        	JavelinApp app = (JavelinApp)getApplication();		            	
	        	// The destination depends on the kind of download. A catalog zip goes beside
	        	// `currentDir` as "<name>.zip.dwn". A catalog xml goes straight to
	        	// "<currentDir>.xml", so "/docs/books" gives "/docs/books.xml". A plain document
	        	// goes into the document home as "<name>.dwn".
	        	String ext = JavelinFiles.getFileExtension(source.getLastPathSegment()).toLowerCase();
	        	boolean    isZipFile = ext.equals("zip");
	        	String fileName;
	        	String currentPath;
	        	// downloads are stored under a temporary ".dwn" extension until complete
	        	if (isCatalog)
	        	{
	        		currentPath = currentDir.getParent();
	        		if (isZipFile)
	        		{
		        		fileName = currentPath + "/"  + source.getLastPathSegment() + "." + "dwn";
	        		}
	        		else
	        		{
		        		fileName = currentDir.getAbsolutePath()  + ".xml";	        		
	        		}
	        	}
	        	else
	        	{
	        		currentPath = app.getDocumentHome();
	        		fileName = currentPath + "/"  + source.getLastPathSegment() + "." + "dwn";
	        	}
		        File out = new File(fileName);
	        	// Any leftover file at the destination is deleted first, so the new download does
	        	// not collide with it.
	        	if (out.exists())
	        	{
	        		out.delete();
		        	out = new File(fileName);
	        	}
	        	
		        DownloadManager.Request request = new DownloadManager.Request(source);
		            request.setTitle(getResources().getString(R.string.download_title));
		            request.setDescription(source.getLastPathSegment());
		            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		        	request.setDestinationUri(Uri.fromFile(out));
		            long queueId = downloadManager.enqueue(request);
		        	// Registering the queue id is what lets `cancelDownloads` and `isNotQueued`
		        	// recognise this download as the app's own.
		        	JavelinGlobal.registerDownload(queueId);
		        	started = true;
	        } 
	    }
		return started;
	}

	
	private boolean isNotQueued(DownloadManager downloadManager, Uri uri)
	{
		// pending or running downloads
		DownloadManager.Query      downloadQuery = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        // The OR of the two flags matches downloads that are either pending or running.
        Cursor             cursor = downloadManager.query(downloadQuery);
        
        String address = uri.toString();
        
        while (cursor.moveToNext())
        {
        	long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        	// A match needs both a registered id and the exact same URI string. The same URL
        	// encoded differently counts as a new download. The cursor is closed on both return
        	// paths.
        	if (JavelinGlobal.isRegisteredDownload(id) &&
        		cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)).compareTo(address) == 0)
	    	{		            		
	        	cursor.close();
	        	return false;
	    	} 
        }
        cursor.close();

        return true;
	}
}
