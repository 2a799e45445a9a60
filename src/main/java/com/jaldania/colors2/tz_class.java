/*
 * Small device and app queries for the game: opening the store rating page, reading the Android
 * ID, checking for an installed package, and getting the package name, the time-zone offset and
 * the UI language. It also saves or loads a string in a file on external storage. Most methods go
 * through RunnerActivity.CurrentActivity and need it set. Yes/no answers come back as 1.0 or 0.0.
 */
package com.jaldania.colors2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class tz_class {
	/**
	 * Tries the store app's market link first and falls back to the web page when no activity
	 * handles it. It returns 1.0 either way, while a failure of the fallback propagates.
	 */
	public double rateApp()
	{
		try {
			Intent rateIntent = rateIntentForUrl("market://details");
			RunnerActivity.CurrentActivity.startActivity(rateIntent);
		}
		catch (ActivityNotFoundException e) {
				Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
				RunnerActivity.CurrentActivity.startActivity(rateIntent);
		}
		return(1.0);
	}
	private Intent rateIntentForUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, RunnerActivity.CurrentActivity.getPackageName())));
		// NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK opens it in its
		// own task; from Lollipop on NEW_DOCUMENT is used, and before it CLEAR_WHEN_TASK_RESET.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
				Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT :
				Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
		intent.addFlags(flags);
		return intent;
	}
	public  String tz_get_id()
	{
		String android_id = "";
		Log.i("yoyo", "-----------------------------------------------------------------");
		android_id = Settings.Secure.getString(RunnerActivity.CurrentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i("yoyo", "-----------------------------------------------------------------");
		return(android_id);
	}
	
	public  double check_pack(String pack)
	{
		boolean app_installed = false;
		PackageManager pm = RunnerActivity.CurrentActivity.getPackageManager();
		try {
			// The lookup throws NameNotFoundException when the package is absent, which gives 0.0.
			pm.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}

		if(app_installed)
			return 1.0;
		else
			return 0.0;
	}

	public  String get_name()
	{
		return(RunnerActivity.CurrentActivity.getPackageName());
	}
	
	public  double get_tz()
	{
		int delta = 0;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// Raw offset in milliseconds from UTC without daylight saving, for example 7200000 for
		// UTC+2 even in summer.
		delta =tz.getRawOffset();
		return(delta );
	}
	public  String get_loc()
	{
		Locale locale = RunnerActivity.CurrentActivity.getResources().getConfiguration().locale;
		// Returns only the language code, for example "en".
		String language = locale.getLanguage();
		Log.i("yoyo", "-------+++++++++++++++++++++_____________________");
		tz_get_id();
		Log.i("yoyo", "-------+++++++++++++++++++++_____________________");
		return(language);
	}
		
	
	public void save_reg(String dt)
	{
		// Creates the hidden .jaldania folder at the root of external storage when it is missing;
		// if that fails, the write below fails and is logged.
		String dir = Environment.getExternalStorageDirectory()+"/.jaldania";
		File dv = new File(dir);
		if (!dv.exists()) 
            dv.mkdir();
			
		String path = Environment.getExternalStorageDirectory()+"/.jaldania/dataenc.bin";
        try {
            // Written to the full path in the folder made above; a failure is logged, not thrown.
            FileOutputStream outputStream =new FileOutputStream(path);

            // Writes with the default charset and replaces any earlier content.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(dt);
            outputStreamWriter.close();  
		}
        catch (IOException e) {
            Log.e("yoyo", "File write failed: " + e.toString());
        }
	}
	/**
	 * Reads the file saved by save_reg, joining lines without newlines, so "a\nb" comes back as
	 * "ab"; a missing or unreadable file gives "".
	 */
	public String get_reg()
	{
		String data = "";
		String path = Environment.getExternalStorageDirectory()+"/.jaldania/dataenc.bin";
		try {
			InputStream inputStream =  new FileInputStream(path);
			if ( inputStream != null ) {
			  InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			  BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			  String receiveString = "";
			  StringBuilder stringBuilder = new StringBuilder();
			  while ( (receiveString = bufferedReader.readLine()) != null ) {
				stringBuilder.append(receiveString);
			  }
			  inputStream.close();
			  data = stringBuilder.toString();
			}
		  }
		  catch (FileNotFoundException e) {
			Log.e("yoyo", "File not found: " + e.toString());
		  } catch (IOException e) {
			Log.e("yoyo", "Can not read file: " + e.toString());
		 }
		return(data);
	}
}
