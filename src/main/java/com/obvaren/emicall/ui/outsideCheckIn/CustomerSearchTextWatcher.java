/*
 * Filters the customer search list as the user types: each text change is logged and the whole
 * current text goes to the activity adapter's filter, while the before and after callbacks do
 * nothing.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvaren.emicall.utils.Logger;

final class CustomerSearchTextWatcher implements TextWatcher
{
    final OutsideCustomerSearchActivity activity;

    CustomerSearchTextWatcher(OutsideCustomerSearchActivity paramActivity)
    {
        this.activity = paramActivity;
    }
    
    /**
     * The int arguments are ignored; the full text after the change drives the filter.
     */
    public final void onTextChanged(CharSequence paramCharSequence,
				    int paramInt1, int paramInt2, int paramInt3)
    {
        Logger.info("OutsideCustomerSearchActivity",
                "search key:" + paramCharSequence);
        // filter the list as the search key is typed
        activity.adapter.getFilter().filter(paramCharSequence.toString());
    }

    public final void beforeTextChanged(CharSequence name,
					int paramInt1, int paramInt2, int paramInt3)
    {
	}

    public final void afterTextChanged(Editable paramEditable)
    {
	}
}
