/*
 * Shows a bottom-anchored, single-choice list dialog and reports the chosen index to native code
 * when the dialog closes. Callers first set state through the setters: the mode, base number,
 * count, strings, selected index and title. Show then builds a fresh list and dialog on the UI
 * thread. In range mode the rows are numbers made from baseNumber and dataNum; in list mode they
 * are the added strings. A tap records the index and dismisses, and the dismiss listener sends the
 * index to picker_callback_onDissmiss and clears the shown flag.
 */
package com.calvotor.PuyoQuest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UIPicker {
	
	private static final int MODE_RANGE = 0;
	private static final int MODE_LIST = 1;
	
	private static final String logTag = "SMAP_UI";

	private static final float widthRatio = 1.0f;
	private static final float heightRatio = 0.45f;
	
	public final class PickerDialog extends Dialog {
		UIActivity activity = null;
		
		private void setActivity(UIActivity activity)
		{
			this.activity = activity;
		}

		public void onWindowFocusChanged(boolean hasFocus)
		{
	        super.onWindowFocusChanged(hasFocus);
	        if (activity != null)
	        {
	        	activity.onWindowFocusChanged(hasFocus);
	        }
		}

		public PickerDialog(Context context)
		{
			super(context, android.R.style.Theme_Black);
		}
	}
	
	private int selectedIndex = 0;
	private int baseNumber = 0;
	private int dataNum = 0;
	private int type = 0;

	private native void picker_callback_onDissmiss(int controlId, int selectIndex);
	
	private UIActivity activity;
	private int callbackId;
	private boolean shown = false;
	private TextView titleView = null;
	private String titleText = "";

	private Dialog dialog;
	private ArrayList<String> items;
	
	public UIPicker(Context context, int controlId)
	{
		activity = (UIActivity) context;
		this.callbackId = controlId;
		this.items = new ArrayList<String>();
	}
	
	public void AddString(String title)
	{
		items.add(title);
	}
	
	public void ClearStrings()
	{
		items.clear();
	}
	
	/**
	 * In range mode this turns the row index back into the number shown: with base 5, tapping row
	 * "6" (index 1) gives 6. The base is added in list mode too.
	 */
	public int GetSelectNum()
	{
		return baseNumber + selectedIndex;
	}
	
	/**
	 * dismiss is called on the caller's thread, and it triggers the dismiss listener, so hiding
	 * also sends the native callback with the current index.
	 */
	public void Hide()
	{
		if (shown)
		{
			shown = false;
			dialog.dismiss();
		}
	}
	
	public boolean IsShow()
	{
		return shown;
	}
	
	public void SetCenter(int x, int y)
	{
	}
	
	public void SetDataNum(int dataNum)
	{
		this.dataNum = dataNum;
	}
	
	public void SetNumBase(int num)
	{
		this.baseNumber = num;
	}
	
	public void SetRectSize(int width, int height)
	{
	}
	
	public void SetSelectedIndex(int index)
	{
		this.selectedIndex = index;
	}
	
	/**
	 * Before Show has made the title view, the text is only stored for Show to use. After that the
	 * live view is updated, but titleText keeps the older text, which the next Show puts back.
	 */
	public void SetTitle(final String title)
	{
		if (titleView == null)
		{
			this.titleText = title;
			return;
		}
		
		activity.runOnUiThread(new Runnable(){
			@Override public final void run()
			{
				titleView.setText(title);
			}});
	}
	
	public void SetType(int type)
	{
		this.type = type;
	}
	
	public void Show()
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				ListView listView = new ListView(activity);
				
				// Any type other than MODE_RANGE keeps the caller's strings unless the list is
				// empty.
				if (type == MODE_RANGE || items.isEmpty())//範囲モードなら計算で作る
				{
					items.clear();
					// With base 5 and dataNum 3 the rows are "5", "6" and "7". If dataNum is zero
					// or negative, the loop adds nothing and the single row is the base itself.
					for(int i = baseNumber; i < baseNumber + dataNum; i++)
					{
						items.add("" + i);
					}
					
					if (items.isEmpty())
					{
						items.add("" + baseNumber);
					}
				}
				
				String[] temp = new String[items.size()];
				items.toArray(temp);
				
				ListAdapter adapter = new ArrayAdapter<String>(activity, R.layout.simple_list_item_single_choice, temp);
				
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setBackgroundColor(Color.BLACK);
				// The index counts from zero within the rows; it is not baseNumber plus an offset.
				listView.setItemChecked(selectedIndex, true);
				listView.setSelection(selectedIndex);
				
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						selectedIndex = position;
						dialog.dismiss();
					}
				});
				
				titleView = (TextView) activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
				titleView.setText(titleText);
				
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				layout.addView(titleView);
				layout.addView(listView);
				
				// Each Show builds a new dialog and replaces the field, so the listeners below
				// always act on the dialog that was just created.
				dialog = new PickerDialog(activity);
				((PickerDialog)dialog).setActivity(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);
				
				DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
				
				int ww = (int)(displayMetrics.widthPixels * widthRatio);
				int wh = (int)(displayMetrics.heightPixels * heightRatio);
				
				WindowManager.LayoutParams lp  = dialog.getWindow().getAttributes();
				lp.width = ww;
				lp.height = wh;
				lp.gravity = Gravity.BOTTOM;
				dialog.getWindow().setAttributes(lp);
				
				// Android's cancel also dismisses the dialog, so the dismiss listener still
				// reports the index that was selected before the cancel.
				dialog.setOnCancelListener(new OnCancelListener(){
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						shown = false;
					}
				});
				
				dialog.setOnDismissListener(new OnDismissListener(){
					@Override
					public final void onDismiss(DialogInterface dialog)
					{
						picker_callback_onDissmiss(callbackId, selectedIndex);
						shown = false;
					}
				});
				
				dialog.show();
				shown = true;
			}});
	}
}
