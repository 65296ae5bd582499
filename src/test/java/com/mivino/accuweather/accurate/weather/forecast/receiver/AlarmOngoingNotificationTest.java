/*
 * Checks that AlarmOngoingNotification.onReceive starts NotificationService only when the
 * KEY_NOTIFICATION_ONGOING preference is on. With the preference unset, delivering the receiver's
 * own intent starts nothing; after the preference is saved as true, the same delivery records a
 * start.
 */
package com.mivino.accuweather.accurate.weather.forecast.receiver;

import android.content.Intent;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The receiver's alarm starts NotificationService only while the ongoing notification is on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmOngoingNotificationTest {

    @Test
    public void alarmStartsTheNotificationServiceOnlyWhileOngoingIsOn() {
        // This runs before anything writes the preference, so it relies on the fresh default
        // reading as off.
        new AlarmOngoingNotification().onReceive(AppRun.context(), new Intent(AppRun.context(), AlarmOngoingNotification.class));
        assertNull(AppRun.startedService(NotificationService.class));

        // The flag is written with saveBooleanSPR, the same boolean writer the lock-screen tests
        // use, and the receiver must see it on the very next delivery.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, AppRun.context());
        new AlarmOngoingNotification().onReceive(AppRun.context(), new Intent(AppRun.context(), AlarmOngoingNotification.class));
        assertNotNull(AppRun.startedService(NotificationService.class));
    }
}
