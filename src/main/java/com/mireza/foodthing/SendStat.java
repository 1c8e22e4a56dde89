package com.mireza.foodthing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The studio's statistics and its own ad: requestData tells the studio's server that this app
 * runs and keeps the ad it answers with; showAD shows that ad.
 */
public class SendStat {

    private final Activity activity;
    private String adText, adLink;

    public SendStat(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends this app's package name to the server, off the main thread. The answer is an ad:
     * {"text": ..., "link": ...}.
     */
    public void requestData() {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... url) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                        return new JSONObject(body.toString("UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.w("SendStat", "no answer from " + url[0], e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject ad) {
                if (ad != null) {
                    adText = ad.optString("text");
                    adLink = ad.optString("link");
                }
            }
        }.execute(activity.getString(R.string.stat_url) + "?app=" + URLEncoder.encode(activity.getPackageName()));
    }

    /**
     * Shows the server's ad ms milliseconds later; with no answer from the server nothing shows.
     */
    public void showAD(int ms) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adText == null) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(adText)
                        .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }, ms);
    }
}
