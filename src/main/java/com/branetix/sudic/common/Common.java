/*
 * Holds app-wide static helpers that share one lazily opened private preferences store and one
 * cached editor. Zoom, the mode flag, throttle timestamps and per-file copy flags are all kept
 * there, and every setter commits right after its put. Bundled data assets are copied once into
 * internal storage and then opened read-only, and the byte helpers decode what is read. Other
 * helpers save view snapshots and bitmaps to external storage and register them with the media
 * store, and a registry keyed by command name sends commands to observers. Several methods use
 * activity_, so it must be set before they are called.
 */
package com.branetix.sudic.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.branetix.sudic.MainActivity;
import com.branetix.sudic.SudicApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Common {

	/**
	 * Used by getSystemMetrics, shotAndSaveView and saveImageToGallery(Bitmap) for window metrics,
	 * toasts and the application content resolver; those calls throw NullPointerException while it
	 * is null.
	 */
	public static MainActivity activity_;

	public static boolean isAdActivated;

	public static String data_folder="data";

	public static String temp_folder="";

	public static boolean isAdCsjMode_ = true;

	public static boolean canLoadSameUrl_ = false;
	
	public static final String CMD_SHOW_SPLASH_AD = "cmdShowSplashAd";

	public static final String CMD_SHOW_GDT_SPLASH_AD = "cmdShowGdtSplashAd";

	public static final String CMD_SHOW_CSJ_SPLASH_AD = "cmdShowCsjSplashAd";

	public static final String CMD_INIT_WEB_LONG_PRESS = "cmdInitWebLongPress";

	public static String AD_ACTIVATED_CODE = "cfg_AD_ACTIVATED_CODE";

	/**
	 * Both are created on first use, and every writer in this class shares the single cached
	 * editor.
	 */
	private static SharedPreferences s_the_cfg;
	private static SharedPreferences.Editor s_the_cfg_editor;
	private static String s_zoom_cfg_key = "zoomCfgKey";

	/**
	 * A stored 0, which is also the result when the key is absent, means unset and gives 100. Any
	 * other value is clamped to 100..300, so 50 gives 100, 450 gives 300 and 150 stays 150.
	 */
	public static int getZoom() {
		int nZoom = getCfg().getInt(s_zoom_cfg_key, 0);
		if (nZoom == 0) {
			return 100;
		}
		nZoom = nZoom < 100 ? 100 : nZoom;
		nZoom = nZoom > 300 ? 300 : nZoom;
		return nZoom;
	}

	/**
	 * The value is stored unclamped; getZoom applies the range only when reading.
	 */
	public static void saveZoom(int val) {
		getCfgWriter().putInt(s_zoom_cfg_key, val);
		getCfgWriter().commit();
	}
	public static SharedPreferences.Editor getCfgWriter() {
		if (s_the_cfg_editor == null) {
			s_the_cfg_editor = getCfg().edit();
		}
		return s_the_cfg_editor;
	}

	/**
	 * Decodes percent escapes as UTF-8 and turns '+' into a space. Any exception, such as a
	 * malformed escape, gives an empty string rather than propagating.
	 */
	public static String urlToTrueUrl(String url) {
		String trueurl = "";
		try {
			trueurl = java.net.URLDecoder.decode(url, "utf-8");
		} catch (Exception e2) {
			trueurl = "";
		}
		return trueurl;
	}
	
	/**
	 * Multiplies by the screen density, then adds 0.5 so the truncation rounds non-negative values.
	 * For example, 30 with a density of 3.0 gives (int)90.5 = 90.
	 */
	public static int dip2px(float dpValue) {
	    final float scale = SudicApplication.getInstance().getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	public static DisplayMetrics getSystemMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		activity_.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * The inverse of urlToTrueUrl: "a b" encodes to "a+b", which decodes back to "a b". Failures
	 * give an empty string.
	 */
	public static String trueUrlToUrl(String trueurl) {
		String url = "";
		try {
			url = java.net.URLEncoder.encode(trueurl, "utf-8");
		} catch (Exception e2) {
			url = "";
		}
		return url;
	}

	public static SharedPreferences getCfg() {
		if (s_the_cfg == null) {
			s_the_cfg = SudicApplication.getInstance().getSharedPreferences("sudic_cfg",
					Context.MODE_PRIVATE);
		}
		return s_the_cfg;
	}

	/**
	 * The first request for a name, while the flag "file_"+name is 0, copies assets/data/<name>
	 * over any existing file in the files directory. Later calls open the existing copy. Returns a
	 * read-only file that the caller must close, or null when any step throws.
	 */
	public static RandomAccessFile ReadFile(String filename) {
		RandomAccessFile raf = null;
		try {

			File the_file = null;
			String confKey = "file_" + filename;
			if (getCfg().getInt(confKey, 0) == 0) {
				the_file = new File(SudicApplication.getInstance().getFilesDir() + "/" + filename);
				InputStream is = SudicApplication.getInstance().getAssets().open("data/" + filename);
				FileOutputStream os = new FileOutputStream(the_file, false);
				byte[] buffer = new byte[65536];
				// Copying goes on until the asset's end, whatever size each read returns.
				int tmp_r;
				while ((tmp_r = is.read(buffer)) != -1) {
					if (tmp_r > 0) {
						os.write(buffer, 0, tmp_r);
					}
				}
				os.close();
				is.close();

				// The flag is set only after both streams close, so an exception during the copy
				// leaves it at 0 and the next call copies again.
				getCfgWriter().putInt(confKey, 1);
				getCfgWriter().commit();
			}

			the_file = new File(SudicApplication.getInstance().getFilesDir() + "/" + filename);
			raf = new RandomAccessFile(the_file, "r");
		} catch (Exception e) {
		}
		return raf;
	}

	/**
	 * Sizes the array from the file length cast to int. Returns null when ReadFile gives null or
	 * reading throws.
	 */
	public static byte[] ReadBytesOfFile(String filename) {
		byte[] bs = null;
		try {
			RandomAccessFile raf = ReadFile(filename);
			if (raf != null) {
				bs = new byte[(int) raf.length()];
				raf.read(bs);
				raf.close();
			}
		} catch (Exception e) {

			return null;
		}
		return bs;
	}

	/**
	 * Little-endian: byte 0 is the lowest. For example, {0x01, 0x02, 0, 0} gives 0x0201 = 513. The
	 * & 0xff masks stop a negative byte such as 0xFF from sign-extending to -1 and setting all the
	 * higher bits.
	 */
	public static int byteArrayToInt(byte[] bArray) {
		return bArray[0] & 0xff | (bArray[1] & 0xff) << 8 | (bArray[2] & 0xff) << 16
				| (bArray[3] & 0xff) << 24;
	}

	/**
	 * Same decoding starting at index; index + 3 must be within the array, otherwise
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static int byteArrayToInt(byte[] bArray, int index) {
		return bArray[index + 0] & 0xff | (bArray[index + 1] & 0xff) << 8
				| (bArray[index + 2] & 0xff) << 16 | (bArray[index + 3] & 0xff) << 24;
	}

	/**
	 * "UnicodeLittleUnmarked" is UTF-16 little-endian with no byte-order mark, so dataLength
	 * counts bytes, two per BMP character. Any failure returns "".
	 */
	public static String bytes2String(byte[] bytes, int offset, int dataLength) {
		try {
			return new String(bytes, offset, dataLength, "UnicodeLittleUnmarked");
		} catch (Exception e) {
			return "";
		}
	}

	public static String bytes2Utf8String(byte[] bytes, int offset, int dataLength) {
		String word;
		try {
			word = new String(bytes, offset, dataLength, "UTF-8");
		} catch (Exception e) {
			word = "";
		}
		return word;
	}

	/**
	 * Overwrites the named file in internal storage. Returns false after printing the stack trace
	 * when anything throws.
	 */
	public static boolean writeFile(String filename,byte[] bytes,int offset,int length)
	{
		try {
			File root = SudicApplication.getInstance().getFilesDir();
			File the_file = new File(root, filename);
			FileOutputStream out = new FileOutputStream(the_file);
			out.write(bytes,offset,length);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isFileExist(String filename)
	{
		File root = SudicApplication.getInstance().getFilesDir();
		File the_file = new File(root, filename);
		return the_file.exists();
	}
	public static void copyStr(String text, Context mContext) {
		// 获取系统剪贴板
		ClipboardManager clipboard = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
		ClipData clipData = ClipData.newPlainText("text", text);

		// 把数据集设置（复制）到剪贴板
		clipboard.setPrimaryClip(clipData);

		// Uses the application context so the toast does not depend on the caller's lifetime.
		Toast.makeText(mContext.getApplicationContext(), "已拷貝", Toast.LENGTH_SHORT).show();
	}

	// 保存bitmap到本地
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		String storePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "sudic";
		// mkdir creates only this last directory level.
		File appDir = new File(storePath);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Names built from the current milliseconds give distinct files for saves made at
		// different times.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The method's result is this compress outcome. An IOException gives false instead.
			boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			// 其次把文件插入到系统图库
			Uri uri = Uri.fromFile(file);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			return isSuccess;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * viewShot returns null for a null view, a zero measured size or a failed allocation; this
	 * method then shows a toast and saves nothing.
	 */
	public static void shotAndSaveView(View view) {
		Bitmap bmp = viewShot(view);
		if (bmp == null) {
			Toast.makeText(activity_, "只有查詢有結果後才能截圖哦", Toast.LENGTH_SHORT).show();
			return;
		}
		saveImageToGallery(bmp);
	}

	/**
	 * Measuring with UNSPECIFIED specs sizes the bitmap to the view's full content rather than its
	 * on-screen bounds. A zero width or height, or two failed allocations, gives null.
	 */
	public static Bitmap viewShot(View v) {
		Bitmap bmp = null;
		if (v == null)
			return null;
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, w);
		if (v.getMeasuredWidth() <= 0)
			return null;
		if (v.getMeasuredHeight() <= 0)
			return null;
		try {
			bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// Allocation is retried once after requesting garbage collection; if the retry also
			// fails, null is returned.
			System.gc();
			try {
				bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e1) {
				return bmp;
			}
		}
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		c.drawBitmap(bmp, 0, bmp.getHeight(), p);
		v.draw(c);
		return bmp;
	}

	/**
	 * Needs mounted external storage and writes a quality-100 JPEG into a subfolder. It then
	 * inserts the file into MediaStore, showing a success or failure toast, and broadcasts a scan
	 * request. Write errors return after printing the stack trace, with no toast.
	 */
	public static void saveImageToGallery(Bitmap bmp) {
		if (!(Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED))) {
			Toast.makeText(activity_, "sdcard未使用", Toast.LENGTH_SHORT).show();
			return;
		}
		File appDir = new File(Environment.getExternalStorageDirectory(), "小素典");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			MediaStore.Images.Media.insertImage(
					activity_.getApplication().getContentResolver(), file.getAbsolutePath(),
					fileName, null);
			Toast.makeText(activity_, "截圖成功", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			Toast.makeText(activity_, "截圖失敗", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		activity_.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	// 额外配置区
	private static String CFG_FANJIAN_MODE = "fanjianMode";

	/**
	 * True when the flag has never been saved.
	 */
	public static boolean isFanMode() {
		return getCfg().getBoolean(CFG_FANJIAN_MODE, true);
	}

	public static void setFanjianMode(boolean val) {
		getCfgWriter().putBoolean(CFG_FANJIAN_MODE, val);
		getCfgWriter().commit();
	}

	/**
	 * Lists are created on first registration for a command. Duplicates are kept, so an observer
	 * added twice is called twice, and nothing in this class removes registrations.
	 */
	private static Map<String, List<ICommonCmdObserver>> s_commonCmdObserver = new HashMap<String, List<ICommonCmdObserver>>();

	public static void addCommonCmdObserver(String cmd, ICommonCmdObserver observer) {
		List<ICommonCmdObserver> observers = s_commonCmdObserver.get(cmd);
		if (observers == null) {
			observers = new ArrayList<ICommonCmdObserver>();
			s_commonCmdObserver.put(cmd, observers);
		}
		observers.add(observer);
	}

	/**
	 * Observers are called in registration order, and null entries are skipped. A command with no
	 * registrations does nothing. size() is read on every pass, so an observer added to the same
	 * command during dispatch is also called in that pass.
	 */
	public static void callCommonCmd(String cmd, Object data) {
		List<ICommonCmdObserver> observers = s_commonCmdObserver.get(cmd);
		if (observers != null) {
			for (int i = 0; i < observers.size(); ++i) {
				ICommonCmdObserver observer = observers.get(i);
				if (observer != null) {
					observer.onCommonCmd(cmd, data);
				}
			}
		}
	}

	public static int su_fail = 1;
	public static int su_ok = 0;
	public static int su_nullptr = 2;
	public static int su_overflow = 3;
	public static int su_unknown = -1;
	public static int su_unload = 4;

	public static int su_format_type_count = 8;
	public static int su_format_word = 0;
	public static int su_format_link = 1;
	public static int su_format_image = 2;
	public static int su_format_comment = 3;
	public static int su_format_book = 4;
	public static int su_format_ex1 = 5;
	public static int su_format_ex2 = 6;
	public static int su_format_ex3 = 7;

	public static int dic_type_fixed = 4;
	public static int dic_type_no_word = 8;
	public static int dic_type_one = 1;
	public static int dic_type_more = 2;

	/**
	 * Returns true when fewer than msecond milliseconds have passed since the time stored under
	 * key, and leaves that time unchanged. Otherwise it stores now and returns false. With msecond
	 * 60000 and a stored time t, a call at t+30000 gives true and a call at t+61000 gives false
	 * and stores t+61000. A key that was never set reads as 0, so the first call gives false.
	 */
	public static boolean isCfgTooShort(String key, long msecond) {
		long oldTime = getCfg().getLong(key, 0);
		long nowTime = System.currentTimeMillis();
		if ((nowTime - oldTime) < msecond) {
			return true;
		}
		getCfgWriter().putLong(key, nowTime);
		getCfgWriter().commit();
		return false;
	}

	/**
	 * Stamps the current time unconditionally, so the next isCfgTooShort for this key measures
	 * from here.
	 */
	public static void putCfgNowToTooShort(String key) {
		long nowTime = System.currentTimeMillis();
		getCfgWriter().putLong(key, nowTime);
		getCfgWriter().commit();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Writes a quality-90 JPEG to <external>/<package>/photo_<millis>.jpg. It then builds the URI,
	 * copies the file into the album, and returns the URI. IO failures are caught here and give
	 * null.
	 */
	public static Uri saveBitmap(Context applicationContext, Bitmap bitmap) throws IOException {
		String packageName = applicationContext.getPackageName();
		String path = Environment.getExternalStorageDirectory().toString() + File.separator
				+ packageName;  //sd卡根目录
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File photo = new File(file, "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(photo);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
				fileOutputStream.flush();
			}
			fileOutputStream.close();

			Uri uri = toUri(applicationContext, photo);
			updatePhotoAlbum(applicationContext, photo);
			return uri;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void updatePhotoAlbum(Context applicationContext, File photo) {
		// On API 29 and later, a MediaStore row under DCIM is given the file name and a MIME type
		// taken from the name, and the file's bytes are copied into it. If the insert returns
		// null, the method stops.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//如果是29以上的版本
			ContentValues values = new ContentValues();
			//表示插入图片的名称
			values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
			//表示文件类型
			String mimeType = getMimeType(photo);
			values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
			//表示图片插入的路径
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
			//MediaStore专门保存媒体文件的位置(这里时往该位置插入上面write对象相关配置)
			ContentResolver contentResolver = applicationContext.getContentResolver();
			//插入/添加
			Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (insert == null) {
				return;
			}
			OutputStream outputStream = null;
			try {
				outputStream = contentResolver.openOutputStream(insert);
				//复制文件IO流
				FileInputStream io = new FileInputStream(photo);
				FileUtils.copy(io, outputStream);
				io.close();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Before API 29, the scanner indexes the file where it is, as image/jpeg, and the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(applicationContext.getApplicationContext(), new String[]{photo.getAbsolutePath()}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
		}
	}
	/**
	 * 根据文件获取mimeType
	 */
	public static String getMimeType(File photo) {
		// The type is looked up from the file name's extension, so ".jpg" maps to an image type;
		// an unknown extension can give null.
		java.net.FileNameMap fileNameMap = java.net.URLConnection.getFileNameMap();
		return fileNameMap.getContentTypeFor(photo.getName());
	}

	public static Uri toUri(Context applicationContext, File photo) {
		Uri uri;
		// From API 24, a FileProvider content URI with authority "<package>.fileprovider" is
		// returned, and that authority must match a declared provider. Older versions get a file
		// URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(applicationContext, applicationContext.getApplicationInfo().packageName + ".fileprovider", photo);
		} else {
			uri = Uri.fromFile(photo);
		}
		return uri;
	}
}
