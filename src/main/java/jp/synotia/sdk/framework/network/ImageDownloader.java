/*
 * Downloads images by URL on the framework thread pool, decodes them with ImageContentLoader and
 * keeps them in one process-wide LRU bitmap cache. A request is served from the cache when
 * possible; otherwise listeners are queued per URL in pendingRequests so that only the first call
 * for a URL starts a network request, and its completion hands the same bitmap or error to every
 * queued listener for that URL before removing them. Successful decodes are put in the cache keyed
 * by URL.
 */
package jp.synotia.sdk.framework.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import jp.synotia.sdk.framework.util.Task;
import jp.synotia.sdk.framework.util.ThreadManager;

/**
 * HTTP経由で指定された画像をダウンロードしキャッシュするクラスです。
 * 
 * 画像のダウンロードが終了すると OnDownloadFinishedListener オブジェクトが呼び出されます。
 * 
 * 画像がキャッシュされる場合は自動的にメモリに保持しなおされます。
 * 
 * 
 */
public class ImageDownloader {

    /**
     * ダウンロードされた画像データがデコードできなかったとき、このステータスコードが返されます。
     */
    public static final int DECODE_FAILED = -2;

    /**
     * Read only when the singleton is built, so setCacheSize must run before the first getInstance
     * to take effect. The default is 16 * 1024 * 1024 = 16,777,216 bytes.
     */
    private static int cacheSize = 1024 * 1024 * 16;
    private LruCache<String, Bitmap> cache;

    private ArrayList<PendingRequest> pendingRequests;

    private static ImageDownloader instance;

    /**
     * ダウンロードが完了したことを通知するリスナーです。
     * 
     * エラー（通信エラーやデコードエラー）は全てこのメソッド内で対処してください。
     * 
     * 何らかのエラーが発生した場合は bitmap == null, errorStatus は必ず設定されます。
     * 
     * 
     */
    public interface OnDownloadFinishedListener {
        /**
         * 
         * @param url
         *            ダウンロードを行ったURL
         * @param bitmap
         *            ダウンロードした画像ビットマップ
         * @param errorStatus
         *            エラーが発生した場合に設定されます。そうでない場合は null
         */
        public void onDownloadFinished(String url, Bitmap bitmap, Task.ErrorStatus errorStatus);
    }

    private class PendingRequest {
        String url;
        OnDownloadFinishedListener listener;

        public PendingRequest(String url, OnDownloadFinishedListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    /**
     * 新しくイメージダウンローダーを生成します。 デフォルトのキャッシュサイズは16MBです。
     */
    private ImageDownloader() {
        pendingRequests = new ArrayList<ImageDownloader.PendingRequest>();
        cache = new LruCache<String, Bitmap>(cacheSize) {
            // Entries are weighed by the bitmap's byte count, so the limit is in bytes: a 1000 x
            // 1000 ARGB_8888 bitmap weighs 4,000,000, and about four such fit under the default.
            protected int sizeOfEntry(String key, Bitmap value) {
                return value.getByteCount();
            }

            protected void recycleEvicted(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
                if (oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfEntry(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
                recycleEvicted(evicted, key, oldValue, newValue);
            }
        };
    }

    private void notifyListeners(String url, Bitmap bitmap, Task.ErrorStatus errorStatus) {

        List<PendingRequest> reqs = pendingRequests;

        // Walks backwards so remove(i) does not shift entries still to be visited. With [A for u1,
        // B for u2, C for u1] and url u1, C is notified, then A, and only B remains.
        for (int i = reqs.size() - 1; i >= 0; --i) {
            PendingRequest req = reqs.get(i);
            if (url.equals(req.url)) {
                if (req.listener != null) {
                    req.listener.onDownloadFinished(url, bitmap, errorStatus);
                }
                reqs.remove(i);
            }
        }
    }

    private boolean hasPendingRequest(String url) {
        List<PendingRequest> requests = pendingRequests;
        for (int i = 0; i < requests.size(); i++) {
            PendingRequest req = requests.get(i);
            if (url.equals(req.url)) {
                return true;
            }
        }
        return false;
    }

    private void checkUrl(String url) {
        if (url == null) {
            throw new NullPointerException("url is null");
        }
        if (url.isEmpty()) {
            throw new IllegalArgumentException("url is empty");
        }
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls build only
     * one.
     */
    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /**
     * キャッシュの最大サイズを設定します。 キャッシュは設定したサイズを超えると適宜解放されるので注意してください。
     * 
     * @param maxBytes
     *            キャッシュの最大バイト数
     */
    public static void setCacheSize(int maxBytes) {
        // Zero and negative sizes are rejected.
        if (maxBytes <= 0) {
            throw new IllegalArgumentException("invalid cache size");
        }
        cacheSize = maxBytes;
    }

    public void clearCache() {
        // Removes every entry, each one passing through entryRemoved.
        cache.evictAll();
    }

    /**
     * 指定されたURLの画像をダウンロードします。
     * 
     * @param url
     *            画像のURL.
     * @param listener
     *            ダウンロードの結果を通知するリスナー
     * @throws NullPointerException
     *             URLが null の場合
     * @throws IllegalArgumentException
     *             URLが空文字列の場合
     */
    public void downloadImage(final String url, OnDownloadFinishedListener listener) {

        checkUrl(url);

        // On a hit the listener is called at once on the caller's thread and nothing is queued, so
        // listener must be non-null here, unlike on the queued path.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            listener.onDownloadFinished(url, bitmap, null);
            return;
        }

        // The check runs before the add, so it tells whether an earlier call already started the
        // download for this URL.
        boolean alreadyRequesting = hasPendingRequest(url);
        pendingRequests.add(new PendingRequest(url, listener));

        if (!alreadyRequesting) {
            HttpRequest req = HttpRequestFactory.create(url);
            HttpRequest.OnFinishedRequestListener<Bitmap> onFinishedListener = new HttpRequest.OnFinishedRequestListener<Bitmap>() {
                @Override
                public void onFinishedRequest(HttpResponse response, Bitmap bitmap,
                        Task.ErrorStatus errorStatus) {
                    // An error reported by the request wins: any bitmap is dropped and the error
                    // is passed on unchanged.
                    if (errorStatus != null) {
                        bitmap = null;
                    } else {
                        if (bitmap == null) {
                            // No error but no bitmap is reported as DECODE_FAILED unless the
                            // status is 400 or above, in which case that status and its phrase are
                            // used, e.g. 404 with the server's phrase.
                            int code = DECODE_FAILED;
                            String msg = "Failed to decode image";
                            if (response.getStatusCode() >= 400) {
                                code = response.getStatusCode();
                                msg = response.getResponsePhrase();
                            }
                            errorStatus = new Task.ErrorStatus(code, msg, null);
                        } else {
                            // Only successful results are cached, so a failed URL is fetched again
                            // on the next call.
                            cache.put(url, bitmap);
                        }
                    }
                    notifyListeners(url, bitmap, errorStatus);
                }
            };
            ImageContentLoader loader = new ImageContentLoader();
            req.requestAsync(ThreadManager.getThreadPool(), loader, onFinishedListener);
        }
    }

    /**
     * 特定のキャッシュを削除します。
     * 
     * @param url
     *            削除したい画像を知らわすURL
     * @return キャッシュが削除された場合に true.
     * @throws NullPointerException
     *             URLが null の場合
     * @throws IllegalArgumentException
     *             URLが空文字列の場合
     */
    public boolean removeCache(String url) {
        checkUrl(url);
        // True only when an entry for url was present.
        return cache.remove(url) != null;
    }
}
