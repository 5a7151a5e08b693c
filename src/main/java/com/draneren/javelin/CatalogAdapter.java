/*
 * Loads the catalog once when it is built and makes a new SelectableItemView on every getView
 * call. The icon is the entry's thumbnail when that decodes, else a built-in icon chosen from the
 * kind and the file extension.
 */
package com.draneren.javelin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fennotia.javelin.JavelinFiles;

/**
 * The browser's grid over a catalog folder, whose catalog is the file folderPath + ".xml". An
 * item shows the entry's title and its thumbnail once that is in the folder; its id is its
 * position.
 */
public class CatalogAdapter extends BaseAdapter {
	private final Context context;
	private Catalog catalog = null;

	public CatalogAdapter(String folderPath, Context context) {
		this.context = context;
		try {
			catalog = new Catalog(folderPath + ".xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Catalog getCatalog() {
		return catalog;
	}

	@Override
	public int getCount() {
		return catalog == null ? 0 : catalog.getEntries().size();
	}

	@Override
	public Object getItem(int position) {
		return catalog.getEntries().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogInfo info = (CatalogInfo) getItem(position);
		// createFromPath gives null for a file it cannot decode, and that also falls back to a
		// built-in icon.
		Drawable icon = info.getIconPath() == null ? null : Drawable.createFromPath(info.getIconPath());
		if (icon == null) {
			String ext = JavelinFiles.getFileExtension(info.getFileName()).toLowerCase();
			int res = R.drawable.icon_catalog;
			// Extension case is ignored; a sub-catalog, or a document with any other extension,
			// keeps the catalog icon.
			if (info.getKind() != 0 && ext.equals("pdf")) {
				res = R.drawable.icon_pdf;
			} else if (info.getKind() != 0 && ext.equals("drmz")) {
				res = R.drawable.icon_drmz;
			}
			icon = context.getResources().getDrawable(res, null);
		}
		return new SelectableItemView(context, info.getTitle(), icon);
	}
}
