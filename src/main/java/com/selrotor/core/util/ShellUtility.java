/*
 * Keeps one child process open as a command shell, writes commands to its stdin and reads its
 * stdout line by line. start must succeed before run is used, since run throws
 * IllegalStateException otherwise. stop writes a closing string, destroys the process and drops
 * both streams. run writes the command and a second fixed string, then collects lines until a
 * specific end line, end of stream or a read error. Every string constant comes from decodeString,
 * which reads a shared static table and updates static counters on each call.
 */
package com.selrotor.core.util;

import android.os.Looper;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShellUtility {

    private static final Logger logger = new Logger();

    /**
     * Gates run; it is set true only after the process and both streams exist, and cleared first
     * in stop.
     */
    private boolean running;
    private Process process = null;
    private DataOutputStream stdinWriter = null;
    private BufferedReader stdoutReader = null;

    public ShellUtility() {
    }

    /**
     * Start shell and keeps small buffer for input/output read.
     *
     * @throws IOException
     */
    public void start() throws IOException {
        // Create shell and keep input/output interfaces.
        try {
            // A null environment makes the child inherit this process's environment.
            process = Runtime.getRuntime().exec(decodeString('\ubec8', 2, 0).intern(), null);

            stdinWriter = new DataOutputStream(process.getOutputStream());
            stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            running = true;
        } catch (IOException e) {
            // A partly created process is destroyed and the field cleared before the exception is
            // rethrown.
            if (process !=
                    null) {
                process.destroy();
            }
            process = null;
            throw e;
        }
    }


    public void stop() {
        running = false;
        if (stdinWriter !=
                null) {
            try {
                // A write failure here is only logged, so teardown still destroys the process.
                stdinWriter.write(decodeString('\0', 6, 2).intern().getBytes(decodeString('\ua0b7', 5, 8).intern()));
                stdinWriter.flush();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, "");
            }
        }
   

  process.destroy();
        process = null;
        stdoutReader = null;
        stdinWriter = null;
    }

    /**
     * Run command in the shell.
     * <p>
     * <i>This command is blocked operation.</i>
     *
     * @param command A shell command to execute.
     * @return List of output read from the executed command.
     * @throws IOException
     * @throws IllegalAccessException when called on the main thread.
     */

    public List<String> run(String command) throws IOException, IllegalAccessException {
        if (!running) {
            throw new IllegalStateException();
        }

        // run blocks on reads, so calling it on the UI thread is refused.
        if (Looper.getMainLooper().getThread()
                ==
                Thread.currentThread()) {
            throw new IllegalAccessException();
        }

        long start = System.currentTimeMillis();
        logger.v(decodeString('\0', 35, 13).intern());

        List<String> stdout = Collections.synchronizedList(new ArrayList<String>());

        try {
            // The command gets a suffix string, then a second fixed string is written and flushed
            // separately.
            stdinWriter.write((command + decodeString('\u0e9e', 1, 48).intern()).getBytes(decodeString('\ua0b7', 5, 8).intern()));
            stdinWriter.flush();

            stdinWriter.write(decodeString('\0', 17, 49).intern().getBytes(decodeString('\ua0b7', 5, 8).intern()));
            stdinWriter.flush();

        } catch (IOException e) {
            // An IOException whose message contains a given substring is logged and reading
            // continues anyway; any other one propagates.
            if (e.getMessage().contains(decodeString('\0', 5, 66).intern())) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\0', 22, 71).intern());
            } else {
           
    throw e;
            }
        }

        // Read stdout.
        while (true) {
            String line;
            try {
                // readLine blocks until a full line, end of stream or an error arrives.
                line = stdoutReader.readLine();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\u58ad', 21, 102).intern());
                break;
            }
            if (line == null) {
                break;
            }
          

  // The end line itself is not added to the output.
  if (line.equals(decodeString('\ud386', 9, 93).intern())) {
                break;
            }
            stdout.add(line);
        }


        // Logs the elapsed time in milliseconds since the command was written.
        logger.v(decodeString('\u870f', 39, 123).intern(), String.valueOf(System.currentTimeMillis() - start));

        return stdout;

    }
    /**
     * cursor, phase, charTable and key are static, so every decodeString call in any instance
     * shares and changes them.
     */
    private static int cursor = 0;

    private static int phase = 1;

    private static char[] charTable = new char[0];

    
   private static long key = 5792281446701893033L;


    // Decodes a string from the character table, starting at seed and xor-ing with keyC.
    private static String decodeString(char keyC, int n, int seed) {
        int i = 0;
        char[] result;
        int length;
        int step = phase + 51;
        cursor = step % 128;
        // Both branches allocate the same array, so the result always has length n.
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                result = new char[n];
                length = n;
                break;
            default:
                result = new char[n];
                length = n;
                break;
        }
        while (true) {
            switch (i < length ? 8 : 84) {
                case 8:
                    // Starting from phase 1, step is 52 and cursor 52, so counter is 129 and odd,
                    // and phase returns to 1. The else branch therefore runs on every character.
                    int counter = cursor + 77;
                    phase = counter % 128;
                    if (counter % 2 == 0) {
                        result[i] = (char) ((int) ((((long) charTable[seed >>> i]) ^ (((long) i) / key)) | ((long) keyC)));
                        i += 40;
                    } else {
                        // i * key may overflow the long, and only the low 16 bits survive the char
                        // cast; at i = 0 the result is charTable[seed] xor keyC.
                        result[i] = (char) ((int) ((((long) charTable[seed + i]) ^ (((long) i) * key)) ^ ((long) keyC)));
                        i++;
                    }
                    break;
                default:
                    return new String(result);
            }
        }
    }
}
