/*
 * Shows details of one document in three switchable panels: PDF metadata, license counters and
 * catalog data, all taken from fields of the application object. onCreate inflates each panel into
 * its container, fills it through a fill method, and shows the first panel whose data exist, in
 * the order PDF, counters, catalog. The three image buttons then switch panels and set the title.
 * The document icon comes from the catalog's icon path if one is set, otherwise from a .png
 * derived from the PDF's file name.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

import java.text.DecimalFormat;

public class DocumentInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Panel containers and the title view, kept so that onClick can switch visibility later.
     */
    LinearLayout pdfLayout = null;
    LinearLayout drmzLayout = null;
    LinearLayout catLayout = null;
    TextView titleView = null;
    private DocumentMetadata pdfInfo = null;
    private DocumentData drmzLicense = null;
    private DocumentCounters counters = null;
    private CatalogInfo catalogInfo = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_document_info);

        // Read once here. The panels are filled only in onCreate, so later changes to these values
        // are not shown.
        JavelinApp app = (JavelinApp) getApplication();
        pdfInfo = app.pdfInfo;
        drmzLicense = app.drmzLicense;
        counters = app.counters;
        catalogInfo = app.catalogInfo;

        ImageButton button;
        button = (ImageButton) findViewById(R.id.imageButton_pdf);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.imageButton_drmz);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.imageButton_cat);
        button.setOnClickListener(this);
        pdfLayout = (LinearLayout) findViewById(R.id.pdf_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the layout to that root and returns the root, so
        // the fill method receives pdfLayout itself. The inflated views are then reachable through
        // the activity's findViewById.
        fillPdfInfo((LinearLayout) inflater.inflate(R.layout.pdf_layout, pdfLayout), pdfInfo);
        drmzLayout = (LinearLayout) findViewById(R.id.drmz_layout);
        // The counters panel needs both the license and the counters; fillDrmzInfo hides it if
        // either is null.
        fillDrmzInfo((LinearLayout) inflater.inflate(R.layout.drmz_layout, drmzLayout), drmzLicense, counters);
        catLayout = (LinearLayout) findViewById(R.id.catalog_layout);
        fillCatalogInfo((LinearLayout) inflater.inflate(R.layout.cat_layout, catLayout), catalogInfo);
        // Priority is PDF, then license together with counters, then catalog. If all are missing,
        // no branch runs and each panel keeps the INVISIBLE state set by its fill method.
        if (pdfInfo != null) {
                pdfLayout.setVisibility(LinearLayout.VISIBLE);
        drmzLayout.setVisibility(LinearLayout.INVISIBLE);
                catLayout.setVisibility(LinearLayout.INVISIBLE);
        } else if (	(drmzLicense != null) &&
                    (counters!= null)) {
                pdfLayout.setVisibility(LinearLayout.INVISIBLE);
        drmzLayout.setVisibility(LinearLayout.VISIBLE);
                catLayout.setVisibility(LinearLayout.INVISIBLE);
        } else if (catalogInfo != null) {
                pdfLayout.setVisibility(LinearLayout.INVISIBLE);
        drmzLayout.setVisibility(LinearLayout.INVISIBLE);
                catLayout.setVisibility(LinearLayout.VISIBLE);
        }
        
        // Looked up only here. Until a button is pressed, the title keeps whatever text the layout
        // defines.
        titleView = (TextView) findViewById(R.id.textView_title_main);
        
        Bitmap bitmap;
        ImageView iv = (ImageView) findViewById(R.id.imageView_docIcon);
        // The catalog icon takes precedence over the PDF icon, even when the PDF panel is the one
        // shown.
        if ((catalogInfo != null) &&
				(catalogInfo.getIconPath() != null)) {
	        String filePath = catalogInfo.getIconPath();
	        bitmap = BitmapFactory.decodeFile(filePath);
	        // Always scaled to 100 x 141 px without filtering, so sources with another aspect
	        // ratio are stretched. A file that is no image sets no icon.
	        if (bitmap != null) {
	        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 141, false);
	        iv.setImageBitmap(bitmap);
	        }
        } else if ((pdfInfo != null) &&
				(pdfInfo.fileName != null) &&
				(pdfInfo.fileName.length() > 0)) {
	        // The icon name is the PDF file name passed through JavelinFiles.stripExtension with
	        // .png appended. The file is decoded only if JavelinFiles reports that it exists.
	        String filename = JavelinFiles.stripExtension(pdfInfo.fileName) + ".png";
	        if (JavelinFiles.fileExists(filename)) {
		        bitmap = BitmapFactory.decodeFile(filename);
		        if (bitmap != null) {
		        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 141, false);
		        iv.setImageBitmap(bitmap);
		        }
	        }
        }
    }

    /**
     * Skips ids missing from the layout instead of throwing, so a panel layout may omit any of
     * these fields.
     */
    private void setTextViewText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
                textView.setText(text);
        }
    }

    private void fillPdfInfo(LinearLayout layout, DocumentMetadata info) {
        if (info == null) {
    	    layout.setVisibility(LinearLayout.INVISIBLE);
        } else {
                TextView textView;

    	    // Unlike the other fields, this view is not null-checked, so the layout must contain
    	    // textView_title.
    	    textView = (TextView) findViewById(R.id.textView_title);
    	    textView.setText(info.title);
    	    setTextViewText(R.id.textView_subject, info.subject);
    	    setTextViewText(R.id.textView_author, info.author);
    	    setTextViewText(R.id.textView_creator, info.creator);
    	    setTextViewText(R.id.textView_producer, info.producer);
    	    setTextViewText(R.id.textView_name, info.fileName);
    	    setTextViewText(R.id.textView_created, JavelinGlobal.normalizeDate(info.creationDate));
    	    setTextViewText(R.id.textView_modified, JavelinGlobal.normalizeDate(info.modificationDate));
                setTextViewText(R.id.textView_pages, "0");
    	    // Groups thousands with the default locale's separator; for example, 1234567 becomes
    	    // 1,234,567 in an English locale.
    	    setTextViewText(R.id.textView_size, new DecimalFormat("###,###,###").format(info.fileSize));
        }
    }

    private void fillCatalogInfo(LinearLayout layout, CatalogInfo info) {
        if (info == null) {
    	    layout.setVisibility(LinearLayout.INVISIBLE);
        } else {
                setTextViewText(R.id.textView_cat_title, info.getTitle());
                setTextViewText(R.id.textView_cat_subtitle, info.getSubtitle());
                setTextViewText(R.id.textView_cat_authors, info.getAuthors());
                setTextViewText(R.id.textView_cat_edition, info.getEdition());
                setTextViewText(R.id.textView_cat_pages, "");
                setTextViewText(R.id.textView_cat_publisher, info.getPublisher());
                setTextViewText(R.id.textView_cat_year, info.getYear());
                setTextViewText(R.id.textView_cat_isbn, info.getIsbn());
        }
    }

    private void fillDrmzInfo(LinearLayout layout, DocumentData license, DocumentCounters counters) {
        if ((license == null) || (counters == null)) {
    	    layout.setVisibility(LinearLayout.INVISIBLE);
        } else {
                setTextViewText(R.id.textView_docID, String.valueOf(license.docId));
                // Each row shows used over allowed; for example, 3 opens against a limit of 10
                // reads "3 / 10".
                setTextViewText(R.id.textView_opened, String.format("%d / %d", counters.getOpenCounter(), license.maxOpenCount));
                setTextViewText(R.id.textView_printed, String.format("%d / %d", counters.getPrintCounter(), license.maxPrintCount));
                setTextViewText(R.id.textView_pageCnt, String.format("%d / %d", counters.getPageCounter(), license.maxPageCount));
                setTextViewText(R.id.textView_validFrom, JavelinGlobal.formatDate(license.validFrom));
                setTextViewText(R.id.textView_validTo, JavelinGlobal.formatDate(license.validTo));
        }
    }

    @Override
    public void onClick(View view) {
        // Each case shows exactly one panel and sets a matching English title. Clicks from any
        // other view change nothing.
        switch (view.getId()) {
        case R.id.imageButton_pdf:
            catLayout.setVisibility(LinearLayout.INVISIBLE);
            pdfLayout.setVisibility(LinearLayout.VISIBLE);
            drmzLayout.setVisibility(LinearLayout.INVISIBLE);
            titleView.setText("Document Info");
            break;
        case R.id.imageButton_drmz:
            catLayout.setVisibility(LinearLayout.INVISIBLE);
            pdfLayout.setVisibility(LinearLayout.INVISIBLE);
            drmzLayout.setVisibility(LinearLayout.VISIBLE);
            titleView.setText("Counters");
            break;
        case R.id.imageButton_cat:
            catLayout.setVisibility(LinearLayout.VISIBLE);
            pdfLayout.setVisibility(LinearLayout.INVISIBLE);
            drmzLayout.setVisibility(LinearLayout.INVISIBLE);
            titleView.setText("Catalog Info");
            break;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_document_info, menu);
		return true;
	}

}
