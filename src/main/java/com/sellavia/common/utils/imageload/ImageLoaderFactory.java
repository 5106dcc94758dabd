/*
 * Loads URLs into ImageViews through Glide. Loads can use one drawable as both placeholder and
 * error image, and can be center-cropped with rounded corners.
 */
package com.sellavia.common.utils.imageload;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sellavia.common.utils.DensityUtils;

/**
 * Image loading through Glide.
 */
public class ImageLoaderFactory {
    /**
     * Corner radius in dp for the round overload that takes no radius.
     */
    private static final int DEFAULT_RADIUS = 4;

    public static void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(imageView);
    }

    public static void displayRoundImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(round(context, DEFAULT_RADIUS)).into(imageView);
    }

    /** radius in dp */
    public static void displayRoundImage(Context context, String url, ImageView imageView, int radius, int placeholder) {
        Glide.with(context).load(url).apply(round(context, radius).placeholder(placeholder).error(placeholder)).into(imageView);
    }

    private static RequestOptions round(Context context, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image.
        // The dp radius is converted to pixels, so 4 dp at density 3 becomes 12 px.
        return new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(context, radius)));
    }
}
