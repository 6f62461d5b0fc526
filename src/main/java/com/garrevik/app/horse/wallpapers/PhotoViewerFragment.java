package com.garrevik.app.horse.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, and a caption panel with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        setCaptionState(args.getBoolean(CAPTIONS_VISIBLE), false);

        // A fragment that the pager restores after recreation gets the app's loader
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(inflater.getContext());
        }
        String path = args.getString(PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        photo.setTag(path);
        // A long press on the photo opens the activity's menu for the page shown
        getActivity().registerForContextMenu(photo);
        BitmapDrawable drawable = imageLoader.loadImage(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the caption panel; isUI tells a user's choice from a page being brought in
     * line with it.
     */
    public void setCaptionState(boolean visible, boolean isUI) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
