/*
 * ListView that, when its layout height is wrap_content, measures with a very large AT_MOST
 * height. Every row is then measured and the list is as tall as its content.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView placed inside a ScrollView: with wrap_content height it measures all its rows.
 */
public class EmbedListView extends ListView {

	public EmbedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmbedListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		android.view.ViewGroup.LayoutParams params = getLayoutParams();
		if (params.height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
			// MeasureSpec keeps its mode in the top two bits, so the size is shifted to fit in the
			// remaining 30 bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
