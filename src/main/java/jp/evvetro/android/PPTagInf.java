package jp.evvetro.android;

/**
 * ビーコン・Wi-Fi・ジオエリアのタグに共通の情報です。
 */
public interface PPTagInf {
    /**
     * This tag's id; getTargetTagDir names which kind of tag it is.
     */
    String getTagId();

    /**
     * タグの種類を表すディレクトリ名 (beacon_tag_id など)
     */
    String getTargetTagDir();
}
