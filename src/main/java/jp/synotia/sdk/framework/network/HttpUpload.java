/*
 * Builds a multipart/form-data request body: plain form fields first, then one part per added file
 * stream, then the closing boundary. Files are queued by addFile and written by writeBody; close
 * then closes every queued stream, logging and skipping any close failure.
 */
package jp.synotia.sdk.framework.network;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import jp.synotia.sdk.framework.util.IoUtil;
import jp.synotia.sdk.framework.util.Logger;

class HttpUpload implements Closeable {

    /**
     * Stays null until the first addFile, which size reports as 0.
     */
    private ArrayList<UploadData> files;

    public HttpUpload() {
        files = null;
    }

    private void writeFormFields(OutputStream stream, Map<String, String> params, String boundary)
            throws IOException {
        for (String name : params.keySet()) {
            String value = params.get(name);
            // Each field becomes one part; for boundary "XYZ" and field a=1 this writes "--XYZ", a
            // Content-Disposition line naming a, a blank line, then 1, each line ended by CRLF.
            // Names and values are written without escaping, and getBytes uses the platform
            // default charset.
            stream.write(("--" + boundary + "\r\n").getBytes());
            stream.write(("Content-Disposition: form-data; name=\"" + name + "\"").getBytes());
            stream.write("\r\n\r\n".getBytes());
            stream.write(value.getBytes());
            stream.write("\r\n".getBytes());
        }
    }

    public int size() {
        if (files == null) {
            return 0;
        } else {
            return files.size();
        }
    }

    public void writeBody(OutputStream stream, Map<String, String> params, String boundary)
            throws IOException {

        // デバッグ出力
        if (Logger.debugCondition()) {
            if (params != null) {
                for (String name : params.keySet()) {
                    String value = params.get(name);
                    Logger.v(true, name + " : " + value);
                }
            }
            if (files != null) {
                for (UploadData data : files) {
                    Logger.v(true, "UPLOAD FILE:" + data.filePath);
                    Logger.v(true, "CONTENT TYPEFILE:" + data.contentType);
                }
            }
        }

        writeFormFields(stream, params, boundary);

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).appendUploadData(stream, boundary);
            }
        }

        // The final delimiter carries the trailing "--" that ends the multipart body.
        stream.write(("--" + boundary + "--\r\n").getBytes());
    }

    public void addFile(String name, String filename, InputStream data, String contentType) {
        if (files == null) {
            files = new ArrayList<HttpUpload.UploadData>();
        }
        UploadData ud = new UploadData(name, filename, data, contentType);
        files.add(ud);
    }

    /**
     * HttpUploadオブジェクトが使用しているInputStreamを閉じます。
     */
    @Override
    public void close() {
        if (files != null) {
            for (UploadData ud : files) {
                if (ud != null) {
                    try {
                        ud.close();
                    } catch (IOException e) {
                        Logger.d(e.getMessage());
                    }
                }
            }
        }
    }

    public static class UploadData implements Closeable {
        String fieldName;
        String filePath;
        String contentType;
        InputStream stream;

        public UploadData(String fieldName, String filePath, InputStream stream, String contentType) {
            this.stream = stream;
            this.filePath = filePath;
            this.fieldName = fieldName;
            this.contentType = contentType;
        }

        public void appendUploadData(OutputStream os, String boundary) throws IOException {

            File file = new File(filePath);
            os.write(("--" + boundary + "\r\n").getBytes());
            os.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"").getBytes());
            // Only the last path segment is sent as the filename, so "dir/photo.png" becomes
            // "photo.png".
            os.write(("; filename=\"" + file.getName() + "\"").getBytes());
            os.write("\r\n".getBytes());
            os.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes());

            // Copies the queued stream into the body between the part headers and the part's
            // closing CRLF.
            IoUtil.streamPipe(stream, os);

            os.write("\r\n".getBytes());
        }

        @Override
        public void close() throws IOException {
            try {
                // The finally clears the reference even when close throws.
                stream.close();
            } finally {
                stream = null;
            }
        }
    }

}
