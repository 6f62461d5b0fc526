/*
 * Builds a main-activity screen binding: the constructor resolves ten views once through
 * mapBindings into public final fields, wrapping the app bar and music controls as ViewStubProxy.
 * With no variables or observed fields, the only state is one dirty flag, set by invalidateAll()
 * and cleared by executeBindings(). Clearing that flag is followed by forwarding execution to any
 * stub layouts already inflated.
 */
package com.garrevik.app.horse.wallpapers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrevik.app.horse.wallpapers.R;

public final class MainActivityAltBinding extends ViewDataBinding {
    
    private static final IncludedLayouts sIncludes = null;
    
    /**
     * Holds indices 2 to 9 only; indices 0 and 1 have no entry, so those two views are found
     * without this id table.
     */
    private static final SparseIntArray sViewsWithIds;
    
    public final ViewStubProxy appBarStub;
    
    public final ImageView backgroundImage;
    
    public final FrameLayout bannerAdContainer;
    
    public final View bannerDivider;
    
    public final View bannerScrim;
    
    public final Space bannerScrimStart;
    
    public final LinearLayout contentAdLayout;
    
    public final DrawerLayout drawerLayout;
    
    public final CoordinatorLayout coordinatorLayout;
    
    public final ViewStubProxy musicControlsStub;

    // Maps view ids to their index in the bindings array
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }

    /**
     * Starts at -1, which is nonzero, so hasPendingBindings() reports pending work until executeBindings() first clears it.
     */
    private long mDirtyFlags = -1L;

    public MainActivityAltBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Must be at least 10 because the highest index used is 9; adding a view means updating
        // both sViewsWithIds and this count.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // A ViewStub replaces itself when inflated, so it is kept behind a proxy;
        // setContainingBinding ties the inflated layout's binding to this one.
        this.appBarStub = new ViewStubProxy((ViewStub) bindings[3]);
        this.appBarStub.setContainingBinding(this);
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControlsStub.setContainingBinding(this);
        setRootTag(root);
        // Replaces the initial -1 with 1 and schedules the first rebind, so a fresh binding
        // reports pending work.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
                // Cleared before the stubs are handled. A stub is passed on only when its binding is
                // non-null.
                this.mDirtyFlags = 0;
        }
        if (this.appBarStub.getBinding() != null) {
            // A stub's binding stays null until it is inflated, so an uninflated stub is skipped
            // here and handled on the first pass after inflation.
            executeBindingsOn(this.appBarStub.getBinding());
        }
        if (this.musicControlsStub.getBinding() != null) {
            executeBindingsOn(this.musicControlsStub.getBinding());
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int localFieldId, Object variable) {
        // Ignores both arguments and returns true for every id, so any variable looks accepted
        // though nothing is stored.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change, so no field change ever triggers a rebind.
        return false;
    }
}
