/*
 * Builds one grid cell as a vertical stack: a fixed-size icon above a centred name label. select
 * and deselect switch the whole cell's background between an opaque highlight and transparent, and
 * leave the icon and text untouched.
 */
package com.draneren.javelin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid item: an icon above a name, highlighted while selected.
 */
public class SelectableItemView extends LinearLayout {
	/**
	 * The top byte is the alpha, so full alpha makes the highlight cover whatever lies behind the
	 * cell.
	 */
	private static final int HIGHLIGHT = 0xFFFFE082;

	public SelectableItemView(Context context, String name, Drawable icon) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		// The size is given in raw pixels, not density-independent units, so the icon's on-screen
		// size changes with screen density.
		addView(iconView, new LayoutParams(120, 120));
		TextView nameView = new TextView(context);
		nameView.setText(name);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(nameView);
	}

	public void select() {
		setBackgroundColor(HIGHLIGHT);
	}

	public void deselect() {
		setBackgroundColor(Color.TRANSPARENT);
	}
}
