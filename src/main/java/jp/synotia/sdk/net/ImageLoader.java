/*
 * Loads images by URL into a process-wide LRU cache, joining concurrent requests for the same URL.
 * load answers a cache hit at once; otherwise it queues the callback in pending and starts an HTTP
 * request with a BitmapLoader only when none for that URL is already pending. When it finishes, a
 * bitmap is cached and every pending callback for the URL receives the same result and is removed.
 */
package jp.synotia.sdk.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import jp.synotia.sdk.util.BackgroundTask;
import jp.synotia.sdk.util.TaskExecutor;

/**
 * 画像ロードユーティリティ。
 * 画像ロード中に同じURLに対して再呼び出した場合 URLを一度しか呼び出さないようにする。
 */
public class ImageLoader {

  private static ImageLoader instance;
  /**
   * Cache limit in bytes, 16 MiB, measured by sizeOf as each bitmap's byte count.
   */
  private static int cacheSize = 16 * 1024 * 1024;

  private ArrayList<PendingRequest> pending = new ArrayList<PendingRequest>();
  private LruCache<String, Bitmap> cache;

  private ImageLoader() {
    this.cache = new LruCache<String, Bitmap>( cacheSize ) {

      @Override
      protected int sizeOf( String key, Bitmap value ) {
        return value.getByteCount();
      }

      @Override
      protected void entryRemoved( boolean evicted, String key, Bitmap oldValue, Bitmap newValue ) {
        // Bitmaps are recycled when evicted or replaced, so a bitmap handed to a caller becomes
        // unusable once its entry leaves the cache.
        if( !oldValue.isRecycled() ) {
          oldValue.recycle();
        }
      }
    };
  }

  public static synchronized ImageLoader getInstance() {
    if( null == instance ) {
      instance = new ImageLoader();
    }
    return instance;
  }

  class PendingRequest {

    public PendingRequest( String url, ImageCallback callback ) {
      this.url = url;
      this.callback = callback;
    }

    String url;
    ImageCallback callback;
  }

  private void notifyCallbacks( String url, Bitmap bitmap, BackgroundTask.TaskError err ) {

    List<PendingRequest> list = this.pending;
    // Walking backwards lets entries be removed by index without skipping the next one; later
    // callbacks for the URL are called first.
    for( int i = list.size() - 1; i >= 0; i-- ) {
      PendingRequest req = list.get( i );
      if( url.equals( req.url ) ) {
        if( null != req.callback ) {
          req.callback.onResult( url, bitmap, err );
        }

        list.remove( i );
      }
    }
  }

  private boolean hasPending( String url ) {
    List<PendingRequest> list = this.pending;
    for( int i = 0; i < list.size(); i++ ) {
      PendingRequest req = list.get( i );
      if( url.equals( req.url ) ) {
        return true;
      }
    }
    return false;
  }

  public interface ImageCallback {

    public void onResult( String url, Bitmap bitmap, BackgroundTask.TaskError err );
  }

  private void checkUrl( String url ) {
    if( null == url ) {
      throw new NullPointerException( "url is null" );
    }
    if( url.isEmpty() ) {
      throw new IllegalArgumentException( "url is empty" );
    }
  }

  public void load( final String url, final ImageCallback callback ) {
    this.checkUrl( url );

    Bitmap cacheEntry = this.cache.get( url );
    if( null != cacheEntry ) {
      // On a cache hit the callback runs before load returns and must not be null.
      callback.onResult( url, cacheEntry, null );
      return;
    }

    boolean hasPending = hasPending( url );
    // The callback is queued even when a request is already running, so that request answers it.
    this.pending.add( new PendingRequest( url, callback ) );
    if( hasPending ) {
      return;
    }

    HttpRequest req = HttpRequestFactory.create( url );
    req.execute( TaskExecutor.getExecutor(), new BitmapLoader(), new HttpRequest.Callback<Bitmap>() {
      @Override
      public void onResult( HttpResponse response, Bitmap content, BackgroundTask.TaskError err ) {
        if( null == err ) {
          if( null == content ) {
            int statusCode = -2; // unknown error.
            String msg = "Failed to decode image";
            // Only statuses above 400 replace the generic code: a 404 reports 404 and its status
            // message, a 200 reports -2 and "Failed to decode image".
            if( response.getStatusCode() > 400 ) {
              statusCode = response.getStatusCode();
              msg = response.getStatusMessage();
            }
            err = new BackgroundTask.TaskError( statusCode, msg, null );
          } else {
            ImageLoader.this.cache.put( url, content );
          }
        } else {
          content = null; // エラーなのでコンテントをnullにする。
        }
        notifyCallbacks( url, content, err );
      }
    } );
  }
}
