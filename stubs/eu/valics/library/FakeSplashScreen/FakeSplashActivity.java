// Stand-in for the ad, splash and floating-icon library eu.valics.library, which no registry
// serves: only the members this app calls. No ad network is linked. See README.md.
package eu.valics.library.FakeSplashScreen;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A splash screen with a logo, a loading text and a progress bar. The library calls onFinished
 * once its ad step is done; with no ad that is once, as soon as the splash is shown.
 */
public class FakeSplashActivity extends Activity {
    private LinearLayout mRoot;
    private ImageView mLogo;
    private TextView mLoadingText;
    private ProgressBar mProgress;
    private boolean mAdStepDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER);
        mLogo = new ImageView(this);
        mLoadingText = new TextView(this);
        mLoadingText.setText("Loading…");
        mLoadingText.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(this);
        mRoot.addView(mLogo);
        mRoot.addView(mLoadingText);
        mRoot.addView(mProgress);
        setContentView(mRoot);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!mAdStepDone) {
            mAdStepDone = true;
            onFinished();
        }
    }

    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    public void setLogo(Drawable logo) {
        mLogo.setImageDrawable(logo);
    }

    public void setLoadingTextColor(int color) {
        mLoadingText.setTextColor(color);
    }

    public void setProgressColor(int color) {
        mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void onFinished() {
        finish();
    }
}
