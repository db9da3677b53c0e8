/*
 * Downloads an APK in the background and then starts the package installer on it, or offers to try
 * again. onPreExecute shows an indeterminate progress dialog. doInBackground streams the first
 * execute argument's URL into a download folder on external storage. onPostExecute dismisses the
 * dialog and either opens the file or shows the retry dialog. setContext and setVersion must both
 * be called before execute: the dialog needs the context, and the file is named after the version.
 */
package com.draremex.other;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import taxitime.drivernew.R;

/**
 * Downloads the APK of a new version and hands it to the package installer.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {
	private Context context;
	/**
	 * A double, so the file name is its Double.toString form: version 1.5 gives 1.5.apk, and
	 * version 2 gives 2.0.apk.
	 */
	private double version;
	private String url;
	private ProgressDialog progDailog;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setVersion(double version) {
		this.version = version;
	}

	@Override
	protected void onPreExecute() {
		progDailog = ProgressDialog.show(context, "", context.getResources().getString(R.string.t_update_download), true);
	}

	@Override
	protected File doInBackground(String... params) {
		// Kept in a field so that the retry button in onPostExecute can hand the same URL to a new
		// task.
		url = params[0];
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// Any status but 200 returns null, which onPostExecute treats exactly like a failed
			// download.
			if (response.getStatusLine().getStatusCode() != 200) return null;
			File dir = new File(Environment.getExternalStorageDirectory(), "download");
			dir.mkdirs();
			File apk = new File(dir, version + ".apk");
			InputStream is = response.getEntity().getContent();
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File apk) {
		// The dialog is dismissed on both outcomes, before the result is looked at.
		progDailog.dismiss();
		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK lets the installer be started from a context that need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			new AlertDialog.Builder(context)
				.setTitle(R.string.t_update_interrupted)
				.setMessage(R.string.t_update_interrupted_message)
				.setPositiveButton(R.string.btn_update_repeat, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An AsyncTask can be executed only once, so a retry builds a fresh task
						// with the same context, version and URL.
						UpdateApp repeat = new UpdateApp();
						repeat.setContext(context);
						repeat.setVersion(version);
						repeat.execute(url);
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.show();
		}
	}
}
