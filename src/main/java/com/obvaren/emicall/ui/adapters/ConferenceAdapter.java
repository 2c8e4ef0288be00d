/*
 * Lists the participants of a conference call by phone number, showing each one's contact photo,
 * name, number and live state read from SessionInfo. setNumbers supplies the list, and
 * notifyDataSetChanged must run after it before the per-row selected and labels arrays match the
 * list's size. getView looks up the contact in LocalContactDBHelper on every bind and treats the
 * current SIP profile's own number differently. It also attaches listeners for the photo, remove
 * and mute buttons. Each bound row view is recorded by number in viewsByNumber.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.ui.ContactDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConferenceAdapter extends BaseAdapter {
    // Opens the contact detail screen when the contact has any number
    static void showContactDetail(Context paramContext, ContactItem paramContactItem) {
        if ((paramContactItem == null) || ((TextUtils.isEmpty(paramContactItem.number)) && (TextUtils.isEmpty(paramContactItem.mobile)) && (TextUtils.isEmpty(paramContactItem.telephone))))
            return;
        // The numeric uid goes into the bundle as a string under Key_ID, alongside the esn head
        // and the local-contacts flag.
        String str = String.valueOf(paramContactItem.n_uid);
        Intent localIntent = new Intent();
        Bundle localBundle = new Bundle();
        localBundle.putString("Key_ID", str);
        localBundle.putString("Key_esnhead", paramContactItem.n_esnhead);
        localBundle.putBoolean("isLocal", paramContactItem.isFromLocalContacts);
        localIntent.putExtras(localBundle);
        localIntent.setClass(paramContext, ContactDetailActivity.class);
        paramContext.startActivity(localIntent);
    }

    public ConferenceAdapter(Context paramContext) {
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
        this.numbers = null;
        this.showRemove = false;
        this.viewsByNumber = new HashMap<>();
        // getCount reads numbers, which is still null at this point, so both arrays start with
        // length zero until notifyDataSetChanged sizes them.
        this.selected = new boolean[this.getCount()];
        this.labels = new String[this.getCount()];
        this.app = ((EmiCallApplication) paramContext.getApplicationContext());
        this.muteMode = false;
        this.flagUnused = false;
    }

    public final void setShowRemove(boolean paramBoolean) {
        this.showRemove = paramBoolean;
    }

    @Override
    public final int getCount() {
        int count = 0;
        if (this.numbers != null) {
            count = this.numbers.size();
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        Object object = null;
        // A position at or past the end gives null.
        if (position < this.numbers.size()) {
            object = this.numbers.get(position);
        }
        return object;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View paramView, ViewGroup paramViewGroup) {
        // The row's phone number is the key for every lookup below; the name, contact record and
        // photo are all fetched again on each bind.
        final String phoneNumber = (String) this.numbers.get(position);
        if (paramView == null) {
            paramView = this.inflater.inflate(R.layout.conference_item, paramViewGroup, false);
            ConferenceViewHolder holder = new ConferenceViewHolder();
            holder.headImage = ((ImageView) paramView.findViewById(R.id.im_head));
            holder.displayNameText = ((TextView) paramView.findViewById(R.id.tv_displayName));
            holder.myNameText = ((TextView) paramView.findViewById(R.id.tv_myName));
            holder.nameText = ((TextView) paramView.findViewById(R.id.tv_name));
            holder.statusText = ((TextView) paramView.findViewById(R.id.tv_info));
            holder.removeButton = ((Button) paramView.findViewById(R.id.bt_remove));
            holder.muteButton = ((Button) paramView.findViewById(R.id.bt_mute));
            paramView.setTag(holder);
        }
        ConferenceViewHolder holder = (ConferenceViewHolder) paramView.getTag();
        // Each bind maps the number to the view now showing it; entries are never removed here, so
        // a reused view also stays under its earlier number.
        this.viewsByNumber.put(phoneNumber, paramView);
        String displayName = LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(this.context, phoneNumber);
        final ContactItem contactInfo = LocalContactDBHelper.getInstance().getContactByPhone(phoneNumber);
        Bitmap bitmap = LocalContactDBHelper.getInstance().getContactImage(phoneNumber, this.context, 2);
        if (bitmap != null) {
            holder.headImage.setImageBitmap(bitmap);
        } else {
            holder.headImage.setImageResource(R.drawable.default_head_icon_round);
        }
        // contactInfo is null when no local contact matches, and showContactDetail then returns
        // without opening anything.
        holder.headImage.setOnClickListener(new ContactImageClickListener(this, contactInfo));
        holder.displayNameText.setText(displayName);
        holder.myNameText.setText(displayName);
        // The mute and remove buttons are first reset to hidden, visible, normal and enabled,
        // because a reused view keeps whatever its previous row set. The branches below then
        // change only what applies to this number.
        holder.muteButton.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.VISIBLE);
        holder.removeButton.setBackgroundResource(R.drawable.btn_remove);
        holder.removeButton.setEnabled(true);
        if (this.showRemove) {
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }
        // The account's own number may have no local contact, in which case only the number itself
        // is compared below.
        ContactItem selfContact = LocalContactDBHelper.getInstance().getContactByPhone(EmiCallApplication.getCurrentSipProfile().number);
        // Other participants; the else branch is the local user's own entry
        if (!(EmiCallApplication.getCurrentSipProfile().number.equals(phoneNumber)) && (selfContact == null || !("9" + selfContact.mobile).equals(phoneNumber))) {
            // A row is treated as the user's own when its number equals the profile number or the
            // contact's mobile with 9 in front; for a mobile of 123, that is 9123. Other rows show
            // the display name and the number returned by getNumber.
            holder.displayNameText.setVisibility(View.VISIBLE);
            holder.myNameText.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(LocalContactDBHelper.getInstance().getNumber(phoneNumber));
            // Mute controls appear only in mute mode; otherwise the button stays hidden from the
            // reset above.
            if (this.muteMode) {
                holder.muteButton.setVisibility(View.VISIBLE);
                holder.muteButton.setEnabled(true);

                boolean muted = false;
                // A linear scan of mutedNumbers. A match shows the unmute image and records muted
                // on the holder, which is handed to the mute listener.
                for (String item : this.mutedNumbers) {
                    if (item.equals(phoneNumber)) {
                        muted = true;
                        break;
                    }
                }

                if (muted) {
                    holder.muteButton.setBackgroundResource(R.drawable.bt_meeting_unmute);
                    holder.muted = true;
                } else {
                    holder.muteButton.setBackgroundResource(R.drawable.bt_meeting_mute);
                    holder.muted = false;
                }
            }
        } else {
            // The own row shows the second name view, and its remove button is hidden even when
            // showRemove is true.
            holder.displayNameText.setVisibility(View.INVISIBLE);
            holder.myNameText.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.INVISIBLE);
        }
        String speaker = SessionInfo.getInstance().getSpeaker();
        // A number with no SessionInfo user keeps whatever status text the view already had.
        if (SessionInfo.getInstance().getUser(phoneNumber) != null) {
            if (SessionInfo.getInstance().getUser(phoneNumber).isOnLine) {
                // An online row shows the speaking text only for the current speaker and clears
                // the text for everyone else.
                if (speaker.equals(phoneNumber)) {
                    holder.statusText.setText(this.context.getResources().getString(R.string.speaking));
                } else {
                    holder.statusText.setText("");
                }
            } else {
                // An offline participant's mute button is grayed and disabled. joinedList is
                // checked before rejectedList, so a number in both lists gets the exit_conference
                // text. A number in neither list gets entering_conference, and its remove button
                // stays enabled.
                holder.muteButton.setBackgroundResource(R.drawable.meeting_mute_gray);
                holder.muteButton.setEnabled(false);
                if (SessionInfo.getInstance().joinedList.containsKey(phoneNumber)) {
                    holder.removeButton.setBackgroundResource(R.drawable.meeting_delete_icon_gray);
                    holder.removeButton.setEnabled(false);
                    holder.statusText.setText(this.context.getResources().getString(R.string.exit_conference));
                } else {
                    if (SessionInfo.getInstance().rejectedList.containsKey(phoneNumber)) {
                        holder.removeButton.setBackgroundResource(R.drawable.meeting_delete_icon_gray);
                        holder.removeButton.setEnabled(false);
                        holder.statusText.setText(this.context.getResources().getString(R.string.denying_conference));
                    } else {
                        holder.statusText.setText(this.context.getResources().getString(R.string.entering_conference));
                    }
                }
            }
        }
        // Listeners are replaced on each bind so that they carry this row's name, number and
        // holder, not those of a reused view's earlier row.
        holder.removeButton.setOnClickListener(new ContactRemoveListener(this, displayName, phoneNumber));
        holder.muteButton.setOnClickListener(new MuteContactClickListener(this, holder, phoneNumber));
        return paramView;
    }

    private EmiCallApplication app;

    Context context;

    private LayoutInflater inflater;

    private List<String> numbers;

    private boolean showRemove;

    private HashMap<String, View> viewsByNumber;

    private boolean editable = false;

    /**
     * Parallel to numbers by position. notifyDataSetChanged replaces this array and selected with
     * new empty arrays, so their earlier values are lost on every refresh.
     */
    public String[] labels;

    public boolean[] selected;

    private int count = 0;

    private boolean muteMode = false;
    private boolean flagUnused = false;

    private ArrayList<String> mutedNumbers = new ArrayList<>();

    public final void setNumbers(List<String> paramList) {
        // Only the reference is kept, so changes the caller later makes to this list appear on the
        // next refresh without another call.
        this.numbers = paramList;
    }

    @Override
    public final void notifyDataSetChanged() {
        // count and both arrays are rebuilt before the base call, so rows that rebind after it see
        // arrays sized to the current list; for five numbers, selected gets five false entries and
        // labels gets five nulls.
        this.count = this.getCount();
        this.selected = new boolean[this.count];
        this.labels = new String[this.count];
        super.notifyDataSetChanged();
    }

    /**
     * muted mirrors the mute image chosen in getView and starts as false.
     */
    public static final class ConferenceViewHolder {
        public ConferenceViewHolder() {
            this.muted = false;
        }

        public ImageView headImage;

        public TextView displayNameText;

        public TextView myNameText;

        public TextView nameText;

        public TextView statusText;

        public Button removeButton;

        public Button muteButton;

        public boolean muted;
    }
}
