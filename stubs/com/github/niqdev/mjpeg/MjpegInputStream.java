/*
 * Replacement for the MJPEG view library, which no registry here serves: reads the JPEG frames
 * of a multipart stream one by one.
 */
package com.github.niqdev.mjpeg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    /**
     * The next frame's JPEG bytes: the part's Content-Length when its headers give one, else up
     * to the JPEG end marker.
     */
    public byte[] readFrame() throws IOException {
        int length = -1;
        boolean headers = false;
        while (true) {
            String line = readHeaderLine();
            if (line.isEmpty()) {
                if (headers) {
                    break;
                }
                continue;
            }
            headers = true;
            String lower = line.toLowerCase(Locale.US);
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(lower.substring(15).trim());
            }
        }
        if (length >= 0) {
            byte[] frame = new byte[length];
            readFully(frame);
            return frame;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int previous = -1;
        while (true) {
            int current = read();
            if (current < 0) {
                throw new EOFException();
            }
            frame.write(current);
            if (previous == 0xFF && current == 0xD9) {
                return frame.toByteArray();
            }
            previous = current;
        }
    }

    private String readHeaderLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = read()) != '\n') {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
