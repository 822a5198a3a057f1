package jp.synotia.sdk.net;

/**
 * Creates the request objects the SDK sends.
 */
public class HttpRequestFactory {

  public static HttpRequest create( String url ) {
    // Rejects null here, before any request object is built.
    if( null == url ) {
      throw new NullPointerException( "url is null" );
    }
    return new HttpUrlRequest( url );
  }
}
