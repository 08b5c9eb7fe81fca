/*
 * Connects Google Sign-In to Lua scripts in a Cocos2d-x game. init builds a sign-in client for the
 * current activity, and login stores a Lua callback handle and starts the sign-in intent under
 * RC_SIGN_IN. The host activity must pass its results to onActivityResult, which takes the account
 * from the result and hands it to handleLoginCb. handleLoginCb packs the account fields into JSON
 * for the stored Lua function. All state is static, so init must run before login, or
 * mGoogleSignInClient is still null when the intent is built.
 */
package com.welsatia.app;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameApplication;
import org.json.JSONObject;

public class GoogleHelper {

    private static final String TAG = "GoogleSignInApi";
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Lua function handle for the login result. 0 means none is registered, and handleLoginCb then
     * skips the Lua call.
     */
    private static int loginSucceedCallback = 0;
    /**
     * Request code used both to start sign-in and to recognise its result, so it must differ from
     * the other codes sent through the same activity.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * While true, init, login and onActivityResult return at once and do nothing.
     */
    private static boolean NO_USE = true;

    public static void init(){

        if(NO_USE){
            return;
        }
        // Asks for an ID token and the email address on top of the default sign-in scopes.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(GameApplication.getInstance().getCurrentActivity(), gso);

    }
    public static void login(int funCb) {
        if(NO_USE){
            return;
        }
        Log.d(TAG, "login");
        // Stored before the intent starts so the later result can reach it. A second login
        // overwrites the earlier handle without releasing it.
        loginSucceedCallback = funCb;
        final Cocos2dxActivity activity = GameApplication.getInstance().getCurrentActivity();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    /**
     * Optional fields are left out when null, except nickName, which falls back to "", so Lua
     * always gets nickName and isExpired. An account with only an id and email gives uid, email,
     * nickName "" and isExpired.
     */
    private static void handleLoginCb(GoogleSignInAccount account) {
        try {
            final JSONObject json = new JSONObject();
            if(account.getId() != null){
                json.put("uid", account.getId());
            }
            if(account.getIdToken() != null){
                json.put("identityToken",  account.getIdToken());
                Log.d(TAG, "identityToken received");
            }
            if(account.getEmail() != null) {
                json.put("email",  account.getEmail());
            }
            if(account.getDisplayName() != null) {
                json.put("nickName",  account.getDisplayName());
            }else{
                json.put("nickName",  "");
            }
            if(account.getGivenName() != null) {
                json.put("givenName",  account.getGivenName());
            }
            if(account.getFamilyName() != null) {
                json.put("familyName",  account.getFamilyName());
            }
            if(account.getPhotoUrl() != null) {
                json.put("iconUrl",  account.getPhotoUrl().toString());
            }
            if(account.getServerAuthCode() != null) {
                json.put("serverAuthCode",  account.getServerAuthCode());
            }
            json.put("isExpired",  account.isExpired());
            // The posted Runnable reads loginSucceedCallback when it runs, not when it is posted,
            // so a reset made in between takes effect.
            if(loginSucceedCallback != 0) {
                final Cocos2dxActivity activity = GameApplication.getInstance().getCurrentActivity();
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginSucceedCallback, json.toString());
                        // if should be reset, you should call setLoginSucceedCallbcak(0) after invoke this;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including JSON errors, is only logged, and Lua gets no call.
            Log.w(TAG, "handleLoginCb failed");
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(NO_USE){
            return;
        }
        // Check which request we're responding to
        if (requestCode == RC_SIGN_IN) {

            // Only RC_SIGN_IN is handled, so this can be called with every activity result.
            Log.d(TAG, "onActivityResult " + resultCode);
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException for a failed or cancelled sign-in. That case is
                // only logged, so Lua is never told.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Signed in successfully, pass the account data on.
                handleLoginCb(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode()
                + " msg: " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
    }

    /**
     * Replaces the stored handle, and 0 turns delivery off. The previous Lua function is not
     * released here.
     */
    public static  void setLoginSucceedCallbcak(int callback){
        loginSucceedCallback = callback;
    }
}
