/*
 * Robolectric tests that drive the file browser through its grid. They create files under the
 * documents folder, launch FileBrowserActivity, tap entries by their visible label or press
 * toolbar buttons, and then check the title, the listed names, the started intents and the
 * download queue. Every tap or click idles the main looper, so posted work has finished before the
 * assertions run. shelf builds a small catalog tree shared by the catalog tests, and two tests
 * call JavelinFiles and Catalog directly.
 */
package com.draneren.javelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import fennotia.javelin.JavelinFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Launches the browser the way the launcher does and runs it through create, start and resume,
	 * so the grid is already filled on return.
	 */
	private static FileBrowserActivity start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(FileBrowserActivity.class, main).setup().get();
	}

	/**
	 * Collects, in grid order, the text of child 1 of each view the adapter builds; these tests
	 * treat that text as the entry's label.
	 */
	private static List<String> names(FileBrowserActivity a) {
		GridView g = a.findViewById(R.id.gridView1);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			names.add(((TextView) ((ViewGroup) g.getAdapter().getView(i, null, g)).getChildAt(1)).getText().toString());
		}
		return names;
	}

	/**
	 * The assertion message carries the name, so a missing entry fails with that name instead of
	 * clicking position -1.
	 */
	private static void tap(FileBrowserActivity a, String name) {
		GridView g = a.findViewById(R.id.gridView1);
		int i = names(a).indexOf(name);
		assertTrue(name, i >= 0);
		g.performItemClick(null, i, g.getAdapter().getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(FileBrowserActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File docs(String name) {
		return new File(JavelinFiles.getDocumentsPath(), name).getAbsoluteFile();
	}

	/**
	 * Writes Shelf.xml with three entries in this order: a kind 0 sub-catalog, a kind 1 document
	 * whose files are absent, and a kind 1 document whose PDF and thumbnail exist in the Shelf
	 * folder. It returns the catalog file.
	 */
	private static File shelf() throws Exception {
		// %1$s reuses the first argument, so one file stem fills the file, source, thumb and
		// thumbSource fields, and the last %s takes the title. The space in the thumbSource path
		// lets the refresh test check URL escaping.
		String doc = "<entry kind=\"1\" file=\"%s.pdf\" source=\"http://example.test/%1$s.pdf\" thumb=\"%1$s.png\""
				+ " thumbSource=\"http://example.test/my shelf/%1$s.png\" title=\"%s\"/>";
		String xml = "<catalog source=\"http://example.test/Shelf.xml\"><entry kind=\"0\" folder=\"Sub\" title=\"Sub\"/>"
				+ String.format(doc, "missing", "Missing") + String.format(doc, "doc", "Doc") + "</catalog>";
		// Only Sub.xml, doc.pdf and doc.png are written; the missing entry's files stay absent, so
		// that entry counts as not downloaded.
		TestFiles.write(docs("Shelf/Sub.xml"), "<catalog source=\"http://example.test/Sub.xml\"/>".getBytes());
		TestFiles.write(docs("Shelf/doc.pdf"), TestFiles.pdf("Doc", 1));
		TestFiles.write(docs("Shelf/doc.png"), new byte[1]);
		return TestFiles.write(docs("Shelf.xml"), xml.getBytes());
	}

	/** Documents folder with the catalogs; folder in, parent entry up, catalog title, home; a folder handed over as data. */
	@Test
	public void navigatesFolders() {
		// A plain folder without a catalog, checked alongside the catalogs the app installs.
		docs("Notes").mkdirs();
		FileBrowserActivity a = start();
		assertEquals("documents", a.getTitle().toString());
		// At the root there is no ".." entry.
		assertEquals(Arrays.asList("Deutsch", "English", "Espaniol", "Notes"), names(a));
		tap(a, "Notes");
		assertEquals("Notes", a.getTitle().toString());
		tap(a, "..");
		assertEquals("documents", a.getTitle().toString());
		tap(a, "English");
		// Inside a catalog folder the title gets the catalog prefix and the entries are shown by
		// their titles.
		assertEquals("Catalog: English", a.getTitle().toString());
		assertEquals(Arrays.asList("Course dates", "Introduction", "Theory"), names(a));
		click(a, R.id.imageButton_home);
		assertEquals(docs(""), a.currentDir.getAbsoluteFile());
		assertEquals("documents", a.getTitle().toString());
		// An ACTION_PICK intent whose data is a folder URI opens the browser in that folder
		// instead of the root.
		a = Robolectric.buildActivity(FileBrowserActivity.class, new Intent(Intent.ACTION_PICK, Uri.fromFile(docs("Notes")))).setup().get();
		assertEquals(docs("Notes"), a.currentDir.getAbsoluteFile());
	}

	/** A folder lists its folders, PDF and DRMZ files, sorted; other files and system folders not. */
	@Test
	public void listsDocumentsSorted() throws Exception {
		// Mixed-case extensions plus one unsupported type: the expected list shows that matching
		// ignores case and that notes.txt is dropped.
		for (String name : new String[] { "b.pdf", "a.drmz", "C.PDF", "notes.txt" }) {
			TestFiles.write(docs("Mixed/" + name), new byte[1]);
		}
		docs("Mixed/sub").mkdirs();
		docs("Mixed/cache").mkdirs();
		FileBrowserActivity a = start();
		tap(a, "Mixed");
		// The order is plain string order, so upper-case C.PDF sorts before a.drmz, and the folder
		// sub is mixed in after the files rather than placed first.
		assertEquals(Arrays.asList("..", "C.PDF", "a.drmz", "b.pdf", "sub"), names(a));
	}

	/** Catalog entries; not downloaded asks to download, a PDF opens, a sub-catalog enters. */
	@Test
	public void opensCatalogEntries() throws Exception {
		shelf();
		FileBrowserActivity a = start();
		tap(a, "Shelf");
		assertEquals("Catalog: Shelf", a.getTitle().toString());
		// Catalog entries keep the order they have in the XML.
		assertEquals(Arrays.asList("Sub", "Missing", "Doc"), names(a));
		tap(a, "Missing");
		assertEquals(a.getString(R.string.wish_to_download),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(a, "Doc");
		// A present PDF goes to PDFReaderAct with its full path in the FILE_NAME extra.
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(PDFReaderAct.class.getName(), reader.getComponent().getClassName());
		assertEquals(docs("Shelf/doc.pdf").getPath(), reader.getStringExtra("FILE_NAME"));
		tap(a, "Sub");
		assertEquals("Catalog: Sub", a.getTitle().toString());
	}

	/** Refresh queues the catalog and its missing thumbnail; the finished catalog shows again, with no stray folder. */
	@Test
	public void refreshQueuesCatalog() throws Exception {
		shelf();
		FileBrowserActivity a = start();
		tap(a, "Shelf");
		// Gives the shadow connectivity service a connected Wi-Fi network before refresh is
		// pressed.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(a, R.id.imageButton_refresh);
		Set<String> queued = new HashSet<>();
		long catalogId = -1;
		// Records every queued request as "source > destination" and keeps the id of the catalog's
		// own download for the completion step below.
		try (Cursor c = a.getSystemService(DownloadManager.class).query(new DownloadManager.Query())) {
			while (c.moveToNext()) {
				queued.add(c.getString(c.getColumnIndex("uri")) + " > " + c.getString(c.getColumnIndex("local_uri")));
				if (c.getString(c.getColumnIndex("uri")).endsWith("Shelf.xml")) catalogId = c.getLong(c.getColumnIndex("_id"));
			}
		}
		// Exactly two requests are expected: the catalog from its source attribute onto the
		// existing file, and the missing thumbnail into a .dwn file with the space
		// percent-encoded. doc.png already exists, so it is not fetched.
		assertEquals(new HashSet<>(Arrays.asList(
				"http://example.test/Shelf.xml > " + Uri.fromFile(docs("Shelf.xml")),
				"http://example.test/my%20shelf/missing.png > " + Uri.fromFile(docs("Shelf/missing.png.dwn")))), queued);
		assertEquals(docs("Shelf"), a.currentDir.getAbsoluteFile());
		assertEquals("Shelf", a.getTitle().toString());

		// Writes the catalog tree again, as the finished download would have, before the
		// completion broadcast is handled.
		shelf();
		((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(a.getSystemService(DownloadManager.class))
				.getRequest(catalogId))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, catalogId));
		shadowOf(Looper.getMainLooper()).idle();
		// Finishing the catalog must not create a nested folder named after it inside Shelf.
		assertFalse(docs("Shelf/Shelf").exists());
		assertEquals("Catalog: Shelf", a.getTitle().toString());
	}

	/** Info, settings and multidoc buttons start the about, settings and recent screens. */
	@Test
	public void buttonsOpenScreens() {
		FileBrowserActivity a = start();
		// The two arrays pair up by index: each button must start the screen at the same position.
		int[] ids = { R.id.imageButton_info, R.id.imageButton_settings, R.id.imageButton_multidoc };
		Class<?>[] screens = { AboutJavelinActivity.class, JavelinPreferencesActivity.class, MultiDocActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A PDF handed over by another app resolves to the browser, which opens it in the reader. */
	@Test
	public void opensHandedOverPdf() throws Exception {
		File pdf = TestFiles.write(docs("Handed/given.pdf"), TestFiles.pdf("Given", 1));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
		// Resolves the view intent against the manifest; a single match, the browser, shows it is
		// the app's PDF handler.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
		assertEquals(1, found.size());
		assertEquals(FileBrowserActivity.class.getName(), found.get(0).activityInfo.name);
		// When started with the view intent, the browser forwards the PDF to the reader during
		// setup itself.
		FileBrowserActivity a = Robolectric.buildActivity(FileBrowserActivity.class, view).setup().get();
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(PDFReaderAct.class.getName(), reader.getComponent().getClassName());
		assertEquals(pdf.getPath(), reader.getStringExtra("FILE_NAME"));
	}

	/** Copying a stream (the catalogs installed at the first start) copies it whole, even empty; a failed copy leaves no file. */
	@Test
	public void copyStreamToFileRules() throws Exception {
		// 25000 bytes read in chunks of at most 1000 take 25 partial reads, so a copy that expects
		// one read to fill its buffer would write a short file.
		byte[] data = new byte[25000];
		Arrays.fill(data, (byte) 7);
		InputStream shortReads = new FilterInputStream(new ByteArrayInputStream(data)) {
			public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 1000)); }
		};
		assertTrue(JavelinFiles.copyStreamToFile(shortReads, docs("copy.bin").getPath()));
		assertArrayEquals(data, Files.readAllBytes(docs("copy.bin").toPath()));
		assertTrue(JavelinFiles.copyStreamToFile(new ByteArrayInputStream(new byte[0]), docs("empty.bin").getPath()));
		InputStream failing = new InputStream() {
			public int read() throws IOException { throw new IOException("gone"); }
		};
		// The first read throws, so the copy must report failure and leave no file behind.
		assertFalse(JavelinFiles.copyStreamToFile(failing, docs("failed.bin").getPath()));
		assertFalse(docs("failed.bin").exists());
	}

	/** Catalog rules: not-a-catalog files throw; entries in file order; a kind-0 entry's folder path. */
	@Test
	public void catalogRules() throws Exception {
		Catalog catalog = new Catalog(shelf().getPath());
		Vector entries = catalog.getEntries();
		assertEquals(3, entries.size());
		assertEquals("Missing", ((CatalogInfo) entries.get(1)).getTitle());
		assertEquals("Doc", ((CatalogInfo) entries.get(2)).getTitle());
		CatalogInfo sub = (CatalogInfo) entries.get(0);
		assertEquals(0, sub.getKind());
		// A kind 0 entry's path is its folder attribute inside the folder named after the catalog
		// file.
		assertEquals(docs("Shelf/Sub").getPath(), sub.getPath());
		// The catalog's own getPath returns its source attribute, not the local file path.
		assertEquals("http://example.test/Shelf.xml", catalog.getPath());
		// XML that contains an entry but whose root element is not catalog must be refused, and so
		// must PDF bytes.
		File page = TestFiles.write(docs("page.xml"), "<html><entry kind=\"1\"/></html>".getBytes());
		assertThrows(Exception.class, () -> new Catalog(page.getPath()));
		assertThrows(Exception.class, () -> new Catalog(docs("Shelf/doc.pdf").getPath()));
	}
}
