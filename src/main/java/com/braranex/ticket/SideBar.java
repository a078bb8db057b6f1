/*
 * Draws 26 letters in equal vertical bands and maps a touch to the band under the finger. It shows
 * that letter in the overlay text and moves the list to the adapter's first site for it. The
 * overlay is hidden on lift or cancel. setTextView and setListView must both be called before the
 * first touch.
 */
package com.braranex.ticket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/*
 * 功能描述：竖排 A-Z 字母索引条。触摸选中字母，在浮层中显示，并跳到该字母的第一个站点
 */
public class SideBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private TextView mDialogText;
	private ListView mListView;
	private EndSiteAdpter mAdapter;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	public void setListView(ListView listView, EndSiteAdpter adapter) {
		mListView = listView;
		mAdapter = adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mDialogText.setVisibility(View.INVISIBLE);
			return true;
		}
		// The band index is y*26/height, clamped to 0..25. For example, height 520 and y 130 give
		// 6.5, truncated to 6, so G.
		int index = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() * LETTERS.length() / getHeight())));
		char letter = LETTERS.charAt(index);
		mDialogText.setText(String.valueOf(letter));
		mDialogText.setVisibility(View.VISIBLE);
		int position = mAdapter.getPositionForSection(letter);
		// A letter with no site leaves the list where it is.
		if (position >= 0)
			mListView.setSelection(position);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With height 520 each band is 20 px, the text is 16 px and A's baseline sits at 16.
		float height = getHeight() / (float) LETTERS.length();
		paint.setTextSize(height * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, height * (i + 0.8f), paint);
		}
	}
}
