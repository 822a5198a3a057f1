/*
 * Writes a multipart/form-data body: each form field, then each file part, then the closing
 * boundary, all with one boundary string and the platform default charset. close closes each file
 * part's stream.
 */
package jp.synotia.sdk.net;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import jp.synotia.sdk.util.Logger;
import jp.synotia.sdk.util.StreamUtils;

/* package */class MultipartBody implements Closeable {

  private ArrayList<FilePart> files;

  /**
   * Each field is written as --boundary, CRLF, a Content-Disposition line naming it, a blank line,
   * the value and CRLF; for boundary B, key k and value v that is --B, form-data; name="k", then
   * v. aParams must not be null here.
   */
  private void writeFields( OutputStream os, Map<String, String> aParams, String boundary ) throws IOException
  {
    for( String key : aParams.keySet() ) {
      String value = aParams.get( key );

      os.write( ( "--" + boundary + "\r\n" ).getBytes() );
      os.write( ( "Content-Disposition: form-data; name=\"" + key + "\"" ).getBytes() );
      os.write( "\r\n\r\n".getBytes() );
      os.write( value.getBytes() );
      os.write( "\r\n".getBytes() );
    }
  }

  public static class FilePart implements Closeable {

    String path;
    String fieldName;
    String mimeType;
    InputStream stream;

    public void writePart( OutputStream os, String boundary ) throws IOException
    {
      // The file name sent is only the last segment of path; the bytes themselves come from
      // stream, not from the file.
      File file = new File( this.path );

      os.write( ( "--" + boundary + "\r\n" ).getBytes() );
      os.write( ( "Content-Disposition: form-data; name=\"" + this.fieldName + "\"" ).getBytes() );
      os.write( ( "; filename=\"" + file.getName() + "\"" ).getBytes() );
      os.write( "\r\n".getBytes() );
      os.write( ( "Content-Type: " + this.mimeType + "\r\n\r\n" ).getBytes() ); // 1行空改行。
      StreamUtils.copy( this.stream, os );
      os.write( "\r\n".getBytes() );
    }

    @Override
    public void close() throws IOException {
      try {
        this.stream.close();
      } finally {
        // stream is cleared even if closing it throws.
        this.stream = null;
      }
    }
  }

  public int fileCount() {
    return ( null == this.files ) ? 0 : this.files.size();
  }

  public void writeTo( OutputStream os, Map<String, String> aParams, String boundary ) throws IOException
  {
    if( Logger.isDebugEnabled() ) {
      if( null != aParams ) {
        for( String key : aParams.keySet() ) {
          Logger.logVerbose( true, key + " : " + aParams.get( key ) );
        }
      }
      if( null != this.files ) {
        for( FilePart part : this.files ) {
          Logger.logVerbose( true, "UPLOAD FILE:" + part.path );
          Logger.logVerbose( true, "CONTENT TYPEFILE:" + part.mimeType );
        }
      }
    }

    writeFields( os, aParams, boundary );

    if( null != this.files ) {
      for( int i = 0; i < this.files.size(); i++ ) {
        this.files.get( i ).writePart( os, boundary );
      }
    }

    // The final boundary ends with two extra dashes, marking that no parts follow.
    os.write( ( "--" + boundary + "--\r\n" ).getBytes() );

  }

  @Override
  public void close() {
    if( null != this.files ) {
      for( FilePart part : this.files ) {
        if( null != part ) {
          try {
            // A part that fails to close is logged so the remaining parts are still closed.
            part.close();
          } catch( IOException e ) {
            Logger.debug( e.getMessage() );
          }
        }
      }
    }
  }

}
