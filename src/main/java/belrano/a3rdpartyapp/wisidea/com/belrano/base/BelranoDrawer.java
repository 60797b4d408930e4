/*
 * Slides a side panel open and shut with 300 ms translation animations and fades an overlay
 * between alpha 0 and 0.6 in 200 ms. The flag field records whether the panel counts as open:
 * onMenuButtonClick toggles on it, closeDrawer acts only when it is set, and while open a click on
 * the overlay runs the same toggle, which closes it. initialX holds the panel's closed position
 * and is the target when closing.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class BelranoDrawer {

    private boolean flag;
    protected View view;
    protected ViewGroup viewGroup;
    protected ViewGroup fade;
    protected float initialX;
    protected Context context;

    public BelranoDrawer(Context ctx, ViewGroup viewGroup, ViewGroup fade){
        this.flag = false;
        this.initialX = 0;
        this.viewGroup = viewGroup;
        this.fade = fade;
        this.context = ctx;
    }

    public void onMenuButtonClick(){
        if(!flag){
            animateViewGroupOpen();
            animateFadeOpen();
            onFadeClick();
        }else {
            animateViewGroupClose();
            animateFadeClose();
            removeOnFadeClickListener();
        }
    }

    public void closeDrawer(){
        if(flag){
            animateViewGroupClose();
            animateFadeClose();
            removeOnFadeClickListener();
        }
    }


    private void animateViewGroupOpen(){
        if (viewGroup != null){
            // initialX is captured only while it is still 0, so the first open records the closed
            // position; a panel whose x really is 0 just reads it again.
            if(initialX == 0){
                initialX = viewGroup.getX();
            }
            viewGroup.animate().translationX(UIUtils.dpToPx(context, 0))
                    .setDuration(300)
                    .setInterpolator(new LinearOutSlowInInterpolator());
            Log.i("BELRANO", "Posicao: "+viewGroup.getX());
            Log.i("BELRANO", "InitialX: "+initialX);
            // flag is set only when a panel exists, so with a null viewGroup every menu click
            // takes the open branch.
            flag = true;
        }
    }

    private void animateViewGroupClose(){
        if (viewGroup != null){
            // Closing returns the panel to initialX, which is cut to an int and passed through
            // dpToPx.
            viewGroup.animate().translationX(UIUtils.dpToPx(context, (int)initialX))
                    .setDuration(300)
                    .setInterpolator(new FastOutSlowInInterpolator());
            Log.i("BELRANO", "Posicao: "+viewGroup.getX());
            flag=false;
        }
    }

    private void animateFadeOpen(){
        if (fade != null){
            fade.animate().alpha(0.6f).setDuration(200);
        }
    }

    private void animateFadeClose(){
        if (fade != null){
            fade.animate().alpha(0f).setDuration(200);
        }
    }

    private void onFadeClick() {
        fade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuButtonClick();
            }
        });
    }

    private void removeOnFadeClickListener() {
        // Clickable is turned off as well, because setting a click listener, even null, makes the
        // overlay clickable and it would keep taking touches.
        fade.setOnClickListener(null);
        fade.setClickable(false);
    }

    public void fixStartDrawerPosition(boolean isTablet){
        if (viewGroup != null) {
            if(isTablet){
                int pxXChange = 0;
                // Tablet offsets depend on density: 160 gives -314, 213 gives -420, 240 gives -480
                // and 320 gives -640; any other density keeps 0, and the value goes through pxToDp
                // before it is applied.
                switch (UIUtils.getDensity(context)) {
                    case 160:
                        pxXChange = -314;
                        break;
                    case 213:
                        pxXChange = -420;
                        break;
                    case 240:
                        pxXChange = -480;
                        break;
                    case 320:
                        pxXChange = -640;
                        break;
                }
                viewGroup.setTranslationX(UIUtils.pxToDp(context,pxXChange));
                Log.i("onCreate", "setTranslantionX para tablet");
            }else
                if (UIUtils.getDensity(context) == 120){
                    viewGroup.setTranslationX(UIUtils.pxToDp(context, -240));
                }

            // The closed position is read after the density shift above, and the method ends with
            // a zero-duration move to initialX.
            if(initialX == 0){
                initialX = viewGroup.getX();
            }
            viewGroup.animate().translationX(UIUtils.dpToPx(context, 0))
                    .setDuration(0);
        }
        viewGroup.animate().translationX(UIUtils.dpToPx(context, (int)initialX))
                .setDuration(0);
    }



}
