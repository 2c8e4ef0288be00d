/*
 * Grid view that always measures itself at the full height of its content, so every row is laid
 * out instead of being scrolled.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExtendGridView extends GridView
{

	public ExtendGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public ExtendGridView(Context context)
	{
		super(context);
	}

	public ExtendGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measure with an unbounded height so the grid shows all its rows
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
