/*
 * Robolectric tests for opening documents and for the helpers behind that. In the browser tests a
 * PDF or DRMZ is tapped, the reader or authorisation screen is built from the intent the browser
 * started, and that screen's result is fed back to the browser. The other tests call BlockCipher,
 * DatabaseInitializer, JavelinGlobal and JavelinApp directly. DRMZ and PDF bytes come from
 * TestFiles, and counters are put into DatabaseInitializer before a tap.
 */
package com.draneren.javelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
	/** A tapped PDF opens in the reader, goes into the recent list; a broken one shows the reader's error. */
	@Test
	public void pdfOpensInReader() throws Exception {
		File pdf = put("Docs/book.pdf", TestFiles.pdf("Book", 3));
		put("Docs/bad.pdf", "no pdf".getBytes());
		FileBrowserActivity b = browse("Docs");
		tap(b, "book.pdf");
		// PDFs are started for a result, so the browser hears back when the reader closes.
		Intent i = shadowOf(b).getNextStartedActivityForResult().intent;
		PDFReaderAct r = Robolectric.buildActivity(PDFReaderAct.class, i).setup().get();
		assertEquals("Book", r.getTitle().toString());
		assertEquals("3 pages", ((TextView) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// No dialog may still be showing once the document has loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		r.onBackPressed();
		assertTrue(r.isFinishing());
		// The recent list is checked only after the reader's result has reached the browser.
		shadowOf(b).receiveResult(i, shadowOf(r).getResultCode(), null);
		assertEquals(pdf.getPath(), JavelinGlobal.getRecentList().get(0));
		tap(b, "bad.pdf");
		r = Robolectric.buildActivity(PDFReaderAct.class, shadowOf(b).getNextStartedActivityForResult().intent).setup().get();
		// Data that is not a PDF makes the reader close straight away with the open_err toast.
		assertTrue(r.isFinishing());
		assertEquals(r.getString(R.string.open_err), ShadowToast.getTextOfLatestToast());
	}

	/** A DRMZ without counters asks for a code, the refusing licence service's answer is shown; a bad header shows header_err. */
	@Test
	public void drmzWithoutCountersAsksForCode() throws Exception {
		// A local HTTP server on a free port refuses every licence request. The system property
		// points the licence host at it and is cleared in finally, so later tests are not
		// affected.
		HttpServer s = licence.RefusingLicenceService.start(0);
		System.setProperty("javelin.licence.host", "127.0.0.1:" + s.getAddress().getPort());
		try {
			put("Docs/locked.drmz", TestFiles.drmz("locked", 77, TestFiles.pdf("L", 1), 5));
			// Only four bytes, far too short for a DRMZ header.
			put("Docs/broken.drmz", "DRMZ".getBytes());
			FileBrowserActivity b = browse("Docs");
			tap(b, "broken.drmz");
			assertEquals(b.getString(R.string.header_err), alert());
			tap(b, "locked.drmz");
			Intent i = shadowOf(b).getNextStartedActivityForResult().intent;
			AuthCodeActivity a = Robolectric.buildActivity(AuthCodeActivity.class, i).setup().get();
			assertEquals("locked.pdf", text(a, R.id.textFilename));
			assertEquals("Document ID: 77", text(a, R.id.textDocID));
			((EditText) a.findViewById(R.id.editTextAuthCode)).setText("ABC-123");
			a.findViewById(R.id.buttonAuthorise).performClick();
			// The answer arrives asynchronously, so the loop idles and sleeps in 20 ms steps, up
			// to 500 times or about ten seconds, until the screen finishes.
			for (int n = 0; n < 500 && !a.isFinishing(); n++) {
				idle();
				Thread.sleep(20);
			}
			assertTrue(a.isFinishing());
			// The refusal is shown only once the browser receives the auth screen's result code
			// and data.
			shadowOf(b).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			assertEquals("The authorisation code was refused.", alert());
		} finally {
			s.stop(0);
			System.clearProperty("javelin.licence.host");
		}
	}

	/** With counters a DRMZ decrypts into the reader, its open count drops and is saved; at 0 a code is asked again. */
	@Test
	public void drmzWithCountersOpensAndCounts() throws Exception {
		File f = put("Docs/open.drmz", TestFiles.drmz("open3", 78, TestFiles.pdf("Secret", 2), 5));
		// With one open left, this tap uses the last one, so the next tap must ask for a code.
		DatabaseInitializer.putCounters("open3", counters(1));
		FileBrowserActivity b = browse("Docs");
		tap(b, "open.drmz");
		// Runs 200 ms of scheduled main-looper work, so the decryption finishes before the reader
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent i = shadowOf(b).getNextStartedActivityForResult().intent;
		PDFReaderAct r = Robolectric.buildActivity(PDFReaderAct.class, i).setup().get();
		assertEquals("Secret", r.getTitle().toString());
		assertEquals(f.getPath(), JavelinGlobal.getRecentList().get(0));
		// Reloads the store from Doc_DB.bin, which shows the lowered count was written to the file
		// and not just changed in memory.
		DatabaseInitializer.install(b, "Doc_DB.bin");
		assertEquals(0, DatabaseInitializer.getCounters("open3").getOpenCounter());
		r.onBackPressed();
		shadowOf(b).receiveResult(i, shadowOf(r).getResultCode(), null);
		// With the counter at zero, the tap starts AuthCodeActivity instead of the reader.
		tap(b, "open.drmz");
		assertEquals(AuthCodeActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** The info option shows a PDF's metadata and size, a DRMZ's counters and dates, the catalog fields and icon; the buttons switch panels. */
	@Test
	public void infoScreenShowsPanels() throws Exception {
		put("Cat.xml", ("<catalog source=\"http://x.example/Cat.xml\"><entry kind=\"1\" file=\"a.pdf\" thumb=\"a.png\" title=\"A\"/>"
				+ "<entry kind=\"1\" file=\"b.drmz\" thumb=\"b.png\" title=\"Bee\" authors=\"Ann\"/></catalog>").getBytes());
		File pdf = put("Cat/a.pdf", TestFiles.pdf("Alpha", 1));
		// The PDF entry's thumbnail is not an image, while the DRMZ entry below gets a real 20 by
		// 20 PNG so its icon can be checked.
		put("Cat/a.png", "no image".getBytes());
		put("Cat/b.drmz", TestFiles.drmz("info4", 79, TestFiles.pdf("Beta", 1), 5));
		try (FileOutputStream out = new FileOutputStream(JavelinFiles.getDocumentsPath() + "/Cat/b.png")) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DatabaseInitializer.putCounters("info4", counters(3));
		FileBrowserActivity b = browse("Cat");
		// Positions follow the catalog entry order: 0 is a.pdf and 1 is b.drmz.
		DocumentInfoActivity d = info(b, 0);
		assertEquals("Alpha", text(d, R.id.textView_title));
		assertEquals("2023-04-05", text(d, R.id.textView_created));
		// The size is the file length in bytes, grouped by thousands in the default locale.
		assertEquals(new DecimalFormat("###,###,###").format(pdf.length()), text(d, R.id.textView_size));
		// Hidden panels are INVISIBLE rather than GONE; a DRMZ also opens on the PDF panel, and
		// the buttons show one panel at a time.
		assertEquals(View.INVISIBLE, d.drmzLayout.getVisibility());
		d = info(b, 1);
		assertEquals("Beta", text(d, R.id.textView_title));
		assertEquals(View.VISIBLE, d.pdfLayout.getVisibility());
		d.findViewById(R.id.imageButton_drmz).performClick();
		assertEquals(View.VISIBLE, d.drmzLayout.getVisibility());
		assertEquals(View.INVISIBLE, d.pdfLayout.getVisibility());
		// The first number comes from the counters stored above.
		assertEquals("3 / 10", text(d, R.id.textView_opened));
		assertEquals("2017-02-16", text(d, R.id.textView_validFrom));
		assertEquals("2030-11-30", text(d, R.id.textView_validTo));
		d.findViewById(R.id.imageButton_cat).performClick();
		assertEquals(View.VISIBLE, d.catLayout.getVisibility());
		assertEquals(View.INVISIBLE, d.drmzLayout.getVisibility());
		assertEquals("Bee", text(d, R.id.textView_cat_title));
		assertEquals("Ann", text(d, R.id.textView_cat_authors));
		assertNotNull(((ImageView) d.findViewById(R.id.imageView_docIcon)).getDrawable());
	}

	/** decodeHeader accepts a DRMZ header only, decrypt gives the PDF back, and saveDRMZ writes a DRMZ that decrypts again. */
	@Test
	public void drmzHeaderAndCipherRules() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// One PDF, its DRMZ wrapper with id rule, document id 5 and open counter 4, and a buffer
		// the size of the plain PDF.
		byte[] pdf = TestFiles.pdf("R", 1), drmz = TestFiles.drmz("rule", 5, pdf, 4), back = new byte[pdf.length];
		DocumentData d = new DocumentData();
		// A return of 0 means the header was accepted; it also fills the id, doc id, counter and
		// key into d.
		assertEquals(0, BlockCipher.decodeHeader(drmz, d));
		assertEquals("rule", d.id);
		assertEquals(5, d.docId);
		assertEquals(4, d.openCounter);
		assertArrayEquals(TestFiles.KEY, d.key);
		// A plain PDF and a DRMZ cut to 20 bytes both give a nonzero result.
		assertNotEquals(0, BlockCipher.decodeHeader(pdf, new DocumentData()));
		assertNotEquals(0, BlockCipher.decodeHeader(Arrays.copyOf(drmz, 20), new DocumentData()));
		// decrypt gives null for data that has no DRMZ header.
		assertNull(BlockCipher.decrypt(c, pdf, d.key));
		BlockCipher.decrypt(c, drmz, d.key).read(back);
		assertArrayEquals(pdf, back);
		File f = TestFiles.write(new File(c.getFilesDir(), "r.drmz"), drmz);
		// saveDRMZ rewrites the file at the original DRMZ length, and the saved bytes decrypt to
		// the same PDF.
		assertTrue(BlockCipher.decrypt(c, drmz, d.key).saveDRMZ(f.getPath()));
		assertEquals(drmz.length, f.length());
		back = new byte[pdf.length];
		BlockCipher.decrypt(c, Files.readAllBytes(f.toPath()), d.key).read(back);
		assertArrayEquals(pdf, back);
	}

	/** A PDF date "D:YYYYMMDD..." shows as YYYY-MM-DD; a shorter one shows as it is. */
	@Test
	public void pdfDateRules() {
		// Only the date digits are kept, and the time digits after them are dropped.
		assertEquals("2023-04-05", JavelinGlobal.normalizeDate("D:20230405060708"));
		// Inputs too short to hold a year, month and day come back unchanged.
		assertEquals("D:2023", JavelinGlobal.normalizeDate("D:2023"));
		assertEquals("D", JavelinGlobal.normalizeDate("D"));
	}

	/** The same document path, given again as another string, keeps the document's outlines. */
	@Test
	public void currentDocumentKeepsOutlines() {
		JavelinApp app = (JavelinApp) RuntimeEnvironment.getApplication();
		// A childless stub whose identity is all that gets checked.
		OutlineNode outlines = new OutlineNode() {
			public int getChildCount() { return 0; }
			public OutlineNode getChild(int index) { return null; }
		};
		app.setCurrentDocument("/d/book.pdf", outlines);
		// An equal but distinct string with null outlines must keep the stored outlines, so the
		// path is compared by value.
		app.setCurrentDocument(new String("/d/book.pdf"), null);
		assertSame(outlines, app.getOutlines());
	}

	/** The counters store saves its counters and loads them again; a missing store loads empty. */
	@Test
	public void countersStoreSavesAndLoads() {
		Context c = RuntimeEnvironment.getApplication();
		DatabaseInitializer.putCounters("s1", counters(4));
		// Saves the store to t.bin, then removes the entry in memory so the reload has something
		// to restore.
		DatabaseInitializer.persist(c, "t.bin");
		DatabaseInitializer.remove("s1");
		assertNull(DatabaseInitializer.getCounters("s1"));
		DatabaseInitializer.install(c, "t.bin");
		assertEquals(4, DatabaseInitializer.getCounters("s1").getOpenCounter());
		// Installing from a missing file empties the store instead of keeping earlier entries.
		DatabaseInitializer.install(c, "none.bin");
		assertNull(DatabaseInitializer.getCounters("s1"));
	}

	private static DocumentCounters counters(int opens) {
		DocumentCounters c = new DocumentCounters();
		c.setOpenCounter(opens);
		return c;
	}

	private static File put(String name, byte[] bytes) throws Exception {
		return TestFiles.write(new File(JavelinFiles.getDocumentsPath(), name), bytes);
	}

	/**
	 * Starts the browser at the root and enters the given folder.
	 */
	private static FileBrowserActivity browse(String dir) {
		FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		tap(b, dir);
		return b;
	}

	/**
	 * Finds the position by file name in the activity's entries, not by label, so it also works
	 * inside catalogs where the labels are titles; it fails with the name if nothing matches.
	 */
	private static void tap(FileBrowserActivity b, String name) {
		for (int i = 0; i < b.entries.size(); i++) {
			if (((File) b.entries.get(i)).getName().equals(name)) {
				((GridView) b.findViewById(R.id.gridView1)).performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail(name);
	}

	private static DocumentInfoActivity info(FileBrowserActivity b, int pos) {
		GridView g = b.findViewById(R.id.gridView1);
		// Calls the long-click listener directly and picks item 0 of the option dialog, which is
		// the info option.
		g.getOnItemLongClickListener().onItemLongClick(g, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		return Robolectric.buildActivity(DocumentInfoActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
