package com.calvotor.PuyoQuest.payment.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Finishes the helper's setup once the store's billing service is bound: it must support billing
 * version 3 for in-app items.
 */
public class IabServiceConnection implements ServiceConnection {
	private final IabHelper helper;
	private final IabHelper.OnIabSetupFinishedListener listener;

	public IabServiceConnection(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (helper.disposed) {
			return;
		}
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		try {
			int response = helper.service.isBillingSupported(IabHelper.API_VERSION, helper.context.getPackageName(), IabHelper.ITEM_TYPE_INAPP);
			if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
				listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
				return;
			}
		} catch (RemoteException e) {
			listener.onSetupFinished(new IabResult(IabHelper.IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
			return;
		}
		helper.setupDone = true;
		listener.onSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.service = null;
	}
}
