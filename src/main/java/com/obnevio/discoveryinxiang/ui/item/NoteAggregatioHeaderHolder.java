/*
 * Loads a header image into a list header and scales it to the screen width. loadImage gives Glide
 * a custom target instead of the view, so the decoded bitmap can be rescaled before it is shown.
 * The target is kept in a field so the next call can clear it first.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evernote.R;
import com.evernote.ui.helper.AppHelper;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class NoteAggregatioHeaderHolder extends RecyclerView.ViewHolder {

    private final ImageView imageView;
    private Context context;
    /**
     * Target of the latest request, or null before the first loadImage call.
     */
    private SimpleTarget<Drawable> headerTarget;

    public NoteAggregatioHeaderHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.main_header_image);
        context = itemView.getContext();

    }


    /**
     * Scales the loaded bitmap so its width matches the screen width and keeps the aspect ratio. A
     * 540×300 image on a 1080 px screen gives a scale of 0.5 and a 1080×600 result. Drawables
     * that are not a BitmapDrawable are shown unscaled.
     */
    public void loadImage(String imageUrl) {
        // Clearing the previous target cancels its request, so a slower earlier load cannot
        // overwrite the image from a newer URL.
        if (headerTarget != null) {
            Glide.with(imageView).clear(headerTarget);
        }
        headerTarget = Glide.with(imageView).load(imageUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (!(resource instanceof BitmapDrawable)) {
                    imageView.setImageDrawable(resource);
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                double scale = 1.0F * bitmap.getWidth() / AppHelper.getScreenWidthPixels();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale),
                        (int) (bitmap.getHeight() / scale), true);
                imageView.setImageBitmap(scaledBitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load changes nothing here beyond the base class handling, so the view
                // keeps whatever it showed before.
                super.onLoadFailed(errorDrawable);
            }

            // Left empty, so clearing this target leaves the last bitmap in the image view until a
            // new one arrives.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

    }
}
