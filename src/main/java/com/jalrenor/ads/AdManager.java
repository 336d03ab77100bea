/*
 * Serves banner and interstitial ads through Google Mobile Ads to hosts such as AdContainer, and
 * stops once the pro product is owned. A host registers with loadAd, reports new sizes with
 * loadAdForSize and leaves with release. Each refresh picks the first listed banner size that
 * fits, reuses an idle AdView of that size or creates a new one, and hands the view to the host
 * only once it has loaded. Every entry point does nothing until init has run, because init creates
 * the slot list and the interstitial.
 */
package com.jalrenor.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalrenor.app.AppContext;
import com.jalrenor.billing.PurchaseManager;
import com.jalrenor.billing.PurchaseManager.PurchaseListener;
import com.jalrenor.utils.Handlers;
import com.jalrenor.utils.IntPair;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AdManager
    implements PurchaseListener
{

    public interface AdHost
    {
        IntPair getSize();
        void attach( View view );
        void detach( View view );
    }

    /**
     * Pairs one AdView with the host that currently owns it; a null host means the slot is idle
     * and findFreeSlot may reuse it, and loaded records whether the AdView has finished loading at
     * least once.
     */
    public class AdSlot
    {

        AdHost host;
        AdView adView;
        boolean loaded;

        public void release()
        {
            // Only a loaded slot was ever given to its host, so only then is a detach needed; the
            // slot stays in the list with its AdView for reuse.
            if ( host != null )
            {
                if ( loaded )
                    host.detach( adView );
                host = null;
            }
        }

        public void attach( AdHost host )
        {
            this.host = host;
            // An unloaded slot only records the host here; onAdLoaded in createSlot attaches the
            // view later.
            if ( loaded )
                host.attach( adView );
        }

    }

    private static AdManager instance;
    private boolean proVersion;
    private boolean initialized;
    private List<AdSlot> slots;
    // Registered hosts, so a host that had no size yet at registration gets its slot later.
    private final Set<AdHost> hosts = new HashSet<AdHost>();
    private String bannerUnitId;
    private String interstitialUnitId;
    private InterstitialAd interstitial;
    private long lastInterstitialTime;

    private AdManager()
    {
    }

    public static AdManager getInstance()
    {
        // Creates the instance on first use; init must still run before any ad is served.
        if ( instance == null )
        {
            instance = new AdManager();
        }
        return instance;
    }

    private AdSlot findFreeSlot( AdSize adSize )
    {
        // Returns an idle slot whose AdView already has the requested size, or null; idle slots
        // qualify whether or not they have loaded.
        for ( AdSlot slot : slots )
        {
            if ( slot.host == null && slot.adView.getAdSize()
                                              .equals( adSize ) )
            {
                return slot;
            }
        }
        return null;
    }

    private AdSize findAdSize( IntPair size )
    {
        Context context = AppContext.getContext();
        AdSize[] validSizes = {
            AdSize.LEADERBOARD,
            AdSize.FULL_BANNER,
            AdSize.BANNER
        };
        // Tries the sizes in the listed order and returns the first whose pixel width and height
        // fit within size.first by size.second; returns null when none fits, such as for a host
        // still at 0 by 0.
        for ( AdSize adSize : validSizes )
        {
            int width = adSize.getWidthInPixels( context );
            int height = adSize.getHeightInPixels( context );
            if ( width <= size.first && height <= size.second )
            {
                return adSize;
            }
        }
        return null;
    }

    private void createSlot( AdHost host, AdSize adSize )
    {
        Context context = AppContext.getContext();
        final AdSlot slot = new AdSlot();
        // The slot is owned by the host before loading starts, so a refresh or release during the
        // load can clear slot.host, and the loaded ad then stays idle instead of being attached.
        slot.host = host;
        slots.add( slot );
        final AdView adView = new AdView( context );
        slot.adView = adView;
        adView.setAdSize( adSize );
        adView.setAdUnitId( bannerUnitId );
        adView.setAdListener( new AdListener()
        {

            @Override
            public void onAdFailedToLoad( int errorCode )
            {
                // A failed slot is dropped entirely; the host gets no ad until a later refresh
                // creates another slot.
                slots.remove( slot );
            }

            @Override
            public void onAdLoaded()
            {
                // Later load events for the same AdView do nothing here, because its view was
                // already handed over on the first load.
                if ( !slot.loaded )
                {
                    slot.loaded = true;
                    if ( slot.host != null )
                    {
                        // Frees any other slot still bound to this host, so the host holds only
                        // one ad view at a time.
                        for ( AdSlot otherSlot : slots )
                        {
                            if ( otherSlot != slot && otherSlot.host == slot.host )
                            {
                                otherSlot.release();
                            }
                        }
                        slot.host.attach( slot.adView );
                    }
                }
            }

        } );
        adView.loadAd( new AdRequest.Builder().build() );
    }

    private void refreshSlot( AdHost host, IntPair size )
    {
        // Releases every slot the host owns before choosing a new one, so a size change swaps the
        // ad instead of adding a second; when no listed size fits, the existing slots stay
        // attached.
        if ( !proVersion && initialized )
        {
            AdSize adSize = findAdSize( size );
            if ( adSize != null )
            {
                for ( AdSlot slot : slots )
                {
                    if ( slot.host == host )
                    {
                        slot.release();
                    }
                }
                AdSlot freeSlot = findFreeSlot( adSize );
                if ( freeSlot != null )
                {
                    freeSlot.attach( host );
                }
                else
                {
                    createSlot( host, adSize );
                }
            }
        }
    }

    private void initInterstitial()
    {
        Context context = AppContext.getContext();
        interstitial = new InterstitialAd( context );
        interstitial.setAdUnitId( interstitialUnitId );
        // Loading starts at once; a failure schedules a retry through Handlers.postDelayed with
        // 60000, and each close loads the next ad so maybeShowInterstitial usually finds one
        // ready.
        interstitial.loadAd( new AdRequest.Builder().build() );
        interstitial.setAdListener( new AdListener()
        {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad( int errorCode )
            {
                Handlers.postDelayed( 60000L, new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Skips the retry when a pro purchase cleared the interstitial while the
                        // retry was waiting.
                        if ( interstitial != null )
                        {
                            interstitial.loadAd( new AdRequest.Builder().build() );
                        }
                    }

                } );
            }

            @Override
            public void onAdClosed()
            {
                interstitial.loadAd( new AdRequest.Builder().build() );
            }


        } );
    }

    public void loadAd( AdHost host )
    {
        // The host is remembered even before init or while its size is still 0 by 0, so
        // loadAdForSize from a later measure pass can still give it an ad.
        hosts.add( host );
        if ( !proVersion && initialized )
            refreshSlot( host, host.getSize() );
    }

    public void loadAdForSize( AdHost host, IntPair size )
    {
        if ( !proVersion && initialized )
        {
            // Refreshes only for hosts that registered through loadAd or already own a slot; any
            // other host is ignored.
            boolean mustRefresh = hosts.contains( host );
            for ( AdSlot slot : slots )
            {
                if ( slot.host == host )
                {
                    mustRefresh = true;
                    break;
                }
            }
            if ( mustRefresh )
            {
                refreshSlot( host, size );
            }
        }
    }

    @Override
    public void onPurchased( String productId )
    {
        // Ads stop for good: all slots are released and forgotten and the interstitial is dropped;
        // registered hosts remain in the set, but every entry point now returns early.
        if ( productId.equals( "proversion" ) )
        {
            proVersion = true;
            interstitial = null;
            for ( AdSlot slot : slots )
            {
                slot.release();
            }
            slots.clear();
        }
    }

    public void init( String appId, String bannerUnitId, String interstitialUnitId )
    {
        // Reads AppContext, so AppContext.setContext must have run first; it checks ownership of
        // the pro product and subscribes to later purchases.
        initialized = true;
        MobileAds.initialize( AppContext.getContext(), appId );
        slots = new LinkedList<AdSlot>();
        this.bannerUnitId = bannerUnitId;
        this.interstitialUnitId = interstitialUnitId;
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        proVersion = purchaseManager.isOwned( "proversion" );
        purchaseManager.addPurchaseListener( this );
        if ( !proVersion )
        {
            initInterstitial();
        }
    }

    public void maybeShowInterstitial()
    {
        if ( !proVersion && initialized )
        {
            Context context = AppContext.getContext();
            SharedPreferences prefs = context.getSharedPreferences( "AdManager", Context.MODE_PRIVATE );
            // Every call raises the chance of an interstitial by 0.02, capped at 0.5
            float storedProbability = prefs.getFloat( "probability", 0.0f );
            float probability = Math.min( storedProbability + 0.02f, 0.5f );
            // Skips the write once the cap is reached: a stored 0.48 becomes 0.5 and is saved,
            // while a stored 0.5 stays 0.5 with no write.
            if ( probability != storedProbability )
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat( "probability", probability );
                editor.apply();
            }
            // Math.random lies in [0, 1), so the ad is chosen when the draw is at most
            // probability; at 0.02, about one call in fifty qualifies.
            boolean showAd = !( ( float ) Math.random() > probability );
            if ( showAd )
            {
                // The proVersion check guarantees that init created the interstitial. An ad that
                // is not loaded, or one shown less than 60000 ms earlier, skips this call, even
                // though the probability has already been raised.
                if ( interstitial.isLoaded() )
                {
                    long time = System.currentTimeMillis();
                    if ( time - lastInterstitialTime >= 60000 )
                    {
                        lastInterstitialTime = time;
                        interstitial.show();
                    }
                }
            }
        }
    }

    public void release( AdHost host )
    {
        // Called from AdContainer.unregister; it frees the host's slots so their AdViews can serve
        // other hosts of the same size.
        hosts.remove( host );
        if ( !proVersion && initialized )
        {
            for ( AdSlot slot : slots )
            {
                if ( slot.host == host )
                {
                    slot.release();
                }
            }
        }
    }
}
