/*
 * createAgentWeb attaches the frame to the parent at once, and ready() does nothing here. The bar
 * starts at zero width, stretches from its left edge as progress rises and is hidden at 100.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for AgentWeb: puts a frame holding a WebView (pages open inside it, JavaScript on) and a thin
 * progress bar of the indicator colour into the given parent, and loads the url.
 */
public class AgentWeb {
    private final WebCreator webCreator;

    private AgentWeb(WebView webView) {
        webCreator = new WebCreator(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireContext());
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webCreator.webView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    public static class AgentBuilder {
        private final Context context;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private int color, heightDp;

        AgentBuilder(Context context) {
            this.context = context;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.color = color;
            this.heightDp = heightDp;
            return this;
        }

        public AgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(context);
            WebView webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            View bar = new View(context);
            bar.setBackgroundColor(color);
            bar.setPivotX(0);
            bar.setScaleX(0);
            // The height in px rounds dp times density: 3 dp at density 2.75 gives 8.25 + 0.5,
            // which is truncated to 8.
            frame.addView(bar, new FrameLayout.LayoutParams(-1, (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f)));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    bar.setScaleX(progress / 100f);
                    bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                }
            });
            parent.addView(frame, params);
            return new AgentWeb(webView);
        }
    }
}
