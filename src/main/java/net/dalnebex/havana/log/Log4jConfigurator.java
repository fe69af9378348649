/*
 * configure replaces every appender on the root logger with one rolling file appender, so calling
 * it again does not write each line twice.
 */
package net.dalnebex.havana.log;

import android.content.Context;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;

/**
 * Sends the log4j root logger to a log file in the app's files folder. That file is what a bug
 * report uploads.
 */
public class Log4jConfigurator {

    private static final String LOG_FILE_NAME = "havana.log";

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static void configure(Context context) throws Exception {
        RollingFileAppender appender = new RollingFileAppender(
                new PatternLayout("%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p %m%n"),
                getLogFile(context).getAbsolutePath(), true);
        appender.setMaxFileSize("512KB");
        // With one backup, the log rolls over to a single backup file after 512KB, so the logs
        // take about 1MB at most.
        appender.setMaxBackupIndex(1);

        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(appender);
        root.setLevel(Level.DEBUG);
    }
}
