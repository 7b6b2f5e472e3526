package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable resource (vector or bitmap) for any API level; throws
 * Resources.NotFoundException for a missing id.
 */
public class DrawableLoader {
    /**
     * AppCompatResources also inflates vector drawables on API levels without native vector
     * support.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
