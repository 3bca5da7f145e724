/*
 * Checks that the search screen sets its own listener on its banner, and that a banner loaded
 * through Ads with a test listener reports a load failure.
 */
package com.elvirio;

import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class AdsTest extends AppTest {

    @Test
    public void searchScreenLoadsTheBannerAndItsListenerHearsTheFailure() {
        SearchActivity activity = search("jazz");
        MaxAdView banner = activity.findViewById(R.id.banner_ad_view_search);
        assertTrue(banner.toString().contains("adListener=com.elvirio.SearchActivity$"));
        AtomicBoolean failed = new AtomicBoolean();
        // The dynamic proxy implements every listener method. compareAndSet stores true once
        // onAdLoadFailed is called and keeps it true after any later callback.
        MaxAdViewAdListener listener = (MaxAdViewAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MaxAdViewAdListener.class}, (proxy, method, args) -> {
                    failed.compareAndSet(false, method.getName().equals("onAdLoadFailed"));
                    return null;
                });
        Ads.getInstance(activity).loadBannerAd(banner, listener).showBanner();
        // waitFor fails the test if no failure callback arrives within its time limit.
        waitFor(failed::get);
    }
}
