package com.obvaren.emicall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of ring items on the IVR screen; items are picked by tapping.
 */
public class DragGridView extends GridView {

    /**
     * Adds no behaviour to GridView; every constructor just passes through.
     */
    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
