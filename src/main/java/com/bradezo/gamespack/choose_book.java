/*
 * Lists the preview pictures for PumpkinMain.currentKind as tappable images. When one is tapped,
 * PumpkinMain.pumpkinView loads the item at that list index and the screen closes.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows the preview pictures of PumpkinMain.currentKind; picking one places that item.
 */
public class choose_book extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_book);
		// The list starts as the pumpkin previews, and any kind the switch does not name keeps
		// them.
		List<Integer> previews = PumpkinMain.pumpkinPreviewIds;
		switch (PumpkinMain.currentKind) {
		case rot: previews = PumpkinMain.rotPreviewIds; break;
		case nos: previews = PumpkinMain.nosPreviewIds; break;
		case glaza: previews = PumpkinMain.glazaPreviewIds; break;
		default: break;
		}
		LinearLayout list = (LinearLayout) findViewById(R.id.preview_list);
		for (int i = 0; i < previews.size(); i++) {
			ImageView preview = new ImageView(this);
			preview.setImageResource(previews.get(i));
			// The tag holds the list index that onClick passes to loadItem.
			preview.setTag(i);
			preview.setOnClickListener(this);
			list.addView(preview);
		}
	}

	@Override
	public void onClick(View v) {
		PumpkinMain.pumpkinView.loadItem((Integer) v.getTag());
		finish();
	}
}
