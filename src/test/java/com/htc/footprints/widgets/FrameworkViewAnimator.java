package com.htc.footprints.widgets;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run the framework's own code. Robolectric's ShadowViewAnimator keeps the
 * displayed child in a field of its own, so the framework's ViewSwitcher.getNextView, which the
 * switchers rely on, reads a displayed child that never moves, and no in or out animation runs.
 */
@Implements(ViewAnimator.class)
public class FrameworkViewAnimator extends ShadowViewGroup {
}
