package com.melrelix.device.baseblelibaray;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.melrelix.device.baseblelibaray.event.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorReadEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateEvent;
import com.melrelix.device.baseblelibaray.event.RemoteRssiEvent;
import com.melrelix.device.baseblelibaray.event.ReliableWriteEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that keeps GATT connections keyed by device address and forwards every GATT callback
 * to the default EventBus as an event object.
 */
public class BaseBleManager {

    private static BaseBleManager instance;
    /**
     * Keyed by the address string passed to connect. An entry exists only when connectGatt
     * returned non-null, and it is removed by disconnect.
     */
    public static HashMap<String, BluetoothGatt> connectedGatts = new HashMap<>();

    /**
     * One queue shared by all devices. Only the head request is in flight, because Android allows
     * a single outstanding GATT operation per connection.
     */
    private final Queue<GattRequest> requestQueue = new LinkedList<>();

    public enum RequestType {
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
    }

    /**
     * A queued GATT operation. This constructor sets only the characteristic, so a descriptor
     * request needs its descriptor assigned before it executes. A write keeps the value the
     * characteristic holds when it is queued.
     */
    public class GattRequest {

        final RequestType type;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        private String address;
        private byte[] value;

        public GattRequest(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
            this.type = type;
            this.characteristic = characteristic;
            this.address = address;
            if (type == RequestType.WRITE_CHARACTERISTIC)
                value = characteristic.getValue();
        }

        /**
         * Throws when the platform refuses to start the request. A refused request never
         * completes, so the queue drops it.
         */
        public void execute(BluetoothGatt gatt) {
            switch (type) {
                case READ_CHARACTERISTIC:
                    if (!gatt.readCharacteristic(characteristic)) {
                        throw new IllegalArgumentException("Characteristic is not valid: " + characteristic.getUuid().toString());
                    }
                    break;
                case WRITE_CHARACTERISTIC:
                    characteristic.setValue(value);
                    if (!gatt.writeCharacteristic(characteristic)) {
                        throw new IllegalArgumentException("Characteristic is not valid: " + characteristic.getUuid().toString());
                    }
                    break;
                case READ_DESCRIPTOR:
                    if (!gatt.readDescriptor(descriptor)) {
                        throw new IllegalArgumentException("Descriptor is not valid");
                    }
                    break;
                case WRITE_DESCRIPTOR:
                    if (!gatt.writeDescriptor(descriptor)) {
                        throw new IllegalArgumentException("Characteristic is not valid");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private BaseBleManager() {

    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static BaseBleManager getInstance() {
        if (instance == null) {
            instance = new BaseBleManager();
        }
        return instance;
    }

    // Starts the request right away when the queue was empty; otherwise it waits for the previous one to complete.
    private synchronized void enqueue(final GattRequest request) {
        requestQueue.add(request);
        // A size of one means this request is alone, so no other operation is in flight and it can
        // start now.
        if (requestQueue.size() == 1) {
            GattRequest peek = requestQueue.peek();
            String address = peek.address;
            try {
                peek.execute(connectedGatts.get(address));
            } catch (RuntimeException e) {
                requestQueue.remove();
                throw e;
            }
        }
    }


    /**
     * Runs on each read or write completion. It drops the finished head and starts the next
     * request, skipping any that the platform refuses. It throws if a completion arrives while
     * the queue is empty.
     */
    private synchronized void processNext() {
        if (requestQueue.isEmpty()) {
            throw new RuntimeException("No active request in processNext()");
        }
        requestQueue.remove();
        while (!requestQueue.isEmpty()) {
            GattRequest next = requestQueue.peek();
            String address = next.address;
            try {
                next.execute(connectedGatts.get(address));
                break;
            } catch (RuntimeException e) {
                Log.e("tag", "Request refused: " + e);
                requestQueue.remove();
            }
        }
    }

    // The request in flight for a closed or replaced connection never completes, so it is ended here.
    private synchronized void endRequestInFlight(String address) {
        GattRequest head = requestQueue.peek();
        if (head != null && address.equals(head.address))
            processNext();
    }

    /**
     * Shared by every connection. Read and write completions post their event before the next
     * queued request starts. The other callbacks only post.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e("tag", "onCharacteristicChanged");
            EventBus.getDefault().post(new CharacteristicChangedEvent(gatt, characteristic));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicReadEvent(gatt, characteristic, status));
            processNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicWriteEvent(gatt, characteristic, status));
            processNext();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            EventBus.getDefault().post(new ConnectionStateEvent(gatt, status, newState));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorReadEvent(gatt, descriptor, status));
            processNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorWriteEvent(gatt, descriptor, status));
            processNext();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            EventBus.getDefault().post(new RemoteRssiEvent(gatt, rssi, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ReliableWriteEvent(gatt, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ServicesDiscoveredEvent(gatt, status));
        }

    };

    /**
     * Closes an earlier connection to this address and ends its request in flight; requests for
     * other devices stay queued. autoConnect=false makes a direct attempt. The gatt is stored
     * before the connection state is known.
     */
    public void connect(Context context, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BluetoothGatt bluetoothGatt = device.connectGatt(context, false, gattCallback);
        if (bluetoothGatt != null) {
            BluetoothGatt old = connectedGatts.put(address, bluetoothGatt);
            if (old != null) {
                old.close();
                endRequestInFlight(address);
            }
        }
    }

    public void queueRequest(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
        enqueue(new GattRequest(type, characteristic, address));
    }

    /**
     * An unknown address is ignored. After removal, reads and writes for this address return
     * without queueing, and those already queued are skipped.
     */
    public void disconnect(String address) {
        BluetoothGatt gatt = connectedGatts.get(address);
        if (gatt == null)
            return;
        gatt.disconnect();
        gatt.close();
        connectedGatts.remove(address);
        endRequestInFlight(address);
    }

    /**
     * Returns without doing anything when the device, service or characteristic is not found.
     * Services are only present after discovery has completed.
     */
    public void readCharacteristic(String address, UUID service, UUID characteristic) {


        BluetoothGatt gatt = connectedGatts.get(address);
        if (gatt == null)
            return;
        BluetoothGattService ser = gatt.getService(service);
        if (ser == null)
            return;
        BluetoothGattCharacteristic cha = ser.getCharacteristic(characteristic);
        if (cha == null)
            return;
        queueRequest(BaseBleManager.RequestType.READ_CHARACTERISTIC, cha, address);
    }


    public void writeCharacteristic(String address, UUID service, UUID characteristic, byte[] value) {
        BluetoothGatt gatt = connectedGatts.get(address);
        if (gatt == null)
            return;
        BluetoothGattService ser = gatt.getService(service);
        if (ser == null)
            return;
        BluetoothGattCharacteristic cha = ser.getCharacteristic(characteristic);
        if (cha == null)
            return;
        // The request keeps this value, so each queued write sends its own.
        cha.setValue(value);
        queueRequest(BaseBleManager.RequestType.WRITE_CHARACTERISTIC, cha, address);
    }
}
