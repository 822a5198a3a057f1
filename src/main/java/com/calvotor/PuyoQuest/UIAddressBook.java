/*
 * Shows a bottom-anchored, full-width list of contact e-mail addresses in a dialog and reports the
 * user's choice to native code. Show runs on the UI thread: it builds a title view and a list
 * filled from NativeActivitySmap's contact data, puts them in one layout, creates or refills the
 * single dialog, and then shows it. Picking a row calls callback_onClick with that address;
 * cancelling calls callback_onCancel. Either way hideDialog then dismisses the dialog and clears
 * the contacts. The shown flag keeps show and hide from running twice, and the static addresses
 * list maps row positions to addresses.
 */
package com.calvotor.PuyoQuest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	public class UIAddressBook implements OnCancelListener,OnClickListener {

		/**
		 * Dialog with a full-screen black theme that passes its window focus changes on to the
		 * owning activity, so the activity still hears about focus while the dialog covers it.
		 */
		public final class AddressDialog extends Dialog {
			UIAddressBook owner = null;
			
			private void setOwner(UIAddressBook owner)
			{
				this.owner = owner;
			}

			public void onWindowFocusChanged(boolean hasFocus)
			{
		        super.onWindowFocusChanged(hasFocus);
		        if (owner != null && owner.activity != null)
		        {
		        	owner.activity.onWindowFocusChanged(hasFocus);
		        }
			}

			public AddressDialog(Context context)
			{
				super(context, android.R.style.Theme_Black);
			}
		}

		 private static final String mailTag = "smap mail";
		 
		 private static final float widthRatio = 1.0f;
		 private static final float heightRatio = 0.45f;
		
		 /**
		  * Static and shared by every instance; fillList rebuilds it in the same order as the
		  * adapter rows, so a row position indexes straight into it.
		  */
		 static ArrayList<String> addresses = new ArrayList<String>();
		 private Dialog dialog;
		 private TextView titleView = null;
		 
		 UIActivity activity = null;
		 private int callbackId = 0;
		
		 private boolean shown = false;
		
		 /**
		  * If the context is not a UIActivity the cast's exception is swallowed, leaving activity
		  * null and callbackId 0.
		  */
		 public UIAddressBook(Context context, int controlId) {
			try
			{
	            activity = (UIActivity) context;
	            this.callbackId = controlId;
			}
			catch (Exception e) {		
			}
		}
		
		 private LinearLayout buildLayout(TextView titleView, ListView listView)
		 {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(titleView);
			layout.addView(listView);
			return layout;
		 }
		
		 private static String getAddress(int position)
		 {
			return addresses.get(position);
		 }
		
		 private void showDialog()
		 {
			if (dialog == null)
			{
				return;
			}
			
			if (shown)
			{
				//RETURN:Already Shown
				return;
			}
			
			dialog.show();
			shown = true;
		 }
		
		 /**
		  * Only the first call builds the dialog; a later call puts the fresh layout into it, so the
		  * list shown matches the addresses.
		  */
		 private void createDialog(LinearLayout layout)
		 {
			if (dialog != null)
			{
				//RETURN:Already Created
				dialog.setContentView(layout);
				return;
			}
			
			dialog = new AddressDialog(activity);
			((AddressDialog)dialog).setOwner(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			
			// With widthRatio 1.0 and heightRatio 0.45, a 1080x1920 screen gives a 1080x864
			// window, pinned to the bottom by the gravity below.
			int ww = (int)(displayMetrics.widthPixels * widthRatio);
			int wh = (int)(displayMetrics.heightPixels * heightRatio);
			
			WindowManager.LayoutParams lp  = dialog.getWindow().getAttributes();
			lp.width = ww;
			lp.height = wh;
			lp.gravity = Gravity.BOTTOM;
			dialog.getWindow().setAttributes(lp);
			
			// Back or outside-touch cancels reach onCancel, which notifies native code before
			// closing.
			dialog.setOnCancelListener(this);
		 }
		
		 private void fillList(ListView listView)
		 {
			// Only ids that have an entry in the e-mail map produce rows. A contact with two
			// addresses gives two rows that show the same name, one per address.
			ArrayList<String> ids = NativeActivitySmap.getContactIds();
			HashMap<String, ArrayList<String>> contactEmails = NativeActivitySmap.getContactEmails();
			HashMap<String, String> contactNames = NativeActivitySmap.getContactNames();
			
			List<Map<String, String>> contents = new ArrayList<Map<String, String>>();
			addresses.clear();
			
			for(int i = 0; i < ids.size(); i++)
			{
				String id = ids.get(i);
				
				if (!contactEmails.containsKey(id))
					continue;
				
				String name = contactNames.get(id);
				ArrayList<String> addrs = contactEmails.get(id);
	
				for(int j = 0; j < addrs.size(); j++)
				{
					String addr = addrs.get(j);
					Map<String, String> map = new HashMap<String, String>();
					
			        map.put("displayname", name);
			        map.put("address", addr);
					
			        addresses.add(addr);
					contents.add(map);
				}
			}
			
	        SimpleAdapter adapter=new SimpleAdapter(activity, contents,
	                android.R.layout.simple_list_item_2,
	                new String[] {"displayname", "address", }, 
	                new int[]{android.R.id.text1, android.R.id.text2, });
	        listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					selectAddress(position);
				}
			});
			// Keyboard or trackball selection also counts as a choice, so moving the highlight
			// picks the address at once.
			listView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					selectAddress(position);
				}
				@Override public final void onNothingSelected(AdapterView<?> parent)
				{
					hideDialog();
				}
			});
		}
		
		private void notifyWindowFocus(boolean hasFocus)
		{
			if (activity != null)
			{
				activity.onWindowFocusChanged(hasFocus);
			}
		}
			
		 /**
		  * The shown guard means the dismiss and NativeActivitySmap.clearContacts run once per
		  * showing, even if a click and a cancel both arrive.
		  */
		 private void hideDialog()
		 {
			if (dialog == null)
			{
				return;
			}
			
			if (!shown)
			{
				//RETURN:Not Shown
				return;
			}
			
			shown = false;
			dialog.dismiss();
			
			NativeActivitySmap.clearContacts();
		}
		
		 /**
		  * The position must be valid for addresses as last filled; the click callback goes out
		  * before the dialog is hidden.
		  */
		 private void selectAddress(int position)
		 {
			String addr = addresses.get(position);
			callback_onClick(callbackId, addr);
			hideDialog();
		}
		
		 private ListView createListView()
		{
			ListView listView = new ListView(activity);
			fillList(listView);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setBackgroundColor(Color.BLACK);
			return listView;
		}
		
		 private native void callback_onCancel(int callbackId);
		 private native void callback_onClick(int callbackId, String address);
		
		 private TextView createTitleView() {
			TextView view = (TextView) activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
			// Each Show makes a new title view with empty text, so a title has to be set through
			// setTitle after Show has run.
			view.setText("");
			return view;
		 }
		
		 private void closeDialog() {
			hideDialog();
		 }
		
		 private boolean isShown() {
			return shown;
		 }
		
		 public void Show()
		 {
			 activity.runOnUiThread(new Runnable() {
				@Override
				public final void run()
				{
					UIAddressBook.this.titleView = UIAddressBook.this.createTitleView();
					ListView listView = UIAddressBook.this.createListView();
					LinearLayout layout = UIAddressBook.this.buildLayout(UIAddressBook.this.titleView, listView);
				
					UIAddressBook.this.createDialog(layout);
					UIAddressBook.this.showDialog();
				}
			 });
		 }
	
		 @Override
		 public void onCancel(DialogInterface dialog) {
			callback_onCancel(callbackId);
			closeDialog();	
		 }
		
		 @Override
		 public void onClick(DialogInterface dialog, int item) {
			selectAddress(item);	
		 }

		 public void setTitle(String title)
		 {
			activity.runOnUiThread(new Runnable() {
				@Override public final void run()
				{
					// Before the first Show there is no title view, and the text is dropped.
					if (titleView != null)
					{
						titleView.setText(title);
					}
				}
			});
		 }
		
	}
