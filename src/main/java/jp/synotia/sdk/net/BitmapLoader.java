package jp.synotia.sdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content loader that decodes a response stream into a Bitmap, turning undecodable data into an
 * IOException.
 */
public class BitmapLoader extends ContentLoader<Bitmap> {

  @Override
  public void parse( InputStream stream ) {
    if( null == stream ) {
      throw new NullPointerException( "stream is null" );
    }
    Bitmap bitmap = BitmapFactory.decodeStream( stream );
    if( bitmap == null ) {
      // BitmapFactory returns null for data it cannot decode; as an IOException it is reported by
      // HttpRequest's task with code -2 or the HTTP error status.
      throw sneakyThrow( new IOException( "Failed to load/create bitmap from stream." ) );
    }
    this.setContent( bitmap );
  }

  // throws the IOException without declaring it
  @SuppressWarnings( "unchecked" )
  private static <X extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws X {
    throw (X) thrown;
  }
}
