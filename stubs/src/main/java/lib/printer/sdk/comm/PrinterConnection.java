// Stand-in for the Bluetooth printer SDK (lib.printer.sdk), which no registry serves: a connection to one printer.
package lib.printer.sdk.comm;

import java.io.File;

public interface PrinterConnection {
    void open() throws PrinterConnectionException;

    void close() throws PrinterConnectionException;

    /** Hands bytes to the printer; sent jobs come from the app's files dir, given as dir. */
    void write(File dir, byte[] data) throws PrinterConnectionException;
}
