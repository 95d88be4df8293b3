// Stand-in for the Bluetooth printer SDK (lib.printer.sdk), which no registry serves: the printer behind an open connection.
package lib.printer.sdk.device;

import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;

public class PrinterFactory {
    public static PrinterJob getInstance(PrinterConnection connection) throws PrinterConnectionException, PrinterException {
        if (connection == null) {
            throw new PrinterException("No printer connection");
        }
        return new PrinterJob(connection);
    }
}
