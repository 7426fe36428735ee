package com.ihs.d;

/**
 * Stand-in for the weather SDK's query listener: told once when a query (WeatherQuery) has finished, on the
 * main thread; ok is false and the result null when no weather source answered.
 */
public interface WeatherQueryListener {
    void onQueryFinished(boolean ok, WeatherResult result);
}
