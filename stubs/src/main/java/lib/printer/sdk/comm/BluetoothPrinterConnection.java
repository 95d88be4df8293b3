// Stand-in for the Bluetooth printer SDK (lib.printer.sdk), which no registry serves: the printer at a
// Bluetooth MAC address. What it prints is appended byte for byte to printer_<MAC without colons>.out
// in the directory of the file sent (the app's files dir), so a run can read every job back.
package lib.printer.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothPrinterConnection implements PrinterConnection {
    private final String address;
    private boolean open;

    public BluetoothPrinterConnection(String address) {
        this.address = address;
    }

    @Override
    public void open() throws PrinterConnectionException {
        if (address == null || address.trim().isEmpty()) {
            throw new PrinterConnectionException("Could not connect to the printer: no Bluetooth address");
        }
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public void write(File dir, byte[] data) throws PrinterConnectionException {
        if (!open) {
            throw new PrinterConnectionException("The connection to " + address + " is not open");
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "printer_" + address.replace(":", "") + ".out"), true)) {
            out.write(data);
        } catch (IOException e) {
            throw new PrinterConnectionException("Could not write to the printer " + address + ": " + e.getMessage());
        }
    }
}
