/*
 * Hosts video playback in a plain Activity. onCreate copies the launching intent's extras into a
 * NoahVideoFragment and places it in the movie frame under the VIDEO tag; later scene changes and
 * closes arrive through the NoahMovieFragmentListener methods. Layout and container ids are looked
 * up by resource name in the running package, so those names must exist there.
 */
package jp.synotia.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 動画再生用の画面を保持する{@link android.app.Activity}です.<br/>
 * このActivityは、{@link android.support.v4.app.FragmentActivity FragmentActivity}ではなく、{@link android.app.Activity}を使用しています.
 *
 */
public class NoahMovieFragmentActivity extends Activity implements NoahMovieFragmentListener {

  /**
   * Tags used to find fragments in the FragmentManager; VIDEO is the one onBackPressed looks for.
   */
  public enum FragmentTag {
    VIDEO("NoahVideoFragment"),
    VIDEO_RESULT("NoahVideoResultFragment");

    private final String tag;

    private FragmentTag( String tag ) {
      this.tag = tag;
    }

    public final String getString() {
      return tag;
    }
  }

  @Override
  public void onBackPressed() {
    // Back presses never reach the default handling: with no fragment under the VIDEO tag nothing
    // happens, otherwise the fragment's close() decides what follows.
    Fragment fragment = getFragmentManager().findFragmentByTag( FragmentTag.VIDEO.getString() );
    if( fragment == null ) return;
    if( fragment instanceof NoahVideoFragment ) {
      NoahVideoFragment noahFragment = (NoahVideoFragment) fragment;
      noahFragment.close();
    }
  }
  
  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    Resources res = getResources();
    String packageName = getPackageName();

    setContentView( res.getIdentifier( "jp_synotia_sdk_fragment_movie_frame", "layout", packageName ) );
    getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
    // A recreated activity keeps the fragment that the FragmentManager restored.
    if( savedInstanceState != null ) return;

    // ビデオ用Fragmentの生成。
    Fragment fragment = new NoahVideoFragment().fragment();

    // 引数セットアップ
    Bundle data = new Bundle();
    Intent intent = getIntent();
    data.putString( "video_id", intent.getStringExtra( "video_id" ) );
    data.putString( "title", intent.getStringExtra( "title" ) );
    data.putString( "video_url", intent.getStringExtra( "video_url" ) );
    data.putString( "notice", intent.getStringExtra( "notice" ) );
    // Missing orientation extras fall back to 0, and missing string extras are stored as null.
    data.putInt( "orientation", intent.getIntExtra( "orientation", 0 ) );
    data.putString( "uid", intent.getStringExtra( "uid" ) );
    data.putInt( "game_orientation", intent.getIntExtra( "game_orientation", 0 ) );
    fragment.setArguments( data );

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.addToBackStack( null );
    transaction.replace( res.getIdentifier( "jp_synotia_sdk_movie_frame", "id", packageName ), fragment, FragmentTag.VIDEO.getString() );
    transaction.commit();
  }

  public void requestChangeScene( Fragment fragment, Bundle data ) {
    Resources res = getResources();
    String packageName = getPackageName();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.addToBackStack( null );

    // Only a NoahVideoFragment is placed into the movie frame; any other fragment leaves the
    // transaction empty, though it is still committed with its back-stack entry.
    if( fragment instanceof NoahVideoFragment ) {
      transaction.replace( res.getIdentifier( "jp_synotia_sdk_movie_frame", "id", packageName ), fragment, FragmentTag.VIDEO.getString() );
    }
    transaction.commit();
  }

  @Override
  public void requestCloseFragment( Fragment fragment, Intent intent ) {
    if( fragment instanceof NoahVideoFragment ) {
      // Result 1001 is set only for the video fragment with a non-null intent; otherwise the
      // activity finishes with whatever result was set before.
      if( intent != null ) setResult( 1001, intent );
    }

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.remove( fragment );
    transaction.commit();

    // The activity finishes after any fragment close, not only the video one.
    finish();
  }
}
