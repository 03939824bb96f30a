/*
 * Backs up the values returned by BillingConfiguration.getAll() as a JSON file on external storage
 * and restores them. saveData runs writeData on a new thread, and writeData and readData are
 * synchronized on the class, so a write and a read never interleave. getDateFormSD reads the file
 * back and puts each value into BillingConfiguration by its JSON type.
 */
package com.gardatra.mobilewoniu.utils;

import android.os.Environment;

import com.gardatra.mobilewoniu.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IOUtil {
	/**
	 * Fixed when the class loads; writeData creates the directory if it is missing, and readData
	 * does not.
	 */
	public final static File dir = new File(Environment
			.getExternalStorageDirectory() + "/SnailSheild/data");

	public static void saveData() {
		new Thread() {
			public void run() {
				writeData();
			};
		}.start();
	}

	private static synchronized void writeData() {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		PrintWriter writer = null;
		try {
			File file = new File(dir, "snailshield.data");
			// PrintWriter(File) truncates an existing file, so each save replaces the whole
			// backup.
			writer = new PrintWriter(file);
			L.i("开始写入");
			BillingConfiguration config = new BillingConfiguration();
			Map<String, ?> data = config.getAll();
			// Written as JSON with each value's own type (string, boolean, int), so that
			// getDateFormSD puts back what was there.
			JSONObject json = new JSONObject();
			for (String key : data.keySet()) {
				// The first-run flag is left out of the backup, so a restore never brings it back.
				if (App.PREFERENCE_FIRST_RUN.equals(key))
					continue;
				json.put(key, data.get(key));
			}
			writer.write(json.toString());
			writer.flush();
			L.i("写完了");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	private static synchronized String readData() {
		File file = new File(dir, "snailshield.data");
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				L.i("开始读取");
				String tempString = null;
				StringBuilder sb = new StringBuilder();
				// Lines are joined without separators, which is enough because
				// JSONObject.toString() writes everything on one line.
				while ((tempString = reader.readLine()) != null)
					sb.append(tempString);
				L.i("读取完毕：" + sb.toString());
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Returns null when the file is missing or reading fails, and getDateFormSD then restores
		// nothing.
		return null;
	}

	public static void getDateFormSD() {
		try {
			String json = readData();
			if (json != null) {
				JSONObject data = new JSONObject(json);
				JSONArray keys = data.names();
				BillingConfiguration config = new BillingConfiguration();
				int i = 0;
				while (i < keys.length()) {
					String key = keys.getString(i);
					Object value = data.get(key);
					// A Long or Double goes to the else branch and is stored as text, so
					// 3000000000 comes back as "3000000000".
					if (value instanceof Boolean)
						config.putBoolean(key, (Boolean) value, true);
					else if (value instanceof Integer)
						config.putInt(key, (Integer) value, true);
					else
						config.putString(key, data.getString(key));
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
