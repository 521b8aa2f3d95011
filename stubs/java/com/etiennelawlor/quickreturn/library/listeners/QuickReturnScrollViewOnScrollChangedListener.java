// Stand-in for the QuickReturn library: only the members this app calls.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;

/**
 * Moves the header up as the content scrolls down and back as it scrolls up, keeping its
 * translation between minHeaderTranslation (negative) and 0.
 */
public class QuickReturnScrollViewOnScrollChangedListener implements NotifyingScrollView.OnScrollChangedListener {
    private final View header;
    private final int minHeaderTranslation;

    private QuickReturnScrollViewOnScrollChangedListener(Builder builder) {
        this.header = builder.header;
        this.minHeaderTranslation = builder.minHeaderTranslation;
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        if (header == null) {
            return;
        }
        float translation = header.getTranslationY() - (t - oldt);
        translation = Math.max(minHeaderTranslation, Math.min(0, translation));
        header.setTranslationY(translation);
    }

    public static class Builder {
        /**
         * This stub stores the view type but never reads it, so only the header is moved, whereas
         * the library's listener can also move footers.
         */
        private final QuickReturnViewType viewType;
        private View header;
        private int minHeaderTranslation;

        public Builder(QuickReturnViewType viewType) {
            this.viewType = viewType;
        }

        public Builder header(View header) {
            this.header = header;
            return this;
        }

        public Builder minHeaderTranslation(int minHeaderTranslation) {
            this.minHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public QuickReturnScrollViewOnScrollChangedListener build() {
            return new QuickReturnScrollViewOnScrollChangedListener(this);
        }
    }
}
