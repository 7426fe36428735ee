package com.prisanex.theme.privacy.flash.light.lock.screen;

/** Stands in for ScreenLockApplication in tests until that class is in the build. */
public class TestApplication extends com.ihs.app.framework.b_2 {
}
