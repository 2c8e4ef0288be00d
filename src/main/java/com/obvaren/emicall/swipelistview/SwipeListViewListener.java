package com.obvaren.emicall.swipelistview;

/**
 * callback class for swipelist; every call does nothing until overridden (onChangeSwipeMode
 * keeps the list's own mode by answering -1)
 * 
 */
public abstract class SwipeListViewListener {

	/**
	 * called when the list is scrolled to the last item
	 */
	public void onLastListItem() {}
	/**
	 * called when the list is scrolled to the first item
	 */
	public void onFirstListItem() {}

	/**
	 * called right before open swipe
	 * 
	 * @param position
	 * @return swipeType
	 */
	public int onChangeSwipeMode(int position) {
		return -1;
	}
	
	/**
	 * Called when the list has been opened
	 * 
	 * @param position
	 * @param toRight
	 */
	public void onOpened(int position, boolean toRight) {}

	/**
	 * Called when the list has been closed
	 * 
	 * @param position
	 * @param fromRight
	 */
	public void onClosed(int position, boolean fromRight) {}

	/**
	 * Called when the user clicks on the front of the view
	 * 
	 * @param position
	 */
	public void onClickFrontView(int position) {}

	/**
	 * Called when the user clicks on the back of the view
	 * 
	 * @param position
	 */
	public void onClickBackView(int position) {}

	/**
	 * @param position
	 * @param selected
	 */
	public void onChoiceChanged(int position, boolean selected) {}
	
	/**
	 * Called when choice selection starts, before any onChoiceChanged for that session;
	 * onChoiceEnded closes it.
	 */
	public void onChoiceStarted() {}
	
	/**
	 * Called when choice selection ends; pairs with onChoiceStarted.
	 */
	public void onChoiceEnded() {}


	/**
	 * @param position
	 * @param action
	 * @param right
	 */
	public void onStartOpen(int position, int action, boolean right) {}

	/**
	 * @param position
	 * @param right
	 */
	public void onStartClose(int position, boolean right) {}
	
	/**
	 * @param position View current open position
	 * @param x     Offset on x
	 */
	public void onMove(int position, float x) {}

	/**
	 * called when the user makes a list reload request
	 */
	public void onListChanged() {}
	
	/**
	 * dismiss callback
	 * @param reverseSortedPositions
	 */
	public void onDismiss(int[] reverseSortedPositions) {}

}
