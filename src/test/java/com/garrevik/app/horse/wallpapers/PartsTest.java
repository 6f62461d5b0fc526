/*
 * Checks several parts on their own: SparseObjectCache through BuilderCache in a full and a sparse
 * layout, Glide picking up the app's configuration, ClearingTarget keeping its request in a
 * RequestHolder, and the audio receiver clearing InterstitialHelperBase.audioPending only on a
 * Paused state.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Intent;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /** A caller's cache of StringBuilders; recycling empties one. */
    static class BuilderCache extends SparseObjectCache<StringBuilder> {
        /**
         * Every element passed to recycleElement, in order, so tests can count recycles.
         */
        final List<StringBuilder> recycled = new ArrayList<>();

        BuilderCache(int blockSize, int minCapacity) {
            super(blockSize, minCapacity);
        }

        @Override
        protected StringBuilder createElement() {
            return new StringBuilder();
        }

        @Override
        protected void recycleElement(StringBuilder element) {
            // Emptying the builder lets a test see that a recycled element comes back blank.
            element.setLength(0);
            recycled.add(element);
        }

        @Override
        protected StringBuilder[] newArray(int length) {
            return new StringBuilder[length];
        }
    }

    @Test
    public void aFullCacheGivesEachIndexItsOwnElementThroughGrowth() {
        BuilderCache cache = new BuilderCache(4, 8);
        // With room for all four indexes, the test expects each index to hold its own element and
        // nothing to be recycled.
        cache.ensureCapacity(4, 4);
        StringBuilder two = cache.get(2).append("two");
        assertSame(two, cache.get(2));
        assertNotSame(two, cache.get(1));
        // Growing to 10 must keep the element at index 2 and make index 9 available.
        cache.ensureCapacity(10, 10);
        assertSame(two, cache.get(2));
        assertNotNull(cache.get(9));
        assertTrue(cache.recycled.isEmpty());
    }

    @Test
    public void aSparseCacheRecyclesASharedSlotAndKeepsItsElementsThroughGrowth() {
        BuilderCache cache = new BuilderCache(4, 2);
        // Here the test expects fewer slots than indexes, so indexes can share a slot.
        cache.ensureCapacity(4, 100);
        StringBuilder one = cache.get(1).append("one");
        assertSame(one, cache.get(1));
        assertTrue(cache.recycled.isEmpty());
        // 5 shares slot 1 with index 1: the element is recycled and given to 5
        StringBuilder five = cache.get(5);
        assertSame(one, five);
        assertEquals(1, cache.recycled.size());
        // The recycled builder comes back empty because recycleElement cleared it.
        assertEquals("", five.toString());
        five.append("five");

        // After growth the element for 5 keeps its text and no further recycle happens.
        cache.ensureCapacity(10, 100);
        assertSame(five, cache.get(5));
        assertEquals("five", cache.get(5).toString());
        assertEquals(1, cache.recycled.size());
    }

    @Test
    public void glideFindsAndAppliesGlideConfigurationAndHandsItsRequestToTheHolder() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is private, so it is read by reflection; PREFER_ARGB_8888 is expected from
        // the app's Glide configuration.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));

        RequestHolder holder = new RequestHolder();
        ClearingTarget<GlideDrawable> target = new ClearingTarget<>(holder);
        Glide.with(RuntimeEnvironment.getApplication())
                .load(Uri.parse("file:///android_asset/Gallery89242/gallery_0/horse_1.jpg"))
                .override(16, 16).into(target);
        assertNotNull(holder.getRequest());
        // The target's request must be the very one stored in the holder.
        assertSame(holder.getRequest(), target.getRequest());

        List<Integer> reported = new ArrayList<>();
        try {
            // The test expects getSize to report once to the callback and then throw
            // IllegalArgumentException.
            target.getSize((width, height) -> reported.add(width));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(1, reported.size());
        }
    }

    @Test
    public void theAudioReceiverClearsThePendingFlagOnlyOnPaused() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // audioPending is static, so it is set directly before the broadcasts.
        InterstitialHelperBase.audioPending = true;
        // A Playing state must leave the flag set; only the Paused broadcast below clears it.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.audioPending);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.audioPending);
    }
}
