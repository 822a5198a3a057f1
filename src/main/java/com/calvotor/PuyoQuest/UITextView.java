/*
 * Provides a text input driven from native code: an editable field and a label showing how many
 * characters remain, both added to the owning UIActivity. On each edit the watcher updates the
 * label and the over-length flag, collapses runs of three newlines to two, and sends native code
 * the text plus a copy with 4-byte UTF-8 characters replaced by '?'. Show, Hide, SetDrawRect,
 * SetFontSize, SetRestNumPos and SetText post their view work to the UI thread, so they may be
 * called from another thread; SetTextLength, SetLineNum and DeleteView act on the calling thread.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UITextView 
{
	// 定数 ///////////////////////////////////////////////////////
	public static final boolean enabled = true;
	private static final String logTag = "SMAP_UI";
	
	/**
	 * The watcher collapses any run of tripleNewline into doubleNewline, so at most one blank line
	 * can stand between lines of text.
	 */
	public static final String tripleNewline = "\n\n\n";
	public static final String doubleNewline = "\n\n";
	
	private static final int defaultMaxLength = 22;
	private static final int extraLength = 10;
	
	/**
	 * Count of measureChar widths that resize gives the field, so it fits about this many
	 * full-width characters per line.
	 */
	private static final int defaultLineLength = 22;
	
	private static final String measureChar = "\u9593";	// 横幅計測するための全角文字
	
	// 変数 ///////////////////////////////////////////////////

	private UIActivity activity;
	
	ResizableEditText editText;
	private TextView restNumView;	///< 残り文字数view
	
	private int maxLength = defaultMaxLength;
	/**
	 * Set by the watcher when the text is longer than maxLength; read by IsEndTextEditting.
	 */
	private boolean overLength;		///< 文字数が最大超えている
	
	private int lineNum = defaultLineLength;
	
	private boolean done;
	private int  callbackId;			///< コールバック書く識別用Id  
	/**
	 * Limit on lines; 0 or less counts as none, as hasLineBreakMax shows.
	 */
	int lineBreakMax = 0;
	
	/**
	 * True while the watcher rewrites the field itself: the setText below fires onTextChanged
	 * again, and that nested call updates the counter then returns before collapsing or notifying
	 * native code, so native code hears of each edit once.
	 */
	private boolean replacing = false;
	
	// 関数 //////////////////////////////////////
	
	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 * @param id 親Activityとのコールバック用ID
	 */
	public UITextView(Context context, int id)
	{
		super();
		
		// The context must be a UIActivity: both views are added to it and later UI work is posted
		// through it.
		activity = (UIActivity)context;
		callbackId = id;
		
		editText = new ResizableEditText(context);
		
		editText.setBackgroundColor(Color.TRANSPARENT);		// 背景色（透明）
		
		Typeface tf = NativeActivitySmap.getTypeface(activity, "asset/ttf/DFP-KaKouGothic-W5.ttf");
		editText.setTypeface(tf);			// フォント
		
		editText.setPadding(0, 0, 0, 0);
		
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				return false;
			}
		});
		
		
		// フォーカスが切り替わったらキーボードの表示非表示
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				InputMethodManager imm = (InputMethodManager)(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
				if( hasFocus ){
					// チェンジされた場合には、キーボード表示
					imm.showSoftInput(v , InputMethodManager.SHOW_FORCED);
				}else{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});		
		
		
		
		editText.setGravity( Gravity.TOP );
		
		done = false;
		activity.AddView(editText);
		// 残り文字表示のTextView作成
		restNumView = new TextView( context );
		
		// Gives the counter the same starting visibility as the field, so Show and Hide keep the
		// two in step.
		restNumView.setVisibility(editText.getVisibility());
		restNumView.setBackgroundColor(Color.TRANSPARENT);		// 背景色（透明）
		activity.AddView(restNumView);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override public void afterTextChanged(Editable s)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count)
			{
				// 残り文字カウント
				int restLength = maxLength-text.toString().length();
				restNumView.setText(String.valueOf(restLength));

				// 残り文字数の色調整
				if(restLength >= 0)
				{
					restNumView.setTextColor(0xFFbfbfbf);	// 残り文字が0以上なら灰色
					overLength = false;
				}
				else
				{
					restNumView.setTextColor(0xFFFF4000);	// 残り文字が0未満なら赤系
					overLength = true;
				}

				
				if ( replacing ){
					return;
				}
				
				String newText  = text.toString();
				// replaceAll works left to right without rescanning, so four newlines become three
				// on the first pass and two on the second; the loop repeats until no triple
				// remains and marks the text for rewriting.
				int lineBreakIdx = newText .indexOf( tripleNewline );
				// 改行連続をチェック
				while( lineBreakIdx != -1 ){
					newText = newText.replaceAll( tripleNewline, doubleNewline );
					lineBreakIdx = newText .indexOf( tripleNewline );
					replacing = true;
				}
				
				if ( replacing ){
					CharSequence replacedText = newText;
					// The caret is read before setText moves it and clamped to the new length,
					// e.g. caret 7 in a 5-character result goes to 5.
					int sel = editText.getSelectionStart();
					
					if (text instanceof Spanned) {
						SpannableString spannable = new SpannableString( newText );
						replacedText = spannable;
						try{
							// Spans in the first newText.length() characters of the old text are
							// copied onto the new string so styling survives the rewrite where
							// possible.
							TextUtils.copySpansFrom((Spanned) text, 0, newText.length(), null,
										spannable, 0);
						}catch( Exception e ){
							// 失敗時はスパンなしの文字列を使う
							replacedText = newText;
						}						
					}
					
					editText.setText(replacedText, TextView.BufferType.EDITABLE);
					
					if ( newText.length() <= sel )
						sel = newText.length();				

					editText.setSelection( sel );	
				}
				
				replacing = false;
				
				// 4バイト文字を'?'に置き換える
				String textByteFilterStr = null;
				try
				{
					byte bytes[] = newText.getBytes("UTF-8");
					ArrayList<Byte> filterdBytes = new ArrayList<Byte>();
					
					// A UTF-8 lead byte of 240 (0xF0) or above starts a 4-byte sequence, a
					// character outside the Basic Multilingual Plane such as most emoji; it
					// becomes one '?' and its three continuation bytes are skipped, while every
					// other byte is copied as is.
					for( int byteIdx = 0; byteIdx < bytes.length; ++ byteIdx )
					{
						short byteNum = (short)(bytes[byteIdx] & 0xFF);
						if( byteNum >= 240 )
						{
							// 4byte以上ある場合は1byteのみ追加
							filterdBytes.add((byte) '?');
							byteIdx += 3;
						}
						else
						{
							// 0から239だったら1byte分ループ
							filterdBytes.add( bytes[byteIdx] );
						}
					}
					
					byte[] filterdPrimitiveBytes = new byte[filterdBytes.size()];
					
					for( int listIdx = 0; listIdx < filterdBytes.size(); ++ listIdx )
					{
						filterdPrimitiveBytes[listIdx] = filterdBytes.get(listIdx);
					}
					
					// The rebuilt string is the filtered copy passed to native code with
					// callbackId and newText; if UTF-8 were reported unsupported, the callback
					// would be skipped for this edit.
					textByteFilterStr = new String( filterdPrimitiveBytes, "UTF-8" );
				}
				catch( UnsupportedEncodingException e )
				{
					e.printStackTrace();
					return;
				}
				
				// ネイティブ側でコールバック
				textview_callback_onTextChanged( callbackId , newText, textByteFilterStr );
			}
		});		
	}
	
	/*
	 * 行数が改行上限に達しているか
	 */
	private boolean isLineBreakLimitReached()
	{
		// getLineCount() is never negative, so with lineBreakMax 0 this is always true; it only
		// means something when hasLineBreakMax holds.
		return editText.getLineCount() >= lineBreakMax;
	}
	
	/*
	 * 改行上限が設定されているか
	 */
	private boolean hasLineBreakMax()
	{
		return lineBreakMax > 0;
	}
	
	
	/*
	 * UIのEditTextのビューを削除する
	 * 
	 * ＜戻り値＞
	 *  なし
	 */
	public void DeleteView()
	{
		// Removes the field and its counter from the activity directly, without posting to the UI
		// thread.
		activity.RemoveView(editText);
		activity.RemoveView(restNumView);
	}
	
	/*
	 * UITextView内のテキスト取得
	 * 
	 * ＜戻り値＞
	 * テキスト
	 */
	public String GetText()
	{
		return editText.getText().toString();
	}
	
	/*
	 * UIのEditTextを非表示する
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void Hide()
	{
		// Hides the field and counter together on the UI thread; the text and settings stay for a
		// later Show.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				editText.setVisibility(View.INVISIBLE);
				restNumView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/*
	 * UIのEditTextのサイズ変更
	 * ＜引数＞
	 */
	public void ChangeWidth( int width )
	{
		if(true)DebugLog.logDebug("UITextView.ChangeWidth(" + width +")");
	}
	
	/*
	 * UITextViewの設定を完了とする
	 * ＜引数＞
	 * なし
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void Create()
	{
	}
	
	/*
	 * UITextViewの完了判定フラグを取得
	 * ＜引数＞
	 * なし
	 * 
	 * ＜戻り値＞
	 * 完了判定フラグ
	 */
	public boolean IsDone()
	{
		return done;
	}
	
	/*
	 * テキスト編集終了
	 * ＜引数＞
	 * なし
	 * 
	 * ＜戻り値＞
	 * true:文字数制限内	fale:文字数制限外
	 */
	public boolean IsEndTextEditting()
	{
		return !overLength;
	}

	/**
	 * テキスト未入力判定処理
	 * @return true:未入力 false:入力済み
	 */
	public boolean IsNoLength()
	{
		if(editText.length() == 0)
		{
			return true;
		}
		
		return false;
	}
	
	/*
	 * UITextViewの表示状態を取得
	 * ＜引数＞
	 * なし
	 * 
	 * ＜戻り値＞
	 * true:表示	fale:非表示
	 */
	public boolean IsShow()
	{
		if(true)DebugLog.logDebug("UITextView.IsShow(" + editText.getVisibility() +")");
		return editText.getVisibility() == View.VISIBLE;
	}
	
	/*
	 * UITextViewの完了判定フラグを折る
	 * ＜引数＞
	 * なし
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void ResetDone()
	{
		done = false;
	}
	
	public void SetAutoResizeViewableArea(boolean autoResizeViewableArea)
	{
		// 何もしない
	}
	
	/*
	 * UITextViewの描画座標を変更
	 * 
	 * ＜引数＞
	 * arg1:x座標	arg2:y座標	arg3:幅		arg4:高さ
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void SetDrawRect(final int x, final int y, final int width, final int height)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(true)DebugLog.logDebug( "UITextView.SetDrawRect(" + "x:" + x + " y:" + y + " w:" + width + " h:" + height +")" );
				// Places the field at absolute pixel coordinates and gives ResizableEditText the
				// same height in maxHeight; resize later overrides only the width.
				AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width , height , x ,y);
				editText.maxHeight = height;
				editText.setLayoutParams(layout);
			}
		});
	}
	
	/*
	 * UITextViewの文字サイズを変更
	 * 
	 * ＜引数＞
	 * arg1:文字サイズ
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void SetFontSize(final float size)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// The size is in raw pixels; resize then recomputes the width so the field still
				// fits lineNum full-width characters at the new size.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				resize();
			}
		});
		
	}

	/**
	 * 改行数の上限をセットします
	 * @param lineMax 改行数
	 */
	public void SetLineBreakMax( int lineMax ){
		lineBreakMax = lineMax;
	}
	
	/*
	 * UITextView幅をフォントの文字何文字分にするか設定
	 * 
	 * ＜引数＞
	 * arg1:文字数
	 * 
	 * ＜戻り値＞
	 * なし
	 * 
	 */
	public void SetLineNum(int lineNum)
	{
		if(true)DebugLog.logDebug("UITextView.SetLineNum(" + lineNum +")");
		// 一応フィールドに保管
		this.lineNum = lineNum;
		
		// ここで一旦幅合わせ
		resize();
	}
	
	
	/*
	 * 残り文字数表示の座標を設定
	 * 
	 * ＜引数＞
	 * arg1:x座標	arg2:y座標
	 * 
	 * ＜戻り値＞
	 * なし
	 * 
	 */
	public void SetRestNumPos(final int x, final int y)
	{
		if(true)DebugLog.logDebug("UITextView.SetRestNumPos(CallThread) " + "x:" + x + "y:" + y);
	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// The counter wraps its content, so only its top-left corner is fixed.
				AbsoluteLayout.LayoutParams restLayout = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT , AbsoluteLayout.LayoutParams.WRAP_CONTENT , x ,y);
				restNumView.setLayoutParams(restLayout);
			}
		});
	}
	
	
	/*
	 * UITextView内のテキスト設定 
	 * ＜引数＞
	 * arg1:セットするテキスト
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void SetText(final String text)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
			    // A null text is shown as empty, and the caret goes to the end so typing continues
			    // after the set text.
			    editText.setText( text == null ? "" : text, TextView.BufferType.NORMAL);
				
				int textLength = editText.getText().length();
				
				// EditTextの右端にカーソルを当てる
				editText.setSelection(textLength);
			}
		});

		
	}
	
	/*
	 * UITextViewの文字数を設定
	 * ＜引数＞ 文字数
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void SetTextLength(int maxLength)
	{
		// 文字数制限用のフィルタを動的に作成して適応
		this.maxLength = maxLength;
		// The counter compares against maxLength, but the length filter allows extraLength more,
		// e.g. 22 + 10 = 32 characters, so text can overrun by up to ten and shows a negative
		// count.
		InputFilter[] filters = new InputFilter[2];

	
		// 余裕をもたせた長さに設定
		filters[0] = new InputFilter.LengthFilter( this.maxLength + extraLength);
		// setFilters replaces any earlier filters, so each call rebuilds both the length limit and
		// the MultilineInputFilter.
		filters[1] = new MultilineInputFilter(this);
		editText.setFilters(filters);
	}	
	

	
	
	/*
	 * UITextViewの表示
	 * ＜引数＞
	 * なし
	 * 
	 * ＜戻り値＞
	 * なし
	 */
	public void Show()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				editText.setVisibility(View.VISIBLE);
				restNumView.setVisibility(View.VISIBLE);
			}
		});
	}

	/*
	 *  行の文字数に合わせてEditTextの幅を変更する
	 */
	public final void resize()
	{
		// The width is the measured width of lineNum copies of measureChar at the field's text
		// size, rounded up: 22 copies measuring 20 px each give 440. The cast needs the field to
		// hold AbsoluteLayout.LayoutParams, as SetDrawRect sets, and only the width is changed.
		Paint p = editText.getPaint();
		p.setTextSize(editText.getTextSize());
		
		StringBuilder builder = new StringBuilder();
		// 引数の数だけ全角文字を入れる
		for(int i=0; i<lineNum; ++i)
		{
			builder.append(measureChar);
		}
		
		float width = p.measureText(builder.toString());
		
		if(true)DebugLog.logDebug("resize(" + width +")");
		
		// 現在のレイアウトパラメータを基本として文字サイズに合わせて調整
		AbsoluteLayout.LayoutParams currentLayoutParams = (AbsoluteLayout.LayoutParams)editText.getLayoutParams(); 
		currentLayoutParams.width = (int) Math.ceil(width);
		editText.setLayoutParams(currentLayoutParams);
	}

	
	////// 関数 //////////////////////////////////////
		
	// ネイティブ側に通知する
	private native void textview_callback_onTextChanged( int callbackId, String newText , String filteredtext );
}
