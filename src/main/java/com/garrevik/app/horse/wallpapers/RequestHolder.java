package com.garrevik.app.horse.wallpapers;

import com.bumptech.glide.request.Request;

/**
 * Keeps the Glide request of a target that stores none itself.
 */
public class RequestHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
