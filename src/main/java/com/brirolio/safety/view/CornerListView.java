/*
 * A plain ListView subclass; its two-argument constructor lets layouts inflate it from XML.
 */
package com.brirolio.safety.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * “更多”界面中的分组列表
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
