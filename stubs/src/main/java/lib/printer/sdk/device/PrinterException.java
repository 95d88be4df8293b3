// Stand-in for the Bluetooth printer SDK (lib.printer.sdk), which no registry serves: a printer that cannot take a job.
package lib.printer.sdk.device;

public class PrinterException extends Exception {
    public PrinterException(String message) {
        super(message);
    }
}
