/*
 * Pins how InstallMessage turns its valid, echo and height strings into an install status from 0
 * to 2. It also pins how the protocol status, tilt angles, material and that status combine into
 * an install permission from 0 to 2.
 */
package com.example.thinktec.mutipleactivities.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InstallMessageTest {

    private static InstallMessage message(String valid, String echo, String height) {
        InstallMessage message = new InstallMessage();
        message.setValid(valid);
        message.setEcho(echo);
        message.setHeight(height);
        return message;
    }

    @Test
    public void installStatusFollowsValidEchoAndHeight() {
        // With valid 1 and echo 2, height 100 gives status 2. With echo 1, height 6001 gives 2 but
        // 6000 gives 1, so 2 needs a height above 6000. Valid 2 gave 1 and valid 3 gave 0.
        assertEquals(2, message("1", "2", "100").getInstallStatus());
        assertEquals(2, message("1", "1", "6001").getInstallStatus());
        assertEquals(1, message("1", "1", "6000").getInstallStatus());
        assertEquals(1, message("2", "5", "9000").getInstallStatus());
        assertEquals(0, message("3", "1", "100").getInstallStatus());
    }

    @Test
    public void permissionNeedsTheProtocolLevelAnglesAndTheStatus() {
        InstallMessage message = message("1", "2", "100");
        assertEquals(0, message.getInstallPermission());

        // Protocol status 1 raises the permission from 0 to 1. Angles 3#-3#0 then reach 2, while
        // 4#0#0 falls back to 1, so an angle of 3 or -3 is accepted and 4 is not.
        message.setProtocolStatus(1);
        message.setHeight("100");
        assertEquals(1, message.getInstallPermission());

        message.setAngles("3#-3#0");
        message.setHeight("100");
        assertEquals(2, message.getInstallPermission());

        message.setAngles("4#0#0");
        message.setHeight("100");
        assertEquals(1, message.getInstallPermission());

        message.setAngles("0#0#0");
        // Protocol status 3 with a message caps the permission at 1, even with level angles.
        message.setProtocolStatus(3, "no frame", null);
        message.setHeight("100");
        assertEquals(1, message.getInstallPermission());
    }

    @Test
    public void statusOneNeedsMaterialZeroForPermission() {
        // Valid 2 with echo 0 reaches permission 2 only after the material is set to 0; before
        // that, even level angles and protocol status 1 give only 1.
        InstallMessage message = message("2", "0", "100");
        message.setAngles("0#0#0");
        message.setProtocolStatus(1);
        message.setHeight("100");
        assertEquals(1, message.getInstallPermission());
        message.setMaterial(0);
        message.setHeight("100");
        assertEquals(2, message.getInstallPermission());
    }

    @Test
    public void softwareVersionIsTheWordAfterBuild() {
        InstallMessage message = new InstallMessage();
        message.setSoftWareVersion("V BUILD 1.2.3 rel");
        assertEquals("1.2.3", message.getSoftWareVersion());
    }
}
