/*
 * Takes AppRun's server offline and sends one request through each NetworkClient entry point.
 * sendRequestWithCallback must report onError with code 201 and "Network Error" under the given
 * RequestType. sendRequest must hand its callback ok=false. The finally block brings the server
 * back so later tests in the same run are unaffected.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * NetworkClient tells an unreachable server by its error code, and reports it as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void anUnreachableServerIsReportedAsAFailureWithTheNoConnectionCode() throws IOException {
        AppRun.serverDown();
        try {
            Answers answers = new Answers();
            // The tag string and the RequestType are separate arguments, and only the type appears
            // in the listener's answer.
            new NetworkClient().sendRequestWithCallback(UrlBuilder.buildGeocodeLatLngUrl(51.5074, -0.1278),
                    "GET_ADDRESS_FROM_LAT_LNG", true, answers, RequestType.ADDRESS_DETAILS);
            assertTrue(AppRun.waitFor(() -> !answers.calls.isEmpty()));
            assertArrayEquals(new String[]{"ADDRESS_DETAILS", "error", "201", "Network Error", ""}, answers.last());

            List<Boolean> oks = new ArrayList<>();
            // This variant reports through a (boolean, data) callback instead of a DataListener,
            // so only the flag is checked.
            new NetworkClient().sendRequest(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY", true, (ok, data) -> oks.add(ok));
            assertTrue(AppRun.waitFor(() -> !oks.isEmpty()));
            assertFalse(oks.get(0));
        } finally {
            AppRun.serverBack();
        }
    }
}
