/*
 * Wraps a received response: status code, status message, headers, the producing request and the
 * body stream, filled in by a subclass through the protected setters. After close the stream is
 * gone, and getStream or load then throw IllegalStateException.
 */
package jp.synotia.sdk.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jp.synotia.sdk.util.Logger;

public abstract class HttpResponse implements Closeable {

  private int statusCode;
  private String statusMessage = null;
  private Map<String, List<String>> headers = null;
  private HttpRequest request;
  private InputStream stream;

  private void ensureOpen() {
    if( null == this.stream ) {
      throw new IllegalStateException( "The stream was closed." );
    }
  }

  public InputStream getStream() {
    ensureOpen();
    return this.stream;
  }

  /**
   * Checks the stream is still open, lets the loader parse it and returns what the loader stored.
   */
  public <T> T load( ContentLoader<T> contentLoader ) {
    ensureOpen();
    if( null == contentLoader ) {
      throw new NullPointerException( "contentLoader is null" );
    }
    contentLoader.load( this );
    return contentLoader.getContent();
  }

  protected void setStatusCode( int statusCode ) {
    this.statusCode = statusCode;
  }

  protected void setStream( InputStream stream ) {
    this.stream = stream;
  }

  protected void setStatusMessage( String statusMessage ) {
    this.statusMessage = statusMessage;
  }

  protected void setHeaders( Map<String, List<String>> headers ) {
    this.headers = headers;
  }

  protected void setRequest( HttpRequest request ) {
    this.request = request;
  }

  public int getStatusCode() {
    return this.statusCode;
  }

  public String getStatusMessage() {
    return this.statusMessage;
  }

  @Override
  public void close() {
    // Fields are cleared before closing, so a second close does nothing; a failure closing the
    // stream is logged instead of thrown.
    HttpRequest request = this.request;
    InputStream stream = this.stream;
    this.request = null;
    this.stream = null;
    if( null != request ) {
      // This releases the request's multipart body.
      request.close();
    }
    if( null != stream ) {
      try {
        stream.close();
      } catch( IOException e ) {
        Logger.logThrowable( e.getMessage(), e );
      }
    }
  }
}
