/*
 * Records every DataListener callback in arrival order, so tests can assert on the exact sequence.
 * Each entry is a five-element array. The code slot is empty on success and the key slot is empty
 * on error, and last() returns the newest entry.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import java.util.ArrayList;
import java.util.List;

/** A DataListener that keeps what it was told, one line per call: "type|ok|code|data|key". */
final class Answers implements DataListener {

    final List<String[]> calls = new ArrayList<>();

    @Override
    public void onSuccess(RequestType type, String data, String key) {
        calls.add(new String[]{String.valueOf(type), "ok", "", data, key});
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        calls.add(new String[]{String.valueOf(type), "error", String.valueOf(errorCode), message, ""});
    }

    String[] last() {
        // Throws IndexOutOfBoundsException while no call has arrived, which is why the tests wait
        // for a non-empty list before reading it.
        return calls.get(calls.size() - 1);
    }
}
