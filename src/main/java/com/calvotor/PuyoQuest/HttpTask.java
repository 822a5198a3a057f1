/*
 * Runs one HTTP GET or POST on a background AsyncTask thread and reports to native code through
 * handle; a handle of 0 makes every callback silent. doInBackground calls download, which sets
 * errorCode and returns the whole body or null. While reading, each chunk is queued, and
 * publishProgress makes onProgressUpdate pop it on the UI thread for native_callback_accessing.
 * onPostExecute turns errorCode and the result into a finished or failed callback. In length-only
 * mode the task publishes a 4-byte content length and cancels itself, so onCancelled, not
 * onPostExecute, reports it as finished.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

class HttpTask extends AsyncTask<String, Integer, byte[]> {
    private final static String TAG = "AccessServerAndroid";
    private final static int BUFFER_SIZE = 8192;
    private Context context;
    /**
     * 0 success, 12 no network, 4 gateway/client timeout or unavailable status, 3 not found, 15
     * any other non-200 status, 1 exception. It is written on the worker thread and read in
     * onPostExecute.
     */
    private int errorCode;
    private String userAgent;
    int handle = 0;
    /**
     * The read buffer; in length-only mode it instead holds the 4-byte length that onCancelled
     * hands on.
     */
    private byte[] buffer;
    // What each progress update hands on, in order, so a later read cannot overwrite it first.
    private final java.util.concurrent.ConcurrentLinkedQueue<byte[]> chunks = new java.util.concurrent.ConcurrentLinkedQueue<byte[]>();
    private boolean isPost;
    /**
     * Stays empty when the response has no Content-MD5 header.
     */
    private String contentMd5 = "";
    private boolean lengthOnly = false;
    private int contentLength = 0;

    public HttpTask(Context context, String userAgent, int handle, boolean isPost, boolean lengthOnly) {
        this.context = context;
        this.userAgent = userAgent;
        this.handle = handle;
        this.isPost = isPost;
        this.lengthOnly = lengthOnly;
    }

    /**
     * Returns the connection unchanged; a subclass can override it to adjust a connection after
     * the headers are set and before it connects.
     */
    HttpURLConnection prepareConnection(HttpURLConnection connection) {
        return connection;
    }

    private HttpURLConnection openPostConnection(String url, String postBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
        String deviceName = Build.DEVICE;
        // A device name longer than 50 characters is cut to its first 49 before it is sent as
        // User-Agent.
        if (deviceName.length() > 50)
        {
        	deviceName = deviceName.substring(0, 50 - 1);
        }
        
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("User-Agent", deviceName);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("App-Version", NativeActivitySmapBase.getVersionName());

        connection = prepareConnection(connection);

        OutputStream out = null;
        try {
            // getOutputStream opens the connection, and the UTF-8 body is sent before any response
            // is read.
            out = connection.getOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return connection;
    }

    private void setHandle(int hd) {
        handle = hd;
    }

    private void readContentMd5(URLConnection con) {
        String val = con.getHeaderField("Content-MD5");
        if (val != null) {
            contentMd5 = val;
        } else {
            contentMd5 = "";
        }
    }

    /**
     * params[0] is the URL and params[1] the POST body or query string. Both must be present; a
     * null params[1] throws inside the try and ends as error 1.
     */
    private byte[] download(String... params) {

        errorCode = 0;

        if (!NetworkUtility.IsConnected()) {
            errorCode = 12;
            return null;
        }

        byte[] bytes = null;
        HttpURLConnection connection = null;
        try {
            if (isPost) {
                connection = openPostConnection(params[0], params[1]);
            } else {
                String url = params[0];
                String postBody = params[1];
                if (postBody.length() > 0) {
                    url += "?";
                }
                connection = (HttpURLConnection)(new URL(url + postBody)).openConnection();
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("App-Version", NativeActivitySmapBase.getVersionName());
                connection = prepareConnection(connection);
            }
            // Only the connect timeout is set, at 5000 ms.
            connection.setConnectTimeout(5000);
            connection.connect();
            int rescode = connection.getResponseCode();
            // Only 200 counts as success; other 2xx codes fall to error 15.
            if (rescode == 200)
            {	
                // getContentLength returns -1 when the length is unknown, which is forwarded as-is
                // to accessStart.
                int length = connection.getContentLength();
                contentLength = length;
                
                if(handle != 0)
                    native_callback_accessStart(handle, rescode, length);
                
                if (lengthOnly)
                {
                	// A length of 1000 becomes bytes E8 03 00 00.
                	buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(contentLength).array();
                	chunks.add(buffer);
                	publishProgress(buffer.length);
            		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, which is
            		// how the length reaches native code.
            		cancel(true);
                } 
                else
                {
                
	                readContentMd5(connection);
	
	                // The length only sizes the output stream's initial capacity, so an unknown
	                // length falls back to 8192.
	                if(length <= 0)
	            		length = BUFFER_SIZE;
	
	                buffer = new byte[BUFFER_SIZE];
	                BufferedInputStream input = null;
	                ByteArrayOutputStream bytearray = null;
	                try {
	                    // A gzip body is inflated here, so chunks and the final body are the
	                    // decoded bytes.
	                    if (NetworkUtility.isGzipEncoded(connection)) {
	                        input = new BufferedInputStream(new GZIPInputStream(connection.getInputStream()), BUFFER_SIZE);
	                    } else {
	                        input = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
	                    }
	                    bytearray = new ByteArrayOutputStream(length);
	                    int readBytes;
	                    while (-1 != (readBytes = input.read(buffer))) {
	                    	bytearray.write(buffer, 0, readBytes);
	                        // Progress hands native code a copy of this chunk and its count.
	                        chunks.add(java.util.Arrays.copyOf(buffer, readBytes));
	                        publishProgress(readBytes);
	                    }
	                    bytearray.flush();
	                    bytes = bytearray.toByteArray();
	                } finally {
	                    // Each close has its own catch, so a stream left null by an earlier
	                    // failure does not skip the other close.
	                    try { input.close(); } catch (Exception e) { }
	                    try { bytearray.close(); } catch (Exception e) { }
	                }
	            }
            }
            else
            {
                switch(rescode) {
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        // ステータスコードはタイムアウト
                        errorCode = 4;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        errorCode = 3;
                        break;
                    default:
                        errorCode = 15;
                        break;
                }
            }
        } catch (Exception e) {
        	// Any exception, including a failed read mid-stream, ends as error 1 with a null
        	// result.
        	e.printStackTrace();
            errorCode = 1;
        } finally {
            if (null != connection){
                // Disconnect runs on every path, including length-only and failures.
                connection.disconnect();
            }
        }
        return bytes;
    }

    private native void native_callback_accessFinished(int handle, byte[] bytes, int length, String passcode);
    private native void native_callback_accessing(int handle, byte[] bytes, int length);
    private native void native_callback_accessFailed(int handle, int error);
    private native void native_callback_accessStart(int handle, int responseCode, int length);

    public final int code0 = 0;
    public final int code1 = 1;
    public final int code2 = 2;
    public final int code3 = 3;
    public final int code4 = 4;
    public final int code5 = 5;
    public final int code6 = 6;
    public final int code7 = 7;
    public final int code8 = 8;
    public final int code9 = 9;
    public final int code10 = 10;
    public final int code11 = 11;
    public final int code12 = 12;
    public final int code13 = 13;
    public final int code14 = 14;
    public final int code15 = 15;

    protected void  onPreExecute() {
    }

    protected byte[] doInBackground(String... params) {
        return download(params);
    }

    /**
     * Each publishProgress matches one queued chunk, and the queue keeps their order; progress[0]
     * is that chunk's byte count.
     */
    protected void onProgressUpdate(Integer... progress) {
        byte[] chunk = chunks.poll();
        if (handle != 0)
        	native_callback_accessing(this.handle, chunk, progress[0]);
    }

    @Override 
    protected void onCancelled()
    {
    	// In length-only mode the cancel is the normal ending and reports the 4-byte length with
    	// an empty passcode. Any other cancel reports failure code 2.
    	if (handle != 0)
    	{
    		if (lengthOnly)
    		{
    			native_callback_accessFinished(this.handle, buffer, buffer.length, "");
    		}
    		else
    		{
    			native_callback_accessFailed(this.handle, 2);
    		}
    	}
    }
    
    protected void onPostExecute(byte[] bytes) {
        // A null body with no error code set is still reported as failure, as code 1.
        if (errorCode != 0 || null == bytes)
        {
            if (errorCode == 0) errorCode = 1;
            if(handle != 0)
                native_callback_accessFailed(this.handle, errorCode);
        }
        else
        {
            if(handle != 0)
            	native_callback_accessFinished(this.handle, bytes, bytes.length, this.contentMd5);
        }
    }
 }
