/*
 * Static helpers used across the app: toast and emptiness checks, regex validation of phone,
 * payment account, ID and name input, a checksum test for bank card numbers, server date
 * reformatting, external storage paths, a background image download reported through a Handler,
 * and drawing short text onto a square bitmap. None keeps state between calls.
 */
package com.ixretec.dreamtime.tool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import com.ixretec.dreamtime.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StaticTool {

	public static void setToast(Context context, String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * true when the string has text
	 */
	public static boolean isTextNotEmpty(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * true when the field has text
	 */
	public static boolean isEditTextNotEmpty(EditText editText) {
		return isTextNotEmpty(editText.getText().toString());
	}

	public static boolean isMobileNumber(String number) {
		// Accepts exactly 11 digits with a leading 1.
		return number.matches("^1\\d{10}$");
	}

	public static boolean isAlipayNumber(String number) {
		return isMobileNumber(number)
				|| number.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	}

	public static boolean isIdNumber(String number) {
		// Accepts 18 characters whose last may be a digit or X in either case, or exactly 15
		// digits.
		return number.matches("^\\d{17}[\\dXx]$") || number.matches("^\\d{15}$");
	}

	public static boolean checkBankCard(String cardId) {
		if (!cardId.matches("^\\d{16,19}$")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		// Luhn check: walking from the last digit, every second digit is doubled and 9 is taken
		// off when the result exceeds 9, e.g. 7 becomes 14 then 5. For 4111111111111111 the eight
		// undoubled 1s give 8, the seven doubled 1s give 14 and the doubled 4 gives 8, a sum of
		// 30, so the number passes.
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int n = cardId.charAt(i) - '0';
			if (twice) {
				n *= 2;
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	public static boolean checkNameChese(String name) {
		// Requires two or more characters in the common CJK ideograph range.
		return name.matches("^[\\u4e00-\\u9fa5]{2,}$");
	}

	public static String formattoData(String date) throws ParseException {
		return formattoData(DreamKeys.DREAM_STANDARD_DATE, date);
	}

	/**
	 * @param pattern the output pattern
	 * @param date a server date, "-" or "/" separated, with or without a time
	 */
	public static String formattoData(String pattern, String date) throws ParseException {
		String str = date.replace("/", "-");
		Date d;
		try {
			// The date-and-time pattern is tried first; if it fails the date-only pattern is used,
			// and a failure there propagates to the caller.
			d = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_TIME).parse(str);
		} catch (ParseException e) {
			d = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE).parse(str);
		}
		return new SimpleDateFormat(pattern).format(d);
	}

	public static File getlocatFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Returns null when external storage is not mounted; otherwise a dreamtime folder at
			// its root, created if absent.
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory(), "dreamtime");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static String getPath(Context context, Uri uri) {
		// For content URIs the path is looked up in the media DATA column and is null when no row
		// comes back; any other scheme returns the URI's own path.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			return path;
		}
		return uri.getPath();
	}

	public static void saveToTocalImage(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String path = null;
				try {
					File dir = getlocatFile();
					if (dir == null) {
						dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						dir.mkdirs();
					}
					File file = new File(dir, System.currentTimeMillis() + ".jpg");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(6000);
					InputStream inputStream = conn.getInputStream();
					OutputStream outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.close();
					inputStream.close();
					conn.disconnect();
					path = file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message goes out on every run: obj holds the saved file's path, or null if any
				// step failed.
				Message message = handler.obtainMessage();
				message.obj = path;
				handler.sendMessage(message);
			}
		}.start();
	}

	public static Bitmap TextViewToImage(String text, Context context) {
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(context.getResources().getColor(R.color.yellow));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Longer text gets a smaller size so it fits the 120-pixel square.
		paint.setTextSize(text.length() > 3 ? 24 : 30);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centers the glyphs vertically on y = 60.
		canvas.drawText(text, 60, 60 - (fm.ascent + fm.descent) / 2, paint);
		return bitmap;
	}
}
