/*
 * Builds a multipart/form-data body in memory. Each added part is appended to a buffer at once and
 * framed by a random boundary, and writeTo emits the buffer followed by the closing boundary. The
 * value from getContentType must be sent with the body because it carries the same boundary.
 */
package com.belvalin.request;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MultipartBody {

    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static final byte[] BINARY_HEADER = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private static final byte[] BIT8_HEADER = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();

    private String boundary = null;
    /**
     * Holds only the parts. writeTo adds the closing boundary, so parts can still be added after
     * calling it.
     */
    private ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartBody() {
        this.boundary = generateBoundary();
    }

    /**
     * For addBinaryPart("img", data), this writes "--" plus the boundary, then the Content-Type
     * line, then Content-Disposition with name="img" and filename="no-file", then the
     * transfer-encoding line and a blank line, each ending in CRLF. The bytes and a final CRLF
     * follow.
     */
    private void writePart(String name, byte[] file, String contentType, byte[] typeHeader, String filename) {
        try {
            writeBoundary();
            body.write(("Content-Type: " + contentType + "\r\n").getBytes());
            body.write(buildDisposition(name, filename));
            body.write(typeHeader);
            body.write(file);
            body.write("\r\n".getBytes());
        } catch(IOException e){
            e.printStackTrace();
        }
    }

    private byte[] buildDisposition(String name, String filename) {
        StringBuilder disposition = new StringBuilder();
        disposition.append("Content-Disposition: form-data; name=\"" + name + "\"");
        if(!TextUtils.isEmpty(filename)) {
            disposition.append("; filename=\"" + filename + "\"");
        }
        return disposition.append("\r\n").toString().getBytes();
    }

    /**
     * Draws 30 characters from a 64-character alphabet, giving each instance its own boundary.
     */
    private String generateBoundary() {
        final StringBuffer buf = new StringBuffer();
        final Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buf.toString();
    }

    private void writeBoundary() throws IOException {
        body.write(("--" + boundary + "\r\n").getBytes());
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Does not clear the buffer, so every call writes all parts again.
     */
    public void writeTo(OutputStream out) throws IOException {
        byte[] ending = ("--" + boundary + "--\r\n").getBytes();
        out.write(body.toByteArray());
        out.write(ending);
    }

    public void addBinaryPart(String name, byte[] file) {
        writePart(name, file, "application/octet-stream", BINARY_HEADER, "no-file");
    }


}
