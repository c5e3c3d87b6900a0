package com.mivanix.tickets.Custom;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that plays a page's video full screen: the page's own layout (nonVideoLayout)
 * is hidden and the video view is shown in videoLayout until the page or the user leaves full
 * screen. The listener is told each change, so the screen can turn and hide its bars.
 */
public class FullscreenChromeClient extends WebChromeClient {

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoCallback;
    private FullscreenListener fullscreenListener;

    /**
     * The web view stays in nonVideoLayout; only the video view that it hands over moves.
     */
    public FullscreenChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoCallback = callback;
        // INVISIBLE rather than GONE, so the page and its web view keep their layout while the
        // video shows.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        // The video view fills videoLayout.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // setFullscreenListener must be called before any video goes full screen, because both
        // callbacks call the listener.
        fullscreenListener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // This tells the WebView that the custom view has been dismissed.
        videoCallback.onCustomViewHidden();
        fullscreenListener.onFullscreenChanged(false);
    }

    /**
     * Shown while a video loads.
     */
    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }
}
