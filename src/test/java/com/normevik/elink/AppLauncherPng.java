package com.normevik.elink;

import org.robolectric.annotation.GraphicsMode;

/** AppLauncher drawing each screen to target/screenshots/ too: native graphics, which Robolectric has on x86_64 only. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncherPng extends AppLauncher {
    @Override
    protected boolean png() {
        return true;
    }
}
