/*
 * A ListView that adds nothing; both constructors pass straight through to ListView.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BaseListView extends ListView {
	
	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseListView(Context context) {
		super(context);
	}
		
}
