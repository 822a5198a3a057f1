/*
 * Places one EditText on the activity's view and bridges it to native code. The constructor sets
 * up the field, its filters and listeners, adds it to the activity and asks for focus. Most
 * setters then change the view through runOnUiThread. Each text change reaches
 * textfield_callback_onTextChanged twice over: as the raw text, and as a copy with line breaks
 * removed and four-byte UTF-8 characters replaced. The focused flag stands for whether the soft
 * keyboard is meant to be up. Focus changes, Show, Hide, the Enter key and text edits all write
 * it, and IsShow reads it.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UITextField implements OnKeyListener{

	private static final String logTag = "SMAP_UI";	
	private static final int DEFAULT_MAX_LENGTH = 16;
    private native void textfield_callback_onTextChanged(int callbackId, String text, String pickedText);
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
	private static final int COLOR_WHITE = 0;
	private static final int COLOR_BLACK = 1;
	
	private EditText editText;
	private UIActivity activity;
	private int callbackId;
	private boolean focused;
	
	private void flushUi()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{				
			}
		});
	}
	
	/**
	 * The view is set up directly here rather than through runOnUiThread, unlike the setters
	 * below.
	 */
	public UITextField(Context context, int callbackId) {
		this.activity = (UIActivity)context;
		this.callbackId = callbackId;
		
		
		this.editText = new EditText(context);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);	// プレーンテキスト入力.
		editText.setTypeface(Typeface.DEFAULT);
		editText.setGravity(Gravity.TOP);
		editText.setPadding(0, 0, 0, 0);
		SetMaxTextLength(DEFAULT_MAX_LENGTH);

		// Enter handling in onKey hides the keyboard and consumes the key.
		this.editText.setOnKeyListener((OnKeyListener)this);
		this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public final void onFocusChange(View view, boolean hasFocus)
			{
				// Gaining focus forces the soft keyboard open, and losing it closes the keyboard,
				// so the focus request at the end of the constructor brings the keyboard up.
				InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus)
				{
					inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
				else
				{
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				focused = hasFocus;
			}
		});
		
        editText.addTextChangedListener( new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any edit marks the field as showing, even when the text was changed through
				// SetText.
				focused = true;
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				try {
					// 4バイトのUTF-8文字を'?'に置き換えてNativeへ渡す
					
					byte[] originData = arg0.toString().replaceAll("(\\r\\n|\\n\\r|\\n|\\r)", "").getBytes("UTF-8");

					ArrayList<Byte> filtered = new ArrayList<Byte>();

					for(int i = 0; i < originData.length; i++)
					{
						short value = (short) (originData[i] & 0x0ff);

						// A lead byte of 0xF0 or higher starts a four-byte sequence. The loop
						// emits one '?' and skips the three continuation bytes, so "a" followed by
						// such a character becomes "a?".
						if(value >= 0xf0)
						{
							filtered.add((byte) '?');
							i+=3;
						}
						else
						{
							filtered.add(originData[i]);
						}
					}
					byte[] newData = new byte[filtered.size()];
					for(int i = 0; i < filtered.size(); i++)
					{
						newData[i] = filtered.get(i);
					}

					String str = new String(newData, "UTF-8");

					// Native code gets both forms: the untouched text and the filtered copy.
					textfield_callback_onTextChanged(callbackId, arg0.toString(), str);
				}
				catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

        });
        
        if (Build.VERSION.SDK_INT >= 14)
        {
            // テキスト選択とコピー/貼り付けメニューを無効にする
        	editText.setTextIsSelectable(false);
        	editText.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        	{
        		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        		{
        			return false;
        		}
	            public boolean onCreateActionMode(ActionMode mode, Menu menu)
	            {
					return false;
	            }
	            public void onDestroyActionMode(ActionMode mode)
	            {
	            }
	            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	            {
	                return true;
	            }
        	});
        }
        
        // This replaces the default typeface set above, using the font file returned for this
        // asset path.
        Typeface typeface = NativeActivitySmap.getTypeface(activity,"asset/ttf/DFP-KaKouGothic-W5.ttf");
        editText.setTypeface(typeface);
        // The field is added and focused at once, so the keyboard appears as soon as the object is
        // created.
        activity.AddView(editText);
        editText.requestFocus();
	}

	public void DeleteText()
	{
		activity.RemoveView(editText);
	}
	
	public void Disable()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				editText.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void Enable()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				editText.setVisibility(View.VISIBLE);
			}
		});		
	}
	
	/**
	 * This reads the view directly on the calling thread, as IsEnable and IsOverLength do.
	 */
	public String GetText()
	{
		return editText.getText().toString();
	}
	
	public void Hide()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				focused = false;
			}
		});
	}
	
	public boolean IsEnable()
	{
		return editText.getVisibility() == View.VISIBLE;
	}

	/**
	 * This is only written here. The value that matters is the one IsOverLength returns.
	 */
	private boolean overLength = false;
	
	/**
	 * It is set only by SetTextLength and is independent of the LengthFilter installed by
	 * SetMaxTextLength. It starts at 0, so any non-empty text counts as over length until
	 * SetTextLength is called.
	 */
	private int maxLength;
	
	public boolean IsOverLength()
	{
		// A negative limit always reports over length. With a limit of 10, twelve characters give
		// true and ten give false.
		if(maxLength < 0){ return true; }
		
		overLength = (editText.length() > maxLength);
		
		return overLength;
	}

	
	public boolean IsShow()
	{
		return focused;
	}

	
	public void ResetOverLength()
	{
		overLength = false;
	}
	
	public void SetFontSize(final float size)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		});
	}
	
	public void SetKeyboardType(final int type)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
			}
		});
	}
	
	public void SetMaxTextLength(final int maxLength)
	{
		// These filters replace any already set; LengthFilter caps input, and the default is 16
		// characters.
		InputFilter[] filters =
			{
				new InputFilter.LengthFilter(maxLength),
				new PassThroughInputFilter()
			};
		editText.setFilters(filters);
	}

	public void SetPlaceholder(final String placeholder)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				editText.setHint(placeholder);
			}
		});
	}
	
	public void SetRect(final int x, final int y, final int width, final int height)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				editText.setWidth(width);
				editText.setHeight(height);
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
				editText.setLayoutParams(params);
			}
		});
	}
	
	public void SetReturnKeyType(final int type)
	{
	}
	
	public void SetText(final String text)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				editText.setText(text, TextView.BufferType.NORMAL);
				// This puts the cursor after the last character.
				editText.setSelection(editText.getText().length());
			}
		});
	}
	
	public void SetTextAlign(final int align)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				// Values other than 0 to 2 leave the gravity unchanged. SetTextColor likewise
				// ignores codes other than 0 and 1.
				switch (align)
				{
				case ALIGN_LEFT:
					editText.setGravity(Gravity.LEFT);
					break;
				case ALIGN_CENTER:
					editText.setGravity(Gravity.CENTER);
					break;
				case ALIGN_RIGHT:
					editText.setGravity(Gravity.RIGHT);
					break;
				}
			}
		});
	}
	
	public void SetTextColor(final int color)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				switch (color)
				{
				case COLOR_WHITE:
					editText.setTextColor(Color.WHITE);
					break;
				case COLOR_BLACK:
					editText.setTextColor(Color.BLACK);
					break;
				}
			}
		});
	}
	
	public void SetTextLength(int length)
	{
		maxLength = length;
	}
	
	public void Show()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run()
			{
				InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				focused = true;
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean interrupt = false;

		// Only the key-down of Enter is consumed, so the EditText never gets to insert a line
		// break for it. The key-up and all other keys return false and are handled normally.
		if(	(event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)){

			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			focused = false;
			interrupt = true;
		}
		return interrupt;
	}

}
