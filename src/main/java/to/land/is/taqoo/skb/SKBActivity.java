/*
 * Stacks the game view and an ad banner in one frame layout, stops the banner on pause and shuts
 * it down on destroy; those handlers rely on the banner that onCreate creates.
 */
package to.land.is.taqoo.skb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bribefen.adstir.AdstirTerminate;
import com.bribefen.adstir.AdstirView;

public class SKBActivity extends Activity {
    private MainView mainView = null;


	private Handler mHandler;
	private AdstirView adstirView;
	private FrameLayout mLayout;
	   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	MainView mainView =new MainView(this);
        mLayout=new FrameLayout(this);
        // Added first so the banner, added later, draws on top of the game.
        mLayout.addView(mainView);
        setContentView(mLayout);
        
		adstirView = new AdstirView(this);
		// Wrap-content size with top and center gravity pins the banner at the top middle.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);
		mLayout.addView(adstirView,layoutParams);
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        adstirView.scheduler.shutdown();
        new AdstirTerminate(this);
      }
    
	@Override
    protected void onPause() {
         super.onPause();
         adstirView.stop();
	}

}
