/*
 * Loads a banner-sized ad. When two boolean flags read at call time are both true, the load runs
 * on the s00.b executor through BannerOrEventTask; otherwise it runs directly on the calling
 * thread.
 */
package app.ads;

import android.content.Context;

import androidx.fragment.app.w_2;

import b5.ik;
import b5.s00;
import b5.xv;
import b5.zi;

import g3.e_2;

import n3.q2_2;
import n3.r_2;

/**
 * 横幅广告加载工具
 **/
public final class BannerAdLoader {
    public final q2_2 adService;

    /**
     * 加载广告
     */
    public static void loadBanner(Context activity, e_2 adRequest, w_2 adListener) {
        g3.b_2 adSize = g3.b_2.BANNER;
        zi.a(activity);
        // Both checks must be true to take the executor path. Otherwise the same xv load with the
        // same request data and listener runs synchronously.
        if (((Boolean) ik.j.d()).booleanValue() && ((Boolean) r_2.d.c.a(zi.K8)).booleanValue()) {
            s00.b.execute(new BannerOrEventTask(activity, adRequest, adListener));
            return;
        }
        new xv(activity, adSize, adRequest.a).b(adListener);
    }

    public BannerAdLoader(q2_2 ad) {
        adService = ad;
    }
}
