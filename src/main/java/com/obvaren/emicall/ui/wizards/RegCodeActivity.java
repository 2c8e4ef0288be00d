/*
 * Drives the registration screen, where the user enters a mobile number and is matched to an
 * enterprise account on one or more servers. A number check either queries a server named after
 * "@", queries the single saved server, or fetches a signed server list. The per-server query
 * tasks are then gathered in listEnterprises, which shows a register dialog, picks the only match,
 * or lists several for the user to choose from. Once an enterprise is chosen, a verification code
 * is requested by SMS or by a phone call while CodeCountdown drives the button text. The four
 * typed digits become registerKey, and getAccount and saveAccount turn it into a stored SIP
 * profile. Worker threads, timer tasks and receivers report back through the shared handler and
 * share the fields serverUrl, pbxNo, mobile, registerKey, enterpriseEntries and queryStatuses.
 */
package com.obvaren.emicall.ui.wizards;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.EnterpriseInfo;
import com.obvaren.emicall.models.ServerItem;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.sms.SmsReader;
import com.obvaren.emicall.sms.SmsRecord;
import com.obvaren.emicall.ui.adapters.AlertDialogAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileNameUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerStatusHelper;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

public class RegCodeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared across instances; startDialerIfRegistered refreshes it from WebUrlManager before
     * checking the account status.
     */
    static SipProfile currentProfile = null;

    RelativeLayout titleLayout; 																		// 标题栏
    LinearLayout numberInputLayout, belongedEnterpriseLayout, codeInputLayout; 							// 大的容器布局
    Button checkMobileButton, regCodeOkButton; 														// 大的按钮
    private TextView smsCodeButton; 																	// 获取验证码文本控件
    TextView phoneCodeButton, invalidCodeTips, invalidNumberTips; 										// 错误信息提示文本
    LoadingDialog waitingDialog, loadingDialog; 														// 等待响应
    EditText numberInput, codeInput1, codeInput2, codeInput3, codeInput4; 								// 号码输入控件,验证码输入控件
    EditText areaInput, pbxInput; 																		// 免费试用弹出框的区号和分机号输入
    ListView enterpriseListView; 																		// 企业列表
    AlertDialog enterpriseDialog; 																		// 号码不属于任何企业时的提示框
    ImageView numberDeleteButton, regCodeBackButton; 													// 清空号码图标,回退按钮
    private ImageView codeDeleteButton; 																// 清空验证码图标
    ImageView areaDeleteImage, pbxDeleteImage; 														// 免费试用弹出框的清空图标
    TextView companyText; 																				// 页脚显示信息
    AlertDialogAdapter enterpriseAdapter; 																// 企业适配器
    private LayoutInflater inflater; 																	// 布局
    private Button enterpriseOkButton; 																	// 选择企业
    private Button enterpriseCancelButton; 																// 选择企业
    private Button freeTrialButton; 																	// 免费试用

    boolean isShareIntent; 																				// 是否分享
    String shareType;
    String shareText;
    String sharePath;

    // ----------------------------Timer Task----------------------------
    Timer registerTimer; 																				// 控制注册的计时器
    /**
     * Starts false for every new activity instance.
     */
    boolean timedOut = false;
    CodeCountdown countdown = null; 																	// 获取验证码计时器控制
    boolean hasServerSuffix = false; 																	// 号码中是否带有@服务器
    // ----------------------------Timer Task[end]-----------------------

    String serverUrl = "";
    /**
     * Extension number of the chosen enterprise; set in listEnterprises or by the enterprise OK
     * button, and used by callPbxForCode and each new CodeCountdown.
     */
    String pbxNo = null;
    String password = null;
    String mobile = null;
    /**
     * The four code digits joined in onClick; getAccount refuses to contact a server while it is
     * empty.
     */
    String registerKey = null;
    /**
     * The SMS button sets it to "0" and startPhoneRegister sets it to "1"; the value is copied
     * into the countdown via setCodeMode.
     */
    String codeModeValue = "0"; 																		// 需要获取的验证码类型
    /**
     * Recomputed by listEnterprises from queryStatuses and reset to false right after use, so one
     * failed round does not leak into the next check.
     */
    boolean allQueryFailed = false; 																	// 是否所有服务器查询失败
    PreferenceStore prefs;

    boolean enterpriseSelecting = false; 																// 是否有企业选择
    /**
     * Reset to 0 whenever the multi-enterprise list is built, since the first option is created as
     * the selected one; the enterprise OK button reads it.
     */
    int selectedIndex = 0; 																				// 默认选择企业的第一个

    /**
     * Both lists are cleared before every number check, on cancel, on back and after an enterprise
     * is chosen; listEnterprises reads them to decide which dialog or list to show.
     */
    List<EnterpriseEntry> enterpriseEntries = new ArrayList<EnterpriseEntry>();
    List<QueryStatus> queryStatuses = new ArrayList<QueryStatus>();

    // ----------------------------Messages For Update UI----------------------------
    public Handler handler = new RegCodeHandler(this);

    // ----------------------------Broadcast receivers----------------------------
    private BroadcastReceiver smsReceiver = new SmsCodeReceiver(this);
    private BroadcastReceiver accountStatusReceiver = new AccountStatusReceiver(this);

    // ----------------------------Login loop manager----------------------------
    Timer loginTimer = null;

    QueryStatus pendingStatus; 																			// 待定的状态

    /**
     * 已有账号且状态为在线或离线时,直接进入拨号界面
     */
    void startDialerIfRegistered()
    {
        // Reads the profile already held by WebUrlManager; when none is present, the screen stays
        // on registration.
        currentProfile = WebUrlManager.getInstance().getProfile();
        if(currentProfile != null)
        {
            ServerStatusHelper.StatusInfo status = ServerStatusHelper.getAccountStatus(this, currentProfile.id);
            // Skips straight to the dialer only when the status icon is the online or offline one
            // and the screen was not opened for sharing; any other status keeps the user here.
            if((status.iconRes == R.drawable.ico_status_on || status.iconRes == R.drawable.ico_status_off) && !isShareIntent)
            {
                handler.sendMessage(handler.obtainMessage(2));
                // The share extras are forwarded even though this branch only runs when
                // isShareIntent is false, so the dialer receives false and whatever type, text and
                // path were passed in.
                Intent intent = new Intent("com.phone.action.DIALER");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("is_share_intent", isShareIntent);
                intent.putExtra("share_type", shareType);
                intent.putExtra("share_text", shareText);
                intent.putExtra("share_path", sharePath);
                startActivity(intent);
                finish();
                // Copies the temporary sync timestamp into the real key only on this path, after
                // the dialer has been started.
                prefs.put("mt_server_sync_timestamp", prefs.getString("mt_server_sync_timestamp_temp"));
            }
        }
    }

    /**
     * 从最近30天的短信中查找注册短信并解析出账号
     */
    SipProfile getProfileFromSms()
    {
        Calendar calendar = Calendar.getInstance();
        // The window is the current moment minus 30 calendar days, so messages older than a month
        // are never read.
        calendar.add(Calendar.DATE, -30);
        List<SmsRecord> messages = SmsReader.readSince(this, calendar.getTime());
        String prefix = getString(R.string.reg_sms_end);
        SipProfile profile;
        for(SmsRecord message : messages)
        {
            String body = message.getBody();
            // A message is used only if it starts with the reg_sms_end string and splits into
            // exactly four semicolon parts. For example, "a;b;c;d" gives four parts, and so does
            // "a;b;c;d;" because split drops trailing empty strings. The first match wins, and
            // null is returned when nothing matches.
            if(body.startsWith(prefix) && body.split(";").length == 4)
            {
                profile = WebService.getInstance(getApplicationContext()).getUserInfo(body);
                return profile;
            }
        }
        profile = null;
        return profile;
    }

    void startLoginTimer()
    {
        // A second call does nothing while loginTimer is set, so ResetQuitFlagTask is scheduled at
        // most once per timer, five seconds after the first call.
        if(loginTimer == null)
        {
            Logger.info("RegCodeActivity", "set Login Timer!");
            loginTimer = new Timer();
            ResetQuitFlagTask loginTask = new ResetQuitFlagTask(this);
            loginTimer.schedule(loginTask, 5000L);
        }
    }

    /**
     * 用验证码向服务器获取账号信息
     */
    SipProfile getAccount()
    {
        SipProfile profile;
        // Without a code, message 4 is posted and no request is made.
        if(TextUtils.isEmpty(registerKey))
        {
            handler.sendMessage(handler.obtainMessage(4));
            profile = null;
        }
        else if(prefs.isNetworkAvailable() && prefs.isNetworkConnected())
        {
            WebUrlManager.getInstance();
            String url = WebUrlManager.getInfoUrl(serverUrl);
            profile = new SipProfile();
            // WebService fills the new profile in place. A result of 0 keeps it, and any other
            // result is posted with message 5 and turns the return value into null.
            int result = WebService.getInstance(getApplicationContext()).getAccount(profile, serverUrl, url, mobile, registerKey, "1");
            Logger.info("RegCodeActivity", "getAccount()..., serverUrl:" + serverUrl + ", url:" + url + ", registerKey:" + registerKey + ", mobile:" + mobile + ", switchNumber:" + pbxNo);
            if(result != 0)
            {
                handler.sendMessage(handler.obtainMessage(5, Integer.valueOf(result)));
                Logger.info("RegCodeActivity", "get Info error:" + result);
                profile = null;
            }
        }
        else
        {
            handler.sendMessage(handler.obtainMessage(3, Integer.valueOf(-1)));
            profile = null;
        }
        return profile;
    }

    /**
     * 拨打分机号获取验证码
     */
    void callPbxForCode()
    {
        // The dial string is the extension, three comma pauses, then the digits 4000 and an
        // encoded "#". For example, pbxNo "0251234" gives "tel:0251234,,,4000%23".
        String number = pbxNo + ",,,4000%23";
        Uri uri = Uri.parse("tel:" + number);
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
        // NEW_TASK is needed because the application context, not this activity, starts it.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        app.getApplicationContext().startActivity(intent);
    }

    void startSip()
    {
        // Runs on its own thread so that starting the SIP service does not block the UI.
        new ServiceStarterThread(this, "StartSip").start();
    }

    /**
     * 取出短信中的数字
     */
    static String getNumbers(String sms)
    {
        // Removes every non-digit character, so "Code: 12-34." becomes "1234". The result is empty
        // when the message holds no digits.
        String numbers = Pattern.compile("[^0-9]").matcher(sms).replaceAll("").trim();
        Logger.info("RegCodeActivity", "getNumbers(), sms:" + sms + ", num:" + numbers);
        return numbers;
    }

    void showKeyboard(EditText text)
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 在底部弹出提示框
     */
    void showPromptDialog(String prompt)
    {
        View view = getLayoutInflater().inflate(R.layout.pop_dialog, null);
        // The dialog is built before the view is bound so the OK listener can hold a reference to
        // the dialog it dismisses.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        ((TextView) view.findViewById(R.id.tv_dialog_prompt)).setText(prompt);
        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new SimErrorClickListener(this, dialog, prompt));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        // The custom view is applied after show(), once the dialog window exists, so it replaces
        // the default AlertDialog layout.
        dialog.setContentView(view);
    }

    /**
     * 查询所有状态为启用的服务器
     */
    void queryEnabledServers(List<ServerItem> servers)
    {
        // Builds two parallel arrays in which index i of the domains and index i of the pinyins
        // come from the same enabled server. The count passed on is the number kept, so
        // queryAllServers never reads past them.
        int size = servers.size();
        ArrayList<String> domains = new ArrayList<String>();
        ArrayList<String> pinyins = new ArrayList<String>();
        for(int i = 0; i < size; i++)
        {
            // Only servers whose status is exactly "1" are queried; null or other values are
            // skipped.
            if(servers.get(i).getStatus() != null && servers.get(i).getStatus() != "" && servers.get(i).getStatus().equals("1"))
            {
                domains.add(servers.get(i).getS_client_domain());
                pinyins.add(servers.get(i).getPinyin());
            }
        }
        String[] domainArray = domains.toArray(new String[domains.size()]);
        queryAllServers(domainArray, pinyins.toArray(new String[pinyins.size()]), domainArray.length);
    }

    void queryDefaultServers(String[] serverArray, String[] provinceArray)
    {
        // A fixed total of 27 is passed on, so both resource arrays must hold at least 27 entries
        // or queryAllServers indexes past their end.
        queryAllServers(serverArray, provinceArray, 27);
    }

    /**
     * 保存账号并启动服务
     */
    boolean saveAccount(SipProfile profile)
    {
        // A null profile or a failed login leaves preferences and the account table untouched and
        // returns false.
        if(profile != null)
        {
            WebUrlManager.getInstance().setProfile(profile);
            WebService.getInstance(getApplicationContext());
            if(WebService.getInstance().isLoginSucc())
            {
                prefs.put("is_first_run", false);
                prefs.put("emi_first_run", true);
                prefs.put("username", WebUrlManager.getInstance().getUserName());
                prefs.put("password", WebUrlManager.getInstance().getSipUri());
                prefs.put("server", WebUrlManager.getInstance().getServerHost());
                prefs.put("port", WebUrlManager.getInstance().getServerPort());
                // A null or empty emiAccount is stored as "0", so the key always holds a value
                // after a successful save.
                if(profile.emiAccount != null && !profile.emiAccount.equals(""))
                {
                    prefs.put("emi_account", profile.emiAccount);
                }
                else
                {
                    prefs.put("emi_account", "0");
                }
                // The account row is inserted before DBHelper reloads from the database, so the
                // reload, the sync start and reloadSipProfile all see the new account.
                getContentResolver().insert(SipProfile.ACCOUNT_URI, profile.getDbContentValues());
                DBHelper.getInstance();
                DBHelper.loadFromDatabase(this, false);
                SyncServiceHelper.getInstance(this).startSync(app);
                app.reloadSipProfile();
                return true;
            }
        }
        return false;
    }

    /**
     * 根据查询结果显示号码所属的企业
     */
    void listEnterprises()
    {
        // The flag ends true only if every status equals 121; the first other status breaks out
        // with false. With an empty list, the loop does not run and the flag keeps its earlier
        // value, which the number check sets to false.
        for(int i = 0; i < queryStatuses.size(); i++)
        {
            Logger.info("RegCodeActivity", "listEnterprises(), qStatus:" + queryStatuses.get(i).status);
            if(queryStatuses.get(i).status != 121)
            {
                allQueryFailed = false;
                break;
            }
            allQueryFailed = true;
        }
        if(allQueryFailed)
        {
            allQueryFailed = false;
            // The waiting dialog is dismissed on both branches before any result is shown.
            waitingDialog.dismiss();
            Toast.makeText(this, R.string.check_mobile_fail_timeout, Toast.LENGTH_SHORT).show();
        }
        else
        {
            waitingDialog.dismiss();
            // No enterprise matched the number: a centered dialog offers cancel or a custom
            // registration, each handled by its own listener.
            if(enterpriseEntries.size() == 0)
            {
                if(enterpriseDialog != null)
                {
                    enterpriseDialog = null;
                }
                // A new dialog is built every time, so the reference from a previous round is
                // dropped first.
                enterpriseDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_enterprise_register, null);
                TextView cancelText = (TextView) view.findViewById(R.id.btn_cancel);
                TextView registerText = (TextView) view.findViewById(R.id.btn_register);
                cancelText.setOnClickListener(new CancelOnClickListener(this));
                registerText.setOnClickListener(new CustomRegisterClickListener(this));
                Window window = enterpriseDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.StyleScale);
                if(enterpriseDialog != null && !enterpriseDialog.isShowing())
                {
                    enterpriseDialog.show();
                    Logger.info("RegCodeActivity", "mobileNotInEnterprises.show();");
                    enterpriseDialog.setCancelable(true);
                    enterpriseDialog.setContentView(view);
                }
            }
            else if(enterpriseEntries.size() == 1)
            {
                // With exactly one match, no list is shown: its extension and server are taken
                // directly and the code request starts at once.
                pbxNo = enterpriseEntries.get(0).info.pbxNo;
                serverUrl = enterpriseEntries.get(0).serverUrl;
                if(pbxNo != null && !pbxNo.isEmpty() && !pbxNo.equals("null"))
                {
                    // The area code is the first three characters of the extension; for example,
                    // "0251234" gives "025". The province is saved only when the extended-province
                    // mode is off.
                    String areaCode = pbxNo.substring(0, 3);
                    if(areaCode != null && !areaCode.isEmpty() && !ServerUtils.isExtendedProvince(this))
                    {
                        boolean suffixed = hasServerSuffix;
                        savePreferenceProvince(areaCode, serverUrl);
                    }
                    Logger.info("RegCodeActivity", "onItemClick()..., eps.size() == 1:" + enterpriseEntries.get(0).info.name + ", pbxNo:" + pbxNo + ", serverUrl：" + serverUrl);
                }
                // Any countdown still running is stopped so its tickers stop posting, and a new
                // one is bound to this extension. The code fields are cleared so that digits from
                // an earlier attempt are not submitted.
                if(countdown == null)
                {
                    countdown = new CodeCountdown(pbxNo);
                }
                else
                {
                    Logger.info("RegCodeActivity", "btn_code_phone: eps.size() == 1 ");
                    countdown.stopCountdowns();
                    countdown = new CodeCountdown(pbxNo);
                    codeInput1.setText("");
                }
                if(countdown == null)
                {
                    countdown = new CodeCountdown(pbxNo);
                }
                else
                {
                    Logger.info("RegCodeActivity", " eps.size() == 1 ");
                    countdown.stopCountdowns();
                    countdown = new CodeCountdown(pbxNo);
                    codeInput1.setText("");
                    codeInput2.setText("");
                    codeInput3.setText("");
                    codeInput4.setText("");
                }
                handler.sendEmptyMessage(100);
                // The lists are cleared after use so that the next number check starts from empty.
                enterpriseEntries.clear();
                queryStatuses.clear();
                belongedEnterpriseLayout.setVisibility(View.GONE);
                // startPhoneRegister needs the countdown created just above, since it calls into
                // it without a null check.
                startPhoneRegister();
            }
            else if(enterpriseEntries.size() > 1)
            {
                // Several matches: the list replaces the check button, and the number field is
                // locked until the user confirms or cancels.
                belongedEnterpriseLayout.setVisibility(View.VISIBLE);
                checkMobileButton.setVisibility(View.GONE);
                numberInput.setEnabled(false);
                numberDeleteButton.setVisibility(View.GONE);
                ArrayList<PbxOption> options = new ArrayList<PbxOption>();
                for(int i = 0; i < enterpriseEntries.size(); i++)
                {
                    PbxOption option;
                    // Only the first option is created as selected, matching selectedIndex 0.
                    if(i == 0)
                    {
                        option = new PbxOption(true, enterpriseEntries.get(i).info.name, enterpriseEntries.get(i).info.pbxNo, enterpriseEntries.get(i).serverUrl);
                        selectedIndex = 0;
                    }
                    else
                    {
                        option = new PbxOption(false, enterpriseEntries.get(i).info.name, enterpriseEntries.get(i).info.pbxNo, enterpriseEntries.get(i).serverUrl);
                    }
                    options.add(option);
                }
                enterpriseAdapter = new AlertDialogAdapter(this, options);
                enterpriseListView.setAdapter(enterpriseAdapter);
                enterpriseListView.setOnItemClickListener(new ItemSelectListener(this));
            }
        }
    }

    // Called by the register dialog's buttons after the dialog is cancelled
    static void closeEnterpriseDialog(RegCodeActivity activity)
    {
        // Drops the dialog reference and empties both result lists so a later number check starts
        // fresh.
        activity.enterpriseDialog = null;
        activity.enterpriseEntries.clear();
        activity.queryStatuses.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regcode_activity);
        // Tablets are locked to landscape before any view lookups.
        if(DeviceUtils.isTablet())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Logger.info("RegCodeActivity", "onCreate()...");

        // 取intent参数
        Intent shareIntent = getIntent();
        // The share extras are kept so they can be forwarded to the dialer or the basic wizard.
        isShareIntent = shareIntent.getBooleanExtra("is_share_intent", false);
        shareType = shareIntent.getStringExtra("share_type");
        shareText = shareIntent.getStringExtra("share_text");
        sharePath = shareIntent.getStringExtra("share_path");

        prefs = new PreferenceStore(this);
        inflater = LayoutInflater.from(this);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_regcode_title);

        numberInputLayout = (LinearLayout) findViewById(R.id.ll_number_input);
        belongedEnterpriseLayout = (LinearLayout) findViewById(R.id.belonged_enterprised_options);
        enterpriseListView = (ListView) belongedEnterpriseLayout.findViewById(R.id.lv_alert_dialog_single_choice);
        enterpriseCancelButton = (Button) belongedEnterpriseLayout.findViewById(R.id.btn_belonged_enterprise_cancel);
        enterpriseOkButton = (Button) belongedEnterpriseLayout.findViewById(R.id.btn_belonged_enterprise_ok);

        codeInputLayout = (LinearLayout) findViewById(R.id.ll_code_input);
        regCodeBackButton = (ImageView) findViewById(R.id.btn_reg_code_back);
        checkMobileButton = (Button) findViewById(R.id.btn_check_mobile_number);
        freeTrialButton = (Button) findViewById(R.id.btn_free_trial);
        // The free trial button is hidden on creation, so its click branch runs only if something
        // makes it visible.
        freeTrialButton.setVisibility(View.GONE);
        freeTrialButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        smsCodeButton = (TextView) findViewById(R.id.btn_code_sms);
        phoneCodeButton = (TextView) findViewById(R.id.btn_code_phone);
        regCodeOkButton = (Button) findViewById(R.id.btn_reg_code_ok);
        invalidCodeTips = (TextView) findViewById(R.id.txt_invalid_code_tips);
        invalidNumberTips = (TextView) findViewById(R.id.txt_invalid_number_tips);

        numberInput = (EditText) findViewById(R.id.et_numbers_input);
        numberDeleteButton = (ImageView) findViewById(R.id.img_number_delete);
        codeInput1 = (EditText) findViewById(R.id.et_code_input1);
        codeInput2 = (EditText) findViewById(R.id.et_code_input2);
        codeInput3 = (EditText) findViewById(R.id.et_code_input3);
        codeInput4 = (EditText) findViewById(R.id.et_code_input4);
        codeDeleteButton = (ImageView) findViewById(R.id.img_code_delete);

        // Starting state is the first page: number entry shown, code entry and back icon hidden.
        // onBackPressed uses the back icon's visibility to tell the two pages apart.
        regCodeBackButton.setVisibility(View.GONE);
        invalidNumberTips.setVisibility(View.GONE);
        numberInputLayout.setVisibility(View.VISIBLE);
        codeInputLayout.setVisibility(View.GONE);

        regCodeBackButton.setOnClickListener(this);
        checkMobileButton.setOnClickListener(this);
        freeTrialButton.setOnClickListener(this);
        regCodeOkButton.setOnClickListener(this);
        enterpriseCancelButton.setOnClickListener(this);
        enterpriseOkButton.setOnClickListener(this);

        numberDeleteButton.setOnClickListener(this);
        codeDeleteButton.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);

        companyText = (TextView) findViewById(R.id.txt_company);
        // Each digit field has its own watcher, and the second to fourth also have key listeners.
        // The fourth field's watcher is the one tied to the submit button.
        codeInput1.addTextChangedListener(new FocusOnInputWatcher(this));

        codeInput2.setOnKeyListener(new SecondDigitKeyListener(this));
        codeInput2.addTextChangedListener(new SecondDigitTextWatcher(this));

        codeInput3.setOnKeyListener(new ThirdDigitKeyListener(this));
        codeInput3.addTextChangedListener(new ThirdDigitTextWatcher(this));

        codeInput4.setOnKeyListener(new FourthDigitKeyListener(this));
        codeInput4.addTextChangedListener(new SubmitButtonWatcher(this));

        numberInput.addTextChangedListener(new PhoneNumberWatcher(this));

        IntentFilter exit = new IntentFilter();
        exit.addAction("com.service.ACCOUNT_STATUS_CHANGED");
        // Listens for account status changes broadcast by the service.
        registerReceiver(accountStatusReceiver, exit);

        IntentFilter sms = new IntentFilter();
        sms.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Listens for incoming SMS so a received code can be picked up by smsCodeReceiver.
        registerReceiver(smsReceiver, sms);

        // Prefills the last saved login number with the cursor placed at its end.
        String savedNumber = prefs.getString("save_login_phone_no");
        if(!TextUtils.isEmpty(savedNumber))
        {
            numberInput.setText(savedNumber);
            numberInput.setSelection(savedNumber.length());
        }

        // Started last, after prefs, views and receivers are set up, because the thread works
        // through this activity.
        new AutoRegisterThread(RegCodeActivity.this, "StartRegister").start(); 						// 自动注册
    }

    @Override
    protected void onDestroy()
    {
        Logger.info("RegCodeActivity", "On Destroy");
        super.onDestroy();
        // ServiceStarterThread started the SIP service for this screen: it no longer needs it
        Intent unregister = new Intent("com.service.ACTION_DEFER_OUTGOING_UNREGISTER");
        unregister.putExtra("outgoing_activity", new ComponentName(this, RegCodeActivity.class));
        sendBroadcast(unregister);

        if(waitingDialog != null && waitingDialog.isShowing())
        {
            waitingDialog.dismiss();
        }

        // Drops any pending message 6, which the number check posts.
        handler.removeMessages(6);

        // The exception is swallowed because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered. Clearing the background releases its drawable.
        try
        {
            View v = findViewById(R.id.rl_regcode_bg);
            v.setBackgroundResource(0);
            unregisterReceiver(accountStatusReceiver);
            unregisterReceiver(smsReceiver);
        }catch(Exception e)
        {
        }
    }

    /**
     * 进行服务器查询
     *
     * @param server
     * @param serverId
     * @param total
     */
    private void queryServer(String server, String serverId, int total)
    {
        // Each call makes its own Timer and runs the query task 100 ms later, off the UI thread;
        // total is passed so the task knows how many queries belong to this round.
        ServerQueryTask queryTask = new ServerQueryTask(this, serverId, server, total); 				// 任务
        Timer queryTimer = new Timer();
        queryTimer.schedule(queryTask, 100); 															// 任务计划,100毫秒后执行
    }

    /**
     * 保存省的id,用于视频判断
     */
    void savePreferenceProvince(String areacode, String serverAddress)
    {
        ServerItem server = null;
        int index = 0;
        // Looks up the server row whose client domain equals the given address; the first row
        // found supplies the province.
        Cursor cursor = getContentResolver().query(ChatMessage.SERVER_URI, null, "s_client_domain = ?", new String[]
        {serverAddress}, null); 																		// 查询语句
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                server = ServerItem.get(cursor);
            }
            else
            {
                cursor.close(); 																		// 如果查询数据为空,那么关闭cursor
            }
        }

        if(server != null)
        {

            String province = server.getPinyin();
            Logger.info("RegCodeActivity", "setPreferenceProvince()... ," + "selectedServer:" + serverAddress + " ," + "serverUrl:" + serverUrl + " ," + "province:" + province + " ," + "areaCode:" + areacode);
            prefs.put("province", province);
        }
        else
        {
            // The server is not in the table: its position in default_server_list selects the same
            // position in province_list. For example, an address equal to the third list entry
            // stores provinceList[2]. No match stores "Jiangsu". The area code is only logged.
            String selectedServer = serverAddress;

            String[] serverList = getResources().getStringArray(R.array.default_server_list);
            String[] provinceList = getResources().getStringArray(R.array.province_list);
            String otherProvince = "Jiangsu";
            int i = 0;
            for(; i < serverList.length; i++)
            {
                if(selectedServer.equals(serverList[i]))
                {
                    break;
                }
            }
            if(i < serverList.length)
            {
                otherProvince = provinceList[i];
                index = i;
            }

            prefs.put("province", otherProvince);

            Logger.info("RegCodeActivity", "setPreferenceProvince()... ," + "i:" + index + " ," + "selectedServer:" + selectedServer + " ," + "serverUrl:" + serverUrl + " ," + "province:" + otherProvince + " ," + "areaCode:" + areacode);
        }
    }

    @Override
    protected void onResume()
    {
        Logger.info("RegCodeActivity", "On Resume");
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {

        switch(v.getId())
        {
            case R.id.btn_reg_code_ok: 																	// 提交验证码完成注册
                hideKeyboard(codeInputLayout);
                // The four fields are trimmed and joined. For example, "1", "2", "3", "4" gives
                // "1234", which passes only if it matches NUMBER_REGEX and has exactly four
                // characters.
                registerKey = codeInput1.getText().toString().trim() + codeInput2.getText().toString().trim() + codeInput3.getText().toString().trim() + codeInput4.getText().toString().trim();
                Logger.info("RegCodeActivity", "onClick(), " + "btn_reg_code_ok:, key:" + registerKey);
                if((FileNameUtils.matches(registerKey, FileNameUtils.NUMBER_REGEX)) && registerKey.length() == 4)
                {
                    // Message 1 is posted before the thread starts so the UI reacts before the
                    // account request runs.
                    handler.sendMessage(handler.obtainMessage(1));
                    new ServerConfigThread(RegCodeActivity.this, "GetAccout").start(); 				// 获取账号信息
                }
                else
                {
                    invalidCodeTips.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btn_code_sms: 																		// 发送短信获取验证码

                // Selecting SMS mode requires an existing countdown, which is created only once an
                // enterprise has been chosen.
                codeModeValue = "0";

                smsCodeButton.setEnabled(false); 														// 设置该按钮不可用(同时只能进行一种注册方式)

                handler.sendEmptyMessage(100);

                countdown.resetSmsCountdown(); 															// 设置验证码输入的计时
                countdown.setCodeMode(codeModeValue); 													// 设置短信模式
                countdown.showSmsCountdown(); 															// 开始计时
                new SendSmsCodeThread(RegCodeActivity.this, "StartRegisterBySms").start();

                break;

            case R.id.btn_check_mobile_number: 															// 检查号码
                allQueryFailed = false; 																// 用于判断是否所有请求都失败
                mobile = numberInput.getText().toString().trim(); 										// 取号码
                // This specific input bypasses the server lookup and opens the basic wizard
                // instead.
                if(mobile.equalsIgnoreCase("test2013"))
                { 																						// 如果是测试用户
                    openBasicWizard();
                    finish();
                    break;
                }

                // Results from any previous check are discarded before new queries are scheduled.
                queryStatuses.clear();
                enterpriseEntries.clear();

                String[] serverArray = getResources().getStringArray(R.array.default_server_list); 		// 域名列表
                String[] provinceArray = getResources().getStringArray(R.array.province_list); 			// 省列表
                if(mobile.contains("@"))
                { 																						// 如果带服务器
                    // For "number@host", the part before "@" becomes the mobile and the host
                    // becomes the only server queried. A trailing "@" with nothing after it splits
                    // into one part and shows the input tip instead.
                    String[] tmp = mobile.split("@");
                    if(tmp.length > 1)
                    {
                        hasServerSuffix = true;
                        mobile = tmp[0];
                        serverUrl = tmp[1];
                        queryServer(serverUrl, serverUrl, 1);
                        handler.sendMessage(handler.obtainMessage(6));
                    }
                    else
                    {
                        invalidNumberTips.setText(R.string.please_input_number_tips);
                        invalidNumberTips.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                else if(ServerUtils.isExtendedProvince(RegCodeActivity.this))
                {
                    // In extended-province mode, one server from preferences is queried under the
                    // stored province id, defaulting to "Jiangsu".
                    serverUrl = ServerUtils.getServerDomain(RegCodeActivity.this, prefs);
                    String id = prefs.getString("province", "Jiangsu");
                    queryServer(serverUrl, id, 1);
                    handler.sendMessage(handler.obtainMessage(6));
                }
                else
                {
                    hasServerSuffix = false;
                    // The timestamp is in whole seconds. The same value goes into the signature
                    // and the callback so the server list response can be matched to this request.
                    String ts = String.valueOf(System.currentTimeMillis() / 1000);

                    WebService.requestAuthorization("1.0", ts, "android", ServerUtils.buildSignature("1.0", ts, "android", "YOUR_APP_KEY"), new ServerListCallback(RegCodeActivity.this, ts, serverArray, provinceArray));

                    handler.sendMessage(handler.obtainMessage(6));
                }

                Logger.info("RegCodeActivity", "registerTimeout(), sip stack:" + app.isSipActive() + ", timeout = 30000 ms");
                // 注册超时
                registerTimer = new Timer("registerTimeout", true);
                registerTimer.schedule(new QueryTimeoutTask(this), 30000L);

                break;
            case R.id.btn_belonged_enterprise_cancel: 													// 关闭企业选择
                // Cancelling restores the first page: lists emptied, number field editable again
                // and the sync timestamp cleared.
                enterpriseSelecting = false;
                enterpriseEntries.clear();
                queryStatuses.clear();

                belongedEnterpriseLayout.setVisibility(View.GONE);
                checkMobileButton.setVisibility(View.VISIBLE);

                numberInput.setEnabled(true);
                numberDeleteButton.setVisibility(View.VISIBLE);
                prefs.put("mt_server_sync_timestamp", null);

                break;

            case R.id.btn_belonged_enterprise_ok: 														// 输入验证码
            {
                hideKeyboard(codeInputLayout);
                // Both values come from the adapter row at selectedIndex; the getEid value is what
                // becomes serverUrl here.
                pbxNo = enterpriseAdapter.getPbxNo(selectedIndex); 										// 分机号
                serverUrl = enterpriseAdapter.getEid(selectedIndex); 									// 服务器id

                // 根据分机号取区号
                if((pbxNo != null) && !pbxNo.isEmpty() && !pbxNo.equals("null"))
                {
                    String areaCode = pbxNo.substring(0, 3);
                    if((areaCode != null) && !areaCode.isEmpty() && !ServerUtils.isExtendedProvince(this))
                    {
                        Logger.info("RegCodeActivity", "onClick()..., " + "btn_belonged_enterprise_ok..., selected enterprise:" + enterpriseAdapter.getItemName(selectedIndex) + ", pbxNo:" + pbxNo + ", " + "areaCode2:" + areaCode + ", serverUrl：" + serverUrl);
                        boolean suffixed = hasServerSuffix;
                        savePreferenceProvince(areaCode, serverUrl);
                    }
                }
                // Same replacement as in listEnterprises: stop the old tickers, bind a new
                // countdown to the chosen extension and clear all four digits.
                if(countdown == null)
                {
                    countdown = new CodeCountdown(pbxNo);
                }
                else
                {
                    Logger.info("RegCodeActivity", "btn_belonged_enterprise_ok: eps.size() > 1 ");
                    countdown.stopCountdowns();
                    countdown = new CodeCountdown(pbxNo);
                    codeInput1.setText("");
                    codeInput2.setText("");
                    codeInput3.setText("");
                    codeInput4.setText("");
                }

                handler.sendEmptyMessage(100);

                enterpriseEntries.clear();
                queryStatuses.clear();
                belongedEnterpriseLayout.setVisibility(View.GONE);

                // Shows the title bar and hides the footer text for the code entry page.
                titleLayout.setVisibility(View.VISIBLE);
                companyText.setVisibility(View.GONE);

                startPhoneRegister(); 																	// 使用手机拨打获取验证码
            }

            break;

            case R.id.btn_free_trial: 																	// 免费试用

                mobile = numberInput.getText().toString().trim(); 										// 取手机号
                if(mobile.equalsIgnoreCase("test2013"))
                { 																						// 如果是特定的测试用户
                    openBasicWizard();
                    finish();
                    break;
                }

                // Reset so that a server left over from an earlier number check is not reused for
                // the trial.
                serverUrl = "";
                // 判断@符号并拆分
                if(mobile.contains("@"))
                {
                    String[] tmp = mobile.split("@");
                    if(tmp.length > 1)
                    {
                        hasServerSuffix = true;
                        mobile = tmp[0];
                        serverUrl = tmp[1];
                    } else
                    {
                        invalidNumberTips.setText(R.string.please_input_number_tips);
                        invalidNumberTips.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                // The dialog view is inflated anew on each click, and the area and extension
                // fields are rebound to it so the delete icons clear the visible inputs.
                View view = inflater.inflate(R.layout.alert_dialog_entry3, (ViewGroup) null);
                areaInput = (EditText) view.findViewById(R.id.et_area_input2);
                areaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                areaDeleteImage = (ImageView) view.findViewById(R.id.img_area_delete2);
                areaDeleteImage.setOnClickListener(this);

                pbxInput = (EditText) view.findViewById(R.id.et_pbx_input2);
                pbxInput.setInputType(InputType.TYPE_CLASS_PHONE);
                pbxDeleteImage = (ImageView) view.findViewById(R.id.img_pbx_delete2);
                pbxDeleteImage.setOnClickListener(this);

                pbxInput.addTextChangedListener(new ClearButtonWatcher(this));
                areaInput.addTextChangedListener(new AreaCodeWatcher(this));

                // The confirm button's listener receives this activity and reads areaInput and
                // pbxInput from it.
                new AlertDialog.Builder(this).setIcon(0).setTitle(R.string.free_trial).setInverseBackgroundForced(true).setView(view).setPositiveButton(R.string.confirm, new FreeTrialClickListener(this)).setNegativeButton(R.string.cancel, new NoopDialogClickListener(
                        this)).show();

                break;

            case R.id.btn_reg_code_back: // Top Back Icon, Second View
                // Returns from the code page: message 200 is posted and the first page's button,
                // footer and title state are restored.
                handler.sendEmptyMessage(200);
                checkMobileButton.setVisibility(View.VISIBLE);
                companyText.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);

                hideKeyboard(codeInputLayout);

                break;

            case R.id.img_area_delete2:
                areaInput.setText(""); 																	// 清除区号输入
                break;

            case R.id.img_pbx_delete2:
                pbxInput.setText("");																	// 清除分机号输入
                break;

            case R.id.img_number_delete:
                // Clearing the number also clears both result lists, so the next check starts from
                // empty.
                numberInput.setText("");

                invalidCodeTips.setVisibility(View.GONE);
                checkMobileButton.setVisibility(View.VISIBLE);

                queryStatuses.clear();
                enterpriseEntries.clear();

                break;

            case R.id.img_code_delete:

                // Only the first digit field is cleared here.
                codeInput1.setText("");
                break;

            default:
                break;
        }

    }

    /**
     * Queries indexes 0 to total minus 1 of both arrays, which must each hold at least total
     * entries. serverUrl is overwritten on every pass, so afterwards it holds the last server
     * queried.
     */
    private void queryAllServers(String[] serverArray, String[] provinceArray, int total)
    {
        Logger.info("RegCodeActivity", "onClick(), " + "start querying all province servers..., total :" + total);

        for(int i = 0; i < total; i++)
        {
            serverUrl = serverArray[i];
            queryServer(serverArray[i], provinceArray[i], total);
        }
    }

    final void startPhoneRegister()
    {

        // Phone mode is "1"; countdown must already exist because it is used without a null check.
        codeModeValue = "1";

        handler.sendEmptyMessage(100);

        countdown.resetPhoneCountdown();
        countdown.setCodeMode(codeModeValue);
        countdown.showPhoneCountdown();
        // The code request runs on a worker thread after the countdown has started on screen.
        new SendPhoneCodeThread(RegCodeActivity.this, "StartRegisterByPhone").start();
    }

    void hideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of any attached view works, so the code layout is passed from several
        // places.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void openBasicWizard()
    {
        // Opens the manual setup wizard in "BASIC" mode and carries the share extras along.
        Intent intent = new Intent();
        intent.setClass(RegCodeActivity.this, BasePrefsWizardActivity.class);
        intent.putExtra("wizard", "BASIC");
        intent.putExtra("is_share_intent", isShareIntent);
        intent.putExtra("share_type", shareType);
        intent.putExtra("share_text", shareText);
        intent.putExtra("share_path", sharePath);
        startActivity(intent);
    }

    /**
     * 重写返回按钮
     */
    @Override
    public void onBackPressed()
    {
        Logger.info("RegCodeActivity", "on BackPressed!");
        // Back always discards query results and, if a number check ran, cancels its timeout timer
        // and drops pending message 8.
        queryStatuses.clear();
        enterpriseEntries.clear();
        if(registerTimer != null)
        {
            registerTimer.cancel();
            handler.removeMessages(8);
        }

        checkMobileButton.setVisibility(View.VISIBLE);
        companyText.setVisibility(View.VISIBLE); // 显示底部提示
        titleLayout.setVisibility(View.GONE); // 标题栏隐藏

        // A hidden back icon means the first page is showing, so back broadcasts exit_application
        // and closes. Otherwise message 200 returns to the first page.
        if(regCodeBackButton.getVisibility() != View.VISIBLE)
        { // 第一页点击返回退出应用
            Logger.info("RegCodeActivity", "First Page...");
            sendBroadcast(new Intent("exit_application"));
            finish();
        }
        else
        {
            Logger.info("RegCodeActivity", "Seconde Page...");
            handler.sendEmptyMessage(200);
        }
    }

    // ----------------------------Inner classes, use with ListView----------------------
    public final class PbxOption
    {
        public boolean selected = false; 
        public String name = ""; 
        public String pbxNo = ""; 
        public String serverUrl = ""; 

        public PbxOption(boolean selected, String name, String pbxNo, String serverUrl)
        {
            this.selected = selected;
            this.name = name;
            this.pbxNo = pbxNo;
            this.serverUrl = serverUrl;
        }
    }

    /**
     * Per-query result record; status starts at -1, and listEnterprises counts a status of 121 as
     * failed.
     */
    public final class QueryStatus
    {
        public boolean ready = false; 
        public int attempts = 0; 
        public int status = -1; 
    }

    /**
     * One matched enterprise together with the server it was found on; info is created empty so
     * fields can be filled in without a null check.
     */
    public final class EnterpriseEntry
    {
        public String serverName; 
        public String serverUrl; 
        public EnterpriseInfo info; 

        public EnterpriseEntry()
        {
            info = new EnterpriseInfo();
        }
    }

    // ----------------------------Inner class for countdown[start]-----------------------
    final class CodeCountdown
    {
        /**
         * Stays 0 until resetSmsCountdown sets it to 60, so the SMS button must be reset before
         * showSmsCountdown.
         */
        int smsCountdown; 
        int phoneCountdown = 60; 

        private String mode = "0"; 
        private String pbxNo = ""; 

        /**
         * The tickers run on the activity's handler; posting and removing them is what starts and
         * stops each countdown.
         */
        Runnable smsTicker = new PrimaryCountdownRunnable(this);
        Runnable phoneTicker = new SecondaryCountdownRunnable(this);

        public CodeCountdown(String pbxNo)
        {
            this.pbxNo = pbxNo;
        }

        public final void resetSmsCountdown()
        {
            smsCountdown = 60;
        }

        public final void resetPhoneCountdown()
        {
            phoneCountdown = 60;
        }

        public final void setCodeMode(String codeMode)
        {
            mode = codeMode;
        }

        /**
         * Restores the SMS button and removes both pending tickers, so a replaced countdown stops
         * updating the button.
         */
        public final void stopCountdowns()
        {
            showSmsReady();
            showPhoneReady();
        }

        /**
         * Disables the button and shows the remaining seconds, for example "(60)" right after a
         * reset. It then posts the SMS ticker to run one second later.
         */
        public final void showSmsCountdown()
        {
            smsCodeButton.setEnabled(false);
            smsCodeButton.setTextColor(Color.parseColor("#323232"));
            smsCodeButton.setText(getString(R.string.get_code_again) + "  (" + smsCountdown + ")");
            handler.postDelayed(smsTicker, 1000L);
        }

        public final void showSmsReady()
        {
            // Re-enables the button with its SMS label and cancels any pending SMS tick.
            smsCodeButton.setTextColor(Color.parseColor("#18aeed"));
            smsCodeButton.setText(R.string.get_code_by_sms);
            smsCodeButton.setEnabled(true);
            handler.removeCallbacks(smsTicker);
        }

        /**
         * The phone countdown also drives smsCodeButton, so SMS requests stay blocked while a call
         * code is awaited.
         */
        public final void showPhoneCountdown()
        {
            smsCodeButton.setEnabled(false);
            smsCodeButton.setTextColor(Color.parseColor("#323232"));
            smsCodeButton.setText(getString(R.string.waiting_for_code) + "  (" + phoneCountdown + ")");
            handler.postDelayed(phoneTicker, 1000L);
        }

        public final void showPhoneReady()
        {
            // Same restore as showSmsReady, but it removes the phone ticker instead.
            smsCodeButton.setTextColor(Color.parseColor("#18aeed"));
            smsCodeButton.setText(R.string.get_code_by_sms);
            smsCodeButton.setEnabled(true);
            handler.removeCallbacks(phoneTicker);
        }

    }

}
