/*
 * Tests the settings screens under Robolectric by building the real activities, clicking their
 * views and checking AppSettings, AnalyticsPrefs, dialogs, toasts and the intents and services
 * recorded on the shadow application. click() idles the main looper after each tap, so handlers
 * that post work have finished by the time a test asserts. nextStarted() and lockServiceIn() take
 * intents off the shadow's queues until one matches, so intents read this way are gone for later
 * calls. The sync-service tests use reflection to attach a DataSyncService binder inside
 * DataSyncer. The RemoteConfig test changes a shared map in place and restores the value in a
 * finally block.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncService;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.IDataSyncInterface;
import com.prisanex.theme.privacy.flash.light.lock.screen.LockService;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.SetPasswordActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.feedback.SettingFeedbackActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.CloseSysLockGuideActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AnalyticsPrefs;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.FloatingWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.Lock9View;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** One test per settings job (J1, J2, J7, J8, J24-J28), driven through the screens' own views. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static String toastText() {
        // Reads the text from the toast's custom layout (R.id.toast_text), not from a plain toast
        // message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given span of Robolectric's
        // virtual clock; 0 runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private SettingMainActivity launchMain(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // idle then runs work posted during those steps.
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, intent).setup().get();
        idle(0);
        return main;
    }

    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        // Pops started-activity intents one at a time and drops the ones that do not match.
        // Returns null once the queue is empty, and callers that read the result then fail.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private boolean lockServiceIn(boolean started) {
        Intent intent;
        // When started is true this reads the started-services queue, otherwise the
        // stopped-services queue. An intent matches when its action equals the action of
        // LockService.getLockIntent().
        while ((intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (LockService.getLockIntent().getAction().equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the drawer, taps the item, and lets the drawer finish closing. */
    private void drawerItem(SettingMainActivity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false skips the animation. Closing the drawer again after the click leaves it in
        // a settled state for the next call.
        drawer.openDrawer(GravityCompat.START, false);
        click(main, id);
        drawer.closeDrawer(GravityCompat.START, false);
        idle(0);
    }

    @Test
    public void j1_launcherOpensMainScreenWithFourTabs() {
        AppSettings.setLockerEnabled(true);
        Activity launcher = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        // The launcher activity must forward to the main screen with the first-launch flag set and
        // finish itself.
        Intent first = nextStarted(SettingMainActivity.class);
        assertTrue(first.getBooleanExtra("EXTRA_IS_FIRST_LAUNCH", false));
        assertTrue(launcher.isFinishing());

        SettingMainActivity main = launchMain(first);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof WallpaperTabsFragment);
        // Each tab's fragment is expected at index i + 1, because index 0 holds the
        // WallpaperTabsFragment that was added first. For example, tab_theme at i = 0 is checked
        // at index 1 as ThemeTabFragment.
        int[] tabs = {R.id.tab_theme, R.id.tab_password, R.id.tab_setting};
        Class<?>[] fragments = {ThemeTabFragment.class, PasswordSelectFragment.class, SettingsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().getFragments().get(i + 1)));
            assertTrue(main.getSupportFragmentManager().getFragments().get(i + 1).isVisible());
        }

        // A second launch must start the main screen without the first-launch extra.
        Robolectric.buildActivity(FirstLaunchActivity.class).setup();
        assertFalse(nextStarted(SettingMainActivity.class).hasExtra("EXTRA_IS_FIRST_LAUNCH"));
    }

    @Test
    public void j2_drawerTurnsLockScreenOffAndOn() {
        AppSettings.setLockerEnabled(true);
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 1));
        TextView label = main.findViewById(R.id.tv_drawer_disable_locker);

        drawerItem(main, R.id.navigation_item_disable);
        // Turning the locker off goes through a confirmation dialog; confirming must stop
        // LockService and change the drawer label to its "enable" text.
        ShadowDialog.getLatestDialog().findViewById(R.id.disable_button).performClick();
        assertFalse(AppSettings.isLockerEnabled());
        assertTrue(lockServiceIn(false));
        assertEquals(main.getString(R.string.setting_enable_locker), label.getText().toString());

        // Turning the locker back on needs no dialog: one tap re-enables it and starts LockService
        // again.
        drawerItem(main, R.id.navigation_item_disable);
        assertTrue(AppSettings.isLockerEnabled());
        assertTrue(lockServiceIn(true));
        assertEquals(main.getString(R.string.setting_disable_text), label.getText().toString());
    }

    @Test
    public void j2_enableDialogOfGatedTabStartsServiceAndUpdatesDrawer() {
        AppSettings.setLockerEnabled(false);
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 1));
        click(main, R.id.tab_password);
        // While the locker is off, tapping a gated tab adds no fragment, so the count stays at 1,
        // and an enable dialog is shown instead.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(AppSettings.isLockerEnabled());
        assertTrue(lockServiceIn(true));
        // EVENT_LOCKER_ENABLED, posted by the dialog, reaches the drawer label.
        assertEquals(main.getString(R.string.setting_disable_text),
                ((TextView) main.findViewById(R.id.tv_drawer_disable_locker)).getText().toString());
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof PasswordSelectFragment);
    }

    private void enterPin(Activity activity, String pin) {
        // Maps each digit to a keypad view id by resource name. For example, '3' gives names[3],
        // "three", which resolves to R.id.three. The 300 ms idle lets delayed input handling run.
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (char c : pin.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier(names[c - '0'], "id", activity.getPackageName())).performClick();
        }
        idle(300);
    }

    private void drawPattern(Activity activity, int... nodes) {
        Lock9View view = activity.findViewById(R.id.lock_9_view);
        // The cell is one third of the smaller side, and the 3×3 grid is centred. Node n sits at
        // column n % 3 and row n / 3, so node 5 is touched at left + 2.5 cells and top + 1.5
        // cells. Every event shares one timestamp, an UP follows the last node, and the 600 ms
        // idle lets the screen handle the finished pattern.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = left + cell * (nodes[i] % 3 + 0.5f), y = top + cell * (nodes[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (i == nodes.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(600);
    }

    private void tapPasswordType(Activity host, int type) {
        RecyclerView list = host.findViewById(R.id.password_page);
        // The adapter position is the password type: 1 opens the PIN screen and 0 opens the
        // pattern screen, as the later assertions on getPasswordType show.
        list.findViewHolderForAdapterPosition(type).itemView.findViewById(R.id.password_item).performClick();
        idle(0);
    }

    @Test
    public void j7_pinAndPatternAreSetAndChangingAsksForTheOldOne() {
        // The controller is kept so the host can be paused and stopped while the PIN screen covers
        // it, then restarted and resumed afterwards.
        ActivityController<SetPasswordActivity> hostController = Robolectric.buildActivity(SetPasswordActivity.class).setup();
        Activity host = hostController.get();
        idle(100);
        tapPasswordType(host, 1);
        hostController.pause().stop();
        Activity pin = Robolectric.buildActivity(SettingPinActivity.class, nextStarted(SettingPinActivity.class)).setup().get();
        // The PIN is entered twice, once to set it and once to confirm it. The stored value is the
        // hash of the salt followed by the PIN, never the raw digits.
        enterPin(pin, "1234");
        enterPin(pin, "1234");
        assertEquals(1, AppSettings.getPasswordType());
        assertEquals(ActivityUtils.hash(AppSettings.getPasswordSalt() + "1234"), AppSettings.getPassword());
        assertTrue(pin.isFinishing());
        hostController.restart().resume();
        idle(100);

        // Picking the pattern now opens the PIN screen first, to verify the old PIN.
        tapPasswordType(host, 0);
        Intent change = nextStarted(SettingPinActivity.class);
        assertTrue(change.getBooleanExtra("request_verify", false));
        Activity verify = Robolectric.buildActivity(SettingPinActivity.class, change).setup().get();
        // A wrong old PIN keeps the verify screen open and shows the failure notice; only the
        // correct one leads on to the pattern screen.
        enterPin(verify, "9999");
        assertFalse(verify.isFinishing());
        assertEquals(verify.getString(R.string.set_pin_passwd_failed), ((TextView) verify.findViewById(R.id.notice)).getText().toString());
        enterPin(verify, "1234");
        Intent gestureIntent = nextStarted(SettingGestureActivity.class);
        assertNotNull(gestureIntent);

        Activity gesture = Robolectric.buildActivity(SettingGestureActivity.class, gestureIntent).setup().get();
        idle(0);
        // Drawing nodes 0, 1, 2 and 5 twice sets the pattern; it is stored as the hash of the salt
        // followed by "0125".
        drawPattern(gesture, 0, 1, 2, 5);
        drawPattern(gesture, 0, 1, 2, 5);
        assertEquals(0, AppSettings.getPasswordType());
        assertEquals(ActivityUtils.hash(AppSettings.getPasswordSalt() + "0125"), AppSettings.getGesturePassword());
        assertTrue(gesture.isFinishing());
    }

    @Test
    public void j8_systemLockGuideRequestsTheSystemScreen() {
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 3));
        click(main, R.id.system_clock_enable);
        Intent guide = nextStarted(CloseSysLockGuideActivity.class);
        assertEquals("Setting", guide.getStringExtra("START_FROM"));

        CloseSysLockGuideActivity activity = Robolectric.buildActivity(CloseSysLockGuideActivity.class, guide).setup().get();
        // The guide starts the system's set-password screen for a result. Delivering RESULT_OK
        // back to it must show the success toast and finish the guide within 400 ms.
        Intent system = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, system.getAction());
        shadowOf(activity).receiveResult(system, Activity.RESULT_OK, null);
        idle(400);
        assertEquals(activity.getString(R.string.close_system_locker_success), toastText());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j24_settingsSwitchesAreStoredAndAboutOpens() {
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 3));
        // Each switch is checked as a flip from the value it had before, so the test holds
        // whatever the starting values are.
        boolean vibrate = AppSettings.isVibrateInputEnabled();
        click(main, R.id.vibrate_input_enable);
        assertEquals(!vibrate, AppSettings.isVibrateInputEnabled());
        boolean visible = AppSettings.isPatternVisible();
        click(main, R.id.pattern_visible_enable);
        assertEquals(!visible, AppSettings.isPatternVisible());
        boolean charging = AppSettings.isSpeedChargingEnabled();
        click(main, R.id.speed_charging_enable);
        assertEquals(!charging, AppSettings.isSpeedChargingEnabled());

        click(main, R.id.setting_unlock_motion);
        // 1 - index picks the option that is not current in a two-item list: with index 0 it picks
        // 1, and with index 1 it picks 0.
        int other = 1 - AppSettings.getUnlockMotionIndex();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, other, other);
        assertEquals(other, AppSettings.getUnlockMotionIndex());

        click(main, R.id.setting_about);
        Activity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(AboutActivity.class)).setup().get();
        click(about, R.id.about_gdpr);
        assertNotNull(nextStarted(AnalyticsAdvertisingActivity.class));
    }

    @Test
    public void j25_intruderSwitchAndCountAreStoredAndAlbumOpens() {
        AppSettings.setPassword(ActivityUtils.hash(AppSettings.getPasswordSalt() + "1234"));
        AppSettings.setPasswordType(1);
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 3));
        click(main, R.id.intruder_setting);
        Activity activity = Robolectric.buildActivity(SettingIntruderActivity.class, nextStarted(SettingIntruderActivity.class)).setup().get();
        boolean enabled = AppSettings.isIntruderEnabled();
        click(activity, R.id.intruder_shot_enable);
        assertEquals(!enabled, AppSettings.isIntruderEnabled());

        // With no stored count, the last option allowed by the config's wrong count (5) is kept.
        assertEquals(5, AppSettings.getIntruderTimes());
        click(activity, R.id.intruder_shot_times_select);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(1, AppSettings.getIntruderTimes());

        click(activity, R.id.intruder_shot_collection);
        assertNotNull(nextStarted(IntruderAlbumActivity.class));
    }

    @Test
    public void j26_feedbackReachesTheServerAndEmptyContentIsRefused() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // A loopback HTTP server on a fixed port collects request bodies at /feedback, where the
        // activity's send is expected to arrive.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 38517), 0);
        server.createContext("/feedback", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(SettingFeedbackActivity.class,
                    new Intent(app, SettingFeedbackActivity.class).putExtra("from", "FeedbackClick")).setup().get();
            ((EditText) activity.findViewById(R.id.feedback_content)).setText("   ");
            click(activity, R.id.feed_back_send);
            assertEquals(activity.getString(R.string.feedback_none_content), toastText());
            assertFalse(activity.isFinishing());

            idle(1100);
            ((EditText) activity.findViewById(R.id.feedback_content)).setText("Nice lock screen");
            ((EditText) activity.findViewById(R.id.email_address)).setText("me@example.com");
            click(activity, R.id.feed_back_send);
            assertEquals(activity.getString(R.string.feedback_send_success), toastText());
            assertTrue(activity.isFinishing());
            // The request arrives on the server's own thread, so this waits up to 10 s of real
            // time. The isEmpty check then requires that exactly one request was made.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);
            assertTrue(body, body.contains("Nice lock screen") && body.contains("me@example.com"));
            assertTrue(bodies.isEmpty());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void j27_rateRequestsTheStorePageAndShowsTheGuide() throws Exception {
        // The system connects DataSyncer's binding to DataSyncService.
        IBinder binder = Robolectric.buildService(DataSyncService.class).create().get().onBind(DataSyncService.getSyncIntent());
        Field connection = DataSyncer.class.getDeclaredField("serviceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(DataSyncer.getInstance()))
                .onServiceConnected(new ComponentName(app, DataSyncService.class), binder);
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 3));
        drawerItem(main, R.id.navigation_item_review);
        Intent market;
        // Skips started activities until the first ACTION_VIEW intent, which must point at this
        // package's store page.
        do {
            market = shadowOf(app).getNextStartedActivity();
        } while (market != null && !Intent.ACTION_VIEW.equals(market.getAction()));
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        boolean guide = false;
        // Looks through every window the window manager holds for a FloatingWindow, the guide
        // shown over the store page.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            guide |= view instanceof FloatingWindow;
        }
        assertTrue(guide);
    }

    @Test
    public void j28_analyticsOffConfirmsAndSchedulesRestart() {
        AnalyticsPrefs.setEnabled(true);
        AnalyticsAdvertisingActivity activity = Robolectric.buildActivity(AnalyticsAdvertisingActivity.class).setup().get();
        SwitchCompat gdpr = activity.findViewById(R.id.setting_gdpr).findViewById(R.id.icon_enable);
        assertTrue(gdpr.isChecked());

        click(activity, R.id.setting_gdpr);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Analytics stays enabled until the confirm dialog's turn-off button is tapped.
        assertTrue(AnalyticsPrefs.isEnabled());
        confirm.findViewById(R.id.tv_turn_off).performClick();
        idle(0);
        assertFalse(AnalyticsPrefs.isEnabled());
        assertFalse(gdpr.isChecked());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RestartDialogFragment"));

        // After 3.1 s of looper time, the scheduled restart must have started FirstLaunchActivity
        // with FLAG_ACTIVITY_CLEAR_TASK.
        idle(3100);
        Intent restart = nextStarted(FirstLaunchActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** DataSyncer bound to DataSyncService, as the system binds it; each call it passes on is noted. */
    private List<String> bindSyncService() throws Exception {
        // Replaces DataSyncer's private service with a proxy that records each call as its name
        // plus Arrays.toString(args), for example "setSpeedChargingEnabled[true]", and then
        // forwards the call to the real stub. The list is a CopyOnWriteArrayList so entries can be
        // added from any thread while the test reads them.
        final IDataSyncInterface service = IDataSyncInterface.Stub.asInterface(
                Robolectric.buildService(DataSyncService.class).create().get().onBind(DataSyncService.getSyncIntent()));
        final List<String> calls = new CopyOnWriteArrayList<>();
        Field field = DataSyncer.class.getDeclaredField("service");
        field.setAccessible(true);
        field.set(DataSyncer.getInstance(), Proxy.newProxyInstance(IDataSyncInterface.class.getClassLoader(),
                new Class<?>[]{IDataSyncInterface.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return method.invoke(service, args);
                }));
        return calls;
    }

    @Test
    public void j7_recreatedHostKeepsOneFragmentAndPinAskedToVerifyWithNoneStoredIsSaved() {
        ActivityController<SetPasswordActivity> hostController = Robolectric.buildActivity(SetPasswordActivity.class).setup();
        // After recreate, the restored host must hold exactly one PasswordSelectFragment, not a
        // restored one plus a new one.
        hostController.recreate();
        idle(100);
        int fragments = 0;
        for (Fragment fragment : hostController.get().getSupportFragmentManager().getFragments()) {
            fragments += fragment instanceof PasswordSelectFragment ? 1 : 0;
        }
        assertEquals(1, fragments);

        // A verify request made when no password is stored is treated as setting a new one, so two
        // matching entries save the PIN.
        Activity pin = Robolectric.buildActivity(SettingPinActivity.class, new Intent(app, SettingPinActivity.class)
                .putExtra("request_verify", true).putExtra("setPasswdType", 1)).setup().get();
        enterPin(pin, "2468");
        enterPin(pin, "2468");
        assertEquals(1, AppSettings.getPasswordType());
        assertEquals(ActivityUtils.hash(AppSettings.getPasswordSalt() + "2468"), AppSettings.getPassword());
    }

    @Test
    public void j24_speedChargingOffIsPassedOn() throws Exception {
        List<String> calls = bindSyncService();
        SettingMainActivity main = launchMain(new Intent().putExtra("page_index", 3));
        click(main, R.id.speed_charging_enable);
        // Two taps must forward true and then false. Calls to other methods are filtered out
        // before the comparison.
        click(main, R.id.speed_charging_enable);
        calls.removeIf(call -> !call.startsWith("setSpeedChargingEnabled"));
        assertEquals(Arrays.asList("setSpeedChargingEnabled[true]", "setSpeedChargingEnabled[false]"), calls);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j25_onlyCountsUpToTheFirstAboveTheWrongCountAreOffered() throws Exception {
        bindSyncService();
        com.ihs.commons.config.RemoteConfig.getString("Application");
        Field config = com.ihs.commons.config.RemoteConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        // Edits the nested map Application → UnlockPatternSuspend in place. Setting
        // PatternWrongCount to 2 limits the offered counts to those up to the first one above 2,
        // and the finally block puts back 5, the value the other intruder test relies on.
        Map<String, Object> suspend = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) config.get(null))
                .get("Application")).get("UnlockPatternSuspend");
        suspend.put("PatternWrongCount", 2);
        try {
            AppSettings.setPassword(ActivityUtils.hash(AppSettings.getPasswordSalt() + "1234"));
            AppSettings.setPasswordType(1);
            AppSettings.setIntruderTimes(5);
            Activity activity = Robolectric.buildActivity(SettingIntruderActivity.class).setup().get();
            // Options 1, 2 and 3 are kept; the stored 5 is beyond them, so the last kept one is taken.
            assertEquals(3, AppSettings.getIntruderTimes());
            click(activity, R.id.intruder_shot_times_select);
            // The dialog lists exactly the kept options, which is three entries here.
            assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        } finally {
            suspend.put("PatternWrongCount", 5);
        }
    }
}
