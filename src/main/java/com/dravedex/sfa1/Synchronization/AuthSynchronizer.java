/*
 * Exchanges credentials or a refresh token for OAuth-style access and refresh tokens over HTTPS.
 * login and refreshToken each build the same token endpoint from the stored web-service URL and
 * post a form body. Both pass the response to handleAuthResponse, which stores the tokens in the
 * synchronize preferences or broadcasts an error. Every public call returns true when the caller
 * should stop and false when tokens were saved.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AuthSynchronizer {
    private Context context;
    private SharedPreferences preferences;
    private String clientId;
    private String clientSecret;
    private DatabaseHelper databaseHelper;
    /**
     * isLogin and singleTask are only forwarded as extras in the invalid_grant broadcast, so the
     * receiver can tell which flow failed.
     */
    private Boolean isLogin = false;
    private String singleTask = "";
    private static final String logTag = AuthSynchronizer.class.getSimpleName();

    public AuthSynchronizer(Context context, Boolean isLogin, String singleTask){
        this.context = context;
        this.isLogin = isLogin;
        this.singleTask = singleTask;
        databaseHelper = new DatabaseHelper(context);
        // The same preferences file holds the access and refresh tokens written by saveTokens and
        // removed on invalid_grant.
        preferences = this.context.getSharedPreferences(this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        clientId = "YOUR_CLIENT_ID";
        clientSecret = "YOUR_CLIENT_SECRET";
    }

    /**
     * apply() writes asynchronously, so a read straight after still sees the new values from
     * memory but the disk write may lag.
     */
    private void saveTokens(String accessToken, String refreshToken){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.pref_accesstoken_key), accessToken);
        editor.putString(context.getString(R.string.pref_refreshtoken_key), refreshToken);
        editor.apply();
    }

    /**
     * Returns false only when both tokens were parsed and saved; every error, exception or
     * unrecognised body returns true.
     */
    private boolean handleAuthResponse(String response){
        try {
            // A body containing "token" but no "error" key goes here. If
            // access_token or refresh_token is missing, getString throws and the method stops
            // without broadcasting.
            if (response.contains("token") && !response.contains("\"error\"")) {
                JSONObject tokenJson = new JSONObject(response);
                String accessToken = tokenJson.getString("access_token");
                String refreshToken = tokenJson.getString("refresh_token");
                saveTokens(accessToken, refreshToken);
                return false;
            } else if (response.contains("error")) {
                JSONObject tokenJson = new JSONObject(response);
                String resultError = tokenJson.getString("error");
                String errorDescription = "";
                if (tokenJson.has("error_description")){
                    errorDescription = tokenJson.getString("error_description");
                }
                // With error "invalid_grant" and description "expired", the broadcast error
                // becomes "invalid_grant : expired"; an empty or absent description leaves just
                // the code.
                if (errorDescription.length() > 0){
                    resultError += " : " + errorDescription;
                }
                Intent msg = new Intent();
                msg.setAction("com.dravedex.sfa1.Synchronization.ACTION_PUBLISH_PROGRESS");
                msg.addCategory(Intent.CATEGORY_DEFAULT);
                // Drops the stored refresh token so it is not retried, and sends status 10115 with
                // the flow extras.
                if (response.contains("invalid_grant")){ //refresh token invalid
                    preferences.edit().remove(context.getString(R.string.pref_refreshtoken_key)).apply();
                    msg.putExtra("isLogin", isLogin);
                    msg.putExtra("singleTask", singleTask);
                    msg.putExtra("status", 10115);
                    msg.putExtra("error", resultError);
                    context.sendBroadcast(msg);
                }else{
                    msg.putExtra("status", 10114);
                    msg.putExtra("error", resultError);
                    context.sendBroadcast(msg);
                }
                return true; //stop
            }
        }catch (Exception ex){
            // Malformed JSON or a missing error field lands here with no broadcast.
            Log.e(logTag, ex.getMessage(), ex);
            return true;
        }

        // A body with neither "token" nor "error" yields no tokens, so it stops.
        return true; //stop
    }

    /**
     * Returns handleAuthResponse's stop flag, or true if the URL, encoding or request throws.
     */
    public Boolean refreshToken(String refreshTokens){
        Boolean stop = false;
        SyncHttpClient httpClient = new SyncHttpClient(context);
        String wsUrl = databaseHelper.getWebServiceUrl();
        try {
            URL wsUrlUri = new URL(wsUrl);
            String host = wsUrlUri.getHost();
            Uri.Builder authUrl = new Uri.Builder();
            // Only the host is kept from the stored URL; the port comes from the HTTPS setting, so
            // host "h" with setting "8443" gives authority "h:8443", followed by two path
            // segments.
            authUrl
                    .scheme("https")
                    .encodedAuthority(host + ":" + databaseHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("token")
            ;
            String authUrlEncoded = authUrl.build().toString();
            String data = "grant_type=refresh_token";
            // String.valueOf turns a null token into the text "null", which is then sent rather
            // than failing here.
            data += "&refresh_token=" + URLEncoder.encode(String.valueOf(refreshTokens), "UTF-8");
            data += "&client_id=" + clientId;
            data += "&client_secret=" + clientSecret;

            String wsResult = httpClient.postWithAuth(authUrlEncoded, data, null);
            stop = handleAuthResponse(wsResult);
        }catch (Exception ex){
            Log.e(logTag, ex.getMessage(), ex);
            stop = true;
        }

        return stop;
    }

    /**
     * Same endpoint and result convention as refreshToken, but with the password grant and the
     * device serial added.
     */
    public Boolean login(String username, String password){
        Boolean stop = false;
        SyncHttpClient httpClient = new SyncHttpClient(context);
        String wsUrl = databaseHelper.getWebServiceUrl();
        AmountFormatter amountFormatter = new AmountFormatter(context);
        try {
            URL wsUrlUri = new URL(wsUrl);
            String host = wsUrlUri.getHost();
            Uri.Builder authUrl = new Uri.Builder();
            authUrl
                    .scheme("https")
                    .encodedAuthority(host + ":" + databaseHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("token")
            ;
            String authUrlEncoded = authUrl.build().toString();
            String data = "grant_type=password";
            // credentials are form-encoded so characters like '&' or '+' survive
            data += "&username=" + URLEncoder.encode(String.valueOf(username), "UTF-8");
            data += "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
            data += "&client_id=" + clientId;
            data += "&client_secret=" + clientSecret;
            // The serial is appended without URL encoding, unlike the username and password.
            data += "&UUID=" + amountFormatter.getSerialNumber();
            String wsResult = httpClient.postWithAuth(authUrlEncoded, data, null);
            stop = handleAuthResponse(wsResult);
        }catch (Exception ex){
            Log.e(logTag, ex.getMessage(), ex);
            stop = true;
        }

        return stop;
    }
}
