// Stand-in for the ad, splash and floating-icon library eu.valics.library, which no registry
// serves: only the members this app calls. See README.md.
package eu.valics.library.Presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import eu.valics.library.AppInfo;
import eu.valics.library.NicheAppUtils;

/**
 * While the app is left, shows the icon registered with NicheAppUtils.initFloatingIcon over other
 * apps, if overlays may be drawn; a tap on it brings the app back.
 */
public class FloatingIconPresenter extends AdPresenter {
    private WindowManager mWindowManager;
    private ImageView mFloatingIcon;

    public FloatingIconPresenter(Activity activity, AppInfo appInfo) {
        super(activity, appInfo);
        mWindowManager = (WindowManager) activity.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onResume() {
        removeFloatingIcon();
        super.onResume();
    }

    @Override
    public void onPause(View rootView) {
        super.onPause(rootView);
        if (mFloatingIcon == null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext))) {
            showFloatingIcon();
        }
    }

    private void showFloatingIcon() {
        final Context appContext = mContext.getApplicationContext();
        final Intent backToApp = new Intent(appContext, mContext.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mFloatingIcon = new ImageView(appContext);
        mFloatingIcon.setImageResource(NicheAppUtils.getFloatingIconRes());
        mFloatingIcon.setContentDescription(NicheAppUtils.getFloatingIconTitle());
        mFloatingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFloatingIcon();
                appContext.startActivity(backToApp);
            }
        });
        int size = (int) (56 * appContext.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        mWindowManager.addView(mFloatingIcon, params);
    }

    private void removeFloatingIcon() {
        if (mFloatingIcon != null) {
            mWindowManager.removeView(mFloatingIcon);
            mFloatingIcon = null;
        }
    }
}
