/*
 * Base for turning a response body into a typed value: load checks the response and its stream, a
 * subclass's parse reads the stream and stores the result with setContent, and getContent returns
 * it.
 */
package jp.synotia.sdk.net;

import java.io.InputStream;

public abstract class ContentLoader<T> {
  
  private T content = null;
  private boolean loaded = false;

  public abstract void parse( InputStream stream );
  
  public T getContent() {
    // Returns null until setContent has been called at least once.
    if( this.loaded == false ) return null;
    return content;
  }
  
  protected void setContent( T content ) {
    this.content = content;
    this.loaded = true;
  }
  
  public void load( HttpResponse httpResponse ) {
    if( null == httpResponse ) {
      throw new NullPointerException( "response is null" );
    }
    InputStream stream = httpResponse.getStream();
    if( null == stream ) {
      throw new IllegalStateException( "content stream is null" );
    }
    
    this.parse( stream );
  }
}
