/*
 * Holds one HTTP request's method, headers, parameters and optional multipart body, and runs it
 * asynchronously. execute posts a BackgroundTask to the executor, whose background step calls the
 * subclass's send() and feeds the response to a ContentLoader. I/O failures become a TaskError
 * instead of an exception, and the result step passes the response, loaded content and error to
 * the callback, then closes the response.
 */
package jp.synotia.sdk.net;

import android.net.Uri;
import android.net.Uri.Builder;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;

import jp.synotia.sdk.util.BackgroundTask;

public abstract class HttpRequest implements Closeable {

  protected final String url;
  protected Uri uri;
  protected String method;
  protected HashMap<String, String> params;
  protected HashMap<String, String> headers;
  protected MultipartBody multipart = null;
  protected boolean followRedirects = true;

  protected HttpRequest( String url ) {
    this.method = "GET";
    this.params = new HashMap<String, String>();
    this.headers = new HashMap<String, String>();

    this.url = url;
  }

  /**
   * 
   * @param method HTTPメソッドを指定します。
   * @throws NullPointerException method が {@code null} の場合
   * @throws IllegalArgumentException method が空の場合
   */
  public void setMethod( String method ) {
    if( null == method ) {
      throw new NullPointerException( "method is null" );
    }
    if( method.isEmpty() ) {
      throw new IllegalArgumentException( "method is empty" );
    }
    // Stored upper-cased, so "post" becomes "POST" and matches the method check made when sending.
    this.method = method.toUpperCase();
  }

  /**
   * 指定したHTTPヘッダを設定します。
   * 
   * @param headerName ヘッダ名
   * @param value 値
   */
  public void setHeader( String headerName, String value ) {
    this.headers.put( headerName, value );
  }

  /**
   * POSTパラメーターを１つ追加します。
   * 
   * @param name パラメーター名
   * @param value 値
   */
  public void addParam( String name, String value ) {
    // One map serves as the query for GET and as the body for POST; a repeated name replaces its
    // earlier value.
    this.params.put( name, value );
  }

  /**
   * POSTパラメーターを追加します。
   * 
   * @param aParams POSTパラメーター
   */
  public void addParams( Map<String, String> aParams ) {
    this.params.putAll( aParams );
  }

  protected boolean hasMultipart() {
    return ( null != this.multipart && this.multipart.fileCount() > 0 );
  }

  /**
   * Joins the parameters as name=value pairs separated by '&', both sides percent-encoded by
   * Uri.encode; for example {q: "a b"} gives "q=a%20b". Pair order follows HashMap iteration and
   * is not fixed.
   */
  protected String buildQuery()
  {
    StringBuilder query = new StringBuilder();
    String sep = "";

    for( Entry<String,String> entry : this.params.entrySet() ) {
      String name = Uri.encode( entry.getKey() );
      String value = Uri.encode( entry.getValue() );

      query.append( sep );
      query.append( name );
      query.append( '=' );
      query.append( value );

      sep = "&";
    }

    return query.toString();
  }
  
  /**
   * リクエストURLにクエリーを追加します。GETのみで使います。POST Paramsはセットしない。
   */
  protected void appendQueryToUri() {
    // Requires uri to be set first, as send does before calling this.
    Builder ub = this.uri.buildUpon();
    for( Entry<String,String> entry : this.params.entrySet() ) {
      ub.appendQueryParameter( entry.getKey(), entry.getValue() );
    }
    this.uri = ub.build();
  }

  @Override
  public void close() {
    if( null != this.multipart ) {
      this.multipart.close();
      this.multipart = null;
    }
  }
  
  public abstract HttpResponse send();

  public interface Callback<T> {
    void onResult( HttpResponse response, T content, BackgroundTask.TaskError err );
  }
  
  private <T> BackgroundTask<?> newTask( final ContentLoader<T> contentLoader, final Callback<T> callback ) {
    return new BackgroundTask<HttpResponse>() {
      @Override
      public HttpResponse doInBackground() {
        HttpResponse httpResponse = null;
        try {
          // If send() itself throws, httpResponse stays null and the error below gets code -2.
          httpResponse = send();
          contentLoader.load( httpResponse );
        } catch( Exception thrown ) {
          // send() and load() throw IOException without declaring it
          if( !( thrown instanceof IOException ) ) {
            // Anything other than an IOException is rethrown unchanged, so only I/O failures
            // become a TaskError.
            throw sneakyThrow( thrown );
          }
          IOException e = (IOException) thrown;
          if( null != httpResponse ) {
            int statusCode = httpResponse.getStatusCode();
            // An HTTP error status wins over the generic code: a 404 whose body failed to load is
            // reported as 404 with the server's status message.
            if( statusCode >= 400 ) {
              setError( httpResponse.getStatusCode(), httpResponse.getStatusMessage(), e ); // HTTPエラーコードがあるならそちらを使う。
              return httpResponse;
            }
          }
          setError( -2, e.getMessage(), e );
        }
        return httpResponse;
      }

      @Override
      public void onResult( int requestId, HttpResponse httpResponse, TaskError err ) {
        if( null != callback ) {
          // The content is whatever the loader stored, or null when loading did not finish.
          callback.onResult( httpResponse, contentLoader.getContent(), err );
        }
        if( null != httpResponse ) {
          // Closing the response also closes the request that produced it.
          httpResponse.close();
        }
      }
    };
  }

  public <T> void execute( Executor executor, ContentLoader<T> contentLoader, Callback<T> callback ) {
    executor.execute( this.newTask( contentLoader, callback ) );
  }

  @SuppressWarnings( "unchecked" )
  private static <X extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws X {
    throw (X) thrown;
  }
}
