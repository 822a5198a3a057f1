/*
 * Reads the whole content as text with a StringContentLoader, then parses it as a JSON object, or
 * failing that as a JSON array wrapped under the key "array".
 */
package jp.synotia.sdk.framework.network;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json形式のコンテンツを読み込むローダクラスです。
 * <p>
 * レスポンスのコンテンツが json 配列形式の場合は,
 * キーを"array"としたJSONObjectオブジェクトを作成します。
 * 
 */
public class JsonContentLoader extends AbstractContentLoader<JSONObject> {

    /**
     * Does the byte-to-text step in the chosen charset; UTF-8 for the no-argument constructor.
     */
    private StringContentLoader stringLoader;

    /**
     * JsonContentLoaderオブジェクトを生成します。
     * <p>
     * 文字コードは UTF-8 が指定されます。
     */
    public JsonContentLoader() {
        stringLoader = new StringContentLoader();
    }

    /**
     * JsonContentLoaderオブジェクトを生成します。 文字コードを指定します。
     * 
     * @param charset
     *            文字コード
     */
    public JsonContentLoader(String charset) {
        stringLoader = new StringContentLoader(charset);
    }

    @Override
    public void load(InputStream stream) throws IOException {
        stringLoader.load(stream);
        String content = stringLoader.getData();
        try {
            loadFinished(new JSONObject(content));
            return;
        } catch (JSONException e) {
        }
        try {
            // For content "[1,2]" the result is {"array":[1,2]}.
            loadFinished(new JSONObject().put("array", new JSONArray(content)));
            return;
        } catch (JSONException e) {
        }
        // Reached when both parses fail, including for empty content; no data is recorded by this
        // call.
        throw new IOException("Failed to parse JSON string");
    }
}
