/*
 * Contract a drag-sorting grid uses to reorder its adapter's items and hide one.
 */
package com.obvaren.emicall.ui.adapters;

public interface DragGridBaseAdapter {  
    public void reorderItems(int oldPosition, int newPosition);  
      
	public void setHideItem(int hidePosition);  
      
}
