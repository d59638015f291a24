/*
 * Checks the Wi-Fi and connectivity helpers of ArcaneJniManager and NetworkManager against
 * Robolectric's connectivity and Wi-Fi shadows. Each test launches MainActivity first and works
 * through that activity's WifiManager. Scan results, RSSI values and the Wi-Fi connected state are
 * fed in through the shadows. Results are read back as return values, saved configurations, lock
 * counts and setWifiRSSIState calls in NativeLog.
 */
package com.fenvilia.skytombstone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fenvilia.game.NativeLog;
import com.fenvilia.skytombstone.manager.ArcaneJniManager;
import com.fenvilia.skytombstone.manager.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final MainActivity activity = AppStartTest.launch().get();
    private final WifiManager wifi = activity.getSystemService(WifiManager.class);

    /**
     * Replaces the shadow ConnectivityManager's Wi-Fi entry with an available network in the given
     * state; both the Wi-Fi state query and the bar poll read this entry.
     */
    private void wifiConnected(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Advances the paused main-looper clock by 2 s, one tick of the poll that setWifiHandler
     * starts.
     */
    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Only SSID and capabilities vary between results; BSSID, level -60 and frequency 2412 are
     * fixed.
     */
    private static ScanResult scan(String ssid, String capabilities) {
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, -60, 2412);
    }

    @Test
    public void networkQueriesToggleAndLock() {
        assertTrue(ArcaneJniManager.getNetworkState());
        wifiConnected(false);
        assertFalse(ArcaneJniManager.getWifiState());
        wifiConnected(true);
        assertTrue(ArcaneJniManager.getWifiState());

        new NetworkManager().toggleWiFi(activity, false);
        assertFalse(wifi.isWifiEnabled());
        new NetworkManager().toggleWiFi(activity, true);
        assertTrue(wifi.isWifiEnabled());

        // A second acquire while the lock is held adds no lock, and one release frees it.
        NetworkManager.acquireWifiLock(activity);
        NetworkManager.acquireWifiLock(activity);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        NetworkManager.realeseWifiLock(activity);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void connectToApConfiguresTheScannedNetwork() {
        // Wi-Fi starts off and connecting must turn it back on. home is WPA2-PSK, cafe is open,
        // and absent was never scanned, so it adds no configuration.
        shadowOf(wifi).setScanResults(List.of(scan("home", "[WPA2-PSK-CCMP][ESS]"), scan("cafe", "[ESS]")));
        wifi.setWifiEnabled(false);
        new NetworkManager().connectToAP(activity, "home", "secret");
        new NetworkManager().connectToAP(activity, "cafe", "");
        new NetworkManager().connectToAP(activity, "absent", "x");
        List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
        assertEquals(2, configured.size());
        // SSID and key are stored wrapped in double quotes, while the open network gets no key and
        // no WPA_PSK.
        assertEquals("\"home\"", configured.get(0).SSID);
        assertEquals("\"secret\"", configured.get(0).preSharedKey);
        assertTrue(configured.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("\"cafe\"", configured.get(1).SSID);
        assertNull(configured.get(1).preSharedKey);
        assertFalse(configured.get(1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void rssiToBarsAtTheBoundaries() {
        // -55 and above gives 4 bars, -56 to -70 gives 3, -71 to -80 gives 2, -81 to -90 gives 1
        // and below -90 gives 0. Each pair sits just on one side of a boundary.
        int[][] rssiBars = {{-55, 4}, {-56, 3}, {-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-90, 1}, {-91, 0}};
        for (int[] pair : rssiBars)
            assertEquals("rssi " + pair[0], pair[1], NetworkManager.getWifiState(pair[0]));
    }

    @Test
    public void scanResultSecurityEapOverPskOverWep() {
        NetworkManager manager = new NetworkManager();
        // When several are listed, EAP wins over PSK and PSK over WEP; none of them means OPEN.
        assertEquals("EAP", manager.getScanResultSecurity(scan("a", "[WEP][WPA2-PSK-CCMP][WPA2-EAP-CCMP]")));
        assertEquals("PSK", manager.getScanResultSecurity(scan("b", "[WEP][WPA-PSK-TKIP]")));
        assertEquals("WEP", manager.getScanResultSecurity(scan("c", "[WEP][ESS]")));
        assertEquals("OPEN", manager.getScanResultSecurity(scan("d", "[ESS]")));
    }

    /** The 2 s poll started by setWifiHandler tells the game the bars only when they change, 0 while
     *  Wi-Fi is down, and the bars again on a reconnect. */
    @Test
    public void wifiBarsReportedOnlyOnChange() {
        wifiConnected(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        ArcaneJniManager.setWifiHandler();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared once the handler is running, so only later polls count; -50 and -54 both give 4
        // bars, so two polls send nothing.
        NativeLog.clear();
        poll();
        shadowOf(info).setRssi(-54);
        poll();
        assertEquals(List.of(), NativeLog.calls());
        // -75 is 2 bars: the first poll reports it and the second sees no change.
        shadowOf(info).setRssi(-75);
        poll();
        poll();
        assertEquals("[setWifiRSSIState[2]]", NativeLog.calls().toString());
        NativeLog.clear();
        // A disconnect reports 0, and the reconnect reports 2 again because the last value sent
        // was 0.
        wifiConnected(false);
        poll();
        wifiConnected(true);
        poll();
        assertEquals("[setWifiRSSIState[0], setWifiRSSIState[2]]", NativeLog.calls().toString());
    }
}
