/*
 * Holds the intent action strings, the foreground-service notification id and the notification
 * title, all as static fields read by name.
 */
package com.obdelin.gps.service;

public class Constants {   
	public static String MAIN_ACTION="com.obdelin.gps.main";
    public static String STOP_RECORDING="com.obdelin.gps.stop";
    public static String START_SERVICE="com.obdelin.gps.startservice";
    public static String UPDATE_SERVICE="com.obdelin.gps.updateservice";
    public static String STOP_SERVICE="com.obdelin.gps.stopservice";
    public static int NOTIFICATION_ID_FOREGROUND_SERVICE=453;

    public static String title="GPS Tracker";

}
