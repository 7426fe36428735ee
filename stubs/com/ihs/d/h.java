package com.ihs.d;

/**
 * Stand-in for the weather SDK's query listener: told once when a query (g) has finished, on the
 * main thread; ok is false and the result null when no weather source answered.
 */
public interface h {
    void a(boolean ok, i result);
}
