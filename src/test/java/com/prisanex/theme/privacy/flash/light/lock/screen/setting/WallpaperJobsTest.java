/*
 * Drives the wallpaper screens end to end under Robolectric: the list pages of the main settings
 * screen, the feature and viewer activities, applying a wallpaper, picking, cropping and deleting
 * local images, and loading a picked image over HTTP from a local server. Each test relies on
 * setUp, which hands DataSyncer a connected DataSyncService binder and initialises the image
 * loader with the app's disk cache folder. Asynchronous work is awaited by draining the main
 * looper and polling with waitFor. Views are laid out by hand at 480 by 2400 px so that
 * RecyclerView children exist before they are tapped.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncService;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.CategoryWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.DailyWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LocalWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.RecommendWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.WallpaperAdapter;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.WallpaperGridView;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {

    /**
     * Robolectric's application for the running test, used as the context for intents, assets and
     * file paths.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ScreenLockApplication binds DataSyncer in every process; the system then hands its
        // connection the binder of DataSyncService (Robolectric connects it without one).
        idle();
        // The connection field is private, so it is reached by reflection, and a renamed field
        // fails here with NoSuchFieldException.
        Field connection = DataSyncer.class.getDeclaredField("serviceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(DataSyncer.getInstance())).onServiceConnected(new ComponentName(app, DataSyncService.class),
                Robolectric.setupService(DataSyncService.class).onBind(DataSyncService.getSyncIntent()));
        // The image loader as the application sets it up, with this run's cache folder.
        if (ImageLoader.getInstance().isInited()) {
            // Destroyed first because init on an already initialised loader keeps the old
            // configuration instead of taking this one.
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .diskCache(new UnlimitedDiskCache(FileUtils.getImageCacheDir())).build());
        // Every test starts with the locker flag on, and the idle after it runs whatever the setup
        // queued on the main looper.
        AppSettings.setLockerEnabled(true);
        idle();
    }

    @Test
    public void j12_listsComeFromShippedConfigAndTapsOpenViewer() {
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.wallpaper_pager);
        // Which page is current decides which pages the ViewPager has built as children, and
        // list() fails if a wanted page is not among them.
        pager.setCurrentItem(2);
        layout(pager);
        RecyclerView daily = list(pager, DailyWallpaperPage.class, R.id.wallpaper_list);
        RecyclerView recommended = list(pager, RecommendWallpaperPage.class, R.id.wallpaper_list);
        RecyclerView categories = list(pager, CategoryWallpaperPage.class, R.id.category_wallpaper_list);
        // The daily page shows its switch header while daily change is off (the default).
        assertEquals(1 + 3, daily.getAdapter().getItemCount());
        // The recommended list shows one item ahead of its 8 wallpapers, and tapping position 0
        // below opens a feature screen rather than the viewer.
        assertEquals(1 + 8, recommended.getAdapter().getItemCount());
        assertEquals(8, categories.getAdapter().getItemCount());

        // Position 1 is the first wallpaper after the daily header, so the viewer receives index
        // 0, because list positions are offset by one for the header.
        tap(daily, 1, R.id.item_index);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewWallpaperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("from", -1));
        assertEquals(0, viewer.getIntExtra("index", -1));

        // Category tiles have no header, so position 0 is the first category, and it is passed on
        // as the category extra.
        tap(categories, 0, R.id.item_index);
        assertNotNull(shadowOf(main).getNextStartedActivity().getStringExtra("category"));

        // The whole tile is clicked here rather than an inner view, and it opens the Nature
        // feature.
        recommended.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent feature = shadowOf(main).getNextStartedActivity();
        assertEquals("Nature", feature.getStringExtra("feature"));
        // The captured intent is replayed into a real activity so that its own list can be
        // checked, and Nature holds 2 wallpapers.
        WallpaperFeatureActivity featureActivity = Robolectric.buildActivity(WallpaperFeatureActivity.class, feature).setup().get();
        RecyclerView featureList = featureActivity.findViewById(R.id.wallpaper_list);
        layout(featureList);
        assertEquals(2, featureList.getAdapter().getItemCount());
        tap(featureList, 1, R.id.item_index);
        viewer = shadowOf(featureActivity).getNextStartedActivity();
        // A from value of 100 marks the feature screen as the source, and index 1 matches adapter
        // position 1 because this list has no header.
        assertEquals(100, viewer.getIntExtra("from", -1));
        assertEquals(1, viewer.getIntExtra("index", -1));
        // A middle-column tile gets the same offsets whether or not the tile left of it was
        // measured just before (one tile laid out again, or a row filled in reverse).
        RecyclerView.ItemDecoration grid = featureList.getItemDecorationAt(0);
        Rect afterLeft = new Rect();
        Rect alone = new Rect();
        // afterLeft first receives the offsets of the tile to the left and then those of the
        // middle tile, so it equals alone only if the middle tile's offsets do not depend on that
        // earlier call.
        grid.getItemOffsets(afterLeft, featureList.findViewHolderForAdapterPosition(0).itemView, featureList, new RecyclerView.State());
        grid.getItemOffsets(afterLeft, featureList.findViewHolderForAdapterPosition(1).itemView, featureList, new RecyclerView.State());
        grid.getItemOffsets(alone, featureList.findViewHolderForAdapterPosition(1).itemView, featureList, new RecyclerView.State());
        assertEquals(afterLeft, alone);
    }

    @Test
    public void j13_appliedWallpaperIsSavedAndBecomesCurrent() throws Exception {
        // A from value of 0 with index 1 selects the second daily wallpaper, which the wait below
        // expects as daily2.png.
        Intent intent = new Intent(app, ViewWallpaperActivity.class).putExtra("from", 0).putExtra("index", 1);
        ViewWallpaperActivity activity = Robolectric.buildActivity(ViewWallpaperActivity.class, intent).setup().get();
        final View set = activity.findViewById(R.id.wallpaper_set);
        // The click is held back until the set button becomes clickable, polling for up to 10 s.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return set.isClickable();
            }
        });
        set.performClick();
        // Applying makes the wallpaper current, writes a non-empty wallpaper.jpg and closes the
        // viewer.
        waitForCurrentLockWallpaper("assets://wallpaper/daily2.png");
        assertTrue(FileUtils.getFile("/wallpaper.jpg").length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j14_galleryImageIsCroppedSavedUnderLocalAndApplied_longPressDeletes() throws Exception {
        // The local folder is seeded with one file dated 1000 ms after the epoch, so it is older
        // than the crop made later.
        File local = new File(FileUtils.getRootDir(), "local");
        local.mkdirs();
        File old = new File(local, "old.jpg");
        copyAsset("wallpaper/category1.png", old);
        // Being older puts this file after the new crop in the grid, at position 2, which is the
        // tile deleted at the end.
        old.setLastModified(1000L);
        File picked = new File(app.getCacheDir(), "picked.png");
        copyAsset("wallpaper/feature1.png", picked);

        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.wallpaper_list);
        layout(grid);
        // Tile 0 opens the image picker with request code 3021 rather than showing a wallpaper.
        tap(grid, 0, R.id.item_index);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3021, picker.requestCode);
        // The picked file comes back as the result data, and the activity answers by starting the
        // crop screen with it.
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperCropActivity.class.getName(), crop.getComponent().getClassName());

        WallpaperCropActivity cropActivity = Robolectric.buildActivity(WallpaperCropActivity.class, crop).setup().get();
        // Setting the crop writes it into the local folder beside old.jpg, which leaves 2 files,
        // and the new one is found by elimination.
        cropActivity.findViewById(R.id.wallpaper_set).performClick();
        assertEquals(2, local.list().length);
        String cropped = null;
        for (File f : local.listFiles()) {
            if (!f.equals(old)) {
                cropped = f.getAbsolutePath();
            }
        }
        waitForCurrentLockWallpaper("file://" + cropped);

        // The grid now counts 3 items: the pick tile, the crop and old.jpg.
        layout(grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The long-press on old.jpg's tile turns on delete mode, which the touch below must turn
        // off again.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_index).performLongClick();
        layout(grid);
        // A tap on the grid beside the tiles leaves delete mode; a long-press enters it again.
        long now = SystemClock.uptimeMillis();
        // The point 240,2300 lies inside the 480 by 2400 layout but below the three tiles, so it
        // reaches the grid without touching any tile.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 2300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 2300, 0));
        layout(grid);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_delete).getVisibility());
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_index).performLongClick();
        layout(grid);
        // With delete mode on again, the delete button of tile 2 removes old.jpg and its tile,
        // which leaves 2 items.
        tap(grid, 2, R.id.item_delete);
        assertFalse(old.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void j14_localPageShowsDiskChangesAndLeavesWithItsActivity() throws Exception {
        File local = new File(FileUtils.getRootDir(), "local");
        local.mkdirs();
        // The controller is kept so that the activity can later be taken through pause, stop and
        // destroy.
        ActivityController<LocalActivity> controller = Robolectric.buildActivity(LocalActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.wallpaper_list);
        layout(grid);
        // The count of laid-out tiles before a file is added serves as the baseline.
        int tiles = grid.getChildCount();
        File added = new File(local, "added.jpg");
        copyAsset("wallpaper/category1.png", added);
        ((LocalWallpaperPage) grid.getParent()).refresh();
        layout(grid);
        assertEquals(tiles + 1, grid.getChildCount());

        // A closed page no longer reloads when a wallpaper is set.
        controller.pause().stop().destroy();
        // A second file is added after the destroy, so an item count that stays unchanged after
        // the wallpaper is set shows that the page no longer reloads.
        copyAsset("wallpaper/category1.png", new File(local, "later.jpg"));
        WallpaperManager.getInstance().setWallpaper(new WallpaperInfo("file://" + added.getAbsolutePath()), false);
        waitForCurrentLockWallpaper("file://" + added.getAbsolutePath());
        assertEquals(tiles + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void j14_webImageIsFetchedOncePerRead() throws Exception {
        // The asset is read byte by byte into memory so that the server can answer with its exact
        // length.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        java.io.InputStream in = app.getAssets().open("wallpaper/feature1.png");
        for (int b; (b = in.read()) >= 0; ) {
            png.write(b);
        }
        in.close();
        final byte[] body = png.toByteArray();
        // The handler runs on the server's thread rather than the test thread, so the count is
        // kept atomic.
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picked.png", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.incrementAndGet();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // Declaring the body's length sends a Content-Length, so the client reads exactly
                // these bytes.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            Uri picked = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/picked.png");
            WallpaperCropActivity crop = Robolectric.buildActivity(WallpaperCropActivity.class,
                    new Intent(app, WallpaperCropActivity.class).setData(picked)).setup().get();
            // The image opens for cropping after one request for the bounds and one for the pixels.
            assertFalse(crop.isFinishing());
            assertEquals(2, requests.get());
        } finally {
            // A delay of 0 stops the server at once, and doing it in finally means a failed
            // assertion still frees the port.
            server.stop(0);
        }
    }

    @Test
    public void j12_gridsTakeANewListOfAnotherKind() {
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        // Themes and wallpapers are two different item types, and the same adapter and grid view
        // are given first one list and then the other.
        List<ThemeInfo> themes = SyncThemeManager.getInstance().loadThemeInfos();
        List<WallpaperInfo> wallpapers = WallpaperManager.getInstance().getRecommendedWallpapers();
        WallpaperAdapter adapter = new WallpaperAdapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        WallpaperGridView grid = new WallpaperGridView(activity);
        grid.setNumColumns(3);
        adapter.setItems(themes);
        grid.setData(themes);
        layout(list);
        layout(grid);
        adapter.setItems(wallpapers);
        grid.setData(wallpapers);
        layout(list);
        layout(grid);
        // Every item must fit within the 480 by 2400 layout for the child count to equal the list
        // size.
        assertEquals(wallpapers.size(), list.getChildCount());
        assertEquals(wallpapers.size(), grid.getChildCount());
        // A null list empties the adapter instead of failing, so no children are left.
        adapter.setItems(null);
        layout(list);
        assertEquals(0, list.getChildCount());
    }

    /**
     * Polls until the parent package's WallpaperManager reports a current wallpaper with exactly
     * this URL, which is not the WallpaperManager in this test's package that setWallpaper is
     * called on.
     */
    private void waitForCurrentLockWallpaper(final String url) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                WallpaperInfo info = com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager.getInstance().getCurrentWallpaperInfo();
                return info != null && url.equals(info.getUrl());
            }
        });
    }

    /**
     * Tries up to 200 times, draining the main looper before each check and sleeping 50 ms after
     * each miss, and 200 × 50 ms gives the 10 s in the message. The real sleep lets background
     * threads progress, and an exception from the condition or from the sleep is rethrown as an
     * AssertionError that wraps it.
     */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /**
     * Runs the tasks queued on the Robolectric main looper that are due now, so posted callbacks
     * finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the list inside the first pager child of the given page class, laid out and ready,
     * and throws AssertionError if no child is of that class.
     */
    private static RecyclerView list(ViewGroup pager, Class<?> page, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                RecyclerView list = pager.getChildAt(i).findViewById(id);
                layout(list);
                return list;
            }
        }
        throw new AssertionError(page.getSimpleName() + " not in the pager");
    }

    /**
     * Drains the looper so that pending adapter updates apply, then measures exactly 480 by 2400
     * px and lays out at the origin, which makes a RecyclerView bind the holders that fit.
     */
    private static void layout(View view) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
    }

    /**
     * The holder for the position must already be laid out, because otherwise
     * findViewHolderForAdapterPosition returns null and the call throws NullPointerException.
     */
    private static void tap(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    private void copyAsset(String asset, File to) throws Exception {
        java.io.InputStream in = app.getAssets().open(asset);
        FileOutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    @Test
    public void j12_dateChangeBeforeTheConnectionAndFeatureScreenTornDownLeaveNothingBehind() throws Exception {
        // The connection is told that it was disconnected, so the date change below arrives while
        // DataSyncer has no service.
        Field connection = DataSyncer.class.getDeclaredField("serviceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(DataSyncer.getInstance())).onServiceDisconnected(new ComponentName(app, DataSyncService.class));
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        idle();
        // The shadow clock moves one day ahead before ACTION_DATE_CHANGED is broadcast, so the
        // receiver sees a new date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        // After the broadcast, the main screen must still show the wallpaper tabs fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof WallpaperTabsFragment);

        // Recreated and destroyed without finish(), as on rotation, the feature screen keeps no listener.
        Field field = WallpaperManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        // The live list is held, so its size after the destroy shows whether the feature screen
        // removed the listener it added.
        List<?> listeners = (List<?>) field.get(WallpaperManager.getInstance());
        int before = listeners.size();
        Robolectric.buildActivity(WallpaperFeatureActivity.class,
                new Intent(app, WallpaperFeatureActivity.class).putExtra("feature", "Nature")).setup().recreate().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void j13_wallpaperThatCannotBeLoadedIsNotSynced() throws Exception {
        String missing = "assets://wallpaper/missing.png";
        WallpaperManager.getInstance().setWallpaper(new WallpaperInfo(missing), false);
        // There is no success to wait for, so the looper is drained 20 times with 50 ms sleeps,
        // about 1 s, to give loading time to fail.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        WallpaperInfo info = com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager.getInstance().getCurrentWallpaperInfo();
        // Passes when there is no current wallpaper or when its URL is a different one.
        assertFalse(info != null && missing.equals(info.getUrl()));
    }

    @Test
    public void j14_cropThatCannotBeWrittenIsNotApplied() throws Exception {
        // A file stands where the local folder goes, so the crop cannot be written.
        assertTrue(new File(FileUtils.getRootDir(), "local").createNewFile());
        File picked = new File(app.getCacheDir(), "picked.png");
        copyAsset("wallpaper/feature1.png", picked);
        WallpaperCropActivity crop = Robolectric.buildActivity(WallpaperCropActivity.class,
                new Intent(app, WallpaperCropActivity.class).setData(Uri.fromFile(picked))).setup().get();
        crop.findViewById(R.id.wallpaper_set).performClick();
        // A failed write shows the lock-screen failure toast, and the crop screen closes anyway.
        assertEquals(app.getString(R.string.wallpaper_toast_set_lockscreen_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
