/*
 * Opens the document once, in onCreate, either from the FILE_NAME path or, when DRMZ_NAME is
 * present, from JavelinApp's MemoryStream. It then registers the document with the app and the
 * recent list; onDestroy releases it.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.radaee.pdf.Document;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

/**
 * The reader screen: opens the PDF named by FILE_NAME, or the decrypted DRMZ named by DRMZ_NAME
 * from JavelinApp's MemoryStream, and shows its title and page count. Page rendering is the PDF
 * SDK's renderer, which is not part of this build.
 */
public class PDFReaderAct extends Activity {
	private Document doc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JavelinApp app = (JavelinApp) getApplication();
		String path = getIntent().getStringExtra("FILE_NAME");
		String drmzPath = getIntent().getStringExtra("DRMZ_NAME");
		doc = new Document();
		// A nonzero result is treated as an open failure; DRMZ_NAME decides the source even when
		// FILE_NAME is also set.
		int error = drmzPath == null ? doc.a(path, "") : doc.a(app.getMemoryStream(), "");
		// Dismissed before the check so that the indicator closes on both outcomes.
		JavelinGlobal.dismissProgress();
		if (error != 0) {
			// Clearing doc keeps onDestroy from closing a document that never opened.
			doc = null;
			Toast.makeText(this, R.string.open_err, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		JavelinGlobal.loadPdfSettings(this);
		app.setDocumentInfo(doc);
		app.setCurrentDocument(path, null);
		// For a DRMZ, the encrypted file's path goes into the recent list and the fallback title.
		String reopenPath = drmzPath == null ? path : drmzPath;
		JavelinGlobal.saveRecent(reopenPath);
		String title = doc.a("Title");
		setTitle(title.length() > 0 ? title : JavelinFiles.getFileName(reopenPath));
		TextView pages = new TextView(this);
		pages.setText(doc.b() + " pages");
		setContentView(pages);
		setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (doc != null) {
			doc.a();
			((JavelinApp) getApplication()).closeDocument();
		}
	}
}
