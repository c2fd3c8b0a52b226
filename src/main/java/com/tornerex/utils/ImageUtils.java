/*
 * Rewrites image URLs between size variants by swapping a size word in the URL, and warms
 * Picasso's cache for single images and for catalog lot images. It also computes the width a view
 * should take for a bitmap under a given scale type. Preloads decode with the RGB_565 config
 * returned by getBitmapConfig.
 */
package com.tornerex.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.models.Lot;
import com.tornerex.models.slot.element.ImageElement;

import java.util.List;

public class ImageUtils {

    public static String toSquareImageUrl(String imageUrl) {

        if (!TextUtils.isEmpty(imageUrl)) {
            // replace swaps every occurrence, not only the size segment; e.g.
            // ".../thumbnail/a.jpg" becomes ".../square/a.jpg". Null or empty input comes back
            // unchanged.
            imageUrl = imageUrl.replace("thumbnail", "square");
        }
        return imageUrl;
    }

    public static String toMediumImageUrl(String imageUrl) {

        if (!TextUtils.isEmpty(imageUrl)) {
            // The square word is checked first so output of toSquareImageUrl can be promoted too;
            // otherwise the thumbnail word is swapped, and a URL with neither is returned as is.
            if (imageUrl.contains("square")) {
                imageUrl = imageUrl.replace("square", "medium");
            } else {
                imageUrl = imageUrl.replace("thumbnail", "medium");
            }
        }
        return imageUrl;
    }

    public static String toLargeImageUrl(String imageUrl) {

        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains("square")) {
                imageUrl = imageUrl.replace("square", "large");
            } else {
                imageUrl = imageUrl.replace("thumbnail", "large");
            }
        }
        return imageUrl;
    }

    public static Bitmap.Config getBitmapConfig() {
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving memory for
        // decoded images.
        return Bitmap.Config.RGB_565;
    }

    @NonNull
    public static String getImageSource(@NonNull ImageElement imageElement) {
        if (imageElement == null) {
            AnalyticsUtil.reportException(new RuntimeException("Lot image was null in ImageUtils"));
        }
        return imageElement.getSource();
    }

    public static void preloadImage(@NonNull String url) {
        // fetch downloads into Picasso's cache without binding to any view; null or empty URLs are
        // skipped.
        if (url != null && !url.isEmpty()) {
            Picasso.with(TornerexApplication.getContext())
                    .load(url)
                    .config(getBitmapConfig())
                    .fetch();
        }
    }

    public static void preloadCatalogImages(@NonNull List<Lot> lots) {
        // Runs only when the asset variants enable catalog caching; each lot's main image is
        // fetched in its large form, and null lots or empty image URLs are skipped.
        if (AssetManager.getInstance().getVariants().isCacheCatalogImages()) {
            for (Lot lot : lots) {
                if (lot != null && lot.getMainImage() != null && !lot.getMainImage().isEmpty()) {
                    Picasso.with(TornerexApplication.getContext())
                            .load(toLargeImageUrl(lot.getMainImage()))
                            .config(getBitmapConfig())
                            .fetch();
                }
            }
        }
    }

    // Width to use for the given view bounds, bitmap size and scale type
    public static int calculateScaledSize(int initW, int initH, int bitmapW, int bitmapH,
                                          ImageView.ScaleType scaleType) {
        // Height over width of the bitmap; e.g. a 400x200 bitmap gives 0.5.
        double bitmapAr = (double)bitmapH / bitmapW;

        if (initW == 0 && initH == 0) {
            return bitmapW;

        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            // FIT_XY stretches into the bounds, so a known width is kept and only an unknown width
            // falls back to the bitmap's.
            return initW == 0 ? bitmapW : initW;

        } else {
            if (initW == 0) {
                // Only height known: scale the bitmap width by the height ratio, e.g. initH 300
                // with a 400x200 bitmap gives 300 / 200 * 400 = 600.
                return (int) ((double)initH / bitmapH * bitmapW);

            } else if (initH == 0) {
                return initW;

            } else {
                if (scaleType == ImageView.ScaleType.CENTER_CROP)  {
                    // CENTER_CROP must cover both bounds: if the height implied by initW falls
                    // short of initH, widen to initH / ratio. E.g. bounds 300x300, ratio 0.5: 150
                    // < 300, so the width becomes 600.
                    if (initW * bitmapAr < (double)initH) {
                        return (int) ((double)initH / bitmapAr);
                    }

                } else if (initW * bitmapAr > (double)initH) {
                    // Other scale types fit inside: if the implied height would exceed initH,
                    // narrow to initH / ratio. E.g. bounds 300x100, ratio 0.5: 150 > 100, so the
                    // width becomes 200.
                    return (int) ((double)initH / bitmapAr);
                }
            }
        }
        // Reached when initW already satisfies the height constraint.
        return initW;
    }
}
