/*
 * Shows a fixed QR code image and a download link, and lets the user share through WeChat or SMS.
 * onCreate builds shareLink from the first default server and replaces it with a custom host path
 * when ServerUtils reports one of three provinces. It also registers the WeChat API object.
 * onClick routes the back, WeChat session, WeChat timeline and SMS buttons: the WeChat ones call
 * shareToWeChat, which sends a fixed webpage URL, while SMS sends shareLink. onDestroy releases
 * the images, the WeChat API and, through reflection, statistics SDK state.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.ServerUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class QRCodeViewActivity extends BaseActivity implements OnClickListener {
	
	private ImageView backButton, wxButton, tlButton,smButton;
	ImageView qrCodeImage;
	private IWXAPI wxApi;
	int qrWidth = 200;
	int qrHeight = 200;
	private ImageView bgView;
	private RelativeLayout codeLayout;

	private ScrollView scrollView;
	/**
	 * Built once in onCreate and used only as the SMS body; the WeChat share does not read it.
	 */
	private String shareLink;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_main);
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		codeLayout = (RelativeLayout) findViewById(R.id.rl_code);
		backButton =  (ImageView) findViewById(R.id.txt_qr_code_back);
		scrollView = (ScrollView) findViewById(R.id.sc);
		tlButton =  (ImageView) findViewById(R.id.tv_tl);
		wxButton =  (ImageView) findViewById(R.id.tv_wx);
		bgView =  (ImageView) findViewById(R.id.bg);
		smButton =  (ImageView) findViewById(R.id.tv_sm);
		backButton.setOnClickListener(this);
		tlButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		smButton.setOnClickListener(this);
		
		qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);

		qrCodeImage.setImageResource(R.drawable.qr_code_all_js);
		TextView linkView = (TextView) findViewById(R.id.iphone_link);
		String[] serverlist = this.getResources().getStringArray(R.array.default_server_list);
		// The default link uses the first entry of default_server_list, so the array must be
		// non-empty or an ArrayIndexOutOfBoundsException is thrown.
		shareLink=getString(R.string.qr_code_link_download) + "http://" + serverlist[0];
		// The three province checks run in order and each overwrites shareLink, so if several
		// match, the last one wins: Tzsyy over Szdj over Jtl.
		if (ServerUtils.isJtlProvince(this)) {
			shareLink=getString(R.string.qr_code_link_download) + "http://" + WebUrlManager.getInstance().getServerHost() + "/custom/Jtl";
		}

		if (ServerUtils.isSzdjProvince(this)) {
			shareLink=getString(R.string.qr_code_link_download) + "http://" + WebUrlManager.getInstance().getServerHost() + "/custom/Szdj";
		}
		if (ServerUtils.isTzsyyProvince(this)) {
			shareLink=getString(R.string.qr_code_link_download) + "http://" + WebUrlManager.getInstance().getServerHost() + "/custom/Tzsyy";
		}
		linkView.setText(shareLink);
		// The same app id is used to create and register the API; onDestroy unregisters and
		// detaches it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bgView.setBackgroundResource(0);
		tlButton.setBackgroundResource(0);
		wxButton.setBackgroundResource(0);
		smButton.setBackgroundResource(0);
		qrCodeImage.setImageResource(0);
		// wxApi is set to null after detach, so this block is skipped if it runs again.
		if (wxApi != null) {
			wxApi.unregisterApp();
			wxApi.detach();
			wxApi = null;
		}

		// 通过反射关闭统计 SDK 的线程池并清空其缓存，避免泄漏
		try {
			// get(null) reads a static field, so no instance is needed; a null dObj makes the next
			// line throw NullPointerException, which the catch below absorbs.
			Field field = com.tencent.wxop.stat.x.class.getDeclaredField("d");
			field.setAccessible(true);
			Object dObj = field.get(null);

			Field field2 = dObj.getClass().getDeclaredField("cG");
			field2.setAccessible(true);
			ExecutorService sService = (ExecutorService) field2.get(dObj);
			// shutdownNow interrupts running tasks and drops queued ones instead of waiting for
			// them.
			sService.shutdownNow();

			Class mClass = com.tencent.a.a.a.a.g.class;
			Method sMethod = mClass.getMethod("a", Context.class);
			// Invoked statically with this activity as the Context; a null result skips the map
			// clearing.
			com.tencent.a.a.a.a.g mStat = (com.tencent.a.a.a.a.g) sMethod.invoke(null, this);
			if (mStat != null) {
				Field f1 = mStat.getClass().getDeclaredField("f");
				f1.setAccessible(true);
				HashMap h = (HashMap) f1.get(mStat);
				if (h != null) {
					h.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.txt_qr_code_back:
			finish();
			break;
		case R.id.tv_tl:
			// The argument 1 selects the timeline scene in shareToWeChat and 0 selects the chat
			// session.
			shareToWeChat(1);
			break;

		case R.id.tv_wx:
			shareToWeChat(0);
			break;
			case R.id.tv_sm:
				String outURL = shareLink;
				// smsto: with no recipient opens an SMS composer where the user chooses the
				// number, and sms_body pre-fills the text.
				Uri smsUri = Uri.parse("smsto:");
			     Intent sendIntent = new Intent(Intent.ACTION_SENDTO,smsUri);
			     sendIntent.putExtra("sms_body", outURL);
			     startActivity(sendIntent);
				break;
		default:
			break;
		}
	}

	private void shareToWeChat(int type) {

		WXWebpageObject wpo = new WXWebpageObject();
		wpo.webpageUrl = "http://mp.weixin.qq.com/s?__biz=EXAMPLE_ACCOUNT&mid=0&idx=1&sn=EXAMPLE_ARTICLE#rd";

		WXMediaMessage msg = new WXMediaMessage(wpo);
		msg.title = getResources().getString(R.string.share_wx_title);
		msg.description = getResources().getString(R.string.share_wx_content);

		// The thumbnail is compressed as JPEG at quality 85; if this fails, thumbData stays unset
		// and the share still goes ahead.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wo_emicall_1);
		ByteArrayOutputStream localByteArrayOutputStream = null;
		try {
			localByteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, localByteArrayOutputStream);
			msg.thumbData = localByteArrayOutputStream.toByteArray();
			localByteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.b.b.b.a.a("MicroMsg.SDK.WXMediaMessage", "put thumb failed");
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any type other than 0 selects the timeline scene.
		req.scene = (type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
		wxApi.sendReq(req);
	}

}
