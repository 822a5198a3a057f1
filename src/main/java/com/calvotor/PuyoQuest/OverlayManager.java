/*
 * Manages two overlays on a UIActivity. The first is a vertical LinearLayout that holds one
 * positioned view. The second is a RelativeLayout container that shows one view. ensureLayout
 * builds the layout lazily, and attachLayout adds it to the activity and sets attached. addView
 * then posts placement to the UI thread of NativeActivitySmap's current activity, which swaps the
 * layout's child and sizes it. removeLayout and removeContainer take their views out of the
 * activity and drop them, so that later calls build fresh ones.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class OverlayManager {
	private static final String VIEW_TAG = "noah_view";

	UIActivity activity = null;
	LinearLayout layout = null;
	boolean attached = false;
	ViewGroup container = null;
	boolean visible = false;

	public OverlayManager(Context context) {
		// The context must be a UIActivity; any other type fails this cast with
		// ClassCastException.
		activity = (UIActivity)context;
		if (ensureLayout() != null) {
			attachLayout();
		}
	}

	private static UIActivity activityOf(OverlayManager self) {
		return self.activity;
	}

	private static LinearLayout layoutOf(OverlayManager self) {
		return self.layout;
	}

	private static boolean isAttached(OverlayManager self) {
		return self.attached;
	}

	private static Activity currentActivity() {
		return NativeActivitySmap.getCurrentActivity();
	}

	private static void removeOverlay(OverlayManager self) {
		self.removeLayout();
	}

	/**
	 * Returns null only when no activity is set. Otherwise it creates the layout on first use and
	 * keeps returning that instance until removeLayout clears it.
	 */
	private LinearLayout ensureLayout() {
		if (layout == null) {
			if (activity == null) {
				return null;
			}
			layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
		}
		return layout;
	}

	private  void attachLayout() {
		if (attached) {
			return;
		}
		if (ensureLayout() == null) {
			return;
		}
		// A layout that already has a parent is not added again, since adding a view that has a
		// parent throws.
		if (ensureLayout().getParent() != null) {
			return;
		}
		try {
			if (activity != null) {
				activity.AddView(ensureLayout());
			}
			// attached becomes true even when activity is null, while an exception from AddView
			// leaves it false.
			attached = true;
		} catch (Exception e) {
		}
	}

	private void detachLayout() {
		if (!attached) {
			return;
		}
		if (activity != null) {
			Activity currentActivity = NativeActivitySmap.getCurrentActivity();
			// Removal runs later on the UI thread, but attached is cleared straight away below.
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					removeLayout();
				}
			});
		}
		attached = false;
	}

	/**
	 * Runnable that calls removeLayout on the given manager when it is run.
	 */
	static final class DetachBannerTask implements Runnable {
		private final OverlayManager overlay;

		DetachBannerTask(OverlayManager overlay) {
			this.overlay = overlay;
		}

		@Override
		public final void run() {
			overlay.removeLayout();
		}
	}

	final void removeLayout() {
		if (activity == null) {
			return;
		}
		if (layout == null) {
			return;
		}
		activity.RemoveView(layout);
		// Children are removed and the field cleared, so the next ensureLayout builds a new
		// layout.
		layout.removeAllViews();
		layout = null;
	}

	public final void addView(
			int x, int y, int width, int height, View view) {
		// A view already in the layout is not placed again, but attachLayout still runs.
		if (ensureLayout() != null && ensureLayout().indexOfChild(view) < 0) {
			placeViewOnUi(x, y, width, height, view);
		}
		attachLayout();
	}

	final void removeContainer() {
		try {
			if (activity == null) {
				return;
			}
			if (container == null) {
				return;
			}
			activity.RemoveView(container);
			container.removeAllViews();
			container = null;
		} catch (Exception e) {
		}
	}

	private void placeView(int x, int y, int width, int height, View view) {
		addView(x, y, width, height, view);
	}

	private void showView(View view) {
		visible = true;
		if (activity == null || view == null) {
			return;
		}
		try {
			if (container == null) {
				container = new RelativeLayout(activity);
			}
			// The container is reused, so its earlier view is removed before the new one is added
			// and the container is added to the activity.
			container.removeAllViews();
			container.addView(view);
			activity.AddView(container);
		} catch (Exception e) {
		}
	}

	private void hideView() {
		visible = false;
		removeContainer();
	}

	private void clearAll() {
		removeLayout();
		removeContainer();
	}

	private void placeViewOnUi(
			final int x, final int y, final int width, final int height, final View view) {
		if (ensureLayout() == null) {
			return;
		}
		if (view == null || activity == null) {
			return;
		}
		try {
			Activity currentActivity = NativeActivitySmap.getCurrentActivity();
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// These checks are repeated on the UI thread because removeLayout or
					// detachLayout may have run between posting and running.
					if (activity == null) {
						return;
					}
					if (layout == null) {
						return;
					}
					if (!attached) {
						return;
					}
					if (view == null) {
						return;
					}
					try {
						// The params are set on the layout itself, so x=10, y=20, width=300 and
						// height=50 size and place the whole layout rather than the child.
						ViewGroup.LayoutParams params =
								new AbsoluteLayout.LayoutParams(width, height, x, y);
						layout.setLayoutParams(params);
						// Clearing first keeps the layout at one child, the latest view.
						layout.removeAllViews();
						layout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
		}
	}
}
