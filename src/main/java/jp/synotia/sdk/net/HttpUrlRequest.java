/*
 * Sends an HttpRequest through HttpURLConnection: send rebuilds the URI from the original URL,
 * puts the parameters in the query or, for POST, writes them as the body, then connects and wraps
 * the connection in an HttpUrlResponse. The multipart body is released once sending ends, whether
 * or not it worked.
 */
package jp.synotia.sdk.net;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map.Entry;

/* package */class HttpUrlRequest extends HttpRequest {

  HttpUrlRequest( String url ) {
    super( url );
  }

  private HttpURLConnection openConnection( boolean isPost ) throws IOException
  {
    URL u = new URL( this.uri.toString() );
    HttpURLConnection conn = (HttpURLConnection) u.openConnection();

    conn.setInstanceFollowRedirects( this.followRedirects );
    conn.setConnectTimeout( 30 * 1000 );
    conn.setReadTimeout( 30 * 1000 );

    if( this.headers != null ) {
      for( Entry<String, String> entry : this.headers.entrySet() ) {
        conn.setRequestProperty( entry.getKey(), entry.getValue() );
      }
    }

    // Custom headers are set before the body, so writeBody's Content-Type replaces any
    // Content-Type given through setHeader.
    conn.setRequestMethod( this.method );

    if( isPost ) {
      writeBody( conn );
    }
    return conn;
  }

  private void writeBody( HttpURLConnection conn ) throws IOException
  {
    conn.setDoOutput( true );

    OutputStream os = null;
    try {
      if( this.hasMultipart() ) {
        conn.setDoOutput( true );
        String boundary = "----------------" + System.currentTimeMillis();
        conn.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + boundary );
        os = conn.getOutputStream();
        this.multipart.writeTo( os, this.params, boundary );
      } else {

        String charset = "UTF-8";

        conn.setRequestProperty( "Accept-Charset", charset );
        conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=" + charset );
        byte[] query = buildQuery().getBytes( charset );

        os = conn.getOutputStream();
        os.write( query );
      }
    } finally {
      if( null != os ) {
        os.close();
      }
    }
  }

  @Override
  public HttpResponse send() {
    try {
      // Parsing url afresh on each send keeps a query added by an earlier send from being appended
      // again.
      this.uri = Uri.parse( this.url );
      HttpURLConnection conn = null;

      try {
        switch( this.method ) {

        case "POST":
          conn = openConnection( true );
          break;

        // Every method other than POST, such as PUT, takes the GET path: parameters go into the
        // query while the connection still uses that method name.
        default:
        case "GET":
          appendQueryToUri();
          conn = openConnection( false );
          break;
        }

        try {
          conn.connect();
          return HttpUrlResponse.create( this, conn );
        } catch( IOException e ) {
          conn.disconnect();
          throw e;
        }
      } finally {
        // Releases the multipart body after the connection has been made or has failed.
        close();
      }
    } catch( IOException e ) {
      // passed on to the caller without being declared
      throw sneakyThrow( e );
    }
  }

  @SuppressWarnings( "unchecked" )
  private static <X extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws X {
    throw (X) thrown;
  }
}
