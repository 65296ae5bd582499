package com.mivino.accuweather.accurate.weather.forecast.request;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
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
    public void anUnreachableServerIsReportedWithTheNoConnectionCode() throws IOException {
        String standIn = AppRun.SERVER.getBaseUrl();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.server", "http://127.0.0.1:" + closedPort);
        try {
            Answers answers = new Answers();
            new NetworkClient().sendRequestWithCallback(UrlBuilder.buildGeocodeLatLngUrl(51.5074, -0.1278),
                    "GET_ADDRESS_FROM_LAT_LNG", true, answers, RequestType.ADDRESS_DETAILS);
            assertTrue(AppRun.waitFor(() -> !answers.calls.isEmpty()));
            assertArrayEquals(new String[]{"ADDRESS_DETAILS", "error", "201", "Network Error", ""}, answers.last());
        } finally {
            System.setProperty("weather.server", standIn);
        }
    }

    @Test
    public void anUnreachableServerIsReportedAsAFailure() throws IOException {
        String standIn = AppRun.SERVER.getBaseUrl();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.server", "http://127.0.0.1:" + closedPort);
        try {
            List<Boolean> answers = new ArrayList<>();
            new NetworkClient().sendRequest(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY", true, (ok, data) -> answers.add(ok));
            assertTrue(AppRun.waitFor(() -> !answers.isEmpty()));
            assertFalse(answers.get(0));
        } finally {
            System.setProperty("weather.server", standIn);
        }
    }
}
