/*
 * Stand-in for the sign-in SDK's LoginManager. There is no sign-in server or screen here:
 * logInWithReadPermissions starts the sign-in screen (ACTION_LOGIN) for a result, and whoever plays
 * that screen answers RESULT_OK with EXTRA_USER_ID and EXTRA_TOKEN, or RESULT_CANCELED. The result
 * reaches the registered callback through the CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.login.SIGN_IN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_TOKEN = "access_token";
	public static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/** No sign-in session is kept here, so there is none to end. */
	public void logOut() {
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(EXTRA_USER_ID) == null
						|| data.getStringExtra(EXTRA_TOKEN) == null) {
					callback.onError(new FacebookException("sign-in answered without user id or token"));
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}
}
