/*
 * Registers a direct account from a name, email and password form that also has an agreement
 * checkbox. onClickJoinButton checks the inputs, shows a progress dialog and posts an AuthRegister
 * through AsyncMobileApi, with _handler as the callback. The handler uses the showing dialog as
 * its sign that a reply is still awaited, and drops replies that arrive after the dialog is gone.
 * When status is 0 it saves the returned session id in UserSetting, sets RESULT_OK and finishes;
 * CreateAccountPopup closes itself when it gets that result.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.network.AsyncMobileApi;
import com.melvalix.cinema.network.packet.AuthRegister;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountJoinPopup extends Activity {
	
	/**
	 * Bound in onCreate; onClickJoinButton reads all four without null checks, so the layout must
	 * supply each id.
	 */
	EditText _name = null;
	EditText _email = null;
	EditText _password = null;
	CheckBox _agreeCheck = null;
	
	/**
	 * Created on each valid join click, which always happens before a request is posted, so the
	 * handler can call isShowing on it.
	 */
	ProgressDialog _ProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalEvent.dispatchActivityOnCreate(this);
		setContentView(R.layout.popup_createaccount_join);
		
		_name = (EditText)findViewById(R.id.createaccountjoin_popup__new_account__name_edit);
		_email = (EditText)findViewById(R.id.createaccountjoin_popup__new_account__mail_edit);
		_password = (EditText)findViewById(R.id.createaccountjoin_popup__new_account__password_edit);
		_agreeCheck = (CheckBox)findViewById(R.id.createaccountjoin_popup__new_account__agreement_checkbox);
		
		if(_agreeCheck != null) {
			_agreeCheck.setSelected(true);
		}
		
		initSpannable();
	}
	
	@Override
	protected void onDestroy() {
		// A reply that comes later finds the dialog not showing and is ignored.
		if (_ProgressDialog != null) _ProgressDialog.dismiss();
		super.onDestroy();
	}
	
	AsyncHttpResponseHandler _handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			try {
				JSONObject result = new JSONObject(content);
				// A missing or non-integer status throws JSONException and lands in the catch
				// below.
				int status = result.getInt("status");
				
				Log.d("DEV test", "status : " + status);
				
				if (status == 0) {
					// Only acts while the dialog shows, so a reply that arrives after onDestroy or
					// after an earlier dismiss changes no settings.
					if (_ProgressDialog.isShowing()) {
						// The session id is read from the nested "content" object; if that object
						// or key is missing, the catch below handles it.
						String session_id = result.getJSONObject("content").getString("session_id");
						
						Log.d("DEV test", "session_id received");
						
						if (session_id != null) {
							UserSetting.getSingleton().setSession(session_id);
							UserSetting.getSingleton().save(CreateAccountJoinPopup.this);
						}
						
						Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
						_ProgressDialog.dismiss();

						// The caller checks only the request and result codes, so this intent's
						// target class is not used to route anything.
						Intent intent = new Intent(CreateAccountJoinPopup.this, CreateAccountPopup.class);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					// A non-zero status must come with a message, or getString throws and the raw
					// body is shown through onFailure instead.
					String message = result.getString("message");
					if (_ProgressDialog.isShowing()) {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						_ProgressDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Sends parse errors down the same path as network failures, which toasts the raw
				// response body.
				onFailure(e, content);
			}

			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (_ProgressDialog.isShowing()) {
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
				_ProgressDialog.dismiss();
			}
			super.onFailure(error, content);
		}
	};
	
	private void initSpannable() {
		TextView check = (TextView)findViewById(R.id.createaccountjoin_popup__new_account__agreement_check_label);
		
		String href = String.format("<a href=\"%s\">%s</a>", getString(R.string.createaccount_popup__agreement1_link), getString(R.string.createaccount_popup__agreement_check));
		check.setText(Html.fromHtml(href));
		// LinkMovementMethod is needed for a tap on the link from Html.fromHtml to open it rather
		// than just toggling the label.
		check.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void onClickJoinButton(View v) {
		String name = _name.getText().toString();
		String email = _email.getText().toString();
		String password = _password.getText().toString();
		boolean isCheck = _agreeCheck.isChecked();
		JSONObject userinfo = new JSONObject();
		
		// Checks run in this order and only the first failure is reported; with both name and
		// email empty, only the name prompt appears.
		if (name.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.createaccount_popup_request_name), Toast.LENGTH_LONG).show();
		} else if (email.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.createaccount_popup_request_email), Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.createaccount_popup_request_passwd), Toast.LENGTH_LONG).show();
		} else if (!isCheck) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.createaccount_popup_request_check), Toast.LENGTH_LONG).show();
		} else {
			// The dialog must be showing before the request goes out, because the handler ignores
			// every reply while it is hidden; tapping outside it does not close it.
			_ProgressDialog = new ProgressDialog(this);
			_ProgressDialog.setMessage("progess...");
			_ProgressDialog.setCanceledOnTouchOutside(false);
			_ProgressDialog.show();
			
			try {
				userinfo.put("userName", name);
				userinfo.put("password", password);
				userinfo.put("email", email);
				
				// The account id is saved as the typed name before the server answers, and it
				// stays saved if registration fails.
				UserSetting.getSingleton().setAccountId(name);
				UserSetting.getSingleton().save(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Direct registration passes null as the second argument, where the Google flow passes
			// its access token.
			AuthRegister reg = new AuthRegister(GlobalSetting.ACCOUNT_TYPE_DIRECT, null, null, userinfo);
			AsyncMobileApi regApi = new AsyncMobileApi(this);
			regApi.postRegister(reg, _handler);
		}
	}

}
