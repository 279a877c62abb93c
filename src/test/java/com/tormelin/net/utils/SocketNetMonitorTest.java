/*
 * Checks that the probe of SocketNetMonitor follows the address in the system property named by
 * NetInit.PROBE_ADDRESS_PROPERTY. With a loopback listener open on that port, a refresh reports
 * the network up. Once the listener is closed, a second refresh reports it down. The property is
 * cleared after the test so later code uses the default probe address.
 */
package com.tormelin.net.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormelin.net.app.NetInit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketNetMonitorTest {
    @After
    public void tearDown() {
        System.clearProperty(NetInit.PROBE_ADDRESS_PROPERTY);
    }

    @Test
    public void probeReportsUpAndDownAgainstTheConfiguredPort() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // probe.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = listener.getLocalPort();
            System.setProperty(NetInit.PROBE_ADDRESS_PROPERTY, "127.0.0.1:" + port);
            SocketNetMonitor.INSTANCE.refreshNetworkState();
            assertTrue(SocketNetMonitor.INSTANCE.isNetworkAvailable());
        }
        // try-with-resources has closed the listener, so the same port now refuses connections.
        SocketNetMonitor.INSTANCE.refreshNetworkState();
        assertFalse(SocketNetMonitor.INSTANCE.isNetworkAvailable());
    }
}
