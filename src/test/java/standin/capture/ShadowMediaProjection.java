// Host side of the phone's screen capture, which Robolectric does not have: a plain stand-in. The
// user's consent gives back a projection token (consentGiven), MediaProjectionManager makes the
// app's MediaProjection from it, and the projection's virtual display puts a frame of the phone's
// screen (one plain colour, of the size asked for) into the surface the app gives it. The app's
// ImageReader then hands out an image whose plane holds that frame's pixels, 4 bytes each (R, G,
// B, A: the RGBA_8888 the app's reader is made with). When the app has read the frame and
// released the display, the host prints one line. Named in robolectric.properties, so every test
// and the start command have it.
package standin.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    /** The result extra that carries the projection token, as MediaProjectionManager reads it. */
    private static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";
    /** What the phone's screen shows in a frame. */
    private static final int SCREEN_COLOR = Color.rgb(0x20, 0x60, 0x30);
    /** The surfaces a virtual display put a frame into; once the app has read it, the size it read ("W x H"). */
    private static final Map<Surface, String> framesRead = Collections.synchronizedMap(new WeakHashMap<>());

    /** What the phone gives back when the user allows the capture: a result carrying a projection token. */
    public static Intent consentGiven() {
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_MEDIA_PROJECTION, new Binder());
        return new Intent().putExtras(extras);
    }

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        // the token is the host's own: no system projection service to start
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        VirtualDisplay display = displays.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        int displayId = display.getDisplay().getDisplayId();
        framesRead.put(surface, "");
        // the screen's frame goes into the app's surface
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        displays.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayRemoved(int id) {
                if (id != displayId) {
                    return;
                }
                displays.unregisterDisplayListener(this);
                String read = framesRead.remove(surface);
                if (read != null && !read.isEmpty()) {
                    System.out.println("host: the app captured the screen (" + read + ")");
                }
            }

            @Override
            public void onDisplayAdded(int id) {
            }

            @Override
            public void onDisplayChanged(int id) {
            }
        }, null);
        return display;
    }

    /** The images the app's ImageReader hands out: one plane holding the frame put into its surface. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowCapturedImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws ClassNotFoundException {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            int width = reader.getWidth();
            int height = reader.getHeight();
            framesRead.replace(reader.getSurface(), width + " x " + height);
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            while (pixels.hasRemaining()) {
                pixels.put((byte) Color.red(SCREEN_COLOR)).put((byte) Color.green(SCREEN_COLOR))
                        .put((byte) Color.blue(SCREEN_COLOR)).put((byte) Color.alpha(SCREEN_COLOR));
            }
            pixels.rewind();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, width * 4),
                    ClassParameter.from(int.class, 4), ClassParameter.from(ByteBuffer.class, pixels)));
            return planes;
        }
    }
}
