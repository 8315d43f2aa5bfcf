/*
 * Checks SettingHelper against MyPrefsFile. A fresh helper returns the default address, and values
 * that one helper sets and saves are read back by a new helper.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the address, port and baud rate are kept in MyPrefsFile. */
@RunWith(RobolectricTestRunner.class)
public class SettingHelperTest {

    @Test
    public void savedValuesAreReadBackByANewHelper() {
        Context context = RuntimeEnvironment.getApplication();
        // Read before anything is saved, so the default address is returned.
        assertEquals("10.10.100.254", new SettingHelper(context).getIPAddress());
        SettingHelper helper = new SettingHelper(context);
        helper.setIPAddress("127.0.0.1");
        helper.setPort(9000);
        helper.setBaudRate(115200);
        helper.save();

        // A new helper is used so the values must come from storage, not from fields of the one
        // that saved them.
        SettingHelper again = new SettingHelper(context);
        assertEquals("127.0.0.1", again.getIPAddress());
        assertEquals(9000, again.getPort());
        assertEquals(115200, again.getBaudRate());
    }
}
