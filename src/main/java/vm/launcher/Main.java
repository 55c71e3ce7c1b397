/*
 * Checks whether an APK named base.apk, found two directories above a given path, holds a
 * suspicious entry, and prints true or false. main picks one check from its arguments: exact
 * file-name matching when a comma-separated name list is given, otherwise suffix matching against
 * a comma-separated extension list. Both checks compare only the last path segment of each zip
 * entry, stop at the first hit, and record it through writeLogToFile before returning true.
 */
package vm.launcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main {

    /**
     * Expects three arguments: a file path, comma-separated names and comma-separated extensions;
     * an exception thrown inside the try, such as a missing parent directory, prints "false"
     * instead of a result.
     */
    public static void main(String [] args){
        File file_arg = new File(args[0]);
        String files_arg = args[1];
        String ext_arg = args[2];

        String[] files_array = files_arg.split(",");
        String [] ext_array  = ext_arg.split(",");
        try {
            // base.apk lives two directories above the given file
            File base_dir = file_arg.getParentFile().getParentFile();
            File base_apk = new File(base_dir, "base.apk");
            // A non-empty name list takes precedence, so the extension list is only consulted when
            // the name list is empty.
            if (!(files_arg == null || files_arg.isEmpty()) || (ext_arg == null && ext_arg.isEmpty())) {
                System.out.println(openZipWithFile(base_apk,files_array));
            } else if (!(ext_arg == null || ext_arg.isEmpty()) || (files_arg == null && files_arg.isEmpty())) {
                System.out.println(openZipWithExt(base_apk,ext_array));
            }

        }
        catch(Exception e){
            System.out.println("false");
        }
    }

    /**
     * Returns true at the first entry whose base name ends with any given suffix, e.g. entry
     * "lib/arm64/x.so" becomes "x.so" and matches ".so"; an unreadable zip yields false because
     * its IOException is swallowed.
     */
    public static boolean openZipWithExt(File zipFile,String [] suspiciousExtensions) {

        try {


            ZipFile zFile = new ZipFile(zipFile);

            Enumeration<? extends ZipEntry> entries = zFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Strips directory parts so matching sees only the file's own name.
                String fileName = new File(entry.getName()).getName();

                if (!(suspiciousExtensions == null) && !(suspiciousExtensions.length == 0)) {
                    for (int i = 0; i < suspiciousExtensions.length; i++) {

                        if (fileName.endsWith(suspiciousExtensions[i])) {
                            writeLogToFile("VM", "Suspicious file found: " + fileName);
                            // Closes the archive before the early return so the open handle is
                            // released.
                            zFile.close();
                            return true;

                        }


                    }
                }

            }
            zFile.close();
        }
        catch (IOException e){

        }
        return false;
    }

    public static boolean openZipWithFile(File zipFile,String [] suspiciousFiles) {

        try {


            ZipFile zFile = new ZipFile(zipFile);

            Enumeration<? extends ZipEntry> entries = zFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String fileName = new File(entry.getName()).getName();
                if (!(suspiciousFiles == null) && !(suspiciousFiles.length == 0)) {
                    for (int i = 0; i < suspiciousFiles.length; i++) {
                        // Exact, case-sensitive match: "x.so" matches "x.so" but not "X.so" or
                        // "x.so.bak".
                        if (fileName.equals(suspiciousFiles[i])) {
                            writeLogToFile("VM", "Suspicious file found: " + fileName);
                            zFile.close();
                            return true;

                        }


                    }
                }

            }
            zFile.close();
        }
        catch (IOException e){

        }
        return false;
    }


        /**
         * Appends one line per call, formatted like "[VM] Suspicious file found: x.so", creating
         * missing parent directories first; write failures are ignored so they never change the
         * caller's result.
         */
        private static void writeLogToFile(String tag, String message) {
            try {
                File myFile = new File("/storage/emulated/0/Android/data/com.example.hostapp/files", "logs.txt");

                if (!myFile.getParentFile().exists()) {
                    myFile.getParentFile().mkdirs();
                }

                FileWriter fileWriter = new FileWriter(myFile, true);

                String logMessage = "[" + tag + "] " + message + "\n";
                fileWriter.write(logMessage);
                fileWriter.flush();
                fileWriter.close();

            } catch (IOException e) {

            }
    }
}
