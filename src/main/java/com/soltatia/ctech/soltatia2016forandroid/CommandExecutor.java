/*
 * Runs an external command as a child process, optionally in a given working directory, and
 * returns its combined stdout and stderr as one string. Calls on one instance run one at a time
 * because the method is synchronized. An exception is printed, and if it comes before the output
 * is assembled, the result is an empty string.
 */
package com.soltatia.ctech.soltatia2016forandroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

class CommandExecutor {

    public synchronized String execute(final String[] command,
            final String directory) {

        String process_output = "";
        try {

            final ProcessBuilder processBuilder = new ProcessBuilder(command);

            // A null directory leaves the child in this process's working directory.
            if (directory != null) {
                processBuilder.directory(new File(directory));
            }

            // Merging stderr into stdout lets the single read loop below collect both streams.
            processBuilder.redirectErrorStream(true);

            final Process p = processBuilder.start();
            final InputStream stdout = p.getInputStream();
            final int read_buffer_size = 1024;
            final byte[] buffer = new byte[read_buffer_size];
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            int cnt;
            while ((cnt = stdout.read(buffer)) != -1) {
                System.out.println(new String(buffer, 0, cnt));
                // Each chunk is echoed to System.out; the whole output is decoded at once with the
                // default charset, so no character is split between chunks.
                output.write(buffer, 0, cnt);
            }
            process_output = output.toString();
            stdout.close();

        } catch (final Exception ex) {

            ex.printStackTrace();
        }

        return process_output;

    } 

}
