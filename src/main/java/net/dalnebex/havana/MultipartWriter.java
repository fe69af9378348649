/*
 * Builds a multipart/form-data body straight onto an HttpURLConnection: the constructor sets the
 * content type with a boundary, addField and addFile each write one part, and finish writes the
 * closing boundary and closes the stream. Parts go out in the order they are added, and finish
 * must come last.
 */
package net.dalnebex.havana;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Writes a multipart/form-data body (text fields and files) on a connection.
 */
public class MultipartWriter {
    private static final String LINE_END = "\r\n";

    private final transient String boundary;
    private final transient String charset;
    private final transient HttpURLConnection connection;
    private transient OutputStream output;

    public MultipartWriter(HttpURLConnection connection, String charset) throws IOException {
        this.connection = connection;
        this.charset = charset;
        // The same boundary opens every part and, with two trailing dashes, closes the body in
        // finish.
        boundary = "----MultipartBoundary" + System.currentTimeMillis();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /**
     * The stream is opened on the first write, after the constructor's request properties are set,
     * because they cannot be changed once the connection starts writing.
     */
    private OutputStream output() throws IOException {
        if (output == null) {
            output = connection.getOutputStream();
        }
        return output;
    }

    private void write(String text) throws IOException {
        output().write(text.getBytes(charset));
    }

    public void addField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write("Content-Type: text/plain; charset=" + charset + LINE_END + LINE_END);
        // A null value is sent as an empty field instead of the text "null".
        write((value == null ? "" : value) + LINE_END);
    }

    public void addFile(String name, File file) throws IOException {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
        write("Content-Type: application/octet-stream" + LINE_END + LINE_END);
        // The file is copied in 4096-byte chunks without being held whole in memory, and is closed
        // even when a read or write fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                output().write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        write(LINE_END);
    }

    public void finish() throws IOException {
        write("--" + boundary + "--" + LINE_END);
        output().flush();
        output().close();
    }
}
