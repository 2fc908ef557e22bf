package de.fenvivel.schafkopf.handler;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Hilfsklasse für Animationen durch die Bibliothek YoYo
 */
public class AnimationHelper {

    /**
     * Classe speziell für Views
     */
    private class AnimatedView {
        /**
         * ID der View
         */
        int ID;
        /**
         * View
         */
        View view;
    }

    /**
     * Spielt eine Animation auf der übergebenen View ab
     * @param technique Animation der Bibliothek
     * @param pause Pause, nach der die Animation starten soll
     * @param duration Länge der Animation
     * @param target View
     */
    public static void animateOnce(Techniques technique,int pause,int duration, View target) {
        // Plays the animation exactly once; the delay is applied before the first frame, and
        // nothing repeats or can be cancelled through this helper.
        YoYo.with(technique)
                .delay(pause)
                .duration(duration)
                .playOn(target);
    }


    /**
     * Spielt eine Animation auf der übergebenen View ab
     * @param technique Animation der Bibliothek
     * @param pause Pause, nach der die Animation starten soll
     * @param duration Länge der Animation
     * @param target View
     */
    public static void animateRepeated(final Techniques technique, final int pause, final int duration, final int repeatingInterval, final View target) {
        // The first run waits for pause. Each later run waits for repeatingInterval instead, so
        // the gap between runs can differ from the initial delay.
        YoYo.with(technique)
                .duration(duration)
                .delay(pause)
                .interpolate(  new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    // Restarts the same technique on the same view, passing this listener again,
                    // while the view is attached to a window; the loop ends once its screen is
                    // closed. Each run takes about duration plus repeatingInterval.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!target.isAttachedToWindow()) return;
                        YoYo.with(technique)
                                .duration(duration)
                                .delay(repeatingInterval)
                                .interpolate(  new AccelerateDecelerateInterpolator())
                                .withListener(this)
                                .playOn(target);
                    }

                    // Cancelling does not stop the chain: onAnimationEnd may still fire for a
                    // cancelled animator and start the next run.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(target);
    }

}
