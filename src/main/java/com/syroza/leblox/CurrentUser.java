/*
 * Keeps the single logged-in user for the app as an enum singleton, backed by the "currentUser"
 * preference that holds the user's JSON. The constructor restores the user from that preference.
 * login writes both the preference and the in-memory model, and logout clears both. session asks
 * the server's /session endpoint to refresh the stored user, but only while someone is logged in.
 */
package com.syroza.leblox;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public enum CurrentUser {
	instance;

	private UserModel user;
	
	private CurrentUser() {
		String currentUserStr = LBXApplication.getInstance().getPreferences().getString("currentUser", "");
		
		try {
			if (!currentUserStr.isEmpty()) {
				user = new UserModel(new JSONObject(currentUserStr));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public UserModel getUser() {
		return user;
	}
	
	/**
	 * Reads the preference only while no user is held, so edits made to the held user (follows)
	 * are kept.
	 */
	public boolean isLogged() {
		try {
			String currentUserStr = LBXApplication.getInstance().getPreferences().getString("currentUser", "");
			
			// An empty preference makes the JSONObject constructor throw; that is caught, the user
			// stays null, and this returns false.
			if (user == null) user = new UserModel(new JSONObject(currentUserStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (user != null);
	}
	
	public void login(JSONObject userObj) {
		LBXApplication.getInstance().getPreferences().put("currentUser", userObj.toString());
		
		user = new UserModel(userObj);
	}
	
	public void logout() {
		LBXApplication.getInstance().getPreferences().remove("currentUser");
		user = null;
	}
	
	public void session(Context context) {
		if (isLogged()) {
			RestClient.getInstance(context).get("/session", null, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// A missing "user" key throws and is caught, leaving the previous user in
						// place.
						CurrentUser.instance.login(response.getJSONObject("user"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Only a session the server refuses logs out; a network failure keeps the user.
					if (statusCode == 401) {
						CurrentUser.this.logout();
					}
				}
			});
		}
	}
}
