package com.jalrenor;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A host fix, no app code: Robolectric's own ViewAnimator shadow counts shown pages by itself and
 * never moves the field that ViewSwitcher.getNextView reads, so a switcher filled twice shows an
 * empty page. This shadow declares no methods, so Android's ViewAnimator code runs as on a device.
 */
@Implements(ViewAnimator.class)
public class AnimatorShadow extends ShadowViewGroup {
}
