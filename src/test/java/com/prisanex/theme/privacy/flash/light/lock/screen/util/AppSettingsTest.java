/*
 * Each test writes through one AppSettings or FileUtils accessor and reads through another, which
 * pins down which accessors share a stored value. The tests cover the locker flag, the lock secret
 * and its type, the display and vibration switches, the daily-wallpaper retry count and file
 * naming. They rely on Robolectric's fresh preferences for each test, since several of them begin
 * by asserting the unset values.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;

/** The rules where one setting is written under one name and read under another. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void lockerFlagIsOneValueUnderEveryName() {
        // Off at the start, because nothing has been written to this test's preferences yet.
        assertFalse(AppSettings.isLockScreenEnabled());
        AppSettings.setLockerEnabled(true);
        assertTrue(AppSettings.isLockScreenEnabled());
        // Setup-done and restart-service read true right after the locker is enabled, so they
        // follow that same write.
        assertTrue(AppSettings.isLockerSetupDone());
        assertTrue(AppSettings.shouldRestartService());
        AppSettings.setLockScreenEnabled(false);
        assertFalse(AppSettings.isLockerEnabled());
    }

    @Test
    public void patternAndPinAreOneSecretWithItsType() {
        assertFalse(AppSettings.isLockEnabled());
        // A pattern saved as a four-character string, with type 0, reads back as lock type 0 and
        // turns the lock on.
        AppSettings.setGesturePassword("0125");
        AppSettings.setPasswordType(0);
        assertEquals("0125", AppSettings.getPassword());
        assertEquals(0, AppSettings.getLockType());
        assertTrue(AppSettings.isLockEnabled());
        // Written as the PIN and read back as the gesture password, so both names hold one secret.
        AppSettings.setPassword("hashed-pin");
        AppSettings.setPasswordType(1);
        assertEquals("hashed-pin", AppSettings.getGesturePassword());
        // "None" keeps the secret but turns the lock off.
        AppSettings.setPasswordType(2);
        assertFalse(AppSettings.isPasswordEnabled());
        assertFalse(AppSettings.hasPassword());
    }

    @Test
    public void switchesReadWhereTheyTakeEffect() {
        // Each step sets a switch under one name and asserts its opposite or its alias under
        // another, so visible set to false reads as invisible being true.
        AppSettings.setPatternVisible(false);
        assertTrue(AppSettings.isPatternInvisible());
        AppSettings.setPatternInvisible(false);
        assertTrue(AppSettings.isPatternVisible());
        AppSettings.setVibrateOnInput(false);
        assertFalse(AppSettings.isVibrationEnabled());
        assertFalse(AppSettings.isVibrateInputEnabled());
        // Unlock motion index 1 reads back as unlock mode 1, while the daily wallpaper mode, which
        // is not written in this test, reads 2.
        AppSettings.setUnlockMotionIndex(1);
        assertEquals(1, AppSettings.getUnlockMode());
        assertEquals(2, AppSettings.getDailyWallpaperMode());
        AppSettings.setDailyWallpaperState(1);
        assertEquals(1, AppSettings.getDailyWallpaperType());
        AppSettings.setWeatherDetailShown(true);
        assertTrue(AppSettings.isWeatherHintDismissed());
        AppSettings.setShowNotificationOnScreen(false);
        assertFalse(AppSettings.isNotificationEnabled());
        AppSettings.setAutoWakeEnabled(false);
        assertFalse(AppSettings.isBrightnessEnabled());
        // Turning analytics off refuses both crash reports and consent.
        AnalyticsPrefs.setEnabled(false);
        assertFalse(AnalyticsPrefs.isCrashReportAllowed());
        assertFalse(AnalyticsPrefs.isConsentAccepted());
    }

    @Test
    public void dailyChangeTriesStopAtFiveAndASuccessClearsThem() {
        // Each of the five starts counts one try: the count is still below 5 before each start and
        // no longer is after the fifth.
        for (int i = 0; i < 5; i++) {
            assertTrue(AppSettings.isTryCountBelow(5));
            AppSettings.markDailyChangeStart();
        }
        assertFalse(AppSettings.isTryCountBelow(5));
        // Starts stamp only the try time, and the last wallpaper time stays 0 until a success.
        assertTrue(AppSettings.getLastTryTime() > 0);
        assertEquals(0, AppSettings.getLastWallpaperTime());
        // A success resets the count so that it is below even 1, and it stamps the wallpaper time.
        AppSettings.updateDailyChangeTime();
        assertTrue(AppSettings.isTryCountBelow(1));
        assertTrue(AppSettings.getLastWallpaperTime() > 0);
    }

    @Test
    public void fontFileIsTheSameForUrlAndBareName() throws Exception {
        // A URL and its bare file name map to the same file, which does not exist yet and so is
        // not valid.
        assertEquals(FileUtils.fileForUrl("http://host/fonts/a.ttf"), FileUtils.fileForUrl("a.ttf"));
        assertFalse(FileUtils.isValidFile(FileUtils.fileForUrl("a.ttf")));
        try {
            FileUtils.openFile("/wallpaper.jpg", false);
            throw new AssertionError("missing file opened");
        } catch (FileNotFoundException expected) {
            // a missing wallpaper is reported, not created
        }
        // With create set to true, a missing file is made, and a later open without create returns
        // that same file.
        File created = FileUtils.openFile("/local/w1", true);
        assertTrue(created.isFile());
        assertEquals(created, FileUtils.openFile("/local/w1", false));
    }
}
