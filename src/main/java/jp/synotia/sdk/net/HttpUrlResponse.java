package jp.synotia.sdk.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Response of an {@link HttpUrlRequest}: the status, headers and body stream of its connection.
 * An error status reads the error body; closing the response also disconnects.
 */
/* package */class HttpUrlResponse extends HttpResponse {

  private HttpURLConnection connection;

  private HttpUrlResponse( HttpURLConnection connection ) {
    this.connection = connection;
  }

  static HttpResponse create( HttpUrlRequest request, HttpURLConnection conn ) throws IOException {
    HttpUrlResponse response = new HttpUrlResponse( conn );
    response.setRequest( request );
    response.setStatusCode( conn.getResponseCode() );
    response.setStatusMessage( conn.getResponseMessage() );
    response.setHeaders( conn.getHeaderFields() );
    // For a status of 400 or more, getInputStream throws, so the error stream is read instead.
    InputStream stream = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
    // getErrorStream can be null when there is no body. The empty stream keeps the response stream
    // non-null.
    response.setStream( null != stream ? stream : new ByteArrayInputStream( new byte[0] ) );
    return response;
  }

  @Override
  public void close() {
    super.close();
    if( null != this.connection ) {
      this.connection.disconnect();
      // Clearing the field makes a second close skip disconnect.
      this.connection = null;
    }
  }
}
