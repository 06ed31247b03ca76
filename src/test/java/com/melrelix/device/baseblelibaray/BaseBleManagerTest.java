/*
 * Tests that the BLE manager turns GATT callbacks into EventBus events and sends queued
 * characteristic reads and writes one at a time. The test class subscribes to every event on the
 * default bus, keeps them in arrival order and also keeps the first byte of each write event's
 * value. setUp resets the manager singleton and the static connectedGatts map, connects one
 * address and gives its gatt a discoverable service with a readable and writable characteristic
 * and a read-only one. While the read event is being delivered, the subscriber queues a write and
 * records what the gatt had written at that moment.
 */
package com.melrelix.device.baseblelibaray;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseBleManagerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID LEVEL = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID SILENT = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Arrival order matters: the first test reads index 0 as the connection event, 1 as discovery,
     * 2 as the read and 3 as the write.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Byte> written = new ArrayList<>();
    private BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private BaseBleManager manager;
    private BluetoothGatt gatt;
    /**
     * Starts non-null so the first test's assertNull passes only if the subscriber replaced it
     * with the shadow's latest written bytes, which are null while nothing has been written.
     */
    private byte[] writtenDuringRead = {1};

    @Subscribe
    public void on(Object event) {
        events.add(event);
        if (event instanceof CharacteristicWriteEvent)
            written.add(((CharacteristicWriteEvent) event).characteristic.getValue()[0]);
        // A size of 3 means the read that follows connection and discovery; in the second test the
        // list is cleared and the only read never completes, so this branch does not run there.
        if (event instanceof CharacteristicReadEvent && events.size() == 3) {
            manager.writeCharacteristic(ADDRESS, SERVICE, LEVEL, new byte[]{7});
            writtenDuringRead = shadowOf(gatt).getLatestWrittenBytes();
        }
    }

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new manager, so no queue left
        // over from an earlier test carries into this one.
        ReflectionHelpers.setStaticField(BaseBleManager.class, "instance", null);
        BaseBleManager.connectedGatts.clear();
        manager = BaseBleManager.getInstance();
        manager.connect(RuntimeEnvironment.getApplication(), ADDRESS);
        gatt = BaseBleManager.connectedGatts.get(ADDRESS);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[]{42}); // what the device holds
        service.addCharacteristic(level);
        // No permissions; the second test reads this characteristic as a request that gets no
        // callback.
        service.addCharacteristic(new BluetoothGattCharacteristic(SILENT, BluetoothGattCharacteristic.PROPERTY_READ, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Registered in setUp and unregistered in tearDown so the default bus delivers only into
        // the running test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void callbacksArriveAsEventsAndQueuedRequestsGoOutOneAtATime() {
        shadowOf(gatt).notifyConnection(ADDRESS);
        gatt.discoverServices();
        manager.readCharacteristic(ADDRESS, SERVICE, LEVEL);

        assertEquals(BluetoothProfile.STATE_CONNECTED, ((ConnectionStateEvent) events.get(0)).newState);
        assertSame(gatt, ((ServicesDiscoveredEvent) events.get(1)).gatt);
        CharacteristicReadEvent read = (CharacteristicReadEvent) events.get(2);
        // 42 is the value set on the characteristic in setUp, so the read reached the shadow gatt.
        assertArrayEquals(new byte[]{42}, shadowOf(gatt).getLatestReadBytes());
        assertEquals(LEVEL, read.characteristic.getUuid());
        assertEquals(BluetoothGatt.GATT_SUCCESS, read.status);
        // the write queued while the read was in flight went out only after it
        assertNull(writtenDuringRead);
        CharacteristicWriteEvent write = (CharacteristicWriteEvent) events.get(3);
        assertArrayEquals(new byte[]{7}, write.characteristic.getValue());
        assertArrayEquals(new byte[]{7}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void unknownTargetsDoNothingRefusedAndEndedRequestsHoldNothingUpAndEachWriteSendsItsOwnValue() {
        gatt.discoverServices();
        events.clear();
        String other = "66:55:44:33:22:11";
        // Each request names something that does not exist: an unconnected address, a service UUID
        // used as a characteristic, and the reverse; none may post an event.
        manager.readCharacteristic(other, SERVICE, LEVEL);
        manager.readCharacteristic(ADDRESS, LEVEL, LEVEL);
        manager.writeCharacteristic(ADDRESS, SERVICE, SERVICE, new byte[]{1});
        assertTrue(events.isEmpty());

        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        // With the shadow refusing writes, writeCharacteristic throws; the requests that follow
        // check that the refusal left nothing pending.
        assertThrows(IllegalArgumentException.class, () -> manager.writeCharacteristic(ADDRESS, SERVICE, LEVEL, new byte[]{1}));
        manager.readCharacteristic(ADDRESS, SERVICE, SILENT); // never answered
        manager.connect(RuntimeEnvironment.getApplication(), other);
        BluetoothGatt otherGatt = BaseBleManager.connectedGatts.get(other);
        shadowOf(otherGatt).addDiscoverableService(service);
        otherGatt.discoverServices();
        manager.writeCharacteristic(other, SERVICE, LEVEL, new byte[]{7});
        manager.writeCharacteristic(other, SERVICE, LEVEL, new byte[]{8});
        // The unanswered read on the first device is still pending, so the two writes to the
        // second device wait behind it.
        assertTrue(written.isEmpty());

        // Disconnecting closes the gatt, drops it from the map and ends the pending read, after
        // which the two queued writes go out in order, each with its own byte.
        manager.disconnect(ADDRESS);
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(BaseBleManager.connectedGatts.get(ADDRESS));
        assertEquals(List.of((byte) 7, (byte) 8), written);
    }
}
