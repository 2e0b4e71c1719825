/*
 * When run, and only on Wi-Fi, uploads one crash-report zip from the crash directory as a
 * multipart POST and deletes it only when the server returns 200. run() creates the HttpClient and
 * shuts down its connection manager in finally. uploadCrashReport uses the client it is given and
 * returns the status code. Exceptions are caught and printed, so a failed upload leaves the file
 * for a later run.
 */
package com.evrovan.androidtool.crashreport;

import android.content.Context;

import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.receiver.network.NetChangeWorker;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Constants;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CrashReportWorker implements NetChangeWorker {
    private static final String TAG = "a";
    @Override
    public void run(Context c) {
        // Nothing happens unless Wi-Fi is connected.
        if (!NetworkUtil.isWifiConnected(c)) {
            return;
        }
        HttpClient httpclient = new DefaultHttpClient();
        try {
            File f = new File(Constants.CRASH_REPORT_DIR);
            if (f != null && f.isDirectory()) {
                File[] files = f.listFiles();
                // only the first zip archive found is uploaded per run
                for (File tmp : files) {
                	LogUtil.d(TAG, "file " + tmp.length());
                    if (tmp.isFile() && tmp.getName().endsWith(".zip")) {
                    	// The upload URL carries the app's version name from PBManager.
                    	String pingback = AppConstants.BASE + "recv_p2pcrash.php?software=androidtool&ver=" + PBManager.getInstance().mVersionName;
						// Only a 200 response deletes the zip; any other code keeps it. The loop
						// breaks after the first zip either way, so the remaining files wait for
						// later runs.
						if (200 == uploadCrashReport(httpclient,
								tmp, tmp.getName(), pingback)) {
							tmp.delete();
						}
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections whether the upload succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @SuppressWarnings("deprecation")
	public int uploadCrashReport(HttpClient httpclient, File file, String filename, String url) throws ClientProtocolException, IOException {
        HttpPost httppost = new HttpPost(url);
        // The file is sent as a multipart part named "report".
        MultipartEntity reqEntity = new MultipartEntity();
        FileBody fileBody = new FileBody(file);
        reqEntity.addPart("report", fileBody);
        httppost.setEntity(reqEntity);
        // The request line and file name are logged to a separate file.
        LogUtil.toFile(TAG, "executing request " + httppost.getRequestLine() + " filename " + filename, "CrashReportWorker.txt");
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        int statuscode = response.getStatusLine().getStatusCode();
        LogUtil.d(TAG, response.getStatusLine() + "");
        if (resEntity != null) {
            // The status code is read first; consuming the body then releases the connection.
            resEntity.consumeContent();
        }
        return statuscode;
    }
}
