package com.qx.qgbox.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class ScreenUtils {

	public static int mDisplayWidth;
	public static int mDisplayHeight;
	private static Method getInitialDisplaySizeMethod;
	private static Method getBaseDisplaySizeMethod;
	private static Method getDefaultDisplayRotationMethod;
	static {
		initMethodAndroidD();
	}

	private static Object windowManagerService;

	private static void initMethodAndroidD() {
		try {
			Class<?> cStub = Class.forName("android.view.IWindowManager$Stub");
			// 找到android.os.ServiceManager的getService方法
			Method getService = Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class);
			// 调用getService获取RemoteService里面的服务对象的引用
			Object object = getService.invoke(null, Context.WINDOW_SERVICE);
			Method asInterface = cStub.getMethod("asInterface", IBinder.class);
			windowManagerService = asInterface.invoke(null, object);
			Class cIActivityManager = windowManagerService.getClass();
			getDefaultDisplayRotationMethod = cIActivityManager.getMethod("getDefaultDisplayRotation");
			getInitialDisplaySizeMethod = cIActivityManager.getMethod("getInitialDisplaySize", int.class, Point.class);
			getBaseDisplaySizeMethod = cIActivityManager.getMethod("getBaseDisplaySize", int.class, Point.class);
		} catch (Exception e) {
			MyLog.e("IWindowManager reflect err" + e);
		}
	}

	public static int[] initWidthHeight(boolean init) {
		int[] ret = new int[]{};

		try {
			if(init || ScreenUtils.mDisplayWidth == 0 || ScreenUtils.mDisplayHeight == 0) {
				ret = initFromIWindowManager();
				if (ret == null) {
					ret = initFromDisplayMetrics();
				}
			}else{
				ret = new int[]{ScreenUtils.mDisplayWidth,ScreenUtils.mDisplayHeight};
			}
		}catch (Exception e){
			e.printStackTrace();
			MyLog.e("e:"+e.getMessage());
		}
		return ret;
	}

	public static int[] initFromIWindowManager() {
		try {
			Point phyDispSize = new Point();
			Point baseDispSize = new Point();
			getInitialDisplaySizeMethod.invoke(windowManagerService, Display.DEFAULT_DISPLAY, phyDispSize);
			getBaseDisplaySizeMethod.invoke(windowManagerService, Display.DEFAULT_DISPLAY, baseDispSize);
			if (baseDispSize.y < phyDispSize.y && baseDispSize.y > 0) {
				MyLog.e("getScreenSizeByIWindow over x=" + baseDispSize.x + ", y=" + baseDispSize.y);
				return baseDispSize.y > baseDispSize.x ? new int[]{baseDispSize.y, baseDispSize.x} : new int[]{baseDispSize.x, baseDispSize.y};
			} else if (phyDispSize.y > 0) {
				MyLog.e("getScreenSizeByIWindow phy x=" + phyDispSize.x + ", y=" + phyDispSize.y);
				return phyDispSize.y > phyDispSize.x ? new int[]{phyDispSize.y, phyDispSize.x} : new int[]{phyDispSize.x, phyDispSize.y};
			}

		} catch (Exception error) {
			MyLog.e("getScreenSizeByIWindow err=" + error);
		}

		return null;
	}

	public static int[] initFromDisplayMetrics() {
		final int[] ret = new int[2];

		WindowManager winManager = (WindowManager) MyApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
		final Display display = winManager.getDefaultDisplay();
		Point outSize = new Point();
		display.getRealSize(outSize);

		if (outSize.x > outSize.y) {
			ret[0] = outSize.x;
			ret[1] = outSize.y;
		} else {
			ret[0] = outSize.y;
			ret[1] = outSize.x;
		}

		return ret;
	}

	public static void initWH() {
		if (mDisplayWidth == 0 || mDisplayHeight == 0) {
			int[] retV = initWidthHeight(false);
			mDisplayWidth = retV[0];
			mDisplayHeight = retV[1];
		}
	}

	public ScreenUtils(Intent intent, SaveCallback callback) {
		saveCallback = callback;
		initWH();
		mediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, intent);
	}
	protected MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private ImageReader imageReader;
	private final SaveCallback saveCallback;

	public void startSaveImage(String path, SaveCallback saveCallback) {
		MyApplication.getApplication().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initImageReader();
			}
		},5);
		saveImage(path, saveCallback, MyApplication.getApplication().getHandler());
	}

	@SuppressLint("WrongConstant")
	private void initImageReader() {
		try {
        	imageReader = ImageReader.newInstance(mDisplayWidth, mDisplayHeight, 1, 4);
			virtualDisplay = mediaProjection.createVirtualDisplay("screen-Zv",
					mDisplayWidth, mDisplayHeight, Resources.getSystem().getDisplayMetrics().densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
			MyLog.e("a:"+imageReader);
			MyLog.e("c:"+virtualDisplay);

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("e:e"+e.getMessage());
		}
	}

	public static void saveBMP2PNG(Bitmap bitmap, int quality, String filePath) {
        if(TextUtils.isEmpty(filePath)) return;
		try{
			File file = new File(filePath);
			File dir = file.getParentFile();
			if(!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			fos.flush();
			fos.close();
		}catch(Throwable throwable){
			throwable.printStackTrace();
		}
	}

	public void saveImage(String filePath, SaveCallback saveCallback, Handler handler) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Image image = getImageReader(ScreenUtils.this).acquireLatestImage();
					MyLog.e("v0_1:"+image);
					if(image != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									int width = image.getWidth();
									int height = image.getHeight();
									final Image.Plane[] planes = image.getPlanes();
									final ByteBuffer buffer = planes[0].getBuffer();
									int pixelStride = planes[0].getPixelStride();
									int rowStride = planes[0].getRowStride();
									int rowPadding = rowStride - pixelStride * width;

									// create bitmap
									Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
									bmp.copyPixelsFromBuffer(buffer);
									Bitmap bitmap2 = Bitmap.createBitmap(bmp, 0, 0, width, height);
									MyLog.e("v0_3:" + bitmap2);
									if (bitmap2 != null) {
                                        Thread.sleep(20);
										saveCallback.saveSuccess(bitmap2);
									}
									if (!bmp.isRecycled()) {
										bmp.recycle();
									}
									getVirtualDisplay(ScreenUtils.this).release();
									getImageReader(ScreenUtils.this).close();
								} catch (Exception e) {
									MyLog.e("e:" + e.toString());
									saveCallback.saveFail();
									getVirtualDisplay(ScreenUtils.this).release();
									getImageReader(ScreenUtils.this).close();
								}
							}
						}).start();
					}else {
						saveImage(filePath, saveCallback, handler);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		},30);
    }


	private MediaProjectionManager getMediaProjectionManager() {
		return (MediaProjectionManager) MyApplication.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

	private static ImageReader getImageReader(ScreenUtils screenUtils) {
		return screenUtils.imageReader;
	}

	private static VirtualDisplay getVirtualDisplay(ScreenUtils screenUtils) {
		return screenUtils.virtualDisplay;
	}

	private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			final Image image = reader.acquireLatestImage();
			final Image.Plane[] planes = image.getPlanes();
			final ByteBuffer buffer = planes[0].getBuffer();
			int offset = 0;
			int count = buffer.remaining();
			byte[] bytes = new byte[count];
			buffer.get(bytes);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, count);
			saveCallback.saveSuccess(bitmap);
			getVirtualDisplay(ScreenUtils.this).release();
			getImageReader(ScreenUtils.this).close();
			image.close();
		}
	};
	public interface SaveCallback {
		public void saveSuccess(Bitmap bitmap);
		public void saveFail();
	}
}
