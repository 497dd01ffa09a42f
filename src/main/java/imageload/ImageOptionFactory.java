package imageload;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Builds the transition used when a loaded image replaces its placeholder: a cross-fade.
 */
public class ImageOptionFactory {

    public DrawableTransitionOptions create() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
