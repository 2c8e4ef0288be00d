/*
 * Lets the user edit one IVR extension: its name and an ordered list of phone numbers, where the
 * string "0" marks an empty slot. onCreate reads the extension index, name, pick allowance and
 * number list from the launching Intent, and pads the list to at least five slots. The list feeds
 * SwitchContactAdapter, and the footer add row is visible only while the list is shorter than
 * maxSwitchCount. Tapping a row opens ChooseContactsActivity (request 100), and a result under
 * request 10 carries ContactItems to remove; both results replace switchContacts and hand the new
 * list to the adapter. The static helpers let the separate click and focus listener classes, which
 * receive this activity, act on its state.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.adapters.SwitchContactAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class IVRSwitchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** 分机最大数20 */
    public static int                  maxSwitchCount      = 20;
    private RelativeLayout             addLayout;
    private RelativeLayout             deleteLayout;
    EditText                           inputEditText;
    private TextView                   clearButton;
    private ListView                   switchListView;
    AlertDialog                        clearDialog;
    SwitchContactAdapter               adapter;
    /**
     * Numbers in display order, with "0" for empty slots; onCreate and onActivityResult reassign
     * it to a new list and pass that list to the adapter each time.
     */
    ArrayList<String>                  switchContacts      = new ArrayList<String>();
    /**
     * Zero-based index from the Intent; the title and the clear prompt show it plus one, so index
     * 2 reads as extension 3.
     */
    int                                switchNumber        = 0;
    private String                     switchName          = "";
    /**第几个分机*/
    private TextView                   titleView;
    private LinearLayout               okLayout;
    private ImageView                  backButton;
    private RelativeLayout             ringsTitleBar;
    /**切换源的可用联系人上限*/
    private int                        maxChoose;

    /**
     * Filled-slot count taken once in onCreate; onItemClick adds it to maxChoose so numbers
     * already on this extension do not use up the allowance.
     */
    private int contactCount;

    /** Shows the bottom dialog asking to clear the current switch. */
    static void showClearSwitchDialog(IVRSwitchActivity activity) {
        String message = String.format(activity.getResources().getString(R.string.clear_switch_alert),
                activity.switchNumber + 1);
        activity.clearDialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog, null);
        TextView confirmView = (TextView) dialogView.findViewById(R.id.txt_confirm);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.txt_cancel);
        ((TextView) dialogView.findViewById(R.id.txt_info)).setText(message);
        cancelView.setOnClickListener(new IVRSwitchCancelClickListener(activity));
        confirmView.setOnClickListener(new IVRSwitchConfirmClickListener(activity));
        Window window = activity.clearDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        activity.clearDialog.show();
        // Must come after show(): showing runs the dialog's own creation, which installs the
        // standard alert layout and would replace a content view set earlier.
        activity.clearDialog.setContentView(dialogView);
    }

    /** Appends up to three empty slots, keeping the list at most 20 entries long. */
    static void addEmptySwitches(IVRSwitchActivity activity) {
        // Stops after three additions or at 20 entries, whichever comes first: from 18 entries
        // only two slots are added, and from 20 none.
        for (int i = 0; i < 3 && activity.switchContacts.size() < 20; i++) {
            activity.switchContacts.add("0");
        }
        activity.adapter.setNumbers(activity.switchContacts);
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ivr_switch);
        
        if (DeviceUtils.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Logger.info("IVRSwitchActivity", "onCreate()..., ");
        Logger.info("IVRSwitchActivity", "initCtrol()..., ");
        inputEditText = (EditText) findViewById(R.id.et_ivr_switch_input);
        inputEditText.setOnFocusChangeListener(focusListener);
        okLayout = (LinearLayout) findViewById(R.id.ivr_switch_ok);
        okLayout.setOnClickListener(clickListener);
        
        
        backButton = (ImageView) this.findViewById(R.id.btn_ivr_switch_back);
        backButton.setOnClickListener(clickListener);

        clearButton = (TextView) findViewById(R.id.btn_clear_switch);
        clearButton.setOnClickListener(clickListener);

        switchListView = (ListView) this.findViewById(R.id.lv_ivr_switch);
        titleView = (TextView) findViewById(R.id.tv_ivr_switch_title);
        LinearLayout footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_ivr_foot, null);
        addLayout = (RelativeLayout) footView.findViewById(R.id.rl_ivr_add);
        deleteLayout = (RelativeLayout) footView.findViewById(R.id.rl_ivr_del);
        addLayout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);
        switchListView.addFooterView(footView);
        ringsTitleBar = (RelativeLayout) findViewById(R.id.rl_enterprise_rings_title);
        
        switchNumber = getIntent().getIntExtra("switch_number", 0);
        switchName = getIntent().getStringExtra("switch_name");
        maxChoose = getIntent().getIntExtra("call_switch_choose_max", 0);
        ArrayList<String> temp = getIntent().getStringArrayListExtra("switch_contact_list");
        // With no list in the Intent, the field's initial empty list is kept.
        if (temp != null)
            switchContacts = temp;
        // Pads to at least five entries so five rows always show; a longer incoming list is left
        // as it is.
        while (switchContacts.size() < 5) {
            switchContacts.add("0");
        }

        // Runs after padding, so the add row reflects the final length.
        updateAddVisibility();
        if (!TextUtils.isEmpty(switchName)) {
            inputEditText.setText(switchName);
        }
        String title = String.format(getResources().getString(R.string.ivr_switch_title), switchNumber + 1);
        titleView.setText(title);
        adapter = new SwitchContactAdapter(IVRSwitchActivity.this, switchContacts);
        switchListView.setAdapter(adapter);
        switchListView.setOnItemClickListener(this);
        
        // Counted after padding, but "0" slots are excluded: two numbers plus three pads gives 2.
        contactCount = getNonEmptyContacts().size();
    }

    /**
     * Created during field initialization, before onCreate runs, with a reference to this
     * activity; the views it acts on are only assigned later in onCreate.
     */
    public View.OnClickListener      clickListener    = new IVRSwitchClickListener(
                                                              this);

    private View.OnFocusChangeListener focusListener  = new IVRSwitchFocusListener(this);
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("IVRSwitchActivity", "onResume()...");
        updateAddVisibility();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("IVRSwitchActivity", "onStop()..., ");
    }

    /**
     * Requires addLayout to be set by onCreate; 19 entries shows the add row and 20 hides it.
     */
    final void updateAddVisibility() {
        if (switchContacts.size() < maxSwitchCount) {
            addLayout.setVisibility(View.VISIBLE);
        } else {
            addLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ringsTitleBar.setBackgroundResource(0);
        backButton.setBackgroundResource(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("IVRSwitchActivity", "requestCode " + requestCode + " resultCode " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100 && data != null) {
                ArrayList<String> members = data.getStringArrayListExtra("selected_people");
                //increase
                int inc = switchContacts.size() - members.size();
                for (int i = 0; i < inc; i++) {
                    members.add("0");
                }
                adapter.setNumbers(members);
                switchContacts = members;
                adapter.notifyDataSetChanged();
            }
            else if (requestCode == 10 && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ContactItem> deletions = (ArrayList<ContactItem>) data.getSerializableExtra("delete_result");
                ArrayList<String> members = new ArrayList<String>();
                // Keeps each entry that matches no returned ContactItem number, in its original
                // order; removed entries are not replaced with "0", so the list shrinks. An absent
                // or empty deletion list leaves everything unchanged.
                if (deletions != null && deletions.size() > 0) {
                    for (String number : switchContacts) {
                        int i = 0;
                        for (; i< deletions.size(); i++) {
                            if (deletions.get(i).number.equals(number)) {
                                break;
                            }
                        }
                        // i equals deletions.size() only when the inner loop finished without a
                        // match.
                        if (i == deletions.size()) {
                            members.add(number);
                        }
                    }
                    
                    adapter.setNumbers(members);
                    switchContacts = members;
                    adapter.notifyDataSetChanged();
                }
            } 
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Logger.info("IVRSwitchActivity", "position:" + position);
        
        // Every row opens the chooser for the whole extension; position is only logged.
        Intent intent = new Intent(this, ChooseContactsActivity.class);
        intent.putExtra("invite_type", "switchinvite");
        intent.putExtra("only_display_local_contacts", "ONLY_DISPLAY_LOCAL_CONTACTS");
        ArrayList<String> nonEmpties = getNonEmptyContacts();
        
        if (null != switchContacts && switchContacts.size() > 0 ) {
            // The preselection is the filled numbers in the reversed order returned by
            // getNonEmptyContacts.
            intent.putExtra("selected_people", nonEmpties);
        }
        
        // The chooser limit is the allowance plus the numbers originally present, capped at
        // maxSwitchCount: maxChoose 8 and contactCount 3 gives 11, while 18 and 5 gives 23, which
        // is capped to 20.
        int maxCount = maxChoose + contactCount;
        maxCount = maxCount >= maxSwitchCount ? maxSwitchCount : maxCount;
        
        intent.putExtra("call_switch_choose_max", maxCount);
        // Remaining room is the allowance plus the original count minus the current filled count.
        // With maxChoose 0 and no change to the list this is 0, so only a toast appears and the
        // chooser does not open.
        if (maxChoose + contactCount - nonEmpties.size() <= 0) {
            Toast.makeText(this, String.format(getString(R.string.apply_ivr_excceed), app.loadCallcenterMaxSeats()+""), Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Returns a shallow clone with every "0" removed and the order reversed, leaving
     * switchContacts untouched: [a, 0, b, 0, 0] becomes [b, a].
     */
    final ArrayList<String> getNonEmptyContacts() {
        ArrayList<String> nonEmpties = (ArrayList<String>) switchContacts.clone();
        Iterator<String> iterator = nonEmpties.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            if ("0".equals(str)) {
                iterator.remove();
            }
        }
        Collections.reverse(nonEmpties);
        return nonEmpties;
    }
}
