package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost;

/**
 * An entry of the boost list; nothing reads one yet.
 */
public class BoostItem {
}
