/*
 * Drives email sign-in and sign-up against the user server. create presents
 * EmailLoginViewController with this adapter as its listener, and that form calls login or
 * register. Both send an MD5-hashed password, a timestamp and an AI.sign signature over selected
 * fields. login builds, saves and reports a fresh UserInfo. register builds the UserInfo and then
 * calls updateSession, which posts to the game-session endpoint, updates the info in place, saves
 * it and reports success. Results go through the inherited listener field.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;

public class EmailLoginAdapter extends LoginAdapter implements EmailLoginViewController.EmailLoginViewControllerListener {

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		
		EmailLoginViewController emailLoginViewController = new EmailLoginViewController(this);
		GTSDK.shared.presentController(emailLoginViewController);
		// The hud is hidden because nothing more happens until the user submits the form.
		GTSDK.shared.hideHud();
	}
	
	@Override
	public void updateSession(UserInfo info, LoginListener listener) {
		super.updateSession(info, listener);
		
		// A final copy lets the response callback fill in fields on the same UserInfo that was
		// passed in.
		final UserInfo userInfo = info;

		GTSDK.shared.showHub();

        String gameID = GTSDK.shared.gameInfo.gameID;
	    String userID = info.userId;
        String email = info.email;
        String token = info.token;
        String deviceID = Utils.getDeviceID();
        String timestamp = Utils.getTimeStamp();
	    // The signed values are gameID, userID, email, token and timestamp, in this order. The
	    // same values are sent as separate parameters below, and reordering this array changes the
	    // sig value.
	    String sig = AI.sign(new String[]{gameID, userID, email, token, timestamp});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
	    params.put("gameID", gameID);
	    params.put("userID", userID);
	    params.put("token", token);
	    params.put("deviceID", deviceID);
	    params.put("timestamp", timestamp);
	    params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));
        
        String createURL = Utils.getUserURL() + "/api/login/createGameSession/email";
        Request.post(createURL, params, new RequestListener() {
			@Override
			public void success(JSONObject object) {
				if (object.has("returnCode")) {
					String sReturnCode = object.optString("returnCode");
					// returnCode is parsed as a double and then truncated, so "1" and "1.0" both
					// count as success.
					int code = (int)Double.parseDouble(sReturnCode);

					if (code == 1) {
						// The email is saved on any success code, before the reply is checked for
						// a data object.
						Utils.saveString(email, "Email");
						if (object.has("data")) {
		                	JSONObject data = object.optJSONObject("data");
		                	// Each field is overwritten only when the reply contains it, so values
		                	// already in userInfo stay otherwise.
		                	if (data.has("userID")) userInfo.userId = data.optString("userID");
		    				if (data.has("sessionID")) userInfo.sessionId = data.optString("sessionID");
		                	
		    				if (data.has("map")) {
		    					String bMap = data.optString("map");
		    					// Boolean.parseBoolean yields true only for "true", ignoring case;
		    					// any other text, including an empty string, yields false.
		    					userInfo.map = Boolean.parseBoolean(bMap);
		    				}
		    				
		                	userInfo.lastupdateSession = System.currentTimeMillis();
		    				
		    				if (data.has("extInfo")) {
		    					// ExtInfo
		    					JSONObject extInfo = data.optJSONObject("extInfo");
		    					ExtManager.shared.setInfo(extInfo);
		    				}
		    				
		    				// The session is saved before the listener hears of it.
		    				userInfo.save();
		                	
		                	// Success callback
		                	EmailLoginAdapter.this.listener.onSuccess(userInfo);
		                }
					}
					else {	// Return code # 1
						// A non-success code goes to onFail with the server message, or with an
						// empty message when the reply has none.
						String mess = "";
						if (object.has("message")) {
							mess = object.optString("message");
						}

		                Error err = new Error(mess);
		                EmailLoginAdapter.this.listener.onFail(err);
					}
				}
			}
			
			@Override
			public void fail(Error error) {
				EmailLoginAdapter.this.listener.onFail(error);
			}
		});
	}

	@Override
	public void login(final String email, final String password) {
		GTSDK.shared.showHub();
	    // Only the MD5 hash of the password is signed and sent; the plain text never leaves the
	    // device.
	    String md5Password = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
	    String sig = AI.sign(new String[]{gameID, email, md5Password, timeStamp});
        
	    HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameID", gameID);
	    params.put("email", email);
	    params.put("password", md5Password);
	    params.put("timestamp", timeStamp);
	    params.put("lang", Utils.getUserLanguage());
	    params.put("deviceID", Utils.getDeviceID());
	    params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));
	    
        String createURL = Utils.getUserURL() + "/api/login/auth/email";
		Request.post(createURL, params, new RequestListener() {
			@Override
			public void success(JSONObject object) {
				if (object.has("returnCode")) {
					String sReturnCode = object.optString("returnCode");
					int code = (int)Double.parseDouble(sReturnCode);

					if (code == 1) {
						// Success
						if (object.has("data")) {
							// The email is remembered only when the reply carries a data object.
							Utils.saveString(email, "Email");
							// Create new session
		                	UserInfo newInfo = new UserInfo();
		                	JSONObject data = object.optJSONObject("data");
		                	newInfo.userId = data.optString("userID");
		                	newInfo.sessionId = data.optString("sessionID");
		                	newInfo.token = data.optString("token");
		    				// The returned token is stored both as token and as oauthen.
		    				newInfo.oauthen = data.optString("token");
		    				newInfo.displayName = data.optString("accountName");
							newInfo.socialId = data.optString("socialID");
		                	newInfo.email = email;

		                	// ExtInfo
		                	JSONObject extInfo = data.optJSONObject("extInfo");
		                	// optJSONObject returns null when extInfo is absent, and that null is
		                	// handed to ExtManager as is.
		                	ExtManager.shared.setInfo(extInfo);
		    				
		                	newInfo.type = LoginInfo.LoginType.Email;
		    				// login stamps the session time and saves it directly, unlike
		    				// register, which hands off to updateSession.
		    				newInfo.lastupdateSession = System.currentTimeMillis();
		    				newInfo.store = Utils.getStore();

							newInfo.save();

		                	listener.onSuccess(newInfo);
		                }
					} else {
						// A rejected login only shows the server message; the listener is not
						// called.
						if (object.has("message")) {
		                    String mess = object.optString("message");
		                    Utils.showAlert(mess);
		                }
					}
				}
				
				// The hud is hidden after every reply, whether it succeeded or not.
				GTSDK.shared.hideHud();
			}

			@Override
			public void fail(Error error) {
				Utils.showAlert(error.getMessage());
				GTSDK.shared.hideHud();
			}
		});
	}
	
	@Override
	public void register(final String email, final String password) {
		GTSDK.shared.showHub();
	    String md5Password = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        String deviceID = Utils.getDeviceID();
	    // md5Password appears twice because it is sent both as password and as retypePassword, so
	    // the signed fields mirror the parameters.
	    String sig = AI.sign(new String[]{gameID, deviceID, email, md5Password, md5Password, timeStamp});
        
	    HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameID", gameID);
	    params.put("email", email);
	    params.put("password", md5Password);
	    params.put("retypePassword", md5Password);
	    params.put("timestamp", timeStamp);
	    params.put("lang", Utils.getUserLanguage());
	    params.put("deviceID", deviceID);
	    params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));
	    
        String createURL = Utils.getUserURL() + "/api/login/createUser/email";
		Request.post(createURL, params, new RequestListener() {
			@Override
			public void success(JSONObject object) {
				if (object.has("returnCode")) {
					String sReturnCode = object.optString("returnCode");
					int code = (int)Double.parseDouble(sReturnCode);

					if (code == 1) {
						// Success
						if (object.has("data")) {
							// Create new session
		                	UserInfo newInfo = new UserInfo();
		                	JSONObject data = object.optJSONObject("data");
		                	newInfo.userId = data.optString("userID");
		                	newInfo.sessionId = data.optString("sessionID");
		                	newInfo.token = data.optString("token");
		    				newInfo.oauthen = data.optString("token");
		    				newInfo.displayName = data.optString("accountName");
							newInfo.socialId = data.optString("socialID");
		                	newInfo.email = email;

		                	// ExtInfo
		                	JSONObject extInfo = data.optJSONObject("extInfo");
		                	ExtManager.shared.setInfo(extInfo);
		    				
		                	newInfo.type = LoginInfo.LoginType.Email;
		    				newInfo.store = Utils.getStore();
		                	// register does not save or report the new user itself. updateSession
		                	// creates the game session, fills in the session fields, saves the
		                	// info and calls the listener.
		                	updateSession(newInfo, listener);
		                }
					} else {
						if (object.has("message")) {
		                    String mess = object.optString("message");
		                    // A rejected registration only shows the server message, leaving the
		                    // listener uncalled.
		                    Utils.showAlert(mess);
		                }
					}
				}
				
				GTSDK.shared.hideHud();
			}

			@Override
			public void fail(Error error) {
				Utils.showAlert(error.getMessage());
				GTSDK.shared.hideHud();
			}
		});
	}

}
