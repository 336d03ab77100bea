/*
 * Lets a subclass queue per-view changes to alpha, position, size and background color, each with
 * a start and an end value, and blends them all linearly for each progress value it receives.
 * Subclasses may also turn off child clipping on ancestors so that moved views can draw outside
 * them. reset puts each view back, turns clipping on again where it was turned off and empties
 * every list, so the instance keeps nothing from an earlier run.
 */
package com.jalrenor.presenter;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalrenor.utils.IntPair;

import java.util.HashSet;
import java.util.LinkedList;

public abstract class ViewTransition extends AnimatedTransition {
    private LinkedList<AlphaState> alphaStates = new LinkedList<AlphaState>();
    private LinkedList<TranslationState> translationStates = new LinkedList<TranslationState>();
    private LinkedList<ScaleState> scaleStates = new LinkedList<ScaleState>();
    private LinkedList<BackgroundColorState> colorStates = new LinkedList<BackgroundColorState>();
    private HashSet<ViewGroup> clippedParents = new HashSet<ViewGroup>();
    
    /**
     * originalAlpha is what reset restores. It can differ from fromAlpha, which only sets the
     * start of the blend.
     */
    public static class AlphaState {
        public View view;
        public float originalAlpha;
        public float fromAlpha;
        public float toAlpha;
    }

    /**
     * Positions are absolute view coordinates as used by setX and setY, not translations.
     */
    public static class TranslationState {
        public View view;
        public Point fromPosition;
        public Point toPosition;
    }
  
    /**
     * Sizes are target pixel sizes, first as width and second as height. They are turned into
     * scale factors against the view's current size.
     */
    public static class ScaleState {
        public View view;
        public IntPair fromSize;
        public IntPair toSize;
    }
    
    public static class BackgroundColorState {
        public View view;
        public int originalColor;
        public int fromColor;
        public int toColor;
    }

    @Override
    protected void applyProgress(float value) {
        // f is the weight of the start value: at value 0.25, a start of 0 and an end of 100 give 0
        // * 0.75 + 100 * 0.25 = 25.
        float f = 1 - value; 

        for (AlphaState state : alphaStates) {
            float alpha = state.fromAlpha * f + state.toAlpha * value;
            state.view.setAlpha(alpha);
        }
            
        for (TranslationState state : translationStates) {
            Point from = state.fromPosition;
            Point to = state.toPosition;
            float x = from.x * f + to.x * value;
            float y = from.y * f + to.y * value;
            
            state.view.setX(x);
            state.view.setY(y);
        }

        for (ScaleState state : scaleStates) {
            IntPair from = state.fromSize;
            IntPair to = state.toSize;
            float width = from.first * f + to.first * value;
            float height = from.second * f + to.second * value;
            
            // Scale is relative to the laid-out size: a view 100 px wide with a start width of 100
            // and an end width of 200 gets scaleX 1.5 at progress 0.5.
            float scaleX = width / state.view.getWidth();
            float scaleY = height / state.view.getHeight();
            
            state.view.setScaleX(scaleX);
            state.view.setScaleY(scaleY);
        }

        for (BackgroundColorState state : colorStates) {
            int from = state.fromColor;
            int to = state.toColor;
            int r1 = Color.red(from);
            int g1 = Color.green(from);
            int b1 = Color.blue(from);
            int a1 = Color.alpha(from);
            int r2 = Color.red(to);
            int g2 = Color.green(to);
            int b2 = Color.blue(to);
            int a2 = Color.alpha(to);

            // Each channel is blended and rounded separately; red going from 0 to 255 at 0.5 gives
            // 127.5, which rounds to 128.
            int r = Math.round(r1 * f + r2 * value);
            int g = Math.round(g1 * f + g2 * value);
            int b = Math.round(b1 * f + b2 * value);
            int a = Math.round(a1 * f + a2 * value);
            
            int color = Color.argb(a, r, g, b);
            state.view.setBackgroundColor(color);
        }
    }
    
    /**
     * parent must be an ancestor of view, and every step below it must be a ViewGroup. The walk
     * stops before parent, so parent's own clipping is left as it was. Only groups that were
     * clipping are changed and recorded, and the set stops a group shared by several views from
     * being recorded twice.
     */
    protected void disableClippingUpTo(View view, View parent) {
    	ViewParent p = view.getParent();
    	while (p != parent) {
    		ViewGroup gr = (ViewGroup)p;
    		if (!clippedParents.contains(gr) && gr.getClipChildren()) {
    			gr.setClipChildren(false);
    			clippedParents.add(gr);
    		}
    		p = p.getParent();
    	}
    }

    final protected void addAlphaState(AlphaState state) {
        alphaStates.add(state);
    }

    final protected void addColorState(BackgroundColorState state) {
        colorStates.add(state);
    }

    final protected void addTranslationState(TranslationState state) {
        translationStates.add(state);
    }
    
    final protected void addScaleState(ScaleState state) {
        scaleStates.add(state);
    }
    
    @Override
    protected void reset() {
        for (AlphaState state : alphaStates) {
            state.view.setAlpha(state.originalAlpha);
        }

        // Clearing the translation returns the view to its layout position, which is not
        // necessarily fromPosition.
        for (TranslationState state : translationStates) {
            state.view.setTranslationX(0);
            state.view.setTranslationY(0);
        }
            
        for (ScaleState state : scaleStates) {
            state.view.setScaleX(1);
            state.view.setScaleY(1);
        }

        for (BackgroundColorState state : colorStates) {
            state.view.setBackgroundColor(state.originalColor);
        }
        
        // Only the groups that disableClippingUpTo changed are turned back on.
        for (ViewGroup gr : clippedParents) {
        	gr.setClipChildren(true);
        }
        
        // Emptying the lists lets the instance run again without reapplying old states, and a
        // second reset call in a row does nothing.
        alphaStates.clear();
        translationStates.clear();
        scaleStates.clear();
        colorStates.clear();
        clippedParents.clear();
    }
}
