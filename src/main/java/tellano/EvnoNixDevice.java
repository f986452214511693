/*
 * Keeps one device name and address in static fields and stores them in the file at filePath as a
 * single line: the name and then the address, each followed by a comma. filePath must be set
 * before loadDevice or writeDeviceFile runs. loadDevice reads the file into the fields, or creates
 * the file from the current fields when it is missing. saveDevice and storeDevice replace the
 * fields and rewrite the file.
 */
package tellano;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class EvnoNixDevice {

    /**
     * Empty until a file is loaded or a device is stored, so a missing file is created holding an
     * empty pair.
     */
    public static String deviceName = "";
    public static String deviceAddress = "";
    public static boolean deviceReady = false;

    public static String filePath;

    public static void loadDevice() {

        BufferedReader br = null;
        String line = null;
        File configFile = null;
        String[] tmpSplit;

        try {
            configFile = new File(filePath);

            if (configFile.exists()) {

                DebugLog.writeDebug("evnonix", "Device File Exists");
                br = new BufferedReader(new FileReader(filePath));

                // Each qualifying line overwrites the fields, so the last such line in the file
                // wins.
                while ((line = br.readLine()) != null) {
                    DebugLog.writeDebug("evnonix", "readDevice line : " + line);
                    // split drops trailing empty fields, so the trailing comma is harmless; the
                    // address is taken after the last separator so a comma may appear in the name.
                    tmpSplit = line.split("\\,");
                    // A line with only one non-empty field, such as a name followed by a single
                    // comma, is skipped.
                    if (tmpSplit.length >= 2) {
                        String body = line.endsWith(",") ? line.substring(0, line.length() - 1) : line;
                        // Example: My,Car,AA:BB, loses its final comma, and the last separator is
                        // at index 6, so the name becomes My,Car and the address AA:BB.
                        int sep = body.lastIndexOf(',');
                        deviceName = body.substring(0, sep);
                        deviceAddress = body.substring(sep + 1);
                    }
                }

                br.close();
            } else {
                DebugLog.writeDebug("evnonix", "Device File Not Exists");
                // The file is created from the current fields, so the next load reads back the
                // same values.
                writeDeviceFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                br.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void saveDevice(final String aDeviceName, final String aDeviceAddress) {

        storeDevice(aDeviceName, aDeviceAddress);
    }

    public static void storeDevice(String aDeviceName, String aDeviceAddress) {

        deviceName = aDeviceName;
        deviceAddress = aDeviceAddress;

        writeDeviceFile();
    }

    public static void writeDeviceFile() {

        BufferedWriter bw = null;
        StringBuilder line = null;

        try {

            bw = new BufferedWriter(new FileWriter(filePath));

            line = new StringBuilder();
            // The trailing comma matches what loadDevice strips, and FileWriter replaces any
            // earlier content of the file.
            line.append(deviceName).append(",").append(deviceAddress).append(",");

            DebugLog.writeDebug("evnonix", "setDevice line: " + line.toString());

            bw.write(line.toString());

            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                bw.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
