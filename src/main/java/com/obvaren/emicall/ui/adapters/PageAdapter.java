/*
 * Abstract base for a paged view's data: subclasses report a page count, create and remove page
 * objects in a container, and say whether a view belongs to a page object. instantiateItem and
 * destroyItem throw UnsupportedOperationException unless overridden, so a subclass that creates or
 * removes pages must supply both. Observers register and unregister through a DataSetObservable
 * held here.
 */
package com.obvaren.emicall.ui.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {
	
	private DataSetObservable observers = new DataSetObservable();

	public abstract int getCount();

	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	public void destroyItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	public abstract boolean isViewFromObject(View view, Object obj);

	public final void registerObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public final void unregisterObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
