/*
 * Reads an entire stream into one String in the charset given at construction and records it with
 * loadFinished.
 */
package jp.synotia.sdk.framework.network;

import java.io.IOException;
import java.io.InputStream;

import jp.synotia.sdk.framework.util.IoUtil;

/**
 * 文字列をロードするクラスです。
 * 
 */
public class StringContentLoader extends AbstractContentLoader<String> {

    private String charset = null;

    /**
     * StringContentLoaderオブジェクトを生成します。
     * <p>
     * 文字コードはUTF-8が設定されます。
     */
    public StringContentLoader() {
        this("UTF-8");
    }

    /**
     * StringContentLoaderオブジェクトを生成します。
     * 
     * @param charset
     *            文字コード
     */
    public StringContentLoader(String charset) {
        // Stored as given; a null or unknown name is not checked here.
        this.charset = charset;
    }

    @Override
    public void load(InputStream stream) throws IOException {
        // A null stream fails before any read, so no data is recorded.
        if (stream == null) {
            throw new NullPointerException("stream is null");
        }
        loadFinished(IoUtil.readStreamToString(stream, charset));
    }

}
