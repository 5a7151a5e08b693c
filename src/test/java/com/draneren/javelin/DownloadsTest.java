/*
 * Robolectric tests for downloading. They press the browser's download button, return an address
 * as the address screen would, and watch what the shadow DownloadManager receives. complete writes
 * the body to the request's destination, sets its status and sends the completion broadcast; the
 * listing, alerts and toasts are checked after that.
 */
package com.draneren.javelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * The documents folder, where downloads are written.
	 */
	private final File docs = new File(JavelinFiles.getDocumentsPath());
	private FileBrowserActivity b;

	private void start() {
		// Unregisters ids 0 to 8, repeating while an id is still registered, so no id from an
		// earlier test counts as the app's own.
		for (long i = 0; i < 9; i++) while (JavelinGlobal.isRegisteredDownload(i)) JavelinGlobal.unregisterDownload(i);
		b = Robolectric.buildActivity(FileBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowDownloadManager dm() {
		return shadowOf((DownloadManager) b.getSystemService(DownloadManager.class));
	}

	/**
	 * The download button starts the address screen for a result, and that started intent is
	 * returned.
	 */
	private ShadowActivity.IntentForResult clickDownload() {
		b.findViewById(R.id.btnDownload).performClick();
		idle();
		return shadowOf(b).getNextStartedActivityForResult();
	}

	/**
	 * Returns a picked address as the address screen's result, then hands back the newest shadow
	 * request.
	 */
	private ShadowDownloadManager.ShadowRequest queue(String url) {
		shadowOf(b).receiveResult(clickDownload().intent, Activity.RESULT_OK, new Intent(Intent.ACTION_PICK, Uri.parse(url)));
		idle();
		return Shadow.extract(dm().getRequest(dm().getRequestCount() - 1));
	}

	/**
	 * A null body writes nothing, as for a failed download.
	 */
	private void complete(ShadowDownloadManager.ShadowRequest r, byte[] body, int status) throws Exception {
		if (body != null) TestFiles.write(new File(r.getDestination().getPath()), body);
		r.setStatus(status);
		// The broadcast carries the request id, as the system's completion broadcast does.
		b.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, r.getId()));
		idle();
	}

	private boolean listed(String name) {
		Adapter a = ((GridView) b.findViewById(R.id.gridView1)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) if (((File) a.getItem(i)).getName().equals(name)) return true;
		return false;
	}

	/** Address screen returns the address, the browser queues it, the address is saved and picked again unchanged. */
	@Test
	public void downloadAddressIsQueuedAndSaved() {
		start();
		ShadowActivity.IntentForResult started = clickDownload();
		assertEquals(1, started.requestCode);
		DownloadFileActivity d = Robolectric.buildActivity(DownloadFileActivity.class, started.intent).setup().get();
		((EditText) d.findViewById(R.id.txUrl)).setText("h.example/a b.pdf");
		d.findViewById(R.id.btnDownload).performClick();
		idle();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(b).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		idle();
		assertEquals(1, dm().getRequestCount());
		ShadowDownloadManager.ShadowRequest r = Shadow.extract(dm().getRequest(dm().getRequestCount() - 1));
		assertEquals("http://h.example/a%20b.pdf", r.getUri().toString());
		// The download is written beside its final name with a .dwn suffix, and the file name
		// keeps the plain space.
		assertEquals(new File(docs, "a b.pdf.dwn").getPath(), r.getDestination().getPath());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("http://h.example/a%20b.pdf"));

		// A fresh address screen lists the saved address, and picking it returns the address
		// unchanged.
		DownloadFileActivity next = Robolectric.buildActivity(DownloadFileActivity.class, started.intent).setup().get();
		ListView list = next.findViewById(R.id.listViewAddresses);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		next.findViewById(R.id.btnDownload).performClick();
		assertEquals("http://h.example/a%20b.pdf", shadowOf(next).getResultIntent().getDataString());
		// Returning the same address twice still leaves one entry in the saved string set.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(next).getStringSet("address_list_javelin", null).size());
	}

	/** An address with its scheme, query and escapes is kept and saved beside the others; one already queued is refused with an alert. */
	@Test
	public void queuedAddressIsNotQueuedTwice() throws Exception {
		start();
		DownloadFileActivity d = Robolectric.buildActivity(DownloadFileActivity.class).setup().get();
		((EditText) d.findViewById(R.id.txUrl)).setText("http://h.example/b.pdf");
		d.findViewById(R.id.btnDownload).performClick();
		assertEquals("http://h.example/b.pdf", shadowOf(d).getResultIntent().getDataString());
		DownloadFileActivity e = Robolectric.buildActivity(DownloadFileActivity.class).setup().get();
		((EditText) e.findViewById(R.id.txUrl)).setText("https://h.example/q.pdf?a=1&b=%20c#top");
		e.findViewById(R.id.btnDownload).performClick();
		assertEquals("https://h.example/q.pdf?a=1&b=%20c#top", shadowOf(e).getResultIntent().getDataString());
		// Reads the raw preferences file, so both addresses are shown to be written to disk and
		// not only held in memory.
		String saved = new String(Files.readAllBytes(new File(e.getDataDir(), "shared_prefs/" + PreferenceManager.getDefaultSharedPreferencesName(e) + ".xml").toPath()));
		assertTrue(saved, saved.contains("http://h.example/b.pdf") && saved.contains("https://h.example/q.pdf"));
		queue("http://h.example/b.pdf");
		// The same address, while still queued, makes no second request and shows an alert
		// instead.
		queue("http://h.example/b.pdf");
		assertEquals(1, dm().getRequestCount());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A finished pdf is renamed from .dwn and listed. */
	@Test
	public void completedPdfIsRenamedAndListed() throws Exception {
		start();
		// Completion renames the .dwn file to its final name, and the grid lists it.
		complete(queue("http://h.example/c.pdf"), "%PDF".getBytes(), DownloadManager.STATUS_SUCCESSFUL);
		assertTrue(new File(docs, "c.pdf").exists());
		assertFalse(new File(docs, "c.pdf.dwn").exists());
		assertTrue(listed("c.pdf"));
	}

	/** A catalog becomes a folder, one that does not parse is reported, a zip is unpacked and removed, a failure is reported. */
	@Test
	public void completedCatalogZipAndFailure() throws Exception {
		start();
		// A catalog that parses gets its own folder, which the grid lists.
		complete(queue("http://h.example/cat.xml"), "<catalog source=\"http://h.example/cat.xml\"/>".getBytes(), DownloadManager.STATUS_SUCCESSFUL);
		assertTrue(new File(docs, "cat").isDirectory());
		assertTrue(listed("cat"));
		// A body that is not a catalog leads to the cat_read_err alert.
		complete(queue("http://h.example/bad.xml"), "no catalog".getBytes(), DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(b.getString(R.string.cat_read_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("in.pdf"));
			zip.write("%PDF".getBytes());
		}
		// The zip's entry is extracted into the documents folder, and the archive itself is
		// deleted.
		complete(queue("http://h.example/p.zip"), bytes.toByteArray(), DownloadManager.STATUS_SUCCESSFUL);
		assertTrue(new File(docs, "in.pdf").exists());
		assertFalse(new File(docs, "p.zip").exists());
		assertTrue(listed("in.pdf"));

		ShadowDownloadManager.ShadowRequest r = queue("http://h.example/bad.pdf");
		// A failed download has no body; it is reported by a toast, and its id leaves the
		// registry.
		complete(r, null, DownloadManager.STATUS_FAILED);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed!"));
		assertFalse(JavelinGlobal.isRegisteredDownload(r.getId()));
	}

	/** Stop removes only this app's downloads; the downloads button and the notification open the list, once after a rotation. */
	@Test
	public void stopAndDownloadList() {
		start();
		queue("http://h.example/d.pdf");
		// Queued directly with the download service rather than through the app, so it is not one
		// of the app's registered downloads.
		long other = b.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse("http://h.example/o.pdf")));
		b.findViewById(R.id.btnStop).performClick();
		assertEquals(1, dm().getRequestCount());
		assertNotNull(dm().getRequest(other));

		b.findViewById(R.id.btnDM).performClick();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(b).getNextStartedActivity().getAction());
		// After a configuration change handled in place, one notification click must start exactly
		// one download list.
		b.onConfigurationChanged(new Configuration(b.getResources().getConfiguration()));
		// Drops the intent from the button, so only intents from the broadcast are counted.
		shadowOf(b).clearNextStartedActivities();
		b.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		idle();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(b).getNextStartedActivity().getAction());
		assertNull(shadowOf(b).getNextStartedActivity());
	}
}
