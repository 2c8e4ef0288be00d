/*
 * Loads a shop page in a WebView after first getting a login token from a server. The server is
 * picked from a string array by province number. onCreate reads preferences and the server, then
 * initCtrol binds the views and starts one Volley POST carrying the user name, MD5 password hash,
 * eid and uid. The response callback stores the token, create time and shop host in the fields and
 * in preferences, then messages mHandler. mHandler builds the token login URL from those fields
 * and loads it, or shows a toast and a retry panel. The back button and back key step through
 * WebView history before finishing.
 */
package com.obvaren.emicall.ui;

import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.Compatibility;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.web.FakeX509TrustManager;
import com.obvaren.emicall.web.WebURlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopActivity extends BaseActivity
{
    private WebView   mWebview = null;
    private Button    mBack;
    private RelativeLayout  shop_loading;
    private RelativeLayout  rl_web_bottom;
    private RelativeLayout  shop_loading_fail;

    /**
     * Token server host taken from R.array.default_server_list; it is used both in the token
     * request URL and as a path segment of the shop login URL.
     */
    private String tokenServer;
    /**
     * Shop host, filled only from the "yimishop_ip" field of a token response; getEmiShopURL reads
     * this field rather than the stored preference.
     */
    private String emiIP;
    private String emiShopToken;      //获取EMI商城的token
    private String emiShopTokenExpiredTime;       //token时间
    private String emiShopTokenURL;
    public static  final       String TAG = "ShopActivity";
    private        PreferencesProviderWrapper prefProviderWrapper;
    private final static       Long EMI_SHOP_TOKEN_EXPRIED_TIMES = 2L;   //过期时间
    /**
     * Message codes that the token callbacks send to mHandler; handleMessage acts on
     * VALID_EMI_SHOP_TOKEN and LOADING_FAIL.
     */
    private static final int VALID_EMI_SHOP_TOKEN = 1;     //已校验token
    private static final int LOADING_SUCCESS = 2;          //加载商城成功
    private static final int LOADING_FAIL = 3;             //加载商城失败
    private final static       String GET_EMI_SHOP_TOKEN = "/Api/Client/getToken_ssl";

    /**
     * Preference keys under which a successful token response is persisted.
     */
    private String EMI_SHOP_TOKEN = "emi_shop_token";
    private String EMI_SHOP_TOKEN_EXPIRED_TIME = "emi_shop_token_expired_time";
    private String EMI_SHOP_IP = "emi_shop_ip";
    private static final String https = "https://";
    private static final String HTTPS_PORT = "1047";
    private String EmiShopMainPage = "/App/Index/mainPage.shtml";

    private String esnLocal = "";
    private boolean IS_NATIONAL_COMPANY_MODE = false;

    /**
     * A no-argument Handler binds to the looper of the thread that builds this activity, so the
     * view changes below run on that thread whatever thread sent the message.
     */
    private Handler      mHandler        = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Log.i(TAG, "mHandler msg " + msg.what);
            switch (msg.what)
            {
                case VALID_EMI_SHOP_TOKEN:
                    // The token was written to preferences just before this message was sent, so
                    // the "0" default is used only if that key is absent.
                    emiShopToken = prefProviderWrapper.getString(EMI_SHOP_TOKEN, "0");
                    initCtrolWebView(getEmiShopURL(emiShopToken));
                    shop_loading.setVisibility(View.GONE);
                    shop_loading_fail.setVisibility(View.GONE);
                    // On success the loading and failure panels are hidden and the web area is
                    // shown.
                    rl_web_bottom.setVisibility(View.VISIBLE);
                    break;
                case LOADING_FAIL:
                    Toast.makeText(ShopActivity.this, getString(R.string.emi_shop_loading_fail), Toast.LENGTH_SHORT).show();
                    shop_loading.setVisibility(View.GONE);
                    rl_web_bottom.setVisibility(View.GONE);
                    // Failure hides the web area and shows a tappable panel; onClickListener
                    // retries the token request from it.
                    shop_loading_fail.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()!");
        setContentView(R.layout.layout_shop_activity);
        if (Compatibility.isNewMine())
        {
            // Devices for which Compatibility.isNewMine() is true are locked to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        prefProviderWrapper = new PreferencesProviderWrapper(this);

//--------------全国公司版---------------------------------------------------------------
        esnLocal = prefProviderWrapper.getString("ep_id", "");   //获取当前是那个esn下的用户

        // When this flag is set, getEmiShopURL may subtract an ESN-based offset from the user's
        // UID.
        if (prefProviderWrapper.getBoolean("IS_SUPER_IP", false))
        {
            //全国公司登录模式
            IS_NATIONAL_COMPANY_MODE = true;
        }
//--------------------全国公司版end--------------------------------------------------

        String[] servers = getResources().getStringArray(R.array.default_server_list);
        // The province number indexes the server array directly, so a number outside the array's
        // bounds throws ArrayIndexOutOfBoundsException.
        tokenServer = servers[Common.getProvinceNo(this)];                    //获取服务器地址
        initCtrol();
    }

    private void initCtrol()
    {
        Log.i(TAG, "initCtrol!");
        mBack = (Button) findViewById(R.id.shop_back);
        mBack.setOnClickListener(onClickListener);
        shop_loading = (RelativeLayout) findViewById(R.id.shop_loading);
        mWebview = (WebView) findViewById(R.id.shop_webview);
        rl_web_bottom = (RelativeLayout)findViewById(R.id.rl_web_bottom);
        shop_loading_fail = (RelativeLayout)findViewById(R.id.shop_loading_fail);
        shop_loading_fail.setOnClickListener(onClickListener);

        // Called last, once every view field is set, because the response handlers touch these
        // views.
        checkToken();
    }

    private String getEmiShopTokenURL()
    {
        return https + tokenServer + ":" + HTTPS_PORT + GET_EMI_SHOP_TOKEN;
    }

    private String getEmiShopURL(String token)
    {
        String un = WebURlUtil.getInstance().getUserName();
        ContactItem mine = WebContactInfo.getInstance().getContactByAccount(un);
        String UID;
        // In national company mode the preference keyed by the contact's esn holds a number that
        // is scaled by 10000 and subtracted from the UID. Otherwise the UID is used as is, or the
        // user name when no contact matches.
        if (IS_NATIONAL_COMPANY_MODE && mine != null)
        {
            String ESNDist = prefProviderWrapper.getString(mine.esn, null);
            if (null == ESNDist)
            {
                UID =String.valueOf(mine.UID);
            }
            else
            {
                // For example, UID 30012 with a stored value of "3" gives 30012 - 3*10000 = 12.
                UID = String.valueOf(Integer.valueOf(mine.UID) - Integer.valueOf(ESNDist)*10000);
            }

        }
        else
        {
            UID = (mine != null) ? String.valueOf(mine.UID) : un;
        }

        String id = WebURlUtil.getInstance().getEid();
        // The URL has no port, unlike the token URL, and its segments alternate names and values:
        // /maintenance_server/<tokenServer>/uid/<UID>/eid/<eid>/token/<token>.
        String emishopURL = https + emiIP + "/App/Index/tokenLogin_ssl" + "/maintenance_server" + "/" + tokenServer + "/" + "uid" + "/" + UID  + "/"  + "eid" + "/" + id + "/" + "token" + "/" + token;
        Log.i(TAG, "emiShopURL created for uid:" + UID);
        return emishopURL;
    }

    private void checkToken()
    {
        Log.i(TAG, "validToken");
        // requestToken only queues the request; the preference read on the next line runs before
        // any response arrives, and a later response overwrites the field.
        requestToken();
        emiShopTokenExpiredTime = prefProviderWrapper.getString(EMI_SHOP_TOKEN_EXPIRED_TIME, "0");
    }

    private void requestToken()
    {
        FakeX509TrustManager.allowAllSSL();
        String un = WebURlUtil.getInstance().getUserName();
        ContactItem mine = WebContactInfo.getInstance().getContactByAccount(un);
        // The token request always sends the plain UID, without the national-mode offset that
        // getEmiShopURL may apply.
        final String UID = (mine != null) ? String.valueOf(mine.UID) : un;

        Log.i(TAG, "userName:" + un + "," + "Uid:" + UID);
        Log.i(TAG, "getEmiShopTokenURL:" + getEmiShopTokenURL());

        StringRequest emiTokenRequest = new StringRequest(
                Request.Method.POST,
                getEmiShopTokenURL(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.i(TAG, "getEmiShopTokenURL()..., response received");
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // "-1" stands in for a missing status so that the check below routes
                            // the response to failure.
                            String status = "-1";
                            if (jsonObject.has("status"))
                            {
                                status = jsonObject.getString("status");
                                Log.i(TAG, "stutus:" + jsonObject.getString("status"));
                            }

                            // getJSONObject throws when "data" is missing or not an object; the
                            // catch below then sends LOADING_FAIL.
                            JSONObject data = jsonObject.getJSONObject("data");

                            // Each field is overwritten only when its key is present; otherwise it
                            // keeps its earlier value.
                            if (data.has("token"))
                            {
                                emiShopToken = data.getString("token");
                                Log.i(TAG, "token received");
                            }

                            if (data.has("createtime"))
                            {
                                emiShopTokenExpiredTime = data.getString("createtime");
                                Log.i(TAG, "createtime:" + data.getString("createtime"));
                            }

                            if (data.has("yimishop_ip"))
                            {
                                emiIP = data.getString("yimishop_ip");
                                Log.i(TAG, "emiIP:" + data.getString("yimishop_ip"));
                            }

                            // Only status "0" persists the values and opens the shop; any other
                            // status, including the "-1" default, shows the failure panel.
                            if (status.equals("0"))
                            {
                                prefProviderWrapper.put(EMI_SHOP_TOKEN, emiShopToken);
                                prefProviderWrapper.put(EMI_SHOP_TOKEN_EXPIRED_TIME, emiShopTokenExpiredTime);
                                prefProviderWrapper.put(EMI_SHOP_IP, emiIP);
                                mHandler.sendEmptyMessage(VALID_EMI_SHOP_TOKEN);
                            }
                            else
                            {
                                mHandler.sendEmptyMessage(LOADING_FAIL);
                            }

                        }
                        catch (Exception e)
                        {
                            mHandler.sendEmptyMessage(LOADING_FAIL);
                            e.printStackTrace();
                            Log.i(TAG, "e   " + e);
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mHandler.sendEmptyMessage(LOADING_FAIL);
                        Log.e(TAG, error.getMessage(), error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the POST body, so the password is read and
                // MD5-hashed at send time rather than at construction.
                String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
                Map<String, String> params = new HashMap<String, String>();
                params.put("un", un);
                params.put("pwd", pwd);
                params.put("eid", "" + WebURlUtil.getInstance().getEid());
                params.put("uid", UID);
                return params;
            }
        };

        // The request is queued under TAG so that onDestroy can cancel it by the same tag.
        app.addToQueue(emiTokenRequest, TAG);
    }

    public void initCtrolWebView(String url)
    {
        Log.i(TAG, "initCtrolWebView()...");
        //设置缓存策略:不使用缓存,只从网络获取
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //使用javascript
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.loadUrl(url);
        //获得焦点
        mWebview.requestFocus();
        //滑动条覆盖在内容上
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //链接在当前WebView中打开
        mWebview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.i(TAG, "shouldOverrideUrlLoading url：" + url);
                // Every link navigation is loaded back into this same WebView; returning true
                // tells the WebView the URL was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                handler.proceed();
            }


        });


    }

    public View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.shop_back:
                    // The on-screen back button walks WebView history first and closes the
                    // activity only when no history is left.
                    if (mWebview.canGoBack())
                    {
                        mWebview.goBack();
                    }
                    else
                    {
                        finish();
                    }
                    break;
                case R.id.shop_loading_fail:
                    // The retry hides only the failure panel; the panels are switched again when
                    // the new response arrives.
                    shop_loading_fail.setVisibility(View.GONE);
                    requestToken();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key gets the same history-first behaviour; any other key, or back with
        // no history, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack())     //表示按返回键
        {
            mWebview.goBack();     //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the tagged requests keeps Volley from delivering their callbacks after the
        // views are gone.
        app.cancelRequests(TAG);
        shop_loading.setBackgroundDrawable(null);
        mBack.setBackgroundDrawable(null);
    }

    /**
     * Returns the number of hours, beyond whole days, between now and the given time in epoch
     * seconds. Both times are formatted to second precision and parsed back, so milliseconds are
     * dropped before subtracting.
     */
    private Long getDiffTimeFromNow(String time)
    {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sDateFormat.format(new Date());        //现在时间
        // The input is in seconds, hence the multiplication by 1000 to get milliseconds for Date.
        String beforetime = sDateFormat.format(new Date(Long.parseLong(time) * 1000));          //token 过期时间
        Date now = null;
        try
        {
            now = sDateFormat.parse(nowTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Date before = null;
        try
        {
            before = sDateFormat.parse(beforetime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Long diff = before.getTime() - now.getTime();
        Log.i(TAG, "getDiffTimeFromNow now :" + sDateFormat.format(now.getTime()));
        Log.i(TAG, "getDiffTimeFromNow expired token time :" + sDateFormat.format(before.getTime()));
        Long dayDiff = diff / (1000 * 60 * 60 * 24);
        // For a time 53 hours ahead, dayDiff is 2 and hourDiff is 53 - 48 = 5. Long division
        // truncates toward zero, so a time 5 hours in the past gives dayDiff 0 and hourDiff -5.
        Long hourDiff = diff / (1000 * 60 * 60) - dayDiff * 24;
        return hourDiff;
    }
}
