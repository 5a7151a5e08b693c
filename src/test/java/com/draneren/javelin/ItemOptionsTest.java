/*
 * Drives the file browser's long-press menu through Robolectric. open builds the browser once and
 * walks from home into one folder, pick long-presses a grid position and chooses a menu row, and
 * the dialog pick returns is then answered with answer or rename. Each test writes its own files
 * into its own folder under the documents root, so the grid positions it uses depend only on those
 * files. The main looper is idled after every click so that posted work, dialogs and grid reloads
 * finish before the asserts. The menu rows differ by item kind, so the same action has different
 * option numbers for files, folders and catalog entries.
 */
package com.draneren.javelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import fennotia.javelin.JavelinFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ItemOptionsTest {
	/**
	 * Root that every test folder is written under; open looks folders up as Files under this same
	 * path in the browser's entries.
	 */
	private final File docs = new File(JavelinFiles.getDocumentsPath());
	private FileBrowserActivity act;
	private GridView grid;

	private void open(String folder) {
		// The activity is built only on the first call and then reused, so grid keeps pointing at
		// its view; clicking home first makes every lookup start from the documents root.
		if (act == null) {
			act = Robolectric.buildActivity(FileBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			grid = act.findViewById(R.id.gridView1);
		}
		act.findViewById(R.id.imageButton_home).performClick();
		// indexOf compares Files by path, so the folder must be listed at home; if it is not, i is
		// -1.
		int i = act.entries.indexOf(new File(docs, folder));
		grid.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the newest dialog after the choice: the follow-up (confirm, name field, folder list,
	 * error) when the option opens one, otherwise still the menu itself.
	 */
	private AlertDialog pick(int pos, int option) {
		// The listener is called directly with a null view, so the menu is chosen from the
		// position alone.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Option 0 starts the info screen; the started intent is taken from the browser to build it,
	 * so each call uses up one started intent.
	 */
	private DocumentInfoActivity info(int pos) {
		pick(pos, 0);
		return Robolectric.buildActivity(DocumentInfoActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	private static int shown(DocumentInfoActivity info, int id) {
		return info.findViewById(id).getVisibility();
	}

	private static String text(DocumentInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/** Info on a PDF, a DRMZ and a catalog entry not downloaded opens the info screen with its data. */
	@Test
	public void infoShowsThePanelOfTheItem() throws Exception {
		TestFiles.write(new File(docs, "i5/a.pdf"), TestFiles.pdf("A", 2));
		// The DRMZ has id i5b and docId 55; putCounters stores an open counter of 3 under the same
		// id before the browser lists it.
		TestFiles.write(new File(docs, "i5/b.drmz"), TestFiles.drmz("i5b", 55, TestFiles.pdf("B", 1), 3));
		DocumentCounters c = new DocumentCounters();
		c.setOpenCounter(3);
		DatabaseInitializer.putCounters("i5b", c);
		open("i5");
		DocumentInfoActivity pdf = info(1);
		assertEquals(View.VISIBLE, shown(pdf, R.id.pdf_layout));
		assertEquals("A", text(pdf, R.id.textView_title));
		DocumentInfoActivity drmz = info(2);
		assertEquals("B", text(drmz, R.id.textView_title));
		assertEquals("3 / 10", text(drmz, R.id.textView_opened));
		// English is a catalog folder that exists without this test writing it; its position 0 is
		// an entry with no file yet, so the catalog panel shows and the PDF panel is INVISIBLE,
		// not GONE.
		open("English");
		DocumentInfoActivity cat = info(0);
		assertEquals(View.VISIBLE, shown(cat, R.id.catalog_layout));
		assertEquals(View.INVISIBLE, shown(cat, R.id.pdf_layout));
		assertEquals("Course dates", text(cat, R.id.textView_cat_title));
	}

	/** Delete asks first: No keeps the file, Yes removes it (a catalog folder with its .xml) and the grid drops it. */
	@Test
	public void deleteAsksThenRemoves() throws Exception {
		File pdf = TestFiles.write(new File(docs, "d5/x.pdf"), TestFiles.pdf("X", 1));
		File xml = TestFiles.write(new File(docs, "d5/cat.xml"), "<catalog/>".getBytes());
		new File(docs, "d5/cat").mkdir();
		open("d5");
		// On x.pdf at position 2 Delete is option 2; No must keep the file, and the same choice
		// answered Yes removes it.
		answer(pick(2, 2), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pdf.exists());
		answer(pick(2, 2), DialogInterface.BUTTON_POSITIVE);
		assertFalse(pdf.exists());
		// On the folder at position 1 Delete is option 1, and its cat.xml must go with it.
		answer(pick(1, 1), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(docs, "d5/cat").exists());
		assertFalse(xml.exists());
		// Only position 0 remains, which shows the grid reloads after each deletion.
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** Rename gives the file (and a folder's .xml) the typed name; an empty name leaves it. */
	@Test
	public void renameUsesTypedName() throws Exception {
		TestFiles.write(new File(docs, "r5/x.pdf"), TestFiles.pdf("X", 1));
		TestFiles.write(new File(docs, "r5/cat.xml"), "<catalog/>".getBytes());
		new File(docs, "r5/cat").mkdir();
		open("r5");
		// An empty name is ignored, so x.pdf keeps its name.
		rename(pick(2, 1), "");
		assertTrue(new File(docs, "r5/x.pdf").exists());
		rename(pick(2, 1), "y.pdf");
		assertTrue(new File(docs, "r5/y.pdf").exists());
		// entries is refreshed with the renamed File at the same position.
		assertEquals(new File(docs, "r5/y.pdf"), act.entries.get(2));
		// For a folder Rename is option 0, and cat.xml is renamed to shelf.xml along with it.
		rename(pick(1, 0), "shelf");
		assertTrue(new File(docs, "r5/shelf").isDirectory());
		assertTrue(new File(docs, "r5/shelf.xml").exists());
	}

	/**
	 * The dialog's content view must be the EditText; any other view makes the cast throw.
	 */
	private void rename(AlertDialog dialog, String name) {
		((android.widget.EditText) shadowOf(dialog).getView()).setText(name);
		answer(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Clicks the button and idles so the action it posts has run before the caller asserts.
	 */
	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Move to catalog offers the catalog folders but the item's own; cancel leaves the file, a pick moves it with its .png. */
	@Test
	public void moveToCatalogMovesFileAndThumbnail() throws Exception {
		File pdf = TestFiles.write(new File(docs, "m5/m.pdf"), TestFiles.pdf("M", 1));
		TestFiles.write(new File(docs, "m5/m.png"), new byte[] { 1 });
		TestFiles.write(new File(docs, "m5/sub.xml"), "<catalog/>".getBytes());
		new File(docs, "m5/sub").mkdir();
		open("m5");
		// Move is option 3 on m.pdf; the list holds every catalog folder under the documents root
		// as a path relative to it, the nested /m5/sub included.
		AlertDialog folders = pick(1, 3);
		assertArrayEquals(new CharSequence[] { "/Deutsch", "/English", "/Espaniol", "/m5/sub" }, shadowOf(folders).getItems());
		folders.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pdf.exists());
		// Row 1 of that list is /English.
		shadowOf(pick(1, 3)).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pdf.exists());
		assertTrue(new File(docs, "English/m.pdf").exists());
		// m.png shares the base name of m.pdf, so the thumbnail moves with it.
		assertTrue(new File(docs, "English/m.png").exists());
		// m5 keeps position 0 and the sub folder.
		assertEquals(2, grid.getAdapter().getCount());
		// Once its file exists, English's position 0 gets the downloaded entry's menu, where Move
		// is option 4, and its own folder /English is left out of the list.
		TestFiles.write(new File(docs, "English/course-dates-en.pdf"), TestFiles.pdf("C", 1));
		open("English");
		assertArrayEquals(new CharSequence[] { "/Deutsch", "/Espaniol", "/m5/sub" }, shadowOf(pick(0, 4)).getItems());
	}

	/** Download and Download thumbnail queue their addresses; a non-http address and, on Update file, no network give errors. */
	@Test
	public void downloadQueuesOrReportsErrors() throws Exception {
		// c5.xml with the folder c5 makes one catalog: entry d, with an http file and thumbnail,
		// at position 0, and entry e, with an ftp file only, at position 1.
		TestFiles.write(new File(docs, "c5.xml"), ("<catalog source=\"http://127.0.0.1/c5.xml\">"
				+ "<entry kind=\"1\" file=\"d.pdf\" source=\"http://127.0.0.1/d.pdf\" thumb=\"d.png\" thumbSource=\"http://127.0.0.1/d.png\" title=\"D\"/>"
				+ "<entry kind=\"1\" file=\"e.pdf\" source=\"ftp://127.0.0.1/e.pdf\" title=\"E\"/></catalog>").getBytes());
		new File(docs, "c5").mkdir();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		open("c5");
		// On d, options 1 and 2 are Download and Download thumbnail; each only queues a request
		// with the DownloadManager.
		pick(0, 1);
		pick(0, 2);
		DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
		// The requests come back in the order they were queued, so the expected string checks that
		// order as well.
		Cursor q = dm.query(new DownloadManager.Query());
		StringBuilder uris = new StringBuilder();
		while (q.moveToNext()) {
			uris.append(q.getString(q.getColumnIndex("uri"))).append(' ');
		}
		assertEquals("http://127.0.0.1/d.pdf http://127.0.0.1/d.png ", uris.toString());
		assertEquals(act.getString(R.string.wrong_url_err), shadowOf(pick(1, 1)).getMessage());
		// With d.pdf present, option 1 on d becomes Update file; removing the active network then
		// makes it show offline_err.
		TestFiles.write(new File(docs, "c5/d.pdf"), new byte[] { 1 });
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(act.getString(R.string.offline_err), shadowOf(pick(0, 1)).getMessage());
		// Still 2 requests: neither error dialog queued anything.
		assertEquals(2, shadowOf(dm).getRequestCount());
	}
}
