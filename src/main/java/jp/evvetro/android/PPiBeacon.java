/*
 * Abstract serializable base for beacon definitions. Subclasses fill the protected name and tags
 * fields and supply getBeaconID.
 */
package jp.evvetro.android;

import java.io.Serializable;
import java.util.List;

/**
 * @ignore
 * iBeacon 定義情報のwrapperクラスです。
 */
public abstract class PPiBeacon implements Serializable {

	private static final long serialVersionUID = 1L;

	// protected変数
	protected List<PPiBeaconTag> tags;
	protected String name;
    

	// プロパティメソッド
	public String getName() {
		return name;
	}
	public List<PPiBeaconTag> getTags() {
		return tags;
	}
	// サブクラスで実装する
	public abstract String getBeaconID();
}
