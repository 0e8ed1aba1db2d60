/*
 * One Runnable carries either a banner-ad load or an event-bundling request, and which one depends
 * on the constructor that built it. kind records that choice, and run() casts the four Object
 * fields back to the types that constructor stored. Kind 0 passes the context, size and request
 * data to xv and calls b with the listener. Any other kind asks the y proxy of e5_2 to bundle the
 * event, then hands the resulting bytes, possibly null, to the callback.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import androidx.fragment.app.w_2;

import b5.xv;

import com.google.android.gms.measurement.internal.zzaw;

import g3.e_2;

import m5.u0_2;

import u5.e5_2;
import u5.x1_2;

/**
 * 事件任务/广告加载
 */
public final class BannerOrEventTask implements Runnable {
    /**
     * The ad constructor sets 0 and the event constructor sets 1; run() takes the event path for
     * every value other than 0.
     */
    public final int kind;

    public final Object context;  // context or event
    public final Object adSize;  // adSize or packageName
    public final Object request; // event callback or adRequest, when it is adRequest, it is nullable
    public final Object callback; // listener or service

    /** 事件任务 */
    public BannerOrEventTask(e5_2 eventService, zzaw event, String packageName, u0_2 eventCallback) {
        this.kind = 1;
        this.callback = eventService;
        this.context = event;
        this.adSize = packageName;
        this.request = eventCallback;
    }

    /** 广告加载任务 */
    public BannerOrEventTask(Context activity, e_2 adRequest, w_2 listener) {
        g3.b_2 adSize = g3.b_2.BANNER;
        this.kind = 0;
        this.context = activity;
        this.adSize = adSize;
        this.request = adRequest;
        this.callback = listener;
    }

    @Override
    public final void run () {
        // Each cast below relies on the constructor having filled the fields in the layout its
        // kind expects; a mismatch would throw ClassCastException.
        switch(kind) {
            case 0:{
                Context co = (Context) context;
                // A null request passes null into xv instead of failing when reading .a.
                new xv(co, (g3.b_2) adSize, (request != null ? ((e_2) (request)).a : null)).b(((w_2) (callback)));
            }
                return;
            default:{ // 将事件发送给服务并打包
                    // Starts null so the callback receives null when the proxy is missing or the
                    // remote call throws.
                    byte[] bundleBytes = null;
                    // The finally block hands bundleBytes to the callback on success, on a missing
                    // proxy and on RemoteException alike, so the callback is reached in each of
                    // these outcomes.
                    try{
                        if(false) {
                            throw (RemoteException) null;
                        }
                        e5_2 service = ((e5_2) callback);
                        x1_2 serviceProxy = service.y;
                        if(serviceProxy == null)
                        {
                            // With no proxy the event is dropped after logging, and the finally
                            // block still reports null.
                            service.f_3.a0().A.a("Discarding data. Failed to send event to service to bundle");
                        } else
                        {
                            bundleBytes = serviceProxy.r1(((zzaw) context), ((String) adSize));
                            ((e5_2) callback).m();
                        }
                    }
                    catch(RemoteException e)
                    {
                        ((e5_2) callback).f_3.a0().A.b(e, "Failed to send event to the service to bundle");
                    }
                    finally
                    {
                        ((e5_2) callback).f_3.t().x(((u0_2) (request)), bundleBytes);
                    }
                }
                return;
        }
    }
}
