/*
 * Drives the lock window end to end under Robolectric. Each test starts LockService, sends a
 * screen-off broadcast and finds the LockScreenWindow among the views the shadow WindowManager
 * holds. It then acts through taps, synthetic touch drags, page switches and fired alarms. The
 * window and service fields are shared by the helpers, so screenOff must run before any helper
 * that reads the window. Time moves only through idle, which advances the paused main looper. Real
 * sleeps are used where work runs off the main thread: the wallpaper refresh and the flashlight.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.LockService;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.MainFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.StatusBar;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.UnlockFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.UnlockTimeoutManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.WeatherFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.Lock9View;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.LockViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

/** J3-J6, J21-J23: the lock window shown on screen off, and what is done on it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {
    /**
     * Set by sendScreenOff and read by every helper; null when no lock window was added.
     */
    private Application app;
    private LockScreenWindow window;
    /**
     * Kept so tearDown can destroy the service each test starts.
     */
    private ServiceController<LockService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These singletons keep the context of the first test's app; init them again for this app,
        // as ScreenLockApplication.onCreate does.
        for (Class<?> c : new Class<?>[] {LockScreenManager.class, UnlockTimeoutManager.class}) {
            // The static field is nulled so the init calls below build new instances bound to this
            // test's application.
            reset(c);
        }
        LockScreenManager.init(app);
        UnlockTimeoutManager.init(app);
        // Overlay permission and the locker switch start on; the visibility test turns each off in
        // turn.
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.setLockerEnabled(true);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Needs a static field named exactly "instance" on the class; otherwise reflection throws and
     * setUp fails.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void idle(long ms) {
        // Advances the looper clock by ms and runs every task due in that span, so delayed
        // animations and timeouts complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts LockService as the app does and turns the screen off. */
    private LockScreenWindow screenOff() {
        // The service is created and handed its start command as the app would start it, which
        // sets up its screen-off handling.
        service = Robolectric.buildService(LockService.class, LockService.getLockIntent()).create().startCommand(0, 1);
        return sendScreenOff();
    }

    private LockScreenWindow sendScreenOff() {
        // The 100 ms idle gives the broadcast's handling time to add the window.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        // Cleared first so a screen-off that adds no window yields null; if several lock windows
        // exist, the last one listed wins.
        window = null;
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LockScreenWindow) {
                window = (LockScreenWindow) v;
            }
        }
        return window;
    }

    private LockViewPager pager() {
        return (LockViewPager) window.findViewById(R.id.lock_screen_pager);
    }

    /**
     * Returns the first pager child of the type, or null when none matches.
     */
    private <T extends View> T page(Class<T> type) {
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (type.isInstance(pager().getChildAt(i))) {
                return type.cast(pager().getChildAt(i));
            }
        }
        return null;
    }

    private boolean dismissed() {
        // One second covers the dismiss animation; afterwards the window must no longer be shown.
        idle(1000);
        return !window.isShown();
    }

    private void setSecret(String secret, int type) {
        // The stored secret is the hash of the salt followed by the secret; in these tests type 1
        // goes with a PIN and 0 with a pattern.
        AppSettings.setPassword(ActivityUtils.hash(AppSettings.getPasswordSalt() + secret));
        AppSettings.setPasswordType(type);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenOffShowsWindowWithThreePages() throws Exception {
        assertNotNull(screenOff());
        assertTrue(window.isShown());
        assertEquals(3, pager().getChildCount());
        // A fresh install has no wallpaper yet: the bundled default picture is shown, and saved.
        Drawable first = pager().getBackground();
        // Compares the shown picture's centre with the bundled default image's top-left pixel.
        assertColor(BitmapFactory.decodeResource(app.getResources(), R.drawable.setting_wallpaper_background).getPixel(0, 0));
        // Waits up to about 2 s, with real sleeps and idling, for the background to be replaced
        // once the default picture is saved.
        for (int i = 0; i < 100 && pager().getBackground() == first; i++) {
            Thread.sleep(20);
            idle(10);
        }
        // The status bar is the last child, so it is drawn above the pager.
        assertTrue(window.getChildAt(window.getChildCount() - 1) instanceof StatusBar);
        assertNotNull(page(UnlockFrame.class));
        assertNotNull(page(MainFrame.class));
        assertNotNull(page(WeatherFrame.class));
        // Page 1 is the main page; page 0 is the unlock page the other tests switch to.
        assertEquals(1, pager().getCurrentItem());

        // A wallpaper applied later replaces it.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The bitmap is saved before the wallpaper info changes, so the refresh finds the red
        // image.
        WallpaperManager.saveWallpaperBitmap(red);
        WallpaperManager.getInstance().setCurrentWallpaper(new WallpaperInfo("file:///red.jpg"), false);
        idle(100);
        assertColor(Color.RED);
    }

    /** The lock screen's background picture has this colour (give or take the JPEG's loss). */
    private void assertColor(int expected) {
        // The pager background is a layer list whose first layer holds the picture.
        Bitmap shown = ((BitmapDrawable) ((LayerDrawable) pager().getBackground()).getDrawable(0)).getBitmap();
        int actual = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red, each within 8, and skip alpha. For RED,
        // red is 0xff and the other two are 0.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 8);
        }
    }

    @Test
    public void swipeToUnlockPageDismissesWithoutPassword() {
        screenOff();
        // With no password set, reaching the unlock page alone dismisses the window.
        pager().setCurrentItem(0);
        assertTrue(dismissed());
    }

    @Test
    public void slideUpDismissesInSlideUpMode() {
        // Index 1 is the setting under which, by this test's name, an upward slide unlocks.
        AppSettings.setUnlockMotionIndex(1);
        screenOff();
        MainFrame main = page(MainFrame.class);
        View text = main.findViewById(R.id.unlock_text);
        // Puts the text's top in MainFrame coordinates by adding its parent's top, 2 px inside;
        // this holds when the parent is a direct child of the frame.
        float y = ((View) text.getParent()).getTop() + text.getTop() + 2;
        drag(main, text.getLeft() + 2, y, y - main.getHeight() / 2f);
        assertTrue(dismissed());
    }

    /** A quick upward fling from fromY to toY. */
    private void drag(View view, float x, float fromY, float toY) {
        // Sends four events 20 ms apart: DOWN at fromY, MOVEs at one and two thirds, UP at toY.
        // For 400 to 100 the points are 400, 300, 200 and 100.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, fromY + (toY - fromY) * i / 3, 0));
        }
    }

    @Test
    public void notShownWithoutOverlayPermissionOrWhenDisabled() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission no window is added; the service still runs, so later
        // screen-offs use sendScreenOff directly.
        assertNull(screenOff());
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.setLockerEnabled(false);
        assertNull(sendScreenOff());
        AppSettings.setLockerEnabled(true);
        assertNotNull(sendScreenOff());
    }

    private void pin(String digits) {
        View pinView = window.findViewById(R.id.lock_pin_view);
        // Indexed by digit value, so character c maps to ids[c - '0'].
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : digits.toCharArray()) {
            pinView.findViewById(ids[c - '0']).performClick();
        }
        idle(300);
    }

    @Test
    public void pinUnlocksAndWrongPinsSuspend() {
        setSecret("1234", 1);
        screenOff();
        pager().setCurrentItem(0);
        idle(100);
        TextView notice = (TextView) window.findViewById(R.id.notice);
        assertEquals(app.getString(R.string.unlock_notice_input_pin), notice.getText().toString());
        pin("1111");
        assertEquals(app.getString(R.string.unlock_notice_wrong_pin), notice.getText().toString());
        // Four more wrong PINs make five in all.
        for (int i = 0; i < 4; i++) {
            pin("1111");
        }
        // The configured PatternWrongCount (5) suspends input; the right PIN is then ignored.
        assertEquals(app.getString(R.string.unlock_notice_too_many_time_pin), notice.getText().toString());
        pin("1234");
        assertTrue(window.isShown());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm scheduled for the suspension ends it, so the input notice returns.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        idle(100);
        assertEquals(app.getString(R.string.unlock_notice_input_pin), notice.getText().toString());
        pin("1234");
        assertTrue(dismissed());
    }

    private void draw(Lock9View view, int... nodes) {
        // Nodes 0 to 8 form a row-major 3x3 grid of square cells, a third of the shorter side,
        // centred in the view. Node 5 is column 2, row 1, at left + 2.5 cells and top + 1.5 cells.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2;
        float top = (view.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            float x = left + cell * (nodes[i] % 3 + 0.5f);
            float y = top + cell * (nodes[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // UP is sent at the last node's point, ending the gesture; the 600 ms idle lets the
            // check's notice or dismissal run.
            if (i == nodes.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(600);
    }

    @Test
    public void patternSetInSettingsUnlocks() {
        // Pattern nodes 0, 1, 2, 5 and 8 are the top row, then down the right column.
        setSecret("01258", 0);
        screenOff();
        pager().setCurrentItem(0);
        idle(100);
        Lock9View lock9 = (Lock9View) window.findViewById(R.id.lock_9_view);
        TextView notice = (TextView) window.findViewById(R.id.notice);
        // Two nodes are below the minimum length, so the too-short notice appears rather than the
        // wrong-pattern one.
        draw(lock9, 0, 1);
        assertEquals(app.getString(R.string.set_gesture_passwd_least), notice.getText().toString());
        draw(lock9, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.unlock_notice_wrong_pattern), notice.getText().toString());
        draw(lock9, 0, 1, 2, 5, 8);
        assertTrue(dismissed());
    }

    @Test
    public void flashlightIconFollowsTorch() throws Exception {
        // A camera reporting an available flash is added so that a torch can be switched on.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(flash)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", flash);
        screenOff();
        // The flashlight sits in the bottom drawer, which its handle opens.
        View drawer = window.findViewById(R.id.operation_area);
        // The drawer starts pushed down, closed; the handle click slides it fully into view.
        assertTrue(drawer.getTranslationY() > 0);
        window.findViewById(R.id.blank_handle).performClick();
        idle(500);
        assertEquals(0f, drawer.getTranslationY(), 0f);
        ImageView icon = (ImageView) window.findViewById(R.id.flashlight_icon);
        toggleFlashlight(true);
        assertEquals(R.drawable.main_flashlight_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        toggleFlashlight(false);
        assertEquals(R.drawable.main_flashlight, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private void toggleFlashlight(boolean on) throws InterruptedException {
        window.findViewById(R.id.flashlight_container).performClick();
        // The torch state changes asynchronously; this polls up to about 2 s, then waits and idles
        // so the icon update runs on the main thread.
        for (int i = 0; i < 100 && com.ihs.c.Flashlight.getInstance().isOn() != on; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        idle(100);
        assertEquals(on, com.ihs.c.Flashlight.getInstance().isOn());
    }

    @Test
    public void cameraSlideStartsCamera() {
        screenOff();
        // Drags the camera handle upward from 400 to 100, a fling like drag's.
        drag(window.findViewById(R.id.camera_container), 10, 400, 100);
        assertTrue(dismissed());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
    }

    @Test
    public void phoneSlideWithPinOpensDialerOnlyAfterUnlock() {
        setSecret("1234", 1);
        screenOff();
        drag(window.findViewById(R.id.phone_container), 10, 400, 100);
        idle(1000);
        // With a PIN set, the phone slide only moves to the unlock page; no activity starts until
        // the PIN is entered.
        assertEquals(0, pager().getCurrentItem());
        assertNull(shadowOf(app).getNextStartedActivity());
        pin("1234");
        assertTrue(dismissed());
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void closeForeverTurnsLockScreenOff() {
        screenOff();
        // Clears the double-tap guard's last click time.
        idle(60000);
        window.findViewById(R.id.lock_screen_img_setting).performClick();
        // The menu is the latest popup; the 1 s idle lets it show before its item is clicked.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        idle(1000);
        menu.getContentView().findViewById(R.id.txt_close_charging_boost).performClick();
        PopupWindow alert = shadowOf(app).getLatestPopupWindow();
        idle(1000);
        // Choosing close forever turns the lock-screen setting off and dismisses the window.
        alert.getContentView().findViewById(R.id.alert_close_forever).performClick();
        assertFalse(AppSettings.isLockScreenEnabled());
        assertTrue(dismissed());
    }
}
