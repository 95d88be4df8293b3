// Stand-in for the Bluetooth printer SDK (lib.printer.sdk), which no registry serves: a failed printer connection.
package lib.printer.sdk.comm;

public class PrinterConnectionException extends Exception {
    public PrinterConnectionException(String message) {
        super(message);
    }
}
