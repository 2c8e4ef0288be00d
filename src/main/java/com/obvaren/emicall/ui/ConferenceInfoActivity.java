/*
 * Shows a call or conference record's participants and summary and lets the user start it again.
 * onCreate registers CallEventReceiver for call-event broadcasts, reads intent extras, splits the
 * comma-separated contacts into pages of eight shown as GridViews in a ViewFlipper with one dot
 * per page, and fills a ListView with lines chosen by whether type contains "ptt", "instant" or
 * "teleconf". Horizontal flings inside the background area move the flipper and currentPage, which
 * refreshPageDots mirrors on the dots. The dial button either launches an in-conference call
 * intent for ptt, or builds a reservation XML and sends it through EmiCallAgent for teleconf.
 * dispatchTouchEvent feeds every touch to the GestureDetector before the views see it.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.adapters.ConferenceInfoAdapter;
import com.obvaren.emicall.ui.adapters.ContactGridAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConferenceInfoActivity extends BaseActivity implements OnClickListener , OnGestureListener {

    /**
     * One dot per page; a dot's index in this list equals its page number.
     */
    private List<ImageView> points;
    private ConferenceInfoAdapter infoAdapter;
    private ImageView backImage;
    private Button dialButton;
    private Button cancelButton;
    private ViewFlipper flipper;

    /**
     * Empty by default, so the page loop and dial loops do nothing when contacts is empty.
     */
    String[] contactsPhoneList = new String[0];
    private String contacts;
    private String code;
    /*
     * 联系人数量
     */
    private int contactCount = 0;
    /*
     * 页面数量
     */
    private int pageCount = 0;
    /*
     * 当前在第几页
     */
    private int currentPage = 0;
    
    RelativeLayout cancelLayout;
    
    String type;
    
    private String cancelFlag;

    private RelativeLayout pager; // 页面指示点容器

    private RelativeLayout background;
    
    private ListView callLogList;
    
    GestureDetector gestureDetector;
    
    ProgressDialog progressDialog;
    
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver receiver = new CallEventReceiver(this);

    /**
     * 查询号码对应的本地联系人名称，号码以9开头时去掉该前缀
     */
    static String getLocalName(ConferenceInfoActivity activity, String number) {
        // For example, "9123" is looked up as "123"; numbers without the leading 9 are used
        // unchanged.
        String phoneNumber = number.startsWith("9") ? number.substring(1) : number;
        return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(activity, phoneNumber);
    }

    /**
     * The dialog cannot be dismissed with back; confirm runs SmsSendDialogListener with both
     * builders and cancel runs FinishDialogListener.
     */
    protected final void showSmsConfirmDialog(StringBuilder stringBuilder, StringBuilder stringBuilder2) {
        Builder builder = new Builder(this);
        builder.setMessage(R.string.sendSMS).setCancelable(false);
        builder.setPositiveButton(R.string.confirm,
                new SmsSendDialogListener(this, stringBuilder, stringBuilder2));

        builder.setNegativeButton(R.string.cancel, new FinishDialogListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conference_info);
//注册接收呼叫事件广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("can_reserve");
        filter.addAction("com.obvaren.emicall.action.CALL_FAILED");
        filter.addAction("com.service.CALL_TSX_INFO");
        registerReceiver(receiver, filter);
        
        gestureDetector = new GestureDetector(this);
        // The application object is later used to check SIP state and the current profile's
        // username.
        app = (EmiCallApplication) getApplication();
        contacts = getIntent().getStringExtra("contacts");
        type=getIntent().getStringExtra("type");
        cancelFlag=getIntent().getStringExtra("cancel");
        code=getIntent().getStringExtra("code");
        long time=getIntent().getLongExtra("time", 0);
        String duration=getIntent().getStringExtra("duration");
        String title=getIntent().getStringExtra("title");
        String starttime=getIntent().getStringExtra("starttime");

        // The contacts extra must be present, since equals is called on it directly.
        if (!contacts.equals("")) {
            contactsPhoneList = contacts.split(",");
            contactCount = contactsPhoneList.length;//联系人数量
            int size = contactCount / 8;
            // Exact multiples of 8 up to 64 map to count / 8 pages; every other count uses count /
            // 8 + 1, e.g. 10 contacts give 2 pages and 16 give 2.
            if(contactCount==16){
            	pageCount=2;
            }else if(contactCount==8){
            	pageCount=1;
            }else if(contactCount==32){
            	pageCount=4;
            }else if(contactCount==64){
            	pageCount=8;
            }else if(contactCount==24){
            	pageCount=3;
            }else if(contactCount==40){
        		pageCount=5;
        	}else if(contactCount==48){
        		pageCount=6;
        	}else if(contactCount==56){
        		pageCount=7;
        	}else{
            	pageCount = size + 1;
            }
        }
        
        points = new ArrayList<ImageView>();
        background=(RelativeLayout) findViewById(R.id.rl_background);
        backImage=(ImageView) findViewById(R.id.btn_back);
        backImage.setOnClickListener(this);
        dialButton=(Button) findViewById(R.id.btn_dial);
        dialButton.setOnClickListener(this);
        cancelButton=(Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        pager = (RelativeLayout) findViewById(R.id.pager);
        cancelLayout=(RelativeLayout) findViewById(R.id.cancel_layout);
        flipper = (ViewFlipper) findViewById(R.id.mFlipper);
        
        // More than four contacts needs the two-row background.
        if(contactCount>4){
        	background.setBackgroundResource(R.drawable.two_background);
        }else{
        	background.setBackgroundResource(R.drawable.one_background);
        }
        // Dots are hidden for eight or fewer contacts, which always fit on one page.
        if(contactCount<9){
        	pager.setVisibility(View.GONE);
        }

        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(this);
            // Shifting by 3 multiplies by eight, so page 1 covers indexes 8 to 15; the j <
            // contactCount check cuts the last page short.
            int startIndex = i << 3;
            int endIndex = (i + 1) << 3;
            List<String> contactsList = new ArrayList<String>();
            for (int j = startIndex; j < endIndex && j < contactCount; j++) {
                contactsList.add(contactsPhoneList[j]);
            }
            ContactGridAdapter adapter = new ContactGridAdapter(this, contactsList);
            gridView.setPadding(10, 25, 10, 25);
            // Four columns with eight contacts per page gives two rows.
            gridView.setNumColumns(4);
            gridView.setVerticalSpacing(23);
            gridView.setHorizontalSpacing(33);
            gridView.setAdapter(adapter);
            gridView.setGravity(Gravity.CENTER_HORIZONTAL);
            gridView.setSelector(R.drawable.tranparent);
            flipper.addView(gridView);
            // 页面指示点
            ImageView image = new ImageView(this, null);
            // The first dot starts highlighted to match currentPage 0.
            if (i == 0) {
                image.setImageResource(R.drawable.icon_point_in);
            } else {
                image.setImageResource(R.drawable.icon_point);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int width = getResources().getDrawable(R.drawable.icon_point_in).getIntrinsicWidth();
            // Each dot is offset left by its index times (dot width + 12 px), laying the dots in
            // one row inside the RelativeLayout.
            layoutParams.setMargins((width + 12) * points.size(), 0, 0, 0);
            image.setLayoutParams(layoutParams);
            pager.addView(image);
            points.add(image);
        }
        
		callLogList=(ListView) findViewById(R.id.calllog_list);
		List<String> infoList=new ArrayList<String>();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String timeStr = DateTimeUtils.formatRelativeTime(this, time, true);
		// The duration extra must parse as an integer; e.g. 3900 gives 1 hour and 5 minutes, 3600
		// gives hours only, 59 gives 0 minutes, and leftover seconds are dropped.
		int totalSecond=Integer.valueOf(duration);
		int dur_h=totalSecond/3600;
			int dur_m=(totalSecond-3600*dur_h)/60;
			String dur="";
			if(dur_h>0){
				if(dur_m>0){
					dur=dur_h+getString(R.string.hours)+dur_m+getString(R.string.update_minute);
				}else{
					dur=dur_h+getString(R.string.hours);
				}
			}else{
				dur=dur_m+getString(R.string.update_minute);
			}
		// Types are matched by substring, and the first matching branch wins.
		if(type.contains("ptt")){
			infoList.add(getResources().getString(R.string.meeting_starttime)+":"+timeStr);
		}else if(type.contains("instant")){
			infoList.add(timeStr+"   "+getString(R.string.invited));
		}else if(type.contains("teleconf")){
			infoList.add(getResources().getString(R.string.meeting_title)+":"+title);
			infoList.add(getResources().getString(R.string.meeting_starttime)+":"+starttime);
			infoList.add(getResources().getString(R.string.meeting_duration)+":"+dur);
			// The cancel extra must be present here; a meeting not marked canceled is shown open
			// with the cancel layout and start button.
			if(!cancelFlag.equals("canceled")){
				infoList.add(getResources().getString(R.string.meeting_status)+":"+getResources().getString(R.string.meeting_open));
				cancelLayout.setVisibility(View.VISIBLE);
				dialButton.setBackgroundResource(R.drawable.btn_start);
			}else{
				// The closed status line appears only when a code extra was passed.
				if(code!=null){
					infoList.add(getResources().getString(R.string.meeting_status)+":"+getResources().getString(R.string.meeting_closed));
				}
			}
		}
        infoAdapter=new ConferenceInfoAdapter(this, infoList);
        callLogList.setAdapter(infoAdapter);
    }

    private void refreshPageDots() {
        for (ImageView imageView : points) {
            // indexOf finds each dot's page number because every dot is a distinct object.
            if (points.indexOf(imageView) == currentPage) {
                imageView.setImageResource(R.drawable.icon_point_in);
            } else {
                imageView.setImageResource(R.drawable.icon_point);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
    	//注销呼叫事件广播
        unregisterReceiver(receiver);
    	super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_cancel:
			// Only shows a progress dialog and stores it in progressDialog.
			progressDialog=new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.canceling_meeting));
			progressDialog.show();
			break;
		case R.id.btn_dial:
			// Dialing requires an active SIP registration; otherwise a toast is shown and nothing
			// is sent.
			if(!app.isSipActive()){
				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.can_not_filetrans_file), Toast.LENGTH_SHORT).show();
				return;
			}
			if(type.contains("ptt")){
				Intent inConfCallIntent = new Intent("com.obvaren.emicall.phone.action.INCONFERENCECALL");
				// SINGLE_TOP with NEW_TASK reuses an existing top instance of the in-conference
				// screen.
				inConfCallIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				StringBuilder contactsBuilder = new StringBuilder();
				for(String number:contactsPhoneList){
					// The current user's own number is left out of the callee list.
					if(!number.equals(app.getCurrentSipProfile().username)){
						contactsBuilder.append(number).append(",");
					}
				}
				// Removes the trailing comma; if every number equals the current user's name the
				// builder is empty and is left as is.
				if(contactsBuilder.length()>0){
					contactsBuilder.deleteCharAt(contactsBuilder.length()-1);
				}
				inConfCallIntent.putExtra("callee", contactsBuilder.toString());
				// The callee screen receives this activity's class name in the notify extra.
				inConfCallIntent.putExtra("notify", getClass().getName());
				startActivity(inConfCallIntent);
			}else if(type.contains("teleconf")){
				progressDialog=new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.create_meeting));
				progressDialog.show();
				
				StringBuilder builderDates = new StringBuilder();
                LocalContactDBHelper db = LocalContactDBHelper.getInstance();
                db.getContactByAccount(app.getCurrentSipProfile().username);

                // Numbers are joined with semicolons here, unlike the commas used for ptt callees.
                for(String number:contactsPhoneList){
					builderDates.append(number).append(";");
				}
                if(builderDates.length()>0){
                    builderDates.deleteCharAt(builderDates.length()-1);
                }
                
                // The participant count passed is the full list length, including any number equal
                // to the current user.
                String reserveOrderXml = BuildXmlUtils.buildReserveSimpleXml(String.valueOf(0),
                        getIntent().getStringExtra("duration"), getIntent().getStringExtra("room"),
                        builderDates.toString(), contactsPhoneList.length, false);
                EmiCallAgent.getInstance().sendOrder(reserveOrderXml);
			}else{
				// Types other than ptt or teleconf only get a toast pointing to reservation.
				Toast.makeText(this, getResources().getString(R.string.go_to_reserve), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Either event can be null, in which case the fling is ignored.
		if (e1==null || e2==null)return false;
        boolean inWidget=false;
		RelativeLayout bg=background; 
    // Only flings that start inside the background's bounds change pages.
    if (e1.getX()>bg.getLeft()
            && e1.getX()<bg.getLeft()+bg.getWidth()
            && e1.getY()>bg.getTop()
            && e1.getY()<bg.getTop()+bg.getHeight())
    	{
    		inWidget=true;
    	}
      if (inWidget==true) {
			// A leftward drag over 100 px goes to the next page, wrapping from the last to 0, the
			// same way showNext wraps; e.g. with 3 pages page 2 becomes 0.
			if (e1.getX() - e2.getX() > 100) {
				if (points.size() > 1) {
					flipper.setInAnimation(createSlideAnimation(1.0f, 0.0f));
					flipper.setOutAnimation(createSlideAnimation(0.0f, -1.0f));
					flipper.showNext();
					if (currentPage < points.size() - 1) {
						currentPage++;
					} else {
						currentPage = 0;
					}
					refreshPageDots();
				}
				// A long enough swipe is consumed even with a single page, so it never reaches
				// child views.
				return true;
			} else if (e1.getX() - e2.getX() < -100) {
				if (points.size() > 1) {
					flipper.setInAnimation(createSlideAnimation(-1.0f, 0.0f));
					flipper.setOutAnimation(createSlideAnimation(0.0f, 1.0f));
					flipper.showPrevious();
					if (currentPage > 0) {
						currentPage--;
					} else {
						currentPage = points.size() - 1;
					}
					refreshPageDots();
				}
				return true;
			}
        }
		return false;
	}

	/**
	 * 创建水平滑动动画（相对父容器）
	 */
	private Animation createSlideAnimation(float fromXValue, float toXValue) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue,
				Animation.RELATIVE_TO_PARENT, toXValue, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		// A 10 ms slide makes the page change look almost instant.
		animation.setDuration(10);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself are also handed to the gesture detector.
		return gestureDetector.onTouchEvent(event);
	}
	  
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	 {
		if(gestureDetector != null){
			// Only onFling returns true among these listener methods, so only a detected page
			// swipe stops the event from reaching the views.
			if (gestureDetector.onTouchEvent(ev)){
	            	return true;
		}}
		return super.dispatchTouchEvent(ev);
	 }

}
