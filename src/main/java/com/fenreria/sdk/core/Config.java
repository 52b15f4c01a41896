/*
 * Holds the log tag constant and three mutable static strings, which stay null until assigned.
 */
package com.fenreria.sdk.core;

public class Config {
    public static final String TAG = "FenreRia";
    public static String ADVERTISER_ID;
    public static String VERSION;
    public static String CLIENT;


}
