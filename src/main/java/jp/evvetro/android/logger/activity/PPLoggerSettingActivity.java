/*
 * Builds a settings screen with one on/off toggle for user-log collection, plus linked labels for
 * the terms and the privacy policy. The toggle is first set from the logger's current start flag,
 * and each later user change calls start or stop on the logger. An IllegalStateException is logged
 * in both places. At load this leaves the toggle off; after a change it puts the toggle back to
 * where it was.
 */
package jp.evvetro.android.logger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.evvetro.android.logger.PPLogger;

public class PPLoggerSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// dialogView作成
		final LinearLayout dialogView = new LinearLayout(this);
		dialogView.setOrientation(LinearLayout.VERTICAL);
		dialogView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setContentView(dialogView);

		LinearLayout linear01 = new LinearLayout(this);
		linear01.setOrientation(LinearLayout.HORIZONTAL);
		// Right gravity together with the label's weight of 1 puts the toggle at the right edge,
		// with the label filling the rest of the row.
		linear01.setGravity(Gravity.RIGHT);
		linear01.setBackgroundResource(android.R.drawable.editbox_background_normal);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(50, 50, 50, 50);
		linear01.setLayoutParams(layoutParams1);
		dialogView.addView(linear01);

		TextView tv_logger = new TextView(this);
		LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		layoutParams11.setMargins(20, 20, 20, 20);
		tv_logger.setLayoutParams(layoutParams11);
		tv_logger.setTextSize(17);
		tv_logger.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		linear01.addView(tv_logger);
		String app_name1 = "ユーザログの取得";
		tv_logger.setText(app_name1);

		ToggleButton toggleButton = new ToggleButton(this);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(20, 20, 40, 20);
		toggleButton.setLayoutParams(layoutParams2);
		toggleButton.setTextOn("ON");
		toggleButton.setTextOff("OFF");
		linear01.addView(toggleButton);

		// PPLoggerのインスタンス呼び出し
		boolean toggleflag_before = false;
		// If getting the logger or its flag throws, toggleflag_before keeps its default of false,
		// so the toggle shows OFF.
		try {
			toggleflag_before = PPLogger.getLogger(getApplicationContext()).getStartFlag();
		} catch (IllegalStateException e) {
			Log.e("PPLogger", "Don't Enable EvveTroLogger", e);
		}

		// Set before the listener is attached, so loading the current state does not call start or
		// stop.
		toggleButton.setChecked(toggleflag_before);

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change calls start or stop directly, with no extra confirmation. On an
				// IllegalStateException the toggle goes back to the state the logger has.
				try {
					if (isChecked) {
						PPLogger.getLogger(PPLoggerSettingActivity.this).start();
					} else {
						PPLogger.getLogger(PPLoggerSettingActivity.this).stop();
					}

				} catch (IllegalStateException e) {
					Log.e("PPLogger", "Don't Enable EvveTroLogger", e);
					// The listener is detached while reverting so that setChecked does not call
					// back into this method and attempt the opposite action, then reattached. For
					// example, if switching on fails, the toggle returns to off without stop being
					// called.
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(!isChecked);
					buttonView.setOnCheckedChangeListener(this);
				}
			}
		});

		TextView tv_policy = new TextView(this);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams5.setMargins(20, 0, 0, 20);
		tv_policy.setLayoutParams(layoutParams5);
		dialogView.addView(tv_policy);
		String app_name_policy = "ユーザログ取得に関する利用規約";
		tv_policy.setText(app_name_policy);
		// The label's own text is the pattern, so the whole label is linked. The filter discards
		// the match and always returns the terms page.
		Pattern pattern_policy = Pattern.compile(app_name_policy);
		Linkify.addLinks(tv_policy, pattern_policy, "http://app.example/tutorial/kiyaku.html", null,
				new Linkify.TransformFilter() {
					@Override
					public String transformUrl(final Matcher match, String url) {
						return "http://app.example/tutorial/kiyaku.html";
					}
				});

		TextView tv_privacy = new TextView(this);
		LinearLayout.LayoutParams layoutParams_privacy = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_privacy.setMargins(20, 0, 0, 20);
		tv_privacy.setLayoutParams(layoutParams_privacy);
		dialogView.addView(tv_privacy);
		String app_name2 = "ユーザログ取得に関するプライバシーポリシー";
		tv_privacy.setText(app_name2);
		// Same scheme as the terms label: the full text links, and the filter always returns the
		// privacy page.
		Pattern pattern2 = Pattern.compile(app_name2);
		Linkify.addLinks(tv_privacy, pattern2, "http://app.example/tutorial/privacy.html", null,
				new Linkify.TransformFilter() {
					@Override
					public String transformUrl(final Matcher match, String url) {
						return "http://app.example/tutorial/privacy.html";
					}
				});

	}
}
