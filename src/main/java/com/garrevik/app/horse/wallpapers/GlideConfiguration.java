package com.garrevik.app.horse.wallpapers;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(f_2 builder) {
        // Prefer full 32-bit ARGB_8888 decoding for images loaded through Glide.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
