/*
 * Checks the screens reached from the browser's buttons. Each test builds the browser, clicks a
 * button, uses started to take and check the intent it launched, and builds that activity from the
 * intent. Robolectric does not deliver activity results by itself, so the recent-document result
 * is handed back with receiveResult. Saved settings are checked through JavelinGlobal and the
 * static Global fields.
 */
package com.draneren.javelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.radaee.pdf.Global;

import fennotia.javelin.JavelinFiles;
import fennotia.javelin.JavelinGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsRecentAboutTest {
	/**
	 * Built with MAIN and the LAUNCHER category, as a launcher starts it.
	 */
	private static FileBrowserActivity browser() {
		return Robolectric.buildActivity(FileBrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * Idles first so a start posted by a click has happened; getNextStartedActivity removes the
	 * intent it returns, so consecutive calls check launches in turn, and a missing launch gives
	 * null and fails on getComponent.
	 */
	private static Intent started(Activity activity, Class<?> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent click(Activity activity, int id, Class<?> expected) {
		activity.findViewById(id).performClick();
		return started(activity, expected);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the item by equals and clicks with a real row view from the adapter rather than null;
	 * an item that is not listed fails the test.
	 */
	private static void tap(AdapterView<?> view, Object item) {
		for (int i = 0; i < view.getCount(); i++) {
			if (item.equals(view.getItemAtPosition(i))) {
				view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("not listed: " + item);
	}

	/** Settings lists the four preferences; a change shows as summary, is applied by loadPdfSettings and listed by "show settings". */
	@Test
	public void settingsChangeIsSavedShownAndApplied() {
		Intent intent = click(browser(), R.id.imageButton_settings, JavelinPreferencesActivity.class);
		JavelinPreferencesActivity prefs = Robolectric.buildActivity(JavelinPreferencesActivity.class, intent).setup().get();
		PreferenceScreen screen = prefs.getPreferenceScreen();
		assertEquals(4, screen.getPreferenceCount());
		for (String key : new String[] { "display_mode", "pen_colour", "pen_thickness", "rectangle_colour" }) {
			assertNotNull(key, screen.findPreference(key));
		}
		ListPreference mode = (ListPreference) screen.findPreference("display_mode");
		shadowOf(Looper.getMainLooper()).idle();
		tap(prefs.getListView(), mode);
		// Row 3 of the display mode choices; the summary must then show the value "3".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", String.valueOf(mode.getSummary()));
		// -7 in all four fields proves that loadPdfSettings wrote each one; the three untouched
		// preferences must give their default values.
		Global.k = Global.b = Global.c = Global.d = -7;
		JavelinGlobal.loadPdfSettings(prefs);
		assertEquals(3, Global.k);
		assertEquals(0xff000000, Global.b);
		assertEquals(1, Global.c);
		assertEquals(0xffff0000, Global.d);

		RoboMenu menu = new RoboMenu(prefs);
		prefs.onCreateOptionsMenu(menu);
		// Item 0 of the options menu opens the listing, and onOptionsItemSelected must report it
		// handled.
		assertTrue(prefs.onOptionsItemSelected(menu.findItem(0)));
		Activity show = Robolectric.buildActivity(ShowSettingsActivity.class, started(prefs, ShowSettingsActivity.class)).setup().get();
		String shown = ((TextView) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		// One "key: value" line per preference; colours are printed as hex without 0x, so
		// 0xff000000 reads ff000000.
		assertEquals("display_mode: 3\npen_colour: ff000000\npen_thickness: 1\nrectangle_colour: ffff0000\n", shown);
	}

	/** A PDF read from the browser is listed by the recent documents screen and a tap reopens it. */
	@Test
	public void recentDocumentReopensInReader() throws Exception {
		File pdf = TestFiles.write(new File(JavelinFiles.getDocumentsPath(), "Recent7/r7.pdf"), TestFiles.pdf("R7", 2));
		FileBrowserActivity browser = browser();
		AdapterView<?> grid = browser.findViewById(R.id.gridView1);
		tap(grid, pdf.getParentFile());
		tap(grid, pdf);
		// The reader is built and started before the recent screen is opened, and that screen's
		// row 0 must then be this PDF's absolute path.
		Robolectric.buildActivity(PDFReaderAct.class, started(browser, PDFReaderAct.class)).setup();

		// request is kept so that receiveResult can answer the same intent.
		Intent request = click(browser, R.id.imageButton_multidoc, MultiDocActivity.class);
		MultiDocActivity multi = Robolectric.buildActivity(MultiDocActivity.class, request).setup().get();
		ListView list = multi.findViewById(R.id.listView_docs);
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.textView_large);
		assertEquals(pdf.getAbsolutePath(), row.getText().toString());
		tap(list, pdf.getAbsolutePath());
		assertTrue(multi.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(multi).getResultCode());
		Intent data = shadowOf(multi).getResultIntent();
		assertEquals(pdf.getAbsolutePath(), data.getStringExtra("document_file_name"));

		// With the result handed back, the browser must start the reader with the chosen path in
		// FILE_NAME.
		shadowOf(browser).receiveResult(request, Activity.RESULT_OK, data);
		assertEquals(pdf.getAbsolutePath(), started(browser, PDFReaderAct.class).getStringExtra("FILE_NAME"));
	}

	/** About shows version, English description, copyright and device id; the logo opens the website. */
	@Test
	public void aboutShowsInfoAndLogoOpensWebsite() {
		Intent intent = click(browser(), R.id.imageButton_info, AboutJavelinActivity.class);
		Activity about = Robolectric.buildActivity(AboutJavelinActivity.class, intent).setup().get();
		assertEquals("Version: 1.0 [2017-02-16]", text(about, R.id.textView_row1));
		assertTrue(text(about, R.id.textView_description).contains("Neuroenergetic Kinesiology (NK) is a natural healing method"));
		assertEquals("Copyright © Sample Academy 2017", text(about, R.id.textView_copyright));
		assertEquals(JavelinGlobal.getDeviceId(), text(about, R.id.textView_device_id));
		// The logo must start an ACTION_VIEW intent whose data is JavelinGlobal's website address.
		about.findViewById(R.id.imageView_javelin).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(JavelinGlobal.getWebsite()), web.getData());
	}

	/** The recent list keeps the newest first, drops repeats, survives new stores and finds by id. */
	@Test
	public void recentListNewestFirstWithoutRepeats() {
		// The test relies on the recent list being empty when it starts.
		assertTrue(JavelinGlobal.getRecentList().isEmpty());
		JavelinGlobal.saveRecent("/d/a_11.pdf");
		JavelinGlobal.saveRecent("/d/b_22.drmz");
		// Saving a_11 again moves it to the front instead of adding a second copy, so there are
		// two entries, newest first.
		JavelinGlobal.saveRecent("/d/a_11.pdf");
		assertEquals(Arrays.asList("/d/a_11.pdf", "/d/b_22.drmz"), JavelinGlobal.getRecentList());
		assertTrue(new File(JavelinFiles.getDocumentsPath(), "recent.dat").exists());
		// As expected here, getRecent finds a path by the number after the underscore, 22 in
		// b_22.drmz; an id with no match gives null.
		assertEquals("/d/b_22.drmz", JavelinGlobal.getRecent("22"));
		assertNull(JavelinGlobal.getRecent("33"));
	}
}
