/*
 * Holds app-wide reading state for other screens through plain setters and getters: the current
 * document path and its outline tree, page bookmarks, annotations, an in-memory document stream,
 * metadata panels and the document home folder. At startup, onCreate loads the native javelin
 * library and registers the app with JavelinGlobal. It then checks the documents directory and
 * installs bundled assets: a database, plus a font and three language XML files that are copied
 * only when missing. closeDocument and setMemoryStream(null) drop references and request garbage
 * collection.
 */
package com.draneren.javelin;

import android.app.Application;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;

public class JavelinApp extends Application {
	private com.radaee.pdfex.i reader = null;
	
	private boolean licensed = false;
	private String documentInfo = "";
	private String currentDocumentPath = "";
	/**
	 * Starts at the default documents path; setDocumentHome replaces it and recomputes pathValid.
	 */
	private String documentHome = JavelinFiles.getDocumentsPath();
	private CatalogInfo catalogItem;
	private boolean pathValid;
	private OutlineNode outlines;
	private OutlineNode pendingOutlines;
	private byte[] buffer;
	private DocumentData loader;
	private FeatureSet featureSet;
	private Bookmark[] pageEntries;
	private AnnotationItem[] annotations;
	
	private MemoryStream memoryStream;
	private int currentPage = -1;
	
	public final int modeZero = 0;
	public final int modeOne = 1;
	public final int modeTwo = 2;
	public final int modeThree = 3;
	public final int modeFour = 4;
	public final int modeFive = 5;

	public DocumentMetadata pdfInfo = null;
	public DocumentData drmzLicense = null;
	public DocumentCounters counters = null;
	public CatalogInfo catalogInfo = null;

	private void handleStatus(int nStatus) {
	}
	
	/**
	 * Copies asset t.bin to tfont.ttf in the Javelin directory only when no file exists there yet,
	 * so later launches keep the first copy; a copy failure is printed and startup goes on.
	 */
	private void installFontFile() {
		String fontPath = JavelinFiles.getJavelinDirPath() + "/tfont.ttf";
		File fontFile = new File(fontPath);
		if(!fontFile.exists()) {
			try {
				JavelinFiles.copyStreamToFile(getAssets().open("t.bin"), fontPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For each of the three language files, the asset is copied only if the XML is missing, and
	 * only then is the directory at the stripExtension path created. An existing XML skips its
	 * directory step too. An IOException for one language does not stop the others.
	 */
	private void installDocuments() {
		String deuPath = JavelinFiles.getDocumentsPath() + "/Deutsch.xml";
		File deuFile = new File(deuPath);
		if(!deuFile.exists()) {
			try {
				JavelinFiles.copyStreamToFile(getAssets().open("Documents/Deutsch.xml"), deuPath);
				String dirPath = JavelinFiles.stripExtension(deuPath);
				File dirFile = new File(dirPath);
				if(!dirFile.exists()) {
					dirFile.mkdir();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String engPath = JavelinFiles.getDocumentsPath() + "/English.xml";
		File engFile = new File(engPath);
		if(!engFile.exists()) {
			try {
				JavelinFiles.copyStreamToFile(getAssets().open("Documents/English.xml"), engPath);
				String dirPath = JavelinFiles.stripExtension(engPath);
				File dirFile = new File(dirPath);
				if(!dirFile.exists()) {
					dirFile.mkdir();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String espPath = JavelinFiles.getDocumentsPath() + "/Espaniol.xml";
		File espFile = new File(espPath);
		if(!espFile.exists()) {
			try {
				JavelinFiles.copyStreamToFile(getAssets().open("Documents/Espaniol.xml"), espPath);
				String dirPath = JavelinFiles.stripExtension(espPath);
				File dirFile = new File(dirPath);
				if(!dirFile.exists()) {
					dirFile.mkdir();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Only warns with a toast when the documents directory is null or absent; startup continues
	 * either way.
	 */
	private void ensureDocumentHome() {
		File f=JavelinFiles.getDocumentsDir();
		if(f == null || !f.exists()) {
			Toast.makeText(getApplicationContext(), "Unable to create document home directory!", Toast.LENGTH_SHORT).show();
		}
		JavelinFiles.getJavelinDir();
	}
	
	/**
	 * A null document gives an empty string; otherwise five values are joined by //, the second
	 * formatted as a decimal integer.
	 */
	public String describeDocument(Document doc) {
		if(doc == null)
			return "";
		return (doc.a("Title") + "//" + String.format("%d", doc.b()) + "//" + doc.a("Author") + "//" + doc.a("Producer") + "//" + doc.a("Creator"));
	}
	

	
	protected void initLibraries() {
		handleStatus(Global.k);
		JavelinGlobal.setApp(this);
	}

	
	/**
	 * Passing null asks the runtime to run finalizers and collect garbage so the dropped stream's
	 * buffer can be freed; a non-null stream is just stored.
	 */
	public void setMemoryStream(MemoryStream stream) {
		memoryStream = stream;
		if(memoryStream == null) {
			System.runFinalization();		
			Runtime.getRuntime().gc();
			System.gc();
		}
	}
	
	public void setPendingOutlines(OutlineNode outlineNode) {
		pendingOutlines = outlineNode;
	}
	
	public void setDocumentInfoPanels(DocumentMetadata pdfInfo, DocumentData drmzLicense, DocumentCounters counters, CatalogInfo catalogInfo) {
		this.pdfInfo = pdfInfo;
		this.drmzLicense = drmzLicense;
		this.counters = counters;
		this.catalogInfo = catalogInfo;
	}
	
	public void setCatalogItem(CatalogInfo catalogItem) {
		this.catalogItem = catalogItem;
	}
	
	public void setLoader(DocumentData loader) {
		this.loader = loader;
	}
	
	public void setDocumentHome(String documentHome) {
		this.documentHome = documentHome;
		pathValid = JavelinFiles.xmlFileExists(documentHome);
	}

	public void setCurrentDocument(String documentPath, OutlineNode outlines) {
		// The paths are compared by value. For the current path, null outlines keep the old ones;
		// for a different path, outlines are always replaced, even with null.
		if(Objects.equals(this.currentDocumentPath, documentPath) && !(outlines == null)) {
			this.outlines = outlines;
			this.currentDocumentPath = documentPath;
		}
		else if(!Objects.equals(this.currentDocumentPath, documentPath)) {
			this.outlines = outlines;
			this.currentDocumentPath = documentPath;
		}
	}
	
	/**
	 * Builds one Bookmark per entry, casting keys to Integer and values to String, in the table's
	 * enumeration order, which is not sorted by page. For example, {3: Intro, 7: Index} gives two
	 * bookmarks ordered as the Hashtable enumerates them. Null clears the array.
	 */
	public void setPageEntries(Hashtable pageEntries) {
		if(pageEntries == null) {
			this.pageEntries = null;
		}
		else {
			this.pageEntries = new Bookmark[pageEntries.size()];
			Enumeration pageEnum = pageEntries.keys();
			int i = 0;
			while(pageEnum.hasMoreElements()) {
				Integer pageNumber = (Integer)pageEnum.nextElement();
				String label = (String)pageEntries.get(pageNumber);
				Bookmark bookmark = new Bookmark(label, pageNumber);
				this.pageEntries[i++] = bookmark;
			}
		}
	}
	public void setBytes(byte[] bytes) {
		
	}
	
	public void setAnnotations(AnnotationItem [] annotations) {
		this.annotations = annotations;
	}
	
	/**
	 * Only the top level is served: any parent other than 0, missing outlines, or a root with no
	 * children gives null. With parent 0 and a root of three children, the result holds those
	 * three in index order.
	 */
	public OutlineNode[] getChildOutlines(int parent) {
		OutlineNode [] childList = null;
		if(outlines != null && parent == 0) {
			int n = outlines.getChildCount();
			if(n == 0) {
				childList = null;
			}
			else {
				childList = new OutlineNode[n];
				for(int i = 0; i < n; ++i) {
					childList[i] = outlines.getChild(i);
				}
			}
		}
		return childList;
	}
	
	public String getDocumentHome() {
		return documentHome;	
	}
	
	public void setDocumentInfo(Document doc) {
		documentInfo = describeDocument(doc);
	}

	public boolean isPathValid() {
		return pathValid;
	}
	
	public OutlineNode getOutlines() {
		return outlines;
	}
	
	/**
	 * Resetting the path to empty makes the next setCurrentDocument with any other path count as a
	 * new document and replace the outlines.
	 */
	public void closeDocument() {
		currentDocumentPath = "";
		outlines = null;
		System.runFinalization();		
		Runtime.getRuntime().gc();
		System.gc();

	}
	
	public OutlineNode getPendingOutlines() {
		return pendingOutlines;
	}
	
	public byte[] getBuffer() {
		return buffer;
	}
	
	public DocumentData getLoader() {
		return loader;
	}
	
	public CatalogInfo getCatalogItem() {
		return catalogItem;
	}
	
	public Bookmark[] getPageEntries() {
		return pageEntries;
	}
	
	public MemoryStream getMemoryStream() {
		return memoryStream;
	}
	
	public AnnotationItem[] getAnnotations() {
		return annotations;
	}
	
    /**
     * Order matters here: the native library loads before initLibraries, and the documents
     * directory is checked before the asset copies that write into it.
     */
    @Override
    public void onCreate() {
    	super.onCreate();
        System.loadLibrary("javelin"); 
    	initLibraries();
    	ensureDocumentHome();
    	DatabaseInitializer.install(this.getApplicationContext(), "Doc_DB.bin");
    	installFontFile();
    	installDocuments();
    }
    
}
