// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): a size-limited text log.
package com.torbetia.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends lines to a file, each prefixed with a date stamp. When the file grows past maxSize
 * bytes it is renamed to "<path>.old" (replacing the previous one) and a new file is started.
 * Write failures are ignored: logging never breaks the caller.
 */
public class LogFile {
    private static final int DATE = 1;
    private static final int TIME = 2;
    private static final int MILLIS = 4;

    private final File file;
    private final long maxSize;
    private int dateStamp = DATE | TIME;

    public LogFile(String path, int maxSize) {
        this.file = new File(path);
        this.maxSize = maxSize;
    }

    /**
     * Chooses the stamp as a sum of flags: 1 = date, 2 = time of day, 4 = milliseconds
     * (7 = all of them, 0 = no stamp).
     */
    public synchronized void setDateStamp(int dateStamp) {
        this.dateStamp = dateStamp;
    }

    public synchronized void log(String message) {
        PrintWriter out = open();
        if (out != null) {
            out.println(stamp() + message);
            close(out);
        }
    }

    public synchronized void logThrowable(Throwable thr) {
        PrintWriter out = open();
        if (out != null) {
            out.print(stamp());
            thr.printStackTrace(out);
            close(out);
        }
    }

    private String stamp() {
        StringBuilder pattern = new StringBuilder();
        if ((dateStamp & DATE) != 0) {
            pattern.append("yyyy-MM-dd");
        }
        if ((dateStamp & TIME) != 0) {
            pattern.append(pattern.length() > 0 ? " " : "").append("HH:mm:ss");
            if ((dateStamp & MILLIS) != 0) {
                pattern.append(".SSS");
            }
        }
        if (pattern.length() == 0) {
            return "";
        }
        return new SimpleDateFormat(pattern.toString()).format(new Date()) + " ";
    }

    private PrintWriter open() {
        try {
            return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    private void close(PrintWriter out) {
        out.close();
        if (maxSize > 0 && file.length() > maxSize) {
            File old = new File(file.getPath() + ".old");
            old.delete();
            file.renameTo(old);
        }
    }
}
