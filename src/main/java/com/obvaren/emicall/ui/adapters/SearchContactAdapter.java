/*
 * Binds contact search results to list rows and colours the part of each row that matches the text
 * now in the search input. getView picks the buttons and check boxes a row shows from viewMode,
 * builds the displayed number, and highlights the first matching field. It then applies per-row
 * rules for the current user, network state and ESN head. The dial and message listeners it
 * attaches read its package-visible context, hexUserId and wipeListener, and call wipe_search
 * after acting.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UserSession;

import java.util.List;

public final class SearchContactAdapter extends BaseAdapter
{
    private List<ContactItem> contacts;
    /**
     * Package-visible so the dial and message click listeners can ask the owner to clear the
     * search after they act; null means no callback.
     */
    SearchWipeListener wipeListener;
    /**
     * Read on every getView to get the current query, so each redraw colours the latest match.
     */
    private TextView searchInput;
    Context context;
    /**
     * Enterprise id as eight lowercase hex digits, used by the message listener to build
     * conversation ids.
     */
    String hexUserId;
    /**
     * ESN head captured once at construction; type 0 contacts with a different head get their head
     * prefixed to the number.
     */
    private String ownEsnHead;
    private LayoutInflater inflater;
    /**
     * Chooses which controls and which matching rules a row uses; getView handles the values 0 to
     * 4.
     */
    private int viewMode;
    /**
     * Only the value 400 has an effect: it forces the search check box visible on every row.
     */
    private int selectLimit = 0;
    private boolean showCheckBox = false;
    EmiCallApplication app;
    
    public SearchContactAdapter(Context context, List<ContactItem> contacts, TextView searchInput, int viewMode)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.searchInput = searchInput;
        this.viewMode = viewMode;
        app = (EmiCallApplication) context.getApplicationContext();

        // Integer.parseInt throws NumberFormatException if the enterprise id is not a decimal int.
        // Example: id "255" formats to "000000ff".
        hexUserId = String.format("%08x", new Object[] { Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())) });
        ownEsnHead = UserSession.getInstance().getEsnHead();
    }
    
    public int getCount()
    {
        return this.contacts.size();
    }

    public void setSelectLimit(int limit)
    {
        this.selectLimit = limit;
    }

    public void setShowCheckBox(boolean value)
    {
        this.showCheckBox = value;
    }
    
    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
    }
    
    public Object getItem(int position)
    {
        // Returns null for a position at or past the end instead of throwing; a negative position
        // still throws from List.get.
        Object result = null;
        if(position < this.contacts.size()){
            result = this.contacts.get(position);
        }
        return result; 
    }
    
    public long getItemId(int position)
    {
        // The row position doubles as the id, so an id follows the position, not the contact, when
        // the list changes.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchViewHolder holder;
        // Only a fresh row inflates and looks up its views; recycled rows reuse the holder stored
        // in the tag.
        if(convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.layout_search_list_item, parent, false);
            
            holder = new SearchViewHolder();
            holder.numberView = (TextView)convertView.findViewById(R.id.tv_number);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.pinyinView = (TextView)convertView.findViewById(R.id.tv_pinyin);
            holder.messageButton = (ImageView)convertView.findViewById(R.id.iv_search_message);
            holder.callButton = (ImageView)convertView.findViewById(R.id.iv_search_gsm_call);
            holder.searchCheckBox = (CheckBox)convertView.findViewById(R.id.chk_search);
            holder.deleteCheckBox = (CheckBox)convertView.findViewById(R.id.chk_delete);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchViewHolder)convertView.getTag();
        }
        
        // A null entry skips all per-row binding, so its views keep what the recycled row last
        // showed, apart from the message button.
        ContactItem item = this.contacts.get(position);
        if(item != null)
        {
            // The delete check box is hidden first, and only mode 3 turns it back on.
            holder.deleteCheckBox.setVisibility(View.GONE);
            // Mode 2 is a pick list: check box only, no call or message buttons.
            if (viewMode == 2)
            {
                holder.searchCheckBox.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.GONE);
                holder.messageButton.setVisibility(View.GONE);
            }
            else if (viewMode == 4)
            {
                // Mode 4 shows the row text with no controls.
                holder.messageButton.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.GONE);
                holder.searchCheckBox.setVisibility(View.GONE);
            }
            else if(viewMode == 3) 
            {
                // Mode 3 shows only the delete check box.
                holder.deleteCheckBox.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.GONE);
                holder.messageButton.setVisibility(View.GONE);
                holder.searchCheckBox.setVisibility(View.GONE);
            }
            else if(viewMode == 0)
            {
                // Mode 0 always offers a call, but offers messaging only for contacts not flagged
                // isFromLocalContacts.
                if(item.isFromLocalContacts)
                {
                    holder.messageButton.setVisibility(View.GONE);
                    holder.callButton.setVisibility(View.VISIBLE);
                    holder.searchCheckBox.setVisibility(View.GONE);
                }
                else
                {
                    holder.messageButton.setVisibility(View.VISIBLE);
                    holder.callButton.setVisibility(View.VISIBLE);
                    holder.searchCheckBox.setVisibility(View.GONE);
                }
            }
            else if(viewMode == 1)
            {
                // Mode 1 offers both call and message; a viewMode outside 0 to 4 leaves these
                // three views as the recycled row had them.
                holder.messageButton.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.VISIBLE);
                holder.searchCheckBox.setVisibility(View.GONE);
            }
            // Both check boxes mirror isChecked so a recycled row never keeps the previous
            // contact's tick.
            if(item.isChecked)
            {
                holder.searchCheckBox.setChecked(true);
                holder.deleteCheckBox.setChecked(true);
            }
            else
            {
                holder.searchCheckBox.setChecked(false);
                holder.deleteCheckBox.setChecked(false);
            }
            
            holder.numberView.setVisibility(View.VISIBLE);
            
            String number = item.number;
            // Type 0 contacts whose ESN head is set and differs from ours get a prefix: esndisplay
            // if present, else the raw head. Example: head "B", own head "A", empty esndisplay,
            // number "8001" gives "B_8001".
            if((item.type == 0) && (!TextUtils.isEmpty(item.n_esnhead)) && 
                    (!item.n_esnhead.equals(this.ownEsnHead))) {
                if(!TextUtils.isEmpty(item.esndisplay)) {
                    number = item.esndisplay + "_" + item.number;
                } else {
                    number = item.n_esnhead + "_" + item.number;
                }
            }
            
            // Modes 0 and 3 match against the name, then pinYinToNum, then the displayed number,
            // then the digit form of shortName; the first hit wins and only its first occurrence
            // is coloured.
            if((viewMode != 1) && (viewMode != 2) && 
                (viewMode != 4)) {
                String query = this.searchInput.getText().toString();

                String digits = FileUtils.toDigitString(item.shortName.toLowerCase()); // 数字拨号盘字符串
                String name = item.displayname;
                SpannableStringBuilder pinyinBuilder = new SpannableStringBuilder(item.pinyin); // 全拼对应的拼音
                SpannableStringBuilder numberBuilder = new SpannableStringBuilder(number);       // 电话号码
                SpannableStringBuilder nameBuilder = new SpannableStringBuilder(item.displayname); // 昵称
                // An empty query is contained in every string, so it takes this branch with a
                // zero-length span at index 0.
                if (name.contains(query))
                {
                    int index = name.indexOf(query);
                    nameBuilder = new SpannableStringBuilder(item.displayname);
                    nameBuilder.setSpan(new ForegroundColorSpan(Color.RED), 
                    		index, index + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.pinyinView.setVisibility(View.GONE); // 不显示拼音
                }
                else if(item.pinYinToNum.contains(query)) 
                {

                    // The index found in pinYinToNum is applied to pinyin, so the two strings must
                    // line up character for character for the colour to land on the right letters.
                    int index = item.pinYinToNum.indexOf(query);
                    pinyinBuilder = new SpannableStringBuilder(item.pinyin);
                    pinyinBuilder.setSpan(new ForegroundColorSpan(Color.RED), 
                    		index, index + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.pinyinView.setVisibility(View.VISIBLE);
                }
                else if (number.contains(query)) 
                {
                    // Matches the displayed number, so a query can also hit the ESN prefix added
                    // above.
                    int index = number.indexOf(query);
                    numberBuilder = new SpannableStringBuilder(number);
                    numberBuilder.setSpan(new ForegroundColorSpan(Color.RED), index, index + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                else if(digits.contains(query)) {
                    // Each matched position in the digit string is mapped back to its short-name
                    // letter, and the first occurrence of that uppercase letter in pinyin is
                    // coloured. Example: shortName "zs", pinyin "Zhang San", a match over both
                    // digits colours positions 0 and 6.
                    int start = digits.indexOf(query);

                    String upperShortName = item.shortName;
                    upperShortName = upperShortName.toUpperCase();
                    pinyinBuilder = new SpannableStringBuilder(item.pinyin);
                    for(int i = start; i < start + query.length(); ++i)
                    {
                        int j = upperShortName.charAt(i);
                        int k = item.pinyin.indexOf(j);

                        pinyinBuilder.setSpan(new ForegroundColorSpan(Color.RED), 
                                k, k + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.pinyinView.setVisibility(View.VISIBLE);
                }
                // All three texts are set after the branches so a row with no match still shows
                // plain name, number and pinyin; pinyin visibility is left unchanged in the number
                // branch and when nothing matches.
                holder.nameView.setText(nameBuilder);
                holder.numberView.setText(numberBuilder);
                holder.pinyinView.setText(pinyinBuilder);
            }
            else
            {
                // Modes 1, 2 and 4 match name, then shortName and pinyin ignoring case, then
                // number and mobile; each branch sets every text it shows itself.
                String query = this.searchInput.getText().toString();
                SpannableStringBuilder numberBuilder = new SpannableStringBuilder();
                if (item.displayname.contains(query))
                {
                    int i = item.displayname.indexOf(query);
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder(item.displayname);
                    Logger.info("SearchContactAdapter", "star:" + i  + ",name:" + nameBuilder + "," + query);
                    if (i >= 0)
                    {
                        nameBuilder.setSpan(new ForegroundColorSpan(-65536), i, query.length() + i, 34);
                    }
                    holder.pinyinView.setVisibility(View.GONE);
                    holder.nameView.setText(nameBuilder);
                    holder.numberView.setText(number);
                    // Outside mode 2, a name hit hides the number so only the name shows.
                    if (viewMode != 2)
                    {
                        holder.numberView.setVisibility(View.GONE);
                    }
                }
                else if (item.shortName.toLowerCase().contains(query.toLowerCase()))
                {
                    int i = item.shortName.toLowerCase().indexOf(query.toLowerCase());
                    SpannableStringBuilder pinyinBuilder = new SpannableStringBuilder(item.pinyin);
                    // Each query letter colours the first uppercase occurrence of that letter in
                    // pinyin, wherever the short-name match began. Example: query "zs" on pinyin
                    // "Zhang San" colours positions 0 and 6.
                    for (i = 0; i < query.length(); i++)
                    {
                    	String letter = query.substring(i, i+1);
                    	int j = item.pinyin.indexOf(letter.toUpperCase());
                    	pinyinBuilder.setSpan(new ForegroundColorSpan(Color.RED), j, j+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    
                    holder.pinyinView.setText(pinyinBuilder);
                    holder.pinyinView.setText(pinyinBuilder);
                    holder.nameView.setText(item.displayname);
                    holder.numberView.setText(number);
                    holder.pinyinView.setVisibility(View.VISIBLE);
                }
                else if (item.pinyin.toLowerCase().contains(query.toLowerCase()))
                {
                    // Case-insensitive position in pinyin, coloured over the query's length.
                    int i = item.pinyin.toLowerCase().indexOf(query.toLowerCase());
                    SpannableStringBuilder pinyinBuilder = new SpannableStringBuilder(item.pinyin);
                    pinyinBuilder.setSpan(new ForegroundColorSpan(Color.RED), i, i + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.pinyinView.setText(pinyinBuilder);
                    holder.nameView.setText(item.displayname);
                    holder.numberView.setText(number);
                    holder.pinyinView.setVisibility(View.VISIBLE);
                }
                else if (item.number.contains(query))
                {
                    // The test uses the raw number but the span goes into the displayed number,
                    // which still contains the raw number after any ESN prefix; i >= 0 keeps the
                    // empty builder if the query is not found there.
                    int i = number.indexOf(query);
                    if (i >= 0)
                    {
                        numberBuilder = new SpannableStringBuilder(number);
                        numberBuilder.setSpan(new ForegroundColorSpan(-65536), i, i + query.length(), 34);
                    }
                    holder.pinyinView.setVisibility(View.GONE);
                    holder.numberView.setText(numberBuilder);
                    holder.nameView.setText(item.displayname);
                }
                else if (item.mobile.contains(query))
                {
                    // A mobile hit shows the mobile number in the number view in place of the
                    // contact number.
                    int i = item.mobile.indexOf(query);
                    SpannableStringBuilder mobileBuilder = new SpannableStringBuilder(item.mobile);
                    mobileBuilder.setSpan(new ForegroundColorSpan(-65536), i, i + query.length(), 34);
                    holder.pinyinView.setVisibility(View.GONE);
                    holder.numberView.setText(mobileBuilder);
                    holder.nameView.setText(item.displayname);
                }
                else
                {
                    // No match: plain texts, pinyin hidden.
                    holder.pinyinView.setVisibility(View.GONE);
                    holder.numberView.setText(number);
                    holder.nameView.setText(item.displayname);
                }
            }
            // Listeners are rebuilt on every bind so a recycled row always acts on the contact it
            // now shows.
            holder.callButton.setOnClickListener(new SearchDialClickListener(this, item));
            holder.messageButton.setOnClickListener(new SearchMessageClickListener(this, item));
            // The current user's own row hides call, message and the check box, though the next
            // rule can bring the check box back.
            boolean isSelf = UserSession.getInstance().isCurrentUser(item.numberBakup, item.n_esnhead);
            if (isSelf)
            {
            	holder.messageButton.setVisibility(View.GONE);
            	holder.callButton.setVisibility(View.GONE);
            	holder.searchCheckBox.setVisibility(View.GONE);
            }
            // Applied after the self rule, so selectLimit 400, or showCheckBox on the self row,
            // makes the check box visible again.
            if((this.selectLimit == 400) || 
            		(isSelf && this.showCheckBox)) {
            	holder.searchCheckBox.setVisibility(View.VISIBLE);
            }
            // 无法拨打电话时禁用拨号按钮
            if (!FileUtils.isNetworkAvailable(context)){
            	// The call button is enabled only while FileUtils reports a network, and this is
            	// checked again on each bind.
            	holder.callButton.setEnabled(false);
            }else{
            	holder.callButton.setEnabled(true);
            }
            // Icon colour follows the application's call-in type: green only for type 1, blue for
            // any other value.
            if( app.getCallinType() != 1 ){
            	holder.callButton.setImageResource(R.drawable.ic_detail_call_blue);
            } else {
            	holder.callButton.setImageResource(R.drawable.ic_detail_call_green);
            }
        }
        // This runs even when item is null.
        if(ServerUtils.isServerOk(context))
        {
        	// Hides the message button whenever ServerUtils.isServerOk returns true.
        	holder.messageButton.setVisibility(View.GONE);
        }
        // 如果不是同一个Esn，消息按钮不显示，目前只能与同一Esn的终端收发消息
        String host = UserSession.getInstance().getEsnHead();
        // The ESN head is read fresh here rather than taken from ownEsnHead; a null head or a null
        // item also hides the button.
        if(item == null || host == null || !host.equals(item.n_esnhead))
        {
        	holder.messageButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Registers the callback that the click listeners fire after dialing or opening a message.
     */
    public void setWipeListener(SearchWipeListener listener)
    {
        this.wipeListener = listener;
    }
    
    /**
     * Caches a row's views in its convertView tag so binding avoids repeated findViewById calls.
     */
    public final class SearchViewHolder
    {
        public ImageView callButton;
        public CheckBox deleteCheckBox;
        public ImageView messageButton;
        public TextView nameView;
        public TextView numberView;
        public TextView pinyinView;
        public CheckBox searchCheckBox;
        
        public SearchViewHolder()
        {
        }
    }
    
    /**
     * Implemented by the owning screen to clear the search once a row action has been taken.
     */
    public static interface SearchWipeListener
    {
        public abstract void wipe_search();
    }
}
