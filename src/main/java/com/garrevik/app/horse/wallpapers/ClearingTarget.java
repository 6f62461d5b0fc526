/*
 * Glide target that ignores every load and lifecycle callback and only keeps track of its request.
 * It stores nothing itself: setRequest and getRequest both delegate to the RequestHolder passed to
 * the constructor, so every party sharing that holder sees the same request. getSize reports
 * Integer.MIN_VALUE for both dimensions to the callback and then throws IllegalArgumentException.
 */
package com.garrevik.app.horse.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z>
{
    private RequestHolder requestHolder;

    public ClearingTarget(RequestHolder requestHolder)
    {
        this.requestHolder = requestHolder;
    }

    public final void onLoadStarted(Drawable placeholder)
    {
    }

    public final void getSize(SizeReadyCallback cb)
    {
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    public final void setRequest(Request request)
    {
        this.requestHolder.setRequest(request);
    }

    public final void onLoadFailed(Exception e, Drawable errorDrawable)
    {
    }

    public final void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation)
    {
    }

    public final void onStart()
    {
    }

    public final void onLoadCleared(Drawable placeholder)
    {
    }

    public final void onStop()
    {
    }

    public final void onDestroy()
    {
    }

    public final Request getRequest()
    {
        return this.requestHolder.getRequest();
    }
}
