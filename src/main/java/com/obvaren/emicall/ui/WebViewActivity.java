/*
 * Shows a web page in an in-app WebView and offers a bottom menu to share it, copy its link or
 * delete the chat message it belongs to. The launch intent supplies the link, title, content,
 * message text and message id, and the page client keeps link set to the last finished page.
 * Sharing picks contacts through ChooseContactsActivity; onActivityResult then builds one text
 * from the message, content and link and sends it to each picked contact through the bound SIP
 * service, using group or one-to-one XML chosen by number prefix. The service is bound in onCreate
 * and unbound in onDestroy.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{

	private ProgressBar progressBar;
	private ImageView backButton;
	private Button moreButton;
	TextView titleView;
	private Button shareButton, linkButton, removeButton;
	private TextView cancelView;
	private long messageId;
	private WebView webView;
	private WebPageClient webClient;
	private AlertDialog moreDialog;
	private String content, link, message, formattedUserId;
	/**
	 * A positive value hides the more menu, so such pages offer no share, copy or delete.
	 */
	private int recharge;
	/**
	 * sendMessage3 reports a send failure while this is null.
	 */
	SipService2 sipService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Bound with auto-create for the life of the activity; onDestroy unbinds it.
		bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName()), serviceConnection, BIND_AUTO_CREATE);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		message = getIntent().getStringExtra("message");
		// Defaults to -1 when the extra is missing.
		messageId = getIntent().getLongExtra("id", -1);
		recharge = getIntent().getIntExtra("recharge", 0);
		backButton = (ImageView) this.findViewById(R.id.bt_back);
		moreButton = (Button) this.findViewById(R.id.bt_more);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(getIntent().getStringExtra("title"));
        content = getIntent().getStringExtra("content");
		webView = (WebView) this.findViewById(R.id.webview);
		if(recharge > 0){
			moreButton.setVisibility(View.GONE);
		}
		webClient = new WebPageClient();
		webView.setWebViewClient(webClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(true);
		// JavaScript is enabled so scripted pages work, and zoom is allowed.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebViewChromeClient(this));
		link = getIntent().getStringExtra("link");
		webView.loadUrl(link);
		backButton.setOnClickListener(new WebViewBackListener(this));
		moreButton.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.mPb);
		// The enterprise id as 8 lowercase hex digits, e.g. "255" gives "000000ff"; this suffix
		// builds the sender and one-to-one addresses. A non-numeric id makes parseInt throw here.
		formattedUserId = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
		Logger.info("WebViewActivity", "onCreate()..., message:" + message + ", content:" + content + ", link:" + link);
	}

	/**
	 * Keeps all navigation inside this WebView and records the URL of the last finished page.
	 */
	private final class WebPageClient extends WebViewClient {

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.info("WebViewActivity", "shouldOverrideUrlLoading()..., URL: " + url);
			// Every URL, including clicked links, is loaded in this view rather than handed to
			// another app; returning true marks it handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public final void onPageFinished(WebView webView, String url) {
			Logger.info("WebViewActivity", "onPageFinished()..., URL: " + url);
            // link now follows the last finished page, so a later share sends that URL rather than
            // the one first opened.
            progressBar.setVisibility(View.GONE);
            link = url;
			super.onPageFinished(webView, url);
		}

		@Override
		public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			Logger.info("WebViewActivity", "shouldOverrideKeyEvent()..., event:" + event.getAction());
			return super.shouldOverrideKeyEvent(view, event);
		}
		
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Load errors are only logged; nothing on screen is changed.
			Logger.error("WebViewActivity", "onReceivedError()..., errorCode:" + errorCode + ", desc:" + description + ", URL:" + failingUrl); 
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_more:
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The menu is inflated anew on each press, and the new dialog replaces the one held in
			// moreDialog.
			View content = inflater.inflate(R.layout.webview_menu_dialog, null);
			moreDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();

			shareButton = (Button) content.findViewById(R.id.bt_share);
			shareButton.setClickable(true);
			shareButton.setOnClickListener(this);

			linkButton = (Button) content.findViewById(R.id.bt_link);
			linkButton.setClickable(true);
			linkButton.setOnClickListener(this);  

			removeButton = (Button) content.findViewById(R.id.bt_remove);
			removeButton.setClickable(true);
			removeButton.setOnClickListener(this);

			cancelView = (TextView) content.findViewById(R.id.txt_cancel);
			cancelView.setOnClickListener(this);
			Window window = moreDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			moreDialog.show();
			moreDialog.setContentView(content);
			break;
		case R.id.bt_share:
			if(moreDialog != null){
				moreDialog.dismiss();
			}
			Intent intent = new Intent(this, ChooseContactsActivity.class);
			intent.putExtra("invite_type", "message_share");
			// Request 0 returns the chosen contacts to onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.bt_remove:
			if(moreDialog != null){
				moreDialog.dismiss();
			}
			Uri.Builder uriBuilder = ChatMessage.CONTENT_URI.buildUpon();
			// The row is addressed by appending the message id to the chat URI; without an id
			// extra this is -1.
			uriBuilder.appendEncodedPath(String.valueOf(messageId));
			Uri uri = uriBuilder.build();
			this.getContentResolver().delete(uri, null, null);
			this.finish();
			break;
		case R.id.bt_link:
			if(moreDialog != null){
				moreDialog.dismiss();
			}
			// Copies the link from the launch intent, not the page last loaded.
			CommonUtils.copyToClipboard(this, getIntent().getStringExtra("link"));
			Toast.makeText(this, this.getString(R.string.copied), Toast.LENGTH_LONG).show();
			break;
		case R.id.txt_cancel: 
			// Falls through into default, which only breaks.
			if(moreDialog != null){
				moreDialog.dismiss();
			}
		default:
			break;
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		unbindService(serviceConnection);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only RESULT_OK for request 0 is handled, and the "sender" extra must then hold an
		// ArrayList of ContactItem.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 0 )) {
			@SuppressWarnings("unchecked")
			ArrayList<ContactItem> senders = (ArrayList<ContactItem>) data.getSerializableExtra("sender");
			if(!TextUtils.isEmpty(message)){
				String messages[] = GroupXmlUtils.splitWebMessage(message);
				// When the split message has parts 0 and 3, a tagged text is rebuilt from part 0
				// as title, part 1 as image, this page's content and the current link, giving
				// "[tit]T[img]I[con]C[url]L"; otherwise only the link is sent.
				if(messages[0] != null && messages[3] != null){
			        message = "[tit]" + messages[0] + "[img]" + messages[1] + "[con]" + content + "[url]" + link;
				} else {
					message = link;
				}
			} else {
				message = link;
			}
			// Without a message extra the bare link is sent.
			Logger.info("WebViewActivity", "onActivityResult()..., message:" + message + ", message.length:" + message.length());
			for (ContactItem senderItem : senders) { 
				String text = message; 
				// The sender is the user name plus the enterprise hex suffix, e.g. "u1" gives
				// "u1_000000ff".
				String fromNumber = WebUrlManager.getInstance().getUserName() +"_" + formattedUserId;
				String sendTo = ""; 
				String msgValue = ""; 
				// Numbers starting "g_" go as group messages with value 0 and numbers starting
				// "w_" with value 2, both addressed as they are; any other number is one-to-one
				// (value 1) and gets the enterprise suffix, e.g. "1001" becomes "1001_000000ff".
				if(senderItem.number.startsWith("g_")){	
					sendTo = senderItem.number;
					msgValue = "0";
				} else if(senderItem.number.startsWith("w_")) {
					sendTo = senderItem.number;
					msgValue = "2";
				} else {
					sendTo = senderItem.number + "_" + formattedUserId;
					msgValue = "1";
				}
				if(msgValue.equals("1")){
					String chatCommand  = BuildXmlUtils.buildP2PMessageXml(text, fromNumber, sendTo, msgValue, null, null, null, null, app.isReceiptState());
					sendMessage3(chatCommand, sendTo);
				} else if(msgValue.equals("0") || msgValue.equals("2") || msgValue.equals("4") ){
					String chatCommand = BuildXmlUtils.buildGroupMessageXml(text, fromNumber, sendTo, msgValue, "0", null, null, null, app.isReceiptState());
					sendMessage3(chatCommand, sendTo);
				}

				Logger.info("WebViewActivity", "sendMessage()..., msgValue: " + msgValue + ", text:" + text + ", to:" + sendTo);
			}
			// Shown once, after a send has been attempted for every picked contact.
			Toast.makeText(this, this.getString(R.string.shared), Toast.LENGTH_LONG).show();
		}
	}

	private void sendMessage3(String content, String sendTo)
	{
		// Without a service a failure toast is shown and logged. With one, sending also needs a
		// current profile whose accountId is not -1 and non-empty content, or nothing is sent and
		// nothing is reported; a RemoteException is only logged.
		if(sipService != null) {
			if(EmiCallApplication.getCurrentSipProfile() != null && EmiCallApplication.getCurrentSipProfile().accountId != -1){
				try {
					if(!TextUtils.isEmpty(content)) {
						Logger.info("WebViewActivity", "messageSend(), sending...");
						// The account id is narrowed to int for the service call.
						sipService.sendMessage(content, sendTo, (int)EmiCallApplication.getCurrentSipProfile().accountId, "" );
					}
				} catch (RemoteException e) {
					Logger.error("WebViewActivity", "Not able to send message");
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.send_message_failed), Toast.LENGTH_LONG).show();
			Logger.error("WebViewActivity", "messageSend(), Exception:");
		}
	}

	/**
	 * Set in the field initializer, so it already exists when onCreate binds the service.
	 */
	private ServiceConnection serviceConnection = new WebViewServiceConnection(this);
	
}
