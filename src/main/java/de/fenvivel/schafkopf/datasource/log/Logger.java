/*
 * Collects log messages in a static buffer, one CRLF-terminated entry per add, and echoes lines to
 * standard output through printLine, which also records them. printLog flushes the buffer to the
 * console and empties it, while startTimer and stopTimer share a static start time.
 */
package de.fenvivel.schafkopf.datasource.log;

import java.sql.Timestamp;
import java.util.Calendar;

public class Logger {
    private final static String ENDL="\r\n";

    private static StringBuffer stringBuffer = new StringBuffer();
    public static void add(String message) {
	stringBuffer.append(message+ENDL);
    }

    /**
     * Each buffered entry is printed through printLine, which appends it again, so the closing
     * clear is what leaves the buffer empty.
     */
    public static void printLog() {
	if (stringBuffer.length()!=0) {
	    String text = stringBuffer.toString();
	    String[] lines = text.split(ENDL);
	    for (String s:lines) {
		printLine(s);
	    }
	    clear();
	}
    }

    public static void printLine(String message) {
	System.out.println(message);
	add(message);
    }

    public static void clear() {
	stringBuffer = new StringBuffer();
    }

    public static int length() {
	return stringBuffer.length();
    }

    static private long time = 0;

    public static void startTimer(boolean verbose) {
	time = Calendar.getInstance().getTimeInMillis();
	if (verbose) {
	    Logger.printLine("Start Execution at " + (new Timestamp(time).toString())+ENDL);
	}
    }

    public static String getLog() {
	return stringBuffer.toString();
    }

    public static void stopTimer(boolean verbose) {
	// A zero value means startTimer never ran; for example 1500 ms elapsed prints as 1.5sec.
	if (time > 0) {
	    long l = Calendar.getInstance().getTimeInMillis() - time;
	    if (verbose) {
		Logger.printLine(ENDL+"Finished Execution."+ENDL+"Duration: " + (l / 1000F) + "sec");
	    }
	}
    }
}
