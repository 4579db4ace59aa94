package com.telvetra.personalphotos.ui.transitions;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * A {@link Transition.TransitionListener} whose callbacks do nothing, so a listener overrides only
 * the events it needs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionListenerAdapter implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
