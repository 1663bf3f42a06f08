/*
 * A text view used as a toast: it sizes its text from the screen width and plays a fade-in
 * followed by a delayed fade-out. startAnimation makes it visible and restarts the same prebuilt
 * animation set on each call, and the view hides itself when the set ends.
 */
package ch.melvelia.document_scanner.ui.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.ui.fontedViews.FontedTextView;

public class MessageView extends FontedTextView {


    private AnimationSet animation;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.toast_bg);

        float density = context.getResources().getDisplayMetrics().density;
        // The width is divided by 26 with integer division before the density. A 1080 px wide
        // screen at density 3 gives 1080/26 = 41, then 41/3 ≈ 13.7, which setTextSize treats as
        // sp.
        float textSize = (context.getResources().getDisplayMetrics().widthPixels / 26) / density;

        setTextSize(textSize);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        // The fade-in takes 0–500 ms, the text is fully opaque until 3500 ms, and the fade-out
        // ends at 4000 ms.
        fadeOut.setStartOffset(3500);
        fadeOut.setDuration(500);

        this.animation = new AnimationSet(false); // change to true if you want to keep the interpolator for all animations in the set
        this.animation.addAnimation(fadeIn);
        this.animation.addAnimation(fadeOut);
    }

    public void startAnimation() {
        // Each call replaces the previous listener. Hiding the view at the end is needed because
        // the set does not keep its final transformation, so the view would otherwise reappear at
        // full opacity.
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MessageView.this.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.setVisibility(View.VISIBLE);
        this.setAnimation(animation);
        // startNow restarts the set from its beginning, even if an earlier message is still
        // fading.
        this.getAnimation().startNow();
    }
}
