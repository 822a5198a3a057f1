/*
 * Abstract controller for showing and hiding a view inside an activity; create picks
 * ModernViewController on Honeycomb and later and LegacyViewController before it, and a Listener
 * hears each visibility toggle.
 */
package jp.obvanex.sdk.android.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class ViewController
{
    public interface Listener
    {
        void onToggle( boolean visible );
    }
    
    /**
     * Shared no-op listener, so listener is never null and callers of onToggle need no null check.
     */
    private static Listener defaultListener = new Listener() {
        @Override
        public final void onToggle( boolean visible ) {}
    };
    
    protected Activity activity;
    protected View view;
    protected Listener listener = defaultListener;
    protected int mode;
    
    protected ViewController( Activity activity, View view, int mode )
    {
        this.activity = activity;
        this.view = view;
        this.mode = mode;
    }
    
    public static ViewController create( Activity activity, View view, int mode )
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            return new ModernViewController( activity, view, mode );
        else
            return new LegacyViewController( activity, view, mode );
    }
    
    public abstract void start();
    
    public void setListener( Listener l )
    {
        // Passing null restores the no-op listener instead of storing null.
        this.listener = l == null ? defaultListener : l;
    }
    
    public abstract void stop();
    
    public abstract void release();
}
