package com.beltatia.platform.utilities.dateprovider;

/**
 * The source of the current time in Unix seconds.
 */
public interface DateProvider {
    long getNowUnixSeconds();
}
