/*
 * Screen for entering the SIP username, password, server and port. Tapping a row opens
 * EditActivity. The edited value returns through onActivityResult, which updates the row, the
 * matching field and PreferenceStore, then re-checks whether saving is allowed. Saving goes
 * through SaveClickListener, which calls fillProfile, and the login outcome arrives as numbered
 * messages on PrefsWizardHandler. The exit button either moves to RegCodeActivity on first run or
 * cancels. The share extras from the launching intent are forwarded to the dialer after a
 * successful login.
 */
package com.obvaren.emicall.ui.wizards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBProvider;
import com.obvaren.emicall.ui.EditActivity;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.view.ItemDisplayView;

/***
 * 
 *         Collect SIP account info.
 */
public class BasePrefsWizardActivity extends BaseActivity implements
		View.OnClickListener {

	public BasePrefsWizardActivity() {
		super();
	}

	/**
	 * Builds a fresh dialog on each call and keeps it in loginFailedDialog, so that onPause and
	 * DismissDialogListener can close it; PrefsWizardHandler calls this on message 10.
	 */
	protected final void showLoginFailedDialog() {
		// create a dialogBuilder builder
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(R.string.edit_login_faild_message);
		dialogBuilder.setTitle(R.string.edit_login_failed_tips);
		dialogBuilder.setPositiveButton(R.string.edit_login_failed_ok,
				new DismissDialogListener(this));
		loginFailedDialog = dialogBuilder.create();
		// 显示dialog
		loginFailedDialog.show();
	}

	/**
	 * Flag about first run shown
	 */
	public static boolean firstRunShown = false;

	/**
	 * SIP profile we manage here
	 */
	protected SipProfile profile = null;
	/**
	 * fillProfile sets this to "ADVANCED", and the handler reads it when storing the profile.
	 */
	String accountType = "";
	String username = "";
	String password = "";

	/**
	 * Created in onCreate; PrefsWizardHandler also reads the log level from it.
	 */
	PreferenceStore prefs;

	private ImageView returnButton;
	private ItemDisplayView usernameItem;
	private ItemDisplayView passwordItem;
	private ItemDisplayView serverItem;
	private ItemDisplayView portItem;

	/**
	 * PrefsWizardHandler switches on the literal numbers 7, 8, 10 and 11, so these values must
	 * stay in step with its cases.
	 */
	public final int msgShowProgress = 7;
	public final int msgHideProgress = 8;
	/**
	 * Compared against the result code EditActivity returns, not against the request code 5 that
	 * startEditActivity sends.
	 */
	public final int requestEdit = 9;
	public final int msgLoginFailed = 10;
	public final int msgSaveDone = 11;
	public final int msgReserved = 12;

	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, which is
	 * the thread creating the activity.
	 */
	public Handler handler = new PrefsWizardHandler(this);

	// Error dialog
	AlertDialog.Builder dialogBuilder = null;
	AlertDialog loginFailedDialog = null;

	public String server = "";
	public String port = "";

	/**
	 * Progress bar while saving
	 */
	ProgressDialog progressDialog;

	/**
	 * Snapshot that SaveClickListener takes from WebUrlManager before a login attempt; handler
	 * case 10 puts savedProfile back after a failure.
	 */
	public String savedAccount;
	public String savedServerAddress;
	public String savedPort;
	public String savedDomain;
	public SipProfile savedProfile;
	
	/**
	 * Exit button
	 */
	Button exitButton;

	/**
	 * Save button
	 */
	Button saveButton;
	/**
	 * Read from the launching intent and passed unchanged to the dialer intent after a successful
	 * save.
	 */
	boolean isShareIntent;
	String shareType;
	String shareText;
	String sharePath;

	/**
	 * Closes both dialogs so they are not left attached to a window that is going away.
	 */
	protected void onPause() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (loginFailedDialog != null && loginFailedDialog.isShowing()) {
			loginFailedDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Main create function
	 */
	public void onCreate(Bundle savedInstanceState) {
		// An intent without "id" passes -1; a profile whose id is -1 is inserted as a new row on
		// success instead of updated.
		profile = SipProfile.loadProfile(this, getIntent().getLongExtra("id",
				-1),DBProvider.PROFILE_URI);

		prefs = new PreferenceStore(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.baseprefswizard);

		returnButton = (ImageView) this.findViewById(R.id.btnReturn);

		// Account fields
		usernameItem = (ItemDisplayView) this
				.findViewById(R.id.layout_username);
		passwordItem = (ItemDisplayView) this
				.findViewById(R.id.layout_userpwd);
		serverItem = (ItemDisplayView) this.findViewById(R.id.layout_server);
		portItem = (ItemDisplayView) this.findViewById(R.id.layout_port);

		// Masked by default; updateSaveButtonState turns masking off while the placeholder hint is
		// shown.
		passwordItem.contentView
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

		usernameItem.setOnClickListener(this);
		passwordItem.setOnClickListener(this);
		serverItem.setOnClickListener(this);
		portItem.setOnClickListener(this);

		// onClick reads these tags back to tell which row was tapped.
		usernameItem.moreView.setTag("username");
		passwordItem.moreView.setTag("password");
		serverItem.moreView.setTag("server");
		portItem.moreView.setTag("port");
		usernameItem.titleView.setText(R.string.w_basic_username);
		passwordItem.titleView.setText(R.string.w_basic_password);
		serverItem.titleView.setText(R.string.w_common_server);
		portItem.titleView.setText(R.string.w_common_port);

		returnButton.setOnClickListener(new ReturnClickListener(this));

		isShareIntent = getIntent().getBooleanExtra(
				"is_share_intent", false);
		shareType = getIntent().getStringExtra("share_type");
		shareText = getIntent().getStringExtra("share_text");
		sharePath = getIntent().getStringExtra("share_path");

		exitButton = (Button) findViewById(R.id.login_exit);
		// A missing "is_first_run" counts as a first run, so the button opens the
		// registration-code screen instead of cancelling.
		boolean firstRun = prefs.getBoolean("is_first_run",
				true);

		if (!firstRun) {
			exitButton.setText(R.string.cancel);
		} else {
			exitButton.setText(R.string.regcode);
			if (!firstRunShown) {
				firstRunShown = true;
			}
		}
		exitButton.setOnClickListener(new NextOrExitClickListener(this, firstRun));
		// 保存按钮
		saveButton = (Button) findViewById(R.id.login_save);
		saveButton.setOnClickListener(new SaveClickListener(this));

		// The default server applies only when no "server" preference exists; the port falls back
		// to "5090" the same way.
		String defSrv = ServerUtils.getServerDomain(this, prefs);

		// Either value is null when never stored; updateSaveButtonState allows for that.
		username = prefs.getString("username", null);
		password = prefs.getString("password", null);
		server = prefs.getString("server", defSrv);
		port = prefs.getString("port", "5090");

		usernameItem.contentView.setText(username);
		passwordItem.contentView.setText(password);
		serverItem.contentView.setText(server);
		portItem.contentView.setText(port);
		// Manage save button state
		updateSaveButtonState();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * The tag on the row's R.id.cmore child names the field. That same name is sent as the name
	 * key, the input type and "specialNeed".
	 */
	public void onClick(View v) {
		View moreBtn = v.findViewById(R.id.cmore);
		String tag = (String) moreBtn.getTag();
		if (tag != null) {
			if (tag.equals("username")) {
				startEditActivity(getString(R.string.w_basic_username),
						"username", username, "username",
						"username");
			} else if (tag.equals("password")) {
				startEditActivity(getString(R.string.w_basic_password),
						"password", password, "password",
						"password");
			} else if (tag.equals("server")) {
				startEditActivity(getString(R.string.w_common_server),
						"server", server, "server", "server");
			} else if (tag.equals("port")) {
				startEditActivity(getString(R.string.w_common_port),
						"port", port, "port", "port");
			} 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent userData) {
		// Only an EditActivity result code of 9 is accepted; any other result leaves the fields
		// unchanged.
		if (resultCode == requestEdit) {
			String emgs = userData.getStringExtra(EditActivity.DATA_KEY);
			String flag = userData.getStringExtra(EditActivity.NAME_KEY);
			// flag echoes the name startEditActivity sent as NAME_KEY. The in-memory field is read
			// back from the view, and the raw result goes to prefs.
			if (flag.equals("username")) {
				usernameItem.contentView.setText(emgs);
				username = usernameItem.contentView.getText().toString();
				prefs.put("username", emgs);
			} else if (flag.equals("password")) {
				passwordItem.contentView.setText(emgs);
				password = passwordItem.contentView.getText().toString();
				prefs.put("password", emgs);
			} else if (flag.equals("server")) {
				serverItem.contentView.setText(emgs);
				server = serverItem.contentView.getText().toString();
				prefs.put("server", emgs);
			} else if (flag.equals("port")) {
				portItem.contentView.setText(emgs);
				port = portItem.contentView.getText().toString();
				prefs.put("port", emgs);
			}
			updateSaveButtonState();
		} 
	}

	/**
	 * Uses non-short-circuit &, so a null field throws and the empty catch leaves flag false. For
	 * example, a null username keeps Save disabled. Each empty field then shows its description
	 * text as a placeholder.
	 */
	private void updateSaveButtonState() {
		boolean flag = false;
		try {
			flag = !username.equals("") & !password.equals("")
					& !server.equals("") & !port.equals("");
		} catch (Exception e) {
		}

		if (username == null || username.equals("")) {
			usernameItem.contentView
					.setText(R.string.w_basic_username_desc);
		}

		// The password placeholder is shown unmasked so the hint stays readable; a real password
		// is masked again.
		if (password == null || password.equals("")) {
			passwordItem.contentView
					.setText(R.string.w_basic_password_desc);
			passwordItem.contentView
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			passwordItem.contentView
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}

		if (server.equals("")) {
			serverItem.contentView
					.setText(R.string.w_common_server_desc);
		}

		if (port.equals("")) {
			portItem.contentView
					.setText(R.string.w_common_port_desc);
		}

		if (flag) {
			saveButton.setEnabled(true);
		} else {
			saveButton.setEnabled(false);
		}
	}

	/**
	 * The description becomes NAME_KEY, which onActivityResult reads back as the field name; the
	 * request code is always 5.
	 */
	private void startEditActivity(String title, String description,
			String content, String flag, String specialNeed) {
		Intent intent = new Intent(BasePrefsWizardActivity.this,
				EditActivity.class);
		intent.putExtra(EditActivity.TITLE_KEY, title);
		intent.putExtra(EditActivity.NAME_KEY, description);
		intent.putExtra(EditActivity.CONTENT_KEY, content);
		intent.putExtra(EditActivity.INPUT_TYPE_KEY, flag);
		intent.putExtra("specialNeed", specialNeed);
		BasePrefsWizardActivity.this.startActivityForResult(intent,
				5);
	}

	final SipProfile fillProfile(SipProfile p) {
		Logger.debug(
				"Base Prefs wizard",
				"begin of save ....");

		// Set here so that both SaveClickListener and handler case 11 copy it onto the profile
		// right after calling this.
		accountType = "ADVANCED";

		p.displayName =username.trim();
		String splitstr[] = (server + ":" + port).split(":");
		String uri = Uri.encode(username).trim() + " <sip:" + Uri.encode(username).trim() + "@" + splitstr[0].trim()+">";
		p.fromHeader = uri;
		String[] serverUri = new String[1];
		serverUri[0] = "sip:" + server + ":" + port;
		p.serverUri = serverUri[0];
		p.serverUris = serverUri;
		p.realm ="*";
		p.authUsername = username.trim();
		p.authPassword = password;
		p.authScheme = "Digest";
		p.authType = 0;
		p.transportType=2;
		// the account readers (WebUrlManager, WebURlUtil) and the stored row take the column names
		p.display_name = p.displayName;
		p.username = p.authUsername;
		p.reg_uri = p.serverUri;
		p.data = p.authPassword;

		return p;
	}
}
