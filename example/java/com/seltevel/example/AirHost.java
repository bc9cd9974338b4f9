package com.seltevel.example;

import com.seltevel.adserver.AdServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.io.PrintStream;

/**
 * The example's entry point, run by ./start with one call file: starts the stand-in ad server on
 * 127.0.0.1, then runs AirHostSession under Robolectric, which plays Android.
 */
public class AirHost {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ./start <call file>");
            System.exit(2);
        }
        // Robolectric prints a line to stderr for every broadcast it delivers; leave those out.
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        AdServer server = AdServer.start(new File(System.getProperty("airhost.inventory", "stubs/adserver-inventory")), 0);
        System.out.println("[adserver] " + server.baseUrl());
        System.setProperty("airhost.adserver", server.baseUrl());
        System.setProperty("airhost.calls", args[0]);

        Result result = JUnitCore.runClasses(AirHostSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
