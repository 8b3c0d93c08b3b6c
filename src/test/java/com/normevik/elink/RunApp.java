package com.normevik.elink;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() for exec:exec: runs AppLauncher through JUnit (Robolectric needs its runner), with pictures on x86_64. */
public final class RunApp {
    public static void main(String[] args) {
        boolean x86 = System.getProperty("os.arch").matches("amd64|x86_64");
        Result r = new JUnitCore().run(x86 ? AppLauncherPng.class : AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
