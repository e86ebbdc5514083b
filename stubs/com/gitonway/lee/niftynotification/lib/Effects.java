// Stand-in for the NiftyNotification library's effects; the stand-in shows the notice without animation.
package com.gitonway.lee.niftynotification.lib;

/**
 * The library defines more effects than these two.
 */
public enum Effects {
    scale, slideOnTop
}
