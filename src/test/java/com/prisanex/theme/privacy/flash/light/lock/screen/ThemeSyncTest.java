/*
 * Robolectric tests of theme and wallpaper changes made through binders, as another process would
 * make them. setUp wraps DataSyncService's binder in a counting Binder, registers it for
 * bindService and re-creates DataSyncer, so that every sync call is marshalled through a Parcel.
 * It then resets the current theme to the default. The tests drive the settings and theme detail
 * screens, raw transactions on CustomizeInterfaceService, DataSyncer's calls, package broadcasts,
 * and ThemeContainer behaviour across detach and attach. They share the static managers and
 * AppSettings, so each one relies on setUp for its starting theme.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.setting.SettingMainActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.ViewThemeActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer2;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.flower.ThemeFlowerAnimationContainer;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J9, J10, J11, J30: themes applied through the DataSyncService binder, as from the settings process. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSyncTest {

    private Application app;
    /**
     * Counts every call that reached the service through the wrapping Binder. The wallpaper test
     * reads it to show that the calls crossed the Binder.
     */
    private int transactions;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service's own binder, reached through a plain Binder so that asInterface builds the
        // Proxy and every call is marshalled through a Parcel, as from another process.
        final IBinder service = Robolectric.buildService(DataSyncService.class).create().get().onBind(DataSyncService.getSyncIntent());
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The count goes up before forwarding, so a transaction that then fails is still
                // counted.
                transactions++;
                return service.transact(code, data, reply, flags);
            }
        };
        // From here on, bindService to DataSyncService's component hands out the counting Binder
        // instead of the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataSyncService.class), remote);
        // The app's own DataSyncer.init ran before the binder was registered; bind again now.
        Field instance = DataSyncer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The private static field is cleared by reflection, with null as the target as static
        // fields allow, so init builds a new instance.
        instance.set(null, null);
        DataSyncer.init(app);
        // Idling delivers the service connection, so DataSyncer is bound before any test makes a
        // call.
        idle();
        // Every test starts from the default theme, whatever an earlier test applied.
        ThemeManager.getInstance().setCurrentTheme(ThemeManager.getInstance().getDefaultTheme());
        SyncThemeManager.getInstance().reloadCurrentTheme();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j9_themeAppliedInViewThemeActivityIsStoredShownAndListed() throws Exception {
        AppSettings.setLockerEnabled(true);
        // This container is made before the theme changes, so the last assertion shows a live
        // container swapping its child on apply.
        ThemeContainer lockScreenTheme = new ThemeContainer(app);
        // Theme tab of the settings screen: the grid lists the config's themes, hottest first.
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(app, SettingMainActivity.class).putExtra("page_index", 1)).setup().get();
        idle();
        RecyclerView grid = settings.findViewById(R.id.theme_list);
        // Clicking item_index at position 1 must open ViewThemeActivity for flower, following the
        // config's order.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_index).performClick();
        Intent detail = shadowOf(settings).getNextStartedActivity();
        assertEquals(ViewThemeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("flower", detail.getStringExtra("name"));

        // The captured detail intent is launched by hand, since a started activity is only
        // recorded and not run.
        ActivityController<ViewThemeActivity> controller = Robolectric.buildActivity(ViewThemeActivity.class, detail).setup();
        TextView apply = controller.get().findViewById(R.id.button_apply);
        // The first preview loads on the image loader's (low-priority) threads; apply becomes
        // clickable after it.
        for (int i = 0; i < 3000 && !apply.isClickable(); i++) {
            // Up to 3000 rounds of a 10 ms real sleep plus main-looper idling, about 30 s in all,
            // ending as soon as apply turns clickable.
            Thread.sleep(10);
            idle();
        }
        // performClick returns true only when a click listener ran.
        assertTrue(apply.performClick());
        idle();

        // The detail screen reports RESULT_OK to its caller after the apply.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("flower", ThemeManager.getInstance().getCurrentTheme().getName());
        // The applied theme is also stored as JSON in AppSettings.
        assertEquals("flower", new JSONObject(AppSettings.getCurrentThemeJson()).getString("name"));
        // The container made before the apply now holds the flower animation as its first child.
        assertTrue(lockScreenTheme.getChildAt(0) instanceof ThemeFlowerAnimationContainer);
        List<String> local = new ArrayList<>();
        for (ThemeInfo theme : SyncThemeManager.getInstance().getAvailableThemes()) {
            local.add(theme.getName());
        }
        // The applied theme comes first in the local list.
        assertEquals("flower", local.get(0));
    }

    /**
     * Marshals a raw call the way an AIDL proxy does: interface token, an optional string
     * argument, then the exception slot and the reply. Codes 3 and 5 reply with a string, code 8
     * with an int returned as text, and any other code returns null.
     */
    private static String transact(IBinder binder, int code, String arg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token has to match the descriptor the stub enforces, or the call is rejected.
        data.writeInterfaceToken("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
        if (arg != null) {
            data.writeString(arg);
        }
        binder.transact(code, data, reply, 0);
        // readException rethrows an exception the service wrote back, so a failed call fails the
        // test here.
        reply.readException();
        String result = code == 3 || code == 5 ? reply.readString() : code == 8 ? String.valueOf(reply.readInt()) : null;
        data.recycle();
        reply.recycle();
        return result;
    }

    @Test
    public void j10_customizeInterfaceSetsAndReportsTheTheme() throws Exception {
        // The binder comes straight from onBind, so these transactions run on the calling thread
        // without the counting wrapper.
        IBinder binder = Robolectric.buildService(CustomizeInterfaceService.class).create().get()
                .onBind(new Intent("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface"));
        AppSettings.setLockerEnabled(false);
        // With the locker off, code 8 reports "0". After a code 2 call it reports "1".
        assertEquals("0", transact(binder, 8, null));
        transact(binder, 2, null);
        assertEquals("1", transact(binder, 8, null));

        // Code 1 takes a theme JSON holding only a name. The full entry, wallpaper url included,
        // comes back through code 3.
        transact(binder, 1, "{\"name\":\"scenery\"}");
        idle();
        assertEquals("assets://theme_scenery_wallpaper.jpg", new JSONObject(transact(binder, 3, null)).getString("url"));
        assertEquals("scenery", new JSONObject(AppSettings.getCurrentThemeJson()).getString("name"));
        // Code 5 is expected to return LockScreenConfig's getTemp value as it is.
        assertEquals(LockScreenConfig.getInstance().getTemp(), transact(binder, 5, null));
        // A name the config doesn't list changes nothing.
        transact(binder, 1, "{\"name\":\"nosuchtheme\"}");
        assertEquals("scenery", new JSONObject(transact(binder, 3, null)).getString("name"));
    }

    @Test
    public void j11_wallpaperAndThemeJsonCrossTheBinder() throws Exception {
        DataSyncer syncer = DataSyncer.getInstance();
        // These URLs are only stored and compared. Only their strings cross the binder.
        WallpaperInfo wallpaper = new WallpaperInfo("http://127.0.0.1/w/1.jpg", "http://127.0.0.1/w/1_t.jpg");
        // The wallpaper crosses as JSON text and is read back on both sides, from the manager's
        // info and from the syncer's JSON.
        syncer.setWallpaper(wallpaper.toJson().toString());
        assertEquals("http://127.0.0.1/w/1.jpg", WallpaperManager.getInstance().getCurrentWallpaperInfo().getUrl());
        assertEquals("http://127.0.0.1/w/1_t.jpg", WallpaperInfo.fromJson(syncer.getCurrentWallpaper()).getThumb());

        // A theme set through the syncer must show up in ThemeManager, in the syncer's current
        // theme and in its layout id.
        syncer.setTheme(SyncThemeManager.getInstance().findThemeByName("industry").toJson().toString());
        assertEquals("industry", ThemeManager.getInstance().getCurrentTheme().getName());
        assertEquals("industry", syncer.getCurrentTheme().getName());
        assertEquals(R.layout.frame_theme_industry, syncer.getCurrentThemeLayoutId());
        // transactions counts the calls since setUp, so 6 or more shows that these syncer calls
        // went through the Binder instead of straight to the service.
        assertTrue(transactions >= 6);
    }

    @Test
    public void proxyMarshalsListsAndLocalThemesNeedTheirPreview() throws Exception {
        DataSyncer syncer = DataSyncer.getInstance();
        // queryList returns config entries as maps after a Parcel round trip. Entry 0 is
        // defaulttheme, and entry 1's HD list holds flower's single asset preview.
        List<?> themes = syncer.queryList("Application", "Theme");
        assertEquals("defaulttheme", new ThemeInfo((Map<String, Object>) themes.get(0)).getName());
        assertEquals(Arrays.asList("assets://theme_flower_wallpaper.jpg"), ((Map<?, ?>) themes.get(1)).get("HD"));
        // queryInt's first argument is the default. The config's 5 overrides 3, while an unknown
        // key falls back to 7.
        assertEquals(5, syncer.queryInt(3, "Application", "UnlockPatternSuspend", "PatternWrongCount"));
        assertEquals(7, syncer.queryInt(7, "Application", "NoSuchKey"));

        syncer.addLocalThemeName("polygon");
        syncer.addLocalThemeName("flower");
        syncer.addLocalThemeName("defaulttheme");
        // Adding and then removing flower leaves polygon and defaulttheme. Their order is not
        // checked.
        syncer.removeLocalThemeName("flower");
        List<String> saved = syncer.getLocalThemeNames();
        assertTrue(saved.containsAll(Arrays.asList("polygon", "defaulttheme")) && !saved.contains("flower"));
        // Saved themes are offered only once they can show: polygon's preview was never loaded.
        List<ThemeInfo> local = SyncThemeManager.getInstance().getAvailableThemes();
        // Only defaulttheme is offered, although polygon is saved too.
        assertEquals(1, local.size());
        assertEquals("defaulttheme", local.get(0).getName());
    }

    /** As the system does: the manifest receiver whose filter (action + package: data) matches gets the intent. */
    private void deliver(Intent intent) throws Exception {
        // queryBroadcastReceivers matches the intent against the manifest filters, and exactly one
        // receiver must answer.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        // Idling runs whatever the receiver posted before the caller asserts.
        idle();
    }

    @Test
    public void j30_removingTheAppliedApkThemesPackageRestoresTheDefault() throws Exception {
        // A theme whose content lives in another package, given only by name, type and package
        // name.
        ThemeInfo apkTheme = ThemeInfo.fromJson("{\"name\":\"neon\",\"type\":2,\"packageName\":\"com.example.neontheme\"}");
        // The theme's package is signed as this app but holds no layout by the theme's name.
        PackageInfo neon = new PackageInfo();
        neon.packageName = "com.example.neontheme";
        neon.applicationInfo = new ApplicationInfo();
        neon.applicationInfo.packageName = neon.packageName;
        neon.signatures = new Signature[] {new Signature("cafe")};
        // This app's package info gets the same signatures array, so both packages present the
        // same signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = neon.signatures;
        shadowOf(app.getPackageManager()).installPackage(neon);
        ThemeManager.getInstance().setCurrentTheme(apkTheme);
        // The theme package has no layout for neon, so a fresh container stays empty.
        assertEquals(0, new ThemeContainer(app).getChildCount());

        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        // Removing an unrelated package leaves the applied theme alone.
        assertEquals("neon", ThemeManager.getInstance().getCurrentTheme().getName());

        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.neontheme")));
        // Removing the applied theme's package falls back to defaulttheme, both in memory and in
        // the stored JSON.
        assertEquals("defaulttheme", ThemeManager.getInstance().getCurrentTheme().getName());
        assertEquals("defaulttheme", new JSONObject(AppSettings.getCurrentThemeJson()).getString("name"));

        // An update of this app restarts the lock service when the locker is on.
        AppSettings.setLockerEnabled(true);
        // Cleared so that the next started service is the one the replace broadcast starts.
        shadowOf(app).clearStartedServices();
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        // Only the action is compared with the lock intent's action.
        assertEquals(LockService.getLockIntent().getAction(), shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void detachedThemeContainerCatchesUpOnAttach_packedViewStaysWhenPackedDuringUnpack() {
        // A plain activity gives the container a window to attach to and detach from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeContainer container = new ThemeContainer(activity);
        activity.setContentView(container);
        ((ViewGroup) container.getParent()).removeView(container);
        // The theme changes while the container is detached.
        ThemeManager.getInstance().setCurrentTheme(SyncThemeManager.getInstance().findThemeByName("flower"));
        // While detached, the container still holds its old child.
        assertFalse(container.getChildAt(0) instanceof ThemeFlowerAnimationContainer);
        activity.setContentView(container);
        // Attaching again brings the container up to the current theme.
        assertTrue(container.getChildAt(0) instanceof ThemeFlowerAnimationContainer);
        ((ViewGroup) container.getParent()).removeView(container);

        // frame_theme_packed inflates to a ThemeContainer2. Packing again while an unpack is under
        // way, and waiting two seconds, must leave it VISIBLE.
        ThemeContainer2 packed = (ThemeContainer2) LayoutInflater.from(activity).inflate(R.layout.frame_theme_packed, null);
        packed.onThemePacked();
        // idleFor advances the main looper's clock by two seconds, running the delayed posts that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        packed.onThemeUnpacked();
        packed.onThemePacked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, packed.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j9_themeWithFourPreviewsPagesBackToTheFirst() {
        // Finds flower's config entry by name. If the config has no such theme, flower stays null
        // and the test fails on it.
        Map<String, Object> flower = null;
        for (Object theme : com.ihs.commons.config.RemoteConfig.getList("Application", "Theme")) {
            if ("flower".equals(((Map<String, Object>) theme).get("name"))) {
                flower = (Map<String, Object>) theme;
            }
        }
        Object previews = flower.get("HD");
        // Four previews replace flower's list for this test only. The finally block puts the old
        // list back, since the config is shared by all tests.
        flower.put("HD", Arrays.asList("assets://theme_flower_wallpaper.jpg", "assets://wallpaper/daily1.png",
                "assets://wallpaper/daily2.png", "assets://wallpaper/daily3.png"));
        try {
            ViewThemeActivity activity = Robolectric.buildActivity(ViewThemeActivity.class,
                    new Intent(app, ViewThemeActivity.class).putExtra("name", "flower")).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            // Jumping to the last page and then back to the first, without smooth scrolling, must
            // land on page 0.
            pager.setCurrentItem(3, false);
            idle();
            pager.setCurrentItem(0, false);
            idle();
            assertEquals(0, pager.getCurrentItem());
        } finally {
            flower.put("HD", previews);
        }
    }
}
