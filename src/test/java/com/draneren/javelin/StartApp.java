/*
 * Builds the launcher activity in a Robolectric run and reads back what it shows. Each grid row
 * view comes from the adapter, and its second child is printed as the label. The decor view is
 * then drawn into a bitmap and saved as a PNG.
 */
package com.draneren.javelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (JavelinApp.onCreate, then the launcher activity), prints the
 * screen's title and the names it lists, and writes a picture of it to target/javelin-start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, main).setup().get();
		System.out.println("Title: " + activity.getTitle());
		GridView grid = activity.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			// Each row must be a SelectableItemView whose child 1 is a TextView; otherwise the
			// casts throw.
			System.out.println("  " + ((TextView) ((SelectableItemView) item).getChildAt(1)).getText());
		}
		View root = activity.getWindow().getDecorView().getRootView();
		// The size is the decor view's laid-out size; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream does not create the
		// target folder, so that folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/javelin-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/javelin-start.png");
	}
}
