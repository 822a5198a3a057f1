/*
 * Two stream helpers. readToString decodes a whole InputStream into one String, and copy moves raw
 * bytes from one stream to another. Both read in chunks of 8192 units until read returns -1.
 */
package jp.synotia.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * InputStream から文字列を読み出します。
     * 
     * @param is
     *            読み込み対象の InputStream
     * @param encoding
     *            文字列のエンコーディング(null の場合はUTF-8を使用)
     * @return 読み出し結果(改行文字が混じる)
     */
    public static String readToString(InputStream is, String encoding) {
        if (is == null) {
            throw new NullPointerException("stream is null");
        }
        if (encoding == null || encoding.isEmpty()) {
            encoding = "UTF-8";
        }

        final int BUF_SIZE = 8192;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {
            try {
                // Closing the reader in the finally block also closes the caller's stream, even
                // when reading fails.
                br = new BufferedReader(new InputStreamReader(is, encoding));
                char[] buf = new char[BUF_SIZE];
                int length;
                while ((length = br.read(buf)) >= 0) {
                    sb.append(buf, 0, length);
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (IOException e) {
            // An IOException is rethrown unchecked, so the method declares no throws clause. An
            // empty stream yields an empty string.
            throw sneakyThrow(e);
        }

        return sb.toString();
    }

    /**
     * InputStream から OutputStream へ内容をコピーします。
     * 引き数の InputStream や OutputStream は close() 処理しません。
     * 
     * @param is
     *            コピー元の InputStream
     * @param os
     *            コピー先の OutputStream
     * @throws IOException
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        if (is == null || os == null) {
            throw new NullPointerException("input or output stream is null");
        }

        final int BUF_SIZE = 8192;

        byte[] buf = new byte[BUF_SIZE];
        int length;
        // Writes only the number of bytes read on each pass and never flushes os, so a buffered
        // output may still hold the last bytes when this returns.
        while ((length = is.read(buf)) >= 0) {
            os.write(buf, 0, length);
        }
    }

    // 検査例外を宣言せずにそのまま再スローします。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
