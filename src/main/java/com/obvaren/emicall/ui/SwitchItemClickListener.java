/*
 * Opens the switch editor for a tapped ring item unless the number limit is used up. The remaining
 * quota is ringLimit minus the numbers already assigned across the adapter. It is passed to
 * IVRSwitchActivity with the item's position, name and numbers, and the result returns under
 * request code 100.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.IVRItem;
import com.obvaren.emicall.utils.Logger;

final class SwitchItemClickListener implements AdapterView.OnItemClickListener {
	
    final IVRRingsActivity activity;
	
	SwitchItemClickListener(IVRRingsActivity activityRef) {
		activity=activityRef;
	}
	
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		
		Logger.info("mDragGridView", "onItemClick " + position);
		IVRItem cItem = ((IVRItem)activity.ringItemAdapter.getIvrItems().get(position));
		//判断这个item是不是有联系人
		final int chooseNum = activity.ringLimit - activity.ringItemAdapter.countNumbers();
		// Blocked only when the item has no numbers and no quota remains. With a limit of 5 and 5
		// numbers used, chooseNum is 0, so an empty item gets the limit toast while an item that
		// already has numbers still opens.
		if(cItem.getNumbers().size() == 0 && chooseNum <=0){
			 Toast.makeText(activity, String.format(activity.getString(R.string.apply_ivr_excceed), activity.ringLimit + ""), Toast.LENGTH_SHORT)
             .show();
		}else
		{
			Logger.info("IVRRingsActivity", " mDragAdapter.getSwitchNum():" + activity.ringItemAdapter.countNumbers());
			Logger.info("IVRRingsActivity", "callCenterMax:" + activity.ringLimit);
			Logger.info("IVRRingsActivity", "chooseNum:" + chooseNum);
			Intent intent = new Intent(activity, IVRSwitchActivity.class);
	        intent.putExtra("switch_number", position);
	        intent.putExtra("switch_name", cItem.getName());
	        intent.putExtra("switch_contact_list",cItem.getNumbers());
	        //传递可选择数量
	        intent.putExtra("call_switch_choose_max", chooseNum);
	        activity.startActivityForResult(intent, 100);
		}

    }

}
