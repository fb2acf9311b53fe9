/*
 * Stand-in for a Bluetooth LE wind sensor (a device). It builds advertisement records in the
 * layout the app decodes and hands each one to every scan callback the app registered with
 * BluetoothAdapter.startLeScan, as Android's Bluetooth stack does (here Robolectric's shadow
 * adapter holds the callbacks).
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class WindSensor {

    public enum Type {
        SPEED("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00"),
        SPEED_LOGGER("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06"),
        COMBI("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02"),
        COMBI_LOGGER("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07"),
        COMBI_MARINE("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08"),
        DIRECTION("CC801A35876C4B4F835FEF5C557ADA6D");

        final String marker;

        Type(String marker) {
            this.marker = marker;
        }

        boolean combi() {
            return this == COMBI || this == COMBI_LOGGER || this == COMBI_MARINE;
        }
    }

    public final Type type;
    public final int address;
    public double speed;          // m/s
    public double temperature;    // degrees C
    public int direction;         // degrees
    public boolean lowBattery;
    private boolean sendTemperature = true;

    public WindSensor(Type type, int address) {
        this.type = type;
        this.address = address;
    }

    /**
     * The 32-bit word, most significant bit first: bit 0 is 0, bits 1-9 the address, bit 10 low
     * battery, bits 11-20 speed in tenths of m/s (degrees for the direction sensor), bits 21-31
     * temperature (tenths + 400) for the speed sensor; for a combi sensor bit 21 picks
     * temperature (1, bits 22-31 tenths + 300) or direction (0, bits 22-31 degrees), in turn.
     */
    public int word() {
        int w = (address & 0x1FF) << 22;
        if (lowBattery) w |= 1 << 21;
        if (type == Type.DIRECTION) {
            return w | (direction & 0x3FF) << 11;
        }
        w |= ((int) Math.round(speed * 10) & 0x3FF) << 11;
        if (!type.combi()) {
            return w | ((int) Math.round(temperature * 10) + 400) & 0x7FF;
        }
        boolean temperatureNow = sendTemperature;
        sendTemperature = !sendTemperature;
        if (temperatureNow) {
            return w | 1 << 10 | ((int) Math.round(temperature * 10) + 300) & 0x3FF;
        }
        return w | direction & 0x3FF;
    }

    /** One advertisement: flags, the 128-bit service UUID (the type marker), then manufacturer data holding the word at bytes 25..28. */
    public byte[] record() {
        byte[] r = new byte[62];
        r[0] = 2; r[1] = 1; r[2] = 6;
        r[3] = 17; r[4] = 7;
        for (int i = 0; i < 16; i++) {
            r[5 + i] = (byte) Integer.parseInt(type.marker.substring(2 * i, 2 * i + 2), 16);
        }
        r[21] = 7; r[22] = (byte) 0xFF; r[23] = (byte) 0xFF; r[24] = (byte) 0xFF;
        int w = word();
        for (int i = 0; i < 4; i++) {
            r[25 + i] = (byte) (w >>> (24 - 8 * i));
        }
        return r;
    }

    /** Sends one advertisement to every registered LE scan callback. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", address >> 8, address & 0xFF));
        byte[] record = record();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }
}
