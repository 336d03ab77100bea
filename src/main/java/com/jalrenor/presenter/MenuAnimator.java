/*
 * Animates the menu view of the last controller in the transition, which must be a MenuController.
 * On Present the menu grows from a tenth of its size, moves to its laid-out position and fades in;
 * on Dismiss it does the reverse. The direction the menu opens in, chosen during the menu's
 * layout, sets where the shrunken menu sits.
 */
package com.jalrenor.presenter;

import android.graphics.Point;
import android.view.View;

import com.jalrenor.utils.IntPair;

public class MenuAnimator extends ViewTransition {
    @Override
    protected long getDuration() {
        return 250;
    }

    @Override
    protected final void onBegin() {
        MenuController menuController = (MenuController)getControllers().getLast();
        View sourceView = menuController.getMenuView();

        MenuController.MenuDirection direction = menuController.getMenuDirection();
        
        int x = (int)sourceView.getX();
        int y = (int)sourceView.getY();
        
        int width = sourceView.getWidth();
        int height = sourceView.getHeight();
        
        // This is integer division, so a 400×300 view shrinks to 40×30, and a view under 10 pixels
        // wide shrinks to width 0.
        int smallWidth = width / 10;
        int smallHeight = height / 10;
        
        ScaleState scaleState = new ScaleState();
        scaleState.view = sourceView;
        
        TranslationState translationState = new TranslationState();
        translationState.view = sourceView;
        
        AlphaState alphaState = new AlphaState();
        
        // Position of the shrunken menu, towards the anchor corner
        Point smallPosition = null;
        // Example, for a 400×300 view at (100,100): TopLeft gives (280,235), TopRight gives
        // (-80,235), BottomLeft gives (280,-35) and BottomRight gives (-80,-35).
        switch(direction) {
            case TopLeft: {
                smallPosition = new Point(x + width / 2 - smallWidth / 2, y + height / 2 - smallHeight / 2);
                break;
            }
            case TopRight: {
                smallPosition = new Point(x - width / 2 + smallWidth / 2, y + height / 2 - smallHeight / 2);
                break;
            }
            case BottomLeft: {
                smallPosition = new Point(x + width / 2 - smallWidth / 2, y - height / 2 + smallHeight / 2);
                break;
            }
            case BottomRight: {
                smallPosition = new Point(x - width / 2 + smallWidth / 2, y - height / 2 + smallHeight / 2);
                break;
            }
        }
        
        alphaState.view = sourceView;
        
        // Any direction other than Present is played in reverse. originalAlpha is fixed at 1,
        // whatever alpha the view had before.
        if(getDirection() == Direction.Present) {
            scaleState.fromSize = new IntPair(smallWidth, smallHeight);
            scaleState.toSize = new IntPair(width, height);
            
            translationState.fromPosition = smallPosition;
            translationState.toPosition = new Point(x, y);
            
            alphaState.originalAlpha = 1;
            alphaState.fromAlpha = 0;
            alphaState.toAlpha = 1;
        } else {
            scaleState.fromSize = new IntPair(width, height);
            scaleState.toSize = new IntPair(smallWidth, smallHeight);
            
            translationState.fromPosition = new Point(x, y);
            translationState.toPosition = smallPosition;
            
            alphaState.originalAlpha = 1;
            alphaState.fromAlpha = 1;
            alphaState.toAlpha = 0;
        }

        addScaleState(scaleState);
        addTranslationState(translationState);
        addAlphaState(alphaState);
    }
}
