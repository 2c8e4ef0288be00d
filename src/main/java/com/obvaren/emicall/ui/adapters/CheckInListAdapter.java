/*
 * Shows check-in records (DayAndTime) in a ListView, one row per record. setListData stores a
 * shallow copy of the caller's list. getView then binds each row: it shows the day label on the
 * first row or on a day's first record, hides the divider after a day's last record, cuts the time
 * to hours and minutes, and loads a local photo when one is present. A mode string picks the
 * order: "checkin" reads the list as stored, while "query" reads it from the end.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public final class CheckInListAdapter extends BaseAdapter {
  Context context = null;
  /**
   * Only "checkin" and "query" are handled in getView; with any other mode, rows are inflated but
   * left unbound.
   */
  private String mode = "checkin";
  private LayoutInflater inflater = null;
  /**
   * Stays null until setListData receives a non-null list. getCount returns 0 meanwhile, so the
   * list asks for no rows before then.
   */
  private ArrayList<DayAndTime> items = null;
  private ListView listView;

  public CheckInListAdapter(Context context, ListView listView, String mode){
    super();
    Logger.info("CheckInAdapter", "CheckInAdapter()");
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.listView = listView;
    this.mode = mode;
}

  /**
   * Rows are recycled through the CheckInViewHolder kept as the view's tag, so every field set
   * below must be set on each call or it keeps the old row's value.
   */
  public final View getView(int position, View convertView, ViewGroup parent) {
    DayAndTime day;
    // "query" mode shows the entries in reverse order
    if (this.mode.equals("checkin"))
      day = (DayAndTime)this.items.get(position);
    else if (this.mode.equals("query"))
      day = (DayAndTime)this.items.get(this.items.size() - 1 - position);
    else
      day = null;
    Logger.info("CheckInAdapter", "getView(), position:" + position + ", mLV.size():" + this.items.size());
    CheckInViewHolder holder;
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.outside_checkin_item, null);
      holder = new CheckInViewHolder();
      convertView.setTag(holder);
      holder.dateView = ((TextView)convertView.findViewById(R.id.tv_date));
      holder.timeView = ((TextView)convertView.findViewById(R.id.tv_time));
      holder.locationView = ((TextView)convertView.findViewById(R.id.tv_address));
      holder.photoView = ((ImageView)convertView.findViewById(R.id.iv_photo));
      holder.bottomLine = convertView.findViewById(R.id.bottom_line);
    }
    else {
      holder = (CheckInViewHolder)convertView.getTag();
    }
    // Returns a row without binding it when the mode is unknown (day is null), so recycled content
    // stays visible.
    if ((holder == null) || (day == null)) {
      return convertView;
    }
    // The first visible row always shows its day, even when the record is not the first of its
    // day, so the list never starts without a date.
    if (position == 0) {
      Logger.info("CheckInAdapter", "getView(), position == 0.");
      holder.dateView.setText(day.getDay());
      holder.dateView.setVisibility(View.VISIBLE);
    }
    else if (day.getFirstOfDay()) {
      Logger.info("CheckInAdapter", "getView(), getFirstOfDay.");
      holder.dateView.setText(day.getDay());
      holder.dateView.setVisibility(View.VISIBLE);
    }
    else {
      Logger.info("CheckInAdapter", "getView(), position > 0.");
      holder.dateView.setVisibility(View.GONE);
      // Only this branch sets the time text directly; the two header branches rely on the trimming
      // step below for it.
      holder.timeView.setText(day.getTime());
    }

    Logger.info("CheckInAdapter", "hideBottomLineIfNecessary()..., isLastOfDay:" + day.isLastOfDay());
    // The bottom line is hidden after a day's last record, so the divider only separates records
    // of the same day.
    if (day.isLastOfDay()) {
      holder.bottomLine.setVisibility(View.GONE);
    }
    else {
      holder.bottomLine.setVisibility(View.VISIBLE);
    }
    // An eight-character time is cut to its first five characters. For example, "09:30:15" becomes
    // "09:30". Times of any other length are not written here.
    if (day.getTime().length() == 8) {
      holder.timeView.setText(day.getTime().substring(0, 5));
    }
    holder.locationView.setText(day.getLocation());

    // The photo is hidden when the local path is null, empty, or equal to the
    // check_in_photo_default string resource.
    if (day.getPhotoLocalUrl() == null || day.getPhotoLocalUrl().equals("") || day.getPhotoLocalUrl().equals(this.context.getResources().getString(R.string.check_in_photo_default))) {
      holder.photoView.setVisibility(View.GONE);
    }
    else {
      String photoUrl = day.getPhotoLocalUrl();
      // When the file is missing or cannot be decoded, the image is cleared but the view stays
      // visible, and any click listener from a recycled row remains.
      if (new File(photoUrl).exists()) {
        Bitmap bmp = FileUtils.loadSampledBitmap(photoUrl);
        if (bmp != null){
          holder.photoView.setImageBitmap(bmp);
          // A new PhotoClickListener with the photo path is attached only when a bitmap was
          // loaded.
          holder.photoView.setOnClickListener(new PhotoClickListener(this, photoUrl));
        }
        else{
          holder.photoView.setImageBitmap(null);
        }
      }
      else {
        holder.photoView.setImageBitmap(null);
      }
      holder.photoView.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  public final int getCount() {
    return this.items != null ? this.items.size() : 0;
  }

  public final Object getItem(int position) {
    // Indexes the stored order directly, without the "query" reversal that getView applies;
    // positions at or past the end give null.
    return (this.items == null) || (position >= this.items.size()) ? null : this.items.get(position);
  }

  /**
   * Scans linearly and returns the first record whose timestamp equals tmp, or null when tmp is
   * null, the list is empty or nothing matches.
   */
  public final Object findByTimestamp(String tmp) {
    if ((tmp == null) || (this.items == null) || (this.items.size() <= 0)) {
      return null;
    }
    for (int i = 0; i < this.items.size(); i++) {
      if (((DayAndTime)this.items.get(i)).getTimestamp().equals(tmp)) {
        return this.items.get(i);
      }
    }
    return null;
  }

  public final long getItemId(int position) {
    return position;
  }

  /**
   * A null argument keeps the previous data. Because the list is cloned, later changes to the
   * caller's list are not seen, though the DayAndTime objects are shared.
   */
  public final void setListData(ArrayList<DayAndTime> checkInData) {
    // The adapter is not notified here, so callers must call notifyDataSetChanged for the list to
    // redraw.
    if (checkInData != null)
      this.items = ((ArrayList)checkInData.clone());
    Logger.info("CheckInAdapter", "setListData(), mLV.size():" + getCount());
  }

  private final class CheckInViewHolder {
    TextView dateView;
    TextView locationView;
    ImageView photoView;
    TextView timeView;
    View bottomLine;
  }

}
