/*
 * Drives MinewBeaconManager through Robolectric's shadow Bluetooth adapter. Each test starts from
 * fresh singletons, hands raw advertisements to the registered scan callbacks, advances the main
 * looper's clock, and checks both the scanned list and the listener events recorded in heard. The
 * tests cover one iBeacon's appear, range, update and disappear, then silence after the scan
 * stops; a battery frame next to two advertisements that yield no beacon; and state checks, the
 * state broadcast, service binding and the range interval floor.
 */
package com.melrelix.beaconset;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melrelix.beaconset.scanner.LollipopBleScanner;
import com.melrelix.beaconset.utils.BleDataUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The beacon package runs on the test's clock, so that beacons fall silent as time passes. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melrelix.beaconset")
public class MinewBeaconManagerTest {
    // flags, iBeacon E2C56DB5-..., major 1, minor 2; tx power 4; name "Bcn1"
    private static final String IBEACON = "0201061AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E000010002C5020A04050942636E31";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    /**
     * Each listener event as a short string, in the order it arrived.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Replaced by each per-second scan report.
     */
    private List<MinewBeacon> scanned = new ArrayList<>();
    private MinewBeaconManager manager;

    @Before
    public void setUp() {
        // Both singletons are cleared so that no listener, scanner or beacon list carries over
        // from an earlier test.
        ReflectionHelpers.setStaticField(MinewBeaconManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LollipopBleScanner.class, "instance", null);
        // The adapter must be on, or LollipopBleScanner.prepare gets no scanner and advertise
        // reaches nobody.
        shadowOf(adapter).setEnabled(true);
        manager = MinewBeaconManager.getInstance(app);
        manager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            // Only the first beacon is recorded, which is enough because each test reports at most
            // one.
            public void onAppearBeacons(List<MinewBeacon> beacons) { heard.add("appear " + beacons.get(0).getName()); }
            public void onDisappearBeacons(List<MinewBeacon> beacons) { heard.add("gone " + beacons.get(0).getName()); }
            public void onRangeBeacons(List<MinewBeacon> beacons) { heard.add("range " + beacons.get(0).getName()); }
            public void onUpdateState(BluetoothState state) { heard.add(state.name()); }
        });
    }

    private void advertise(String address, int rssi, String hex) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(BleDataUtils.hexToBytes(hex)), rssi, 0);
        // Only callbacks a running scan has registered receive the result, so after stopScan the
        // advertisement goes nowhere.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    private void wait(int seconds) {
        // Moves the looper's clock forward and runs every task that falls due, including the
        // manager's periodic reports and silence checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void anIBeaconIsReportedUpdatedAndGoneUntilTheScanStops() {
        manager.startScan(beacons -> scanned = beacons);
        advertise("AA:BB:CC:00:00:01", -60, IBEACON);
        // Three seconds let at least one scan report and one range report run.
        wait(3);
        MinewBeacon beacon = scanned.get(0);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", beacon.getUuid());
        assertEquals("1", beacon.getMajor());
        assertEquals("2", beacon.getMinor());
        assertEquals("Bcn1", beacon.getName());
        assertEquals("4", beacon.getTxpower());
        assertTrue(heard.contains("appear Bcn1") && heard.contains("range Bcn1"));

        // Same address with a new RSSI: the existing object is updated in place, so the list still
        // has one entry.
        advertise("AA:BB:CC:00:00:01", -70, IBEACON);
        assertEquals(1, scanned.size());
        assertEquals(-70, beacon.getRssi());
        // Eleven seconds is past the 10-second silence limit, so disappear is reported.
        wait(11);
        assertTrue(heard.contains("gone Bcn1"));
        assertFalse(beacon.isInRange());

        manager.stopScan();
        heard.clear();
        advertise("AA:BB:CC:00:00:02", -60, IBEACON);
        // Fifteen seconds would be long enough for appear and range reports if the stopped scan
        // still ran.
        wait(15);
        assertTrue(heard.toString(), heard.isEmpty());
        // After the stop, the test expects the last report to be empty.
        assertTrue(scanned.isEmpty());
    }

    @Test
    public void aBatteryFrameIsReadAndWhatIsNoBeaconIsIgnored() {
        manager.startScan(beacons -> scanned = beacons);
        // The only one of the three advertisements that yields a beacon, which is why scanned
        // holds exactly one entry.
        advertise("AA:BB:CC:00:00:03", -50, "020106" + "0509426174" + "74" + "0F16F2FF0B86000300040000000000FF");
        advertise("AA:BB:CC:00:00:04", -50, "020106" + "050954616773");
        advertise("AA:BB:CC:00:00:05", -50, "020106" + "05FF4C000215");
        wait(1);
        assertEquals(1, scanned.size());
        MinewBeacon beacon = scanned.get(0);
        assertEquals(71, beacon.getBattery());
        assertEquals(2950, beacon.getBatteryVoltage());
        assertFalse(beacon.isConnectable());
        assertEquals("3", beacon.getMajor());
        assertEquals("4", beacon.getMinor());
    }

    @Test
    public void bluetoothStateServiceAndRangeInterval() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The LE feature is present and the adapter is on, so PowerOn.
        assertEquals(BluetoothState.BluetoothStatePowerOn, manager.checkBluetoothState());
        shadowOf(adapter).setEnabled(false);
        assertEquals(BluetoothState.BluetoothStatePowerOff, manager.checkBluetoothState());
        // With the feature missing the answer is NotSupported, whatever the adapter state.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(BluetoothState.BluetoothStateNotSupported, manager.checkBluetoothState());

        manager.registerBleChangeBroadcast();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Zero seconds still runs the queued broadcast delivery.
        wait(0);
        // The exact list shows that the checkBluetoothState calls above notified nothing; only the
        // broadcast did.
        assertEquals(List.of("BluetoothStatePowerOn"), heard);

        ConnectService service = Robolectric.setupService(ConnectService.class);
        // Makes bindService connect to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class), service.onBind(null));
        manager.startService();
        wait(0);
        // The manager keeps the service that the binder hands out.
        assertSame(service, manager.getConnectService());

        manager.setRangeInterval(50);
        // A request of 50 comes back as 100, the lowest value the manager keeps.
        assertEquals(100, manager.getRangeInterval());
    }
}
