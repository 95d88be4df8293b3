// Stand-in for the Bluetooth printer SDK (lib.printer.sdk), which no registry serves: sends files to the printer
// of a connection, byte for byte.
package lib.printer.sdk.device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;

public class PrinterJob {
    private final PrinterConnection connection;

    PrinterJob(PrinterConnection connection) {
        this.connection = connection;
    }

    public PrinterJob getTools() {
        return this;
    }

    public void sendFile(String path) throws PrinterConnectionException, PrinterException {
        File file = new File(path);
        try {
            connection.write(file.getParentFile(), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new PrinterException("Could not read " + path + ": " + e.getMessage());
        }
    }
}
