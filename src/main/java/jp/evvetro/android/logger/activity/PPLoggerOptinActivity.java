/*
 * Shows a full-screen consent screen for user-log collection, with the policy page in a web view
 * on top, two linked labels for the terms and the privacy policy, and a checkbox with an OK button
 * at the bottom. The checkbox starts checked, and its state is copied into the agreed field, which
 * the OK handler reads. Pressing OK always records that the screen was answered. Only when agreed
 * is true does it also enable logging in the preferences and start the logger; either way the
 * activity then finishes.
 */
package jp.evvetro.android.logger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.evvetro.android.logger.LoggerPreferences;
import jp.evvetro.android.logger.LoggerStarter;

public class PPLoggerOptinActivity extends Activity {

	/**
	 * Holds the checkbox state and is read only when OK is pressed, so it has to match the
	 * checkbox from the start.
	 */
	boolean agreed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before setContentView below, because window features cannot be requested
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// dialogView作成
		final LinearLayout dialogView = new LinearLayout(this);
		dialogView.setOrientation(LinearLayout.VERTICAL);
		setContentView(dialogView);

		WebView webview = new WebView(this);
		webview.loadUrl("https://policy.example/logger/policy-android-1.0.html");
		// Weight 1 gives the web view the height left over after the rows below it, which keeps
		// the links and the button on screen.
		webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		dialogView.addView(webview);

		LinearLayout linear01 = new LinearLayout(this);
		linear01.setOrientation(LinearLayout.VERTICAL);
		dialogView.addView(linear01);

		TextView tv_policy = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 50, 0, 20);
		tv_policy.setLayoutParams(layoutParams);
		linear01.addView(tv_policy);
		String app_name1 = "ユーザログ取得に関する利用規約";
		tv_policy.setText(app_name1);
		// The pattern is the label's own text, so the whole label becomes one link. The transform
		// filter ignores the match and always returns the fixed terms page.
		Pattern pattern1 = Pattern.compile(app_name1);
		Linkify.addLinks(tv_policy, pattern1, "http://app.example/tutorial/kiyaku.html", null,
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
		linear01.addView(tv_privacy);
		String app_name2 = "ユーザログ取得に関するプライバシーポリシー";
		tv_privacy.setText(app_name2);
		Pattern pattern2 = Pattern.compile(app_name2);
		Linkify.addLinks(tv_privacy, pattern2, "http://app.example/tutorial/privacy.html", null,
				new Linkify.TransformFilter() {
					@Override
					public String transformUrl(final Matcher match, String url) {
						return "http://app.example/tutorial/privacy.html";
					}
				});

		LinearLayout linear02 = new LinearLayout(this);
		linear02.setOrientation(LinearLayout.HORIZONTAL);
		dialogView.addView(linear02);

		CheckBox checkBox = new CheckBox(this);
		checkBox.setChecked(true);
		// Set by hand because setChecked above runs before the listener is attached, so it does
		// not update this field.
		agreed = true;
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.setMargins(50, 0, 0, 0);
		checkBox.setLayoutParams(layoutParams3);
		linear02.addView(checkBox);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreed = isChecked;
			}
		});

		Button button = new Button(this);
		button.setText("OK");
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams2.setMargins(0, 0, 50, 0);
		button.setLayoutParams(layoutParams2);
		linear02.addView(button);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Written before the agreed check, so declining also marks the screen as answered.
				LoggerPreferences.getInstance(PPLoggerOptinActivity.this).putBoolean("optin_flag", true);

				if (agreed) {
					try {
						// The enable flag is stored before start, so it stays true even if start
						// throws.
						LoggerPreferences.getInstance(PPLoggerOptinActivity.this).setBoolean("logger_enable", true);
						LoggerStarter.start(PPLoggerOptinActivity.this);
					} catch (IllegalArgumentException e) {
						Log.e("PPLOG", "Permission fraud", e);
					}
					finish();
				} else {
					finish();
				}
			}
		});

	}

}
