/*
 * Keeps the connection address, port and baud rate, loading them at construction from a private
 * SharedPreferences file and falling back to the built-in defaults for missing keys. The setters
 * change only the in-memory values; save must be called to write them back.
 */
package com.example.thinktec.mutipleactivities;

import android.content.Context;
import android.content.SharedPreferences;

class SettingHelper {
    private static final String PREFS_NAME = "MyPrefsFile";
    private SharedPreferences sharedPref;
    private String IPAddress = "10.10.100.254";
    private int port = 8899;
    private int baudRate = 9600;

    SettingHelper(Context context){
        sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        IPAddress = sharedPref.getString("sp_IPAddress", IPAddress);
        port = sharedPref.getInt("sp_port", port);
        baudRate = sharedPref.getInt("sp_baudRate", baudRate);
    }

    void save(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("sp_IPAddress", IPAddress);
        editor.putInt("sp_port", port);
        editor.putInt("sp_baudRate", baudRate);
        // apply writes in the background, so save returns before the values reach storage.
        editor.apply();
    }

    String getIPAddress(){
        return IPAddress;
    }

    int getPort(){
        return port;
    }

    int getBaudRate(){
        return baudRate;
    }

    void setIPAddress(String strTem){
        IPAddress = strTem;
    }

    void setPort(int temPort){
        port = temPort;
    }

    void setBaudRate(int temBaudRate){
        baudRate = temBaudRate;
    }
}
