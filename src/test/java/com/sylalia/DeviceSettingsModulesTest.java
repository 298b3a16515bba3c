/*
 * Checks four small device-settings modules through Host: auto-revoke status, the automatic
 * time-zone setting, opening date settings, and power-saving status and settings. A promise yields
 * its resolved value, or the text "rejected <code>" when it is rejected.
 */
package com.sylalia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsModulesTest {
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autoRevokeIsEnabledUnlessTheAppIsWhitelisted() throws Exception {
        assertEquals(true, host.promise("AutoRevokeChecker", "isAutoRevokeEnabled"));
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        assertEquals(false, host.promise("AutoRevokeChecker", "isAutoRevokeEnabled"));
    }

    @Test
    public void autoTimeZoneReadsTheGlobalSetting() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        assertEquals(true, host.promise("AutoTimeZoneModule", "isAutoTimeZoneEnabled"));
        // Only 1 counts as enabled: a value of 2 reads as false, so the module compares against 1
        // rather than testing for non-zero.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 2);
        assertEquals(false, host.promise("AutoTimeZoneModule", "isAutoTimeZoneEnabled"));
    }

    @Test
    public void missingAutoTimeZoneSettingRejects() throws Exception {
        // Storing null leaves no integer to read, and the test expects the promise to be rejected
        // with SETTING_NOT_FOUND.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, null);
        assertEquals("rejected SETTING_NOT_FOUND", host.promise("AutoTimeZoneModule", "isAutoTimeZoneEnabled"));
    }

    @Test
    public void openSettingsStartsDateSettingsInANewTask() throws Exception {
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. Masking
        // the flags checks that bit whatever other flags are set.
        host.call("DateTimeSettings", "openSettings");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATE_SETTINGS, started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void powerSavingModeIsReportedAndItsSettingsOpen() throws Exception {
        // Power saving is switched on through the PowerManager shadow before the module reads it.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        assertEquals(true, host.promise("PowerSavingModeModule", "isPowerSavingModeEnabled"));
        host.call("PowerSavingModeModule", "openPowerSavingSettings");
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
