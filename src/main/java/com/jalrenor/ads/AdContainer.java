/*
 * Lays out a content view with an optional banner ad stacked above or below it, and acts as an
 * AdManager host. register and unregister hand the anonymous host to AdManager, which calls attach
 * or detach to add or remove the ad as a child view. onMeasure reports each new size to AdManager
 * and gives the content the height the ad leaves over; onLayout then places the two views one
 * above the other.
 */
package com.jalrenor.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.utils.IntPair;

public class AdContainer
    extends ViewGroup
{

    public enum AdPosition
    {
        Top,
        Bottom
    }

    /**
     * Fixed at construction; decides whether the ad sits above or below the content in both
     * measure and layout.
     */
    private final AdPosition position;
    private final View contentView;
    private View adView;
    private AdManager.AdHost host;
    /**
     * Size seen by the previous onMeasure; it starts at 0 by 0, so the first measure with a
     * different size sends a request to AdManager.
     */
    private IntPair lastSize;

    public AdContainer(
        Context context,
        View contentView,
        AdPosition position )
    {
        super( context );

        host = new AdManager.AdHost()
        {
            @Override
            public IntPair getSize()
            {
                // Reports the current laid-out size, which is 0 by 0 until the first layout pass,
                // so AdManager may find no banner that fits at registration.
                return new IntPair( AdContainer.this.getWidth(), AdContainer.this.getHeight() );
            }

            @Override
            public void attach( View view )
            {
                adView = view;
                addView( adView );
            }

            @Override
            public void detach( View view )
            {
                adView = null;
                removeView( view );
            }
        };
        this.contentView = contentView;
        this.position = position;
        addView( contentView );
        lastSize = new IntPair( 0, 0 );
    }

    /**
     * Pair with unregister: AdManager keeps this host in its registered set until release is
     * called.
     */
    public void register()
    {
        AdManager.getInstance()
                 .loadAd( host );
    }

    public void unregister()
    {
        AdManager.getInstance()
                 .release( host );
    }

    @Override
    protected void onLayout(
        boolean changed,
        int left,
        int top,
        int right,
        int bottom )
    {
        int width = right - left;
        int height = bottom - top;
        if ( adView == null )
        {
            // Without an ad the content fills the whole container.
            contentView.layout( 0, 0, width, height );
        }
        else
        {
            int adViewWidth = adView.getMeasuredWidth();
            int adViewHeight = adView.getMeasuredHeight();
            // The content gets what remains after the ad, not its own measured height; a height of
            // 800 and an ad height of 50 leave 750.
            int contentViewHeight = height - adViewHeight;
            // Centres the ad horizontally: in a container 1080 wide, an ad 728 wide starts at x
            // 176.
            int adViewX = ( width - adViewWidth ) / 2;
            if ( position == AdPosition.Top )
            {
                adView.layout( adViewX, 0, adViewWidth + adViewX, adViewHeight );
                contentView.layout( 0, adViewHeight, width, contentViewHeight + adViewHeight );
            }
            else
            {
                contentView.layout( 0, 0, width, contentViewHeight );
                adView.layout( adViewX, contentViewHeight, adViewWidth + adViewX, contentViewHeight + adViewHeight );
            }
        }
    }

    @Override
    protected void onMeasure(
        int widthMeasureSpec,
        int heightMeasureSpec )
    {
        int maxWidth = MeasureSpec.getSize( widthMeasureSpec );
        int maxHeight = MeasureSpec.getSize( heightMeasureSpec );
        IntPair previousSize = this.lastSize;
        this.lastSize = new IntPair( maxWidth, maxHeight );
        // Asks for an ad only when the available size changed, as judged by IntPair.equals, so
        // repeated measure passes at the same size do not reload the ad.
        if ( !this.lastSize.equals( previousSize ) )
        {
            AdManager.getInstance()
                     .loadAdForSize( host, this.lastSize );
        }
        int adViewHeight = 0;
        if ( adView != null )
        {
            // Measured UNSPECIFIED so the ad view reports its own natural size rather than being
            // squeezed.
            int adViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec( maxWidth, MeasureSpec.UNSPECIFIED );
            int adViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec( maxHeight, MeasureSpec.UNSPECIFIED );
            adView.measure( adViewWidthMeasureSpec, adViewHeightMeasureSpec );
            adViewHeight = adView.getMeasuredHeight();
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec( maxWidth, MeasureSpec.getMode( widthMeasureSpec ) );
        // The content is measured in the height the ad leaves, keeping the parent's mode; the
        // container's reported height is then the content plus the ad.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec( maxHeight - adViewHeight, MeasureSpec.getMode( heightMeasureSpec ) );
        contentView.measure( widthMeasureSpec, heightMeasureSpec );
        int contentViewHeight = contentView.getMeasuredHeight();
        setMeasuredDimension( maxWidth, contentViewHeight + adViewHeight );
    }

}
