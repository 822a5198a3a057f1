/*
 * Content loader that reads a whole response stream into a String, decoding it with the charset
 * chosen at construction, UTF-8 by default.
 */
package jp.synotia.sdk.net;

import java.io.InputStream;

import jp.synotia.sdk.util.StreamUtils;

public class TextLoader extends ContentLoader<String> {

  private String charset = null;

  public TextLoader() {
    this( "UTF-8" );
  }

  public TextLoader( String charset ) {
    this.charset = charset;
  }

  @Override
  public void parse( InputStream stream ) {
    if( null == stream ) {
      throw new NullPointerException( "stream is null" );
    }
    String text = StreamUtils.readToString( stream, this.charset );
    setContent( text );
  }
}
