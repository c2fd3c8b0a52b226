/*
 * Renders a banner described by a GenericBanner: an optional background color, and a list of text
 * lines joined by newlines into one styled, clickable text. A line can be bold, italic or struck
 * through. A line with an href gets a trailing link, whose click either opens a web view at the
 * base URL plus the href or, for the "catalogs" action, opens the catalog screen and posts a
 * sticky category event. Nothing is shown until setGenericBanner supplies a banner.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.databinding.ViewGenericBannerBinding;
import com.tornerex.event.banners.CategoryNameEvent;
import com.tornerex.jewelry.R;
import com.tornerex.models.GenericBanner;
import com.tornerex.network.Hosts;

import org.greenrobot.eventbus.EventBus;

public class GenericBannerView extends LinearLayout {

    ViewGenericBannerBinding binding;
    GenericBanner banner;

    public GenericBannerView(Context context) {
        super(context);
        initBinding(context);
    }

    private void initBinding(@NonNull Context context) {
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.view_generic_banner, this, true);
    }

    public void setGenericBanner(GenericBanner banner) {
        this.banner = banner;
        populateBanner();
    }

    private void populateBanner() {

        // Only strings of at least 7 characters, such as "#FF0000", are parsed. Such a string must
        // also be a color that Color.parseColor accepts, or the call throws.
        if (banner.getBackgroundColor() != null && banner.getBackgroundColor().length() >= 7)
            binding.getRoot().setBackgroundColor(Color.parseColor(banner.getBackgroundColor()));

        // getLines must not be null. An empty list leaves whatever text the view already showed.
        if (banner.getLines().size() > 0) {
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            for (int i=0; i<banner.getLines().size(); i++) {

                SpannableStringBuilder textLine = new SpannableStringBuilder(banner.getLines().get(i).getText());

                // The style is compared ignoring case. Only one style applies per line, and an
                // unknown style leaves the line plain.
                if (!TextUtils.isEmpty(banner.getLines().get(i).getStyle())) {
                    if (banner.getLines().get(i).getStyle().equalsIgnoreCase("bold")) {
                        textLine.setSpan(new StyleSpan(Typeface.BOLD), 0, textLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (banner.getLines().get(i).getStyle().equalsIgnoreCase("italic")) {
                        textLine.setSpan(new StyleSpan(Typeface.ITALIC), 0, textLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (banner.getLines().get(i).getStyle().equalsIgnoreCase("strikethrough")) {
                        textLine.setSpan(new StrikethroughSpan(), 0, textLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // When an href is present, a space and then the link text are appended. The link
                // text is the line's own link text if it has one, and otherwise the view_details
                // string.
                if (!TextUtils.isEmpty(banner.getLines().get(i).getHref())) {
                    textLine.append(" ");
                    final String action = banner.getLines().get(i).getAction();
                    final String category = banner.getLines().get(i).getCatagory();
                    final String href = banner.getLines().get(i).getHref();
                    final SpannableStringBuilder guts;
                    if (!TextUtils.isEmpty(banner.getLines().get(i).getLinkText()))
                        guts = new SpannableStringBuilder(banner.getLines().get(i).getLinkText());
                    else
                        guts = new SpannableStringBuilder(getResources().getString(R.string.view_details));
                    // The click handler captures this line's action, category and href as finals,
                    // so each link keeps its own target. With no action it opens the web view at
                    // the base URL plus href. With "catalogs" it starts the catalog screen, and
                    // any other action does nothing.
                    ClickableSpan sp = new ClickableSpan() {
                        @Override public void onClick(View v) {
                            if (TextUtils.isEmpty(action))
                                WebViewActivity.start(getContext(), Hosts.getBaseUrl()+href, null);
                            else {
                                switch(action) {
                                    case "catalogs":
                                        Intent intent = NavigationActivity.getCatalogIntent(getContext(),null,null);
                                        getContext().startActivity(intent);
                                        // The sticky post keeps the event available, so a
                                        // subscriber that registers later, such as the newly
                                        // started screen, still receives the category.
                                        EventBus.getDefault().postSticky(new CategoryNameEvent(category));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    };
                    guts.setSpan(sp, 0, guts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
                    // Setting it again for each linked line has the same effect as setting it
                    // once.
                    binding.bannerText.setMovementMethod(LinkMovementMethod.getInstance());
                    // The link color and underline cover the whole link text.
                    guts.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.link)), 0, guts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    guts.setSpan(new UnderlineSpan(), 0, guts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The link is appended only when it has text, but the space before it is added
                    // either way.
                    if (guts.length() > 0)
                        textLine.append(guts);
                }
                sb.append(textLine);
                // Lines are separated by a newline, with none after the last line.
                if (i<banner.getLines().size()-1)
                    sb.append("\n");
            }
            binding.bannerText.setText(sb);
        }
    }
}
