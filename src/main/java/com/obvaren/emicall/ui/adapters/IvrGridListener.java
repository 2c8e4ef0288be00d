/*
 * Callbacks a draggable grid uses to reorder items and hide the dragged cell.
 */
package com.obvaren.emicall.ui.adapters;

public interface IvrGridListener {
    public void moveItem(int oldPos,int newPos);
    public void setHiddenPosition(int position);

}
