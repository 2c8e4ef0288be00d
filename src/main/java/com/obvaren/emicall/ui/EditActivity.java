/*
 * Provides a single-field editor that another screen opens to edit one value and get it back as a
 * result. The caller passes a title, a name, the current content, an input type and an optional
 * specialNeed mode in the intent. onCreate uses the mode and type to choose a tip text and attach
 * length-limit watchers, and onResume focuses the field and opens the keyboard after 500 ms.
 * confirmInput checks the text against the rules for that mode and type. On failure it shows the
 * tip, and a toast once per run of failures; on success it returns result code 9 with the text and
 * name, then finishes.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileNameUtils;

public class EditActivity extends BaseActivity {

    private ImageView backButton;
    public TextView saveButton;
    public TextView titleView;
    public EditText inputView;
    public TextView tipsView;
    public String title;
    /**
     * These defaults are replaced in onCreate by intent extras, which are null when the caller
     * leaves them out.
     */
    public String inputType = "";
    public String originalText = "";
    public String inputText = "";
    CharSequence pendingText;
    public String name = "";
    String tipText = "";
    public String specialNeed = "null";
    /**
     * Lets confirmInput toast only once per run of failures; it is reset on success and on back.
     */
    public boolean toastShown = false;

    /**
     * Extra keys shared with callers, both for the request intent and for the result data.
     */
    public static String TITLE_KEY = "inputUse";
    public static String NAME_KEY = "inputName";
    public static String CONTENT_KEY = "content";
    public static String INPUT_TYPE_KEY = "inputType";
    public static String TYPE_EMAIL = "email";
    public static String TYPE_PHONE = "phone";
    public static String TYPE_NORMAL = "nomal";
    public static String TYPE_NUMBER = "number";
    public static String TYPE_TEL = "tel";
    public static String DATA_KEY = "data";
    public static String IS_CLICK_BACK_KEY = "isClickBack";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        if (DeviceUtils.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        saveButton = (TextView) findViewById(R.id.savesetting);
        inputView = (EditText) findViewById(R.id.editinput);
        tipsView = (TextView) findViewById(R.id.txttips);

        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE_KEY);
        name = intent.getStringExtra(NAME_KEY);
        inputText = intent.getStringExtra(CONTENT_KEY);
        // originalText is never null: a missing content extra becomes "".
        originalText = inputText == null ? "" : inputText;
        inputType = intent.getStringExtra(INPUT_TYPE_KEY);
        specialNeed = intent.getStringExtra("specialNeed");

        inputView.setText(inputText);
        titleView.setText(title);
        // The whole tip and watcher setup runs only when specialNeed was passed, so an email field
        // without a mode gets no tip (tipText stays "").
        if (specialNeed != null) {
            if (specialNeed.equals("password")) {
                // Masks the typed characters; the password length watcher and tip are added
                // further down.
                inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (specialNeed.equals("GROUP_DISPLAY_ADD_GROUP_EDIT_NAME")) {
                tipText = getString(R.string.eidt_input_1_to_20_chars);
                addLengthWatcher(inputView, 20, tipText);
            }
            if (specialNeed.equals("20")) {
                tipText = getResources().getString(R.string.edit_please_input_name);
                int maxLen = Integer.parseInt("20");
                addLengthWatcher(inputView, maxLen, tipText);
            }
            // Each branch overwrites tipText, so the last match wins. For example, mode "20" with
            // type TYPE_TEL ends with the mobile-number tip and two 20-character watchers.
            if (inputType.equals(TYPE_NUMBER)) {
                tipText = getResources().getString(R.string.edit_please_input_number);
            } else if (inputType.equals(TYPE_TEL)) {
                tipText = getResources().getString(R.string.edit_please_input_right_mobile_number);
                addLengthWatcher(inputView, 20, tipText);
            } else if (inputType.equals(TYPE_PHONE)) {
                tipText = getResources().getString(R.string.edit_please_input_right_mobile_number);
                addLengthWatcher(inputView, 20, tipText);
            } else if (inputType.equals(TYPE_EMAIL)) {
                tipText = getResources().getString(R.string.edit_please_input_right_email);
            }
            if (specialNeed.equals("100")) {
                tipText = getString(R.string.edit_setting_address_tolong);
                int maxLen = Integer.parseInt("100");
                addLengthWatcher(inputView, maxLen, tipText);
            }
            if (specialNeed.equals("username")) {
                tipText = getString(R.string.login_username_input_tips);
                // The username watcher allows 4 characters, matching the exactly-4 rule in
                // confirmInput.
                addLengthWatcher(inputView, 4, tipText);
            }
            if (specialNeed.equals("password")) {
                tipText = getString(R.string.login_password_input_tips);
                addLengthWatcher(inputView, 20, tipText);
            }
            if (specialNeed.equals("port")) {
                tipText = getString(R.string.login_port_input_tips);
                // Ports get 5 characters, enough for the largest accepted value, 65535.
                addLengthWatcher(inputView, 5, tipText);
            }
            if (specialNeed.equals("regname")) {
                tipText = getString(R.string.login_regcode_input_tips);
                addLengthWatcher(inputView, 8, tipText);
            }
        }
        // Shows whichever tip was assigned last, or nothing if none matched.
        tipsView.setText(tipText);

        backButton.setOnClickListener(new EditActivityDoneListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));

    }

    /**
     * Every call adds a new TextLimitWatcher and none is removed, so the same field can carry more
     * than one limit.
     */
    private void addLengthWatcher (EditText text, int maxLen, String tipText) {
        text.addTextChangedListener(new TextLimitWatcher(this, maxLen,
                text, tipText));
    }

    @Override
    public void onBackPressed() {
        // Clears the toast guard so the next visit can toast again.
        toastShown = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {

        // The cursor goes to the end of the field's current text.
        inputView.setSelection(inputView.getText().length());
        inputView.setFocusable(true);
        inputView.requestFocus();
        // The focus result is read now and handed to SoftInputRunnable, which runs 500 ms later.
        boolean isfoucus = inputView.isFocused();
        new Handler().postDelayed(new SoftInputRunnable(this, isfoucus), 500);

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each section below reads or assigns tag. The phone/tel sections and the "empty is allowed"
     * rules assign it outright, so they decide over an earlier result.
     */
    public final void confirmInput() {
        boolean tag = false;
        inputText = inputView.getText().toString();

        if (specialNeed.equals("GROUP_DISPLAY_ADD_GROUP_EDIT_NAME")) {
            // Group names must be 1 to 20 characters; an empty name fails here.
            if (inputText.length() > 0 && inputText.length() <= 20) {
                tag = true;
            } else {
                tag = false;
            }
            if (!tag) {
                tipText = getString(R.string.eidt_input_1_to_20_chars);
            }
        } else {
            tag = true;
        }

        if (specialNeed.equals("20")) {
            // A name must match NAME_PATTERN and be 1 to 20 characters long.
            if (FileNameUtils.matches(inputText, FileNameUtils.NAME_PATTERN)
                    && inputText.length() > 0 && inputText.length() <= 20) {
                tag = true;
            } else {
                tag = false;
            }
            if (!tag) {
                tipText = getResources().getString(
                        R.string.edit_please_input_name);
            }
        }
        if (inputType.equals(TYPE_NUMBER)) {
            // This regex takes an optional sign, then digits with an optional fraction, or a
            // fraction alone. So "-3.5" and ".5" pass but "3." fails, and "" and "+" also match.
            if (!inputText.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                tag = false;
                tipText = getResources().getString(
                        R.string.edit_please_input_number);
            }
        } else if (inputType.equals(TYPE_PHONE) || inputType.equals(TYPE_TEL)) {
            // Numeric text of 5 to 20 characters passes: "12345" is accepted, "1234" is rejected,
            // and an empty field is allowed right after.
            if (inputText.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")
                    && inputText.length() >= 5 && inputText.length() <= 20) {
                tag = true;
            } else {
                tag = false;
            }
            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getResources().getString(
                        R.string.edit_please_input_right_mobile_number);
            }
        } else if (inputType.equals(TYPE_EMAIL)) {
            // Emails must match EMAIL_PATTERN and be 6 to 127 characters, unless the field is
            // empty.
            if (FileNameUtils.matches(inputText, FileNameUtils.EMAIL_PATTERN)
                    && inputText.length() >= 6 && inputText.length() <= 127) {
                tag = true;
            } else {
                tag = false;
            }
            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getResources().getString(
                        R.string.edit_please_input_right_email);
            }
        }

        if (specialNeed.equals("100")) {
            if (inputText.length() > 0 && inputText.length() <= 100) {
                tag = true;
            } else {
                tag = false;
            }
            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getString(R.string.edit_setting_address_tolong);
            }
        }
        if (specialNeed.equals("username")) {
            // A username needs exactly 4 numeric characters and must not start with 0, 6 or 9:
            // "1234" passes, "6123" and "0123" fail.
            if (inputText.length() != 4
                    || !inputText
                            .matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")
                    || inputText.startsWith("0")
                    || inputText.startsWith("6") | inputText.startsWith("9")) {
                tag = false;
            }
            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getString(R.string.login_username_input_tips);
            }
        }
        if (specialNeed.equals("password")) {
            // A password must be 1 to 20 characters and match PASSWORD_PATTERN; an empty field is
            // still accepted.
            if (inputText.length() > 0
                    && inputText.length() <= 20) {
                if (!FileNameUtils.matches(inputText,
                            FileNameUtils.PASSWORD_PATTERN)) {
                    tag = false;
                }
            } else {
                tag = false;
            }
            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getString(R.string.login_password_input_tips);
            }
        }
        if (specialNeed.equals("port")) {
            // A port needs 4 or 5 numeric characters and a value in range: "8080" passes, "80"
            // fails on length and "70000" fails in isValidPort.
            if (inputText.length() >= 4
                    && inputText.length() <= 5) {
                if (!inputText
                            .matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                    tag = false;
                } else if (!isValidPort(inputText)) {
                    tag = false;
                }
            } else {
                tag = false;
            }
            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getString(R.string.login_port_input_tips);
            }
        }
        if (specialNeed.equals("regname")) {
            // A registration code must be exactly 8 characters matching REG_CODE_PATTERN, or
            // empty.
            if (inputText.length() != 8) {
                tag = false;
            } else if (!FileNameUtils.matches(inputText, FileNameUtils.REG_CODE_PATTERN)) {
                tag = false;
            }

            if (inputText.equals("")) {
                tag = true;
            }
            if (!tag) {
                tipText = getString(R.string.login_regcode_input_tips);
            }
        }

        // On failure the screen stays open; the tip is always updated, but the toast appears only
        // while toastShown is false.
        if (!tag) {
            tipsView.setText(tipText);
            if (!toastShown) {
                Toast.makeText(this, tipText, Toast.LENGTH_SHORT).show();
                toastShown = true;
            }
        } else {
            toastShown = false;
            Intent data = new Intent();
            data.putExtra(DATA_KEY, inputText);
            data.putExtra(NAME_KEY, name);
            data.putExtra(IS_CLICK_BACK_KEY, false);
            // The caller gets result code 9 and isClickBack false, which set apart a confirmed
            // edit from other ways of leaving.
            setResult(9, data);
            finish();
        }

    }

    /**
     * Accepts only digit strings whose value lies between 1024 and 65535. "" passes isDigitsOnly,
     * but parseInt then throws, so the catch returns false.
     */
    private static boolean isValidPort(String port) {
        boolean isValidPort = false;
        if (TextUtils.isDigitsOnly(port)) {
            try {
                final int p = Integer.parseInt(port);
                isValidPort = ((p >= 1024) && (p <= 65535));
            } catch (final Exception invalidPortException) {
                isValidPort = false;
            }
        }
        return isValidPort;
    }
}
