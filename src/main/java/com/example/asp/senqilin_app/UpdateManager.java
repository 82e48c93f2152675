/*
 * Asks the server for its latest release and, when that release is newer, offers to open its
 * download link. isUpdate posts with no body, parses the reply's value field as a second JSON
 * object and compares its versionCode with getVersionCode. Only a larger server number leads to
 * showNoticeDialog; every other outcome ends in a toast. The context given to the constructor
 * serves for resources, toasts, the dialog and starting the link.
 */
package com.example.asp.senqilin_app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查软件更新: asks the server for the latest release and offers its download when it is newer
 * than the installed app.
 */
public class UpdateManager {
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /** Posts to app_url + "api/Lss/GetVersion" and compares the answer's versionCode with the app's. */
    public void isUpdate() {
        String baseUrl = mContext.getResources().getString(R.string.app_url);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = baseUrl + "api/Lss/GetVersion";
        // No request body is sent, though the content type is still given as JSON.
        client.post(mContext, url, null, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("result", response.toString());
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("OK")) {
                        // value holds a JSON string rather than a nested object, so it is parsed a
                        // second time; a string that is not JSON throws and ends in the 出现错误
                        // toast.
                        JSONObject jValue = new JSONObject(response.getString("value"));
                        // Strictly greater: a server versionCode of 5 against an installed 4
                        // offers the update, while 4 against 4 shows 已是最新版本.
                        if (jValue.getInt("versionCode") > getVersionCode()) {
                            showNoticeDialog(jValue.getString("versionName"), jValue.getString("url"));
                        } else {
                            Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A result other than OK shows the server's own message.
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "出现错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
            }
            // A body that is not JSON, such as an error page, is reported the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /** The installed app's versionCode (the manifest's android:versionCode). */
    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With 0 as the fallback, any server versionCode of 1 or more counts as newer.
            return 0;
        }
    }

    /** Tells the new versionName; 立即下载 hands the download url to the system. */
    private void showNoticeDialog(String versionName, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        builder.setMessage("发现新版本" + versionName + "，是否下载更新？");
        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The url is handed to the system as an ACTION_VIEW intent; this class does not
                // download anything itself.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton("以后再说", null);
        builder.show();
    }
}
