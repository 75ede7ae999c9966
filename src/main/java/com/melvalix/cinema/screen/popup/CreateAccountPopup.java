/*
 * Creates an account tied to the device's Google account, or hands off to CreateAccountJoinPopup
 * for a direct one. onCreate picks the first device account whose type equals
 * GlobalSetting.kGoogleMail_type and fills the nickname field from its name. A join click checks
 * the nickname and the agreement box, then shows a progress dialog and fills userinfo. Next a
 * background task gets an OAuth2 token with GoogleAuthUtil and posts a Google-type AuthRegister
 * whose reply goes to _handler. If the token needs the user's consent, the task starts the
 * recovery intent, and onActivityResult reopens the dialog and runs a new task.
 */
package com.melvalix.cinema.screen.popup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.network.AsyncMobileApi;
import com.melvalix.cinema.network.packet.AuthRegister;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountPopup extends Activity {

	/**
	 * Tells the result of CreateAccountJoinPopup apart from the Google auth recovery result (1001)
	 * in onActivityResult.
	 */
	public static final int kJoinPopupRequestCode = 0x100;
	
	/**
	 * The "oauth2:" prefix makes GoogleAuthUtil.getToken treat the rest as an OAuth2 scope.
	 */
	private static final String SCOPE_GOOGLE_AUTH = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    
    /**
     * _email comes from the account scan in onCreate and stays null when no account matches;
     * _accessToken is written by the background task.
     */
    private String _accessToken = null;
    private String _email = null;
	
	private EditText _name = null;
	private CheckBox _agreeCheck = null;
	ProgressDialog _ProgressDialog = null;
	/**
	 * Holds this Activity so the background task can pass a Context to GoogleAuthUtil and
	 * AsyncMobileApi.
	 */
	private Context _context = null;
	
	String name = null;
	boolean isCheck = false;
	/**
	 * Rebuilt on each join click and read later by the background task, so it must be filled
	 * before the task runs.
	 */
	JSONObject userinfo = null;
	
	AsyncHttpResponseHandler _handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			try {
				JSONObject result = new JSONObject(content);
				Log.d("DEV test", "response received");
				int status = result.getInt("status");
				if (status == 0) {
					// Checks for null here because the task's error paths set _ProgressDialog to
					// null after dismissing it.
					if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
						String session_id = result.getJSONObject("content").getString("session_id");
						
						Log.d("DEV test", "session_id received");
						
						if (session_id != null) {
							UserSetting.getSingleton().setSession(session_id);
							UserSetting.getSingleton().save(CreateAccountPopup.this);
						}
						
						Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
						_ProgressDialog.dismiss();

						// Finishes without setResult, unlike the join popup, which returns
						// RESULT_OK.
						CreateAccountPopup.this.finish();
					}
				} else {
					String message = result.getString("message");
					if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						_ProgressDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(e, content);
			}

			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
				_ProgressDialog.dismiss();
			}
			super.onFailure(error, content);
		}
	};
	
    /**
     * Returns a new task on each call because an AsyncTask instance can be executed only once.
     */
    private AsyncTask<Void, Void, Void> getGoogleAsyncTask() {
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					
					// getToken blocks on the network, so it runs in doInBackground; it throws
					// UserRecoverableAuthException when the user must grant access first.
					String token = GoogleAuthUtil.getToken(_context, _email, SCOPE_GOOGLE_AUTH);
					
					if (token != null) {
						_accessToken = GoogleAuthUtil.getToken(_context, _email, SCOPE_GOOGLE_AUTH);
						
						// userinfo is filled by onClickJoinGoogleAccountButton before this task
						// starts.
						AuthRegister reg = new AuthRegister(GlobalSetting.ACCOUNT_TYPE_GOOGLE, _accessToken, null, userinfo);
						AsyncMobileApi regApi = new AsyncMobileApi(_context);
						regApi.postRegister(reg, _handler);
					}
				} catch (UserRecoverableAuthException e) {
					if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
						_ProgressDialog.dismiss();
						_ProgressDialog = null;
					}
					startActivityForResult(e.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
						_ProgressDialog.dismiss();
						_ProgressDialog = null;
					}
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
						_ProgressDialog.dismiss();
						_ProgressDialog = null;
					}
					e.printStackTrace();
				} catch (Exception e) {
					if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
						_ProgressDialog.dismiss();
						_ProgressDialog = null;
					}
					e.printStackTrace();
				}
				
				return null;
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalEvent.dispatchActivityOnCreate(this);
		setContentView(R.layout.popup_createaccount);
		
		_context = this;

		AccountManager account_manager = AccountManager.get(this);
		Account[] accounts = account_manager.getAccounts();
		// The first matching account wins, because the loop breaks on it.
		for (int i = 0; i < accounts.length; i++) {
			if ( accounts[i].type.equals(GlobalSetting.kGoogleMail_type) ) {
				_email = accounts[i].name;
				break;
			}
		}
		
		_name = (EditText)findViewById(R.id.createaccount_popup__user_info__nickname_edit);
		_agreeCheck = (CheckBox)findViewById(R.id.createaccount_popup__new_account__agreement_checkbox);
		
		// Uses the text before the first '@' as the default nickname; for an account named
		// "abc@def" this gives "abc", and with no account it gives an empty string.
		String tempName = _email != null ? _email.split("@")[0] : "";
		_name.setText(tempName);
		
		initSpannable();
		
		if(_agreeCheck != null) {
			_agreeCheck.setSelected(true);
		}
		
		// Enable animation (effect)
		{
			View id_info = findViewById(R.id.createaccount_popup__login_info__id_label);
			if(id_info != null) {
				id_info.setSelected(true);
			}

			View login_another_msg = findViewById(R.id.createaccount_popup__login_another_account_label);
			if(login_another_msg != null) {
				login_another_msg.setSelected(true);
			}
		}
	}
	
	private void initSpannable() {
		TextView check = (TextView)findViewById(R.id.createaccount_popup__new_account__agreement_check_label);
		
		String href = String.format("<a href=\"%s\">%s</a>", getString(R.string.createaccount_popup__agreement1_link), getString(R.string.createaccount_popup__agreement_check));
		check.setText(Html.fromHtml(href));
		check.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A reply that comes later finds the dialog not showing and is ignored.
		if (_ProgressDialog != null) _ProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful direct registration in the join popup closes this screen as well.
		if (requestCode == kJoinPopupRequestCode && resultCode == RESULT_OK) {
			finish();
		} else if(requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR && resultCode == RESULT_OK) {
			// The auth error took the dialog down; the reply is handled only while one shows.
			_ProgressDialog = ProgressDialog.show(this, null, "progress...");
			// A new dialog is shown first, because the handler only acts on replies while a dialog
			// is showing.
			ExecuteAsyncTaskOnThreadPool(getGoogleAsyncTask());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClickPicture(View v) {
		
	}
	
	public void onClickJoinGoogleAccountButton(View v) {
		name = _name.getText().toString();
		isCheck = _agreeCheck.isChecked();
		// userinfo is replaced even when validation fails, but no task starts until the checks
		// pass.
		userinfo = new JSONObject();
		
		if (name.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.createaccount_popup_request_name), Toast.LENGTH_LONG).show();
		} else if (!isCheck) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.createaccount_popup_request_check), Toast.LENGTH_LONG).show();
		} else {
			_ProgressDialog = new ProgressDialog(this);
			_ProgressDialog.setMessage("progress...");
			_ProgressDialog.setCanceledOnTouchOutside(false);
			_ProgressDialog.show();

			try {
				userinfo.put("userName", name);
				// Google accounts register with an empty password; if _email is null,
				// JSONObject.put drops the "email" key instead of storing null.
				userinfo.put("password", "");
				userinfo.put("email", _email);
				
				UserSetting.getSingleton().setAccountId(name);
				UserSetting.getSingleton().save(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs on the pool so getToken stays off the UI thread.
			ExecuteAsyncTaskOnThreadPool(getGoogleAsyncTask());
		}
	}
	
	public void onClickJoinAnotherAccountButton(View v) {
		Intent intent = new Intent(this, CreateAccountJoinPopup.class);
		// The request code lets onActivityResult close this screen when the join popup reports
		// RESULT_OK.
		startActivityForResult(intent, kJoinPopupRequestCode);
	}

    @SuppressLint("NewApi")
	public static<P> void ExecuteAsyncTaskOnThreadPool(AsyncTask<P, ?, ?> task, P... params) {
    	try {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    		} else {
    			task.execute(params);
    		}
    	} catch (RejectedExecutionException e) {
    		e.printStackTrace();
    	}
    }
}
