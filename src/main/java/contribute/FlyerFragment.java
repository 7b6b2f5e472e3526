/*
 * Shows a single flyer image whose drawable is picked from the build flag BundleConfig.IS_CITY and
 * a landscape flag passed in the fragment arguments. The layout is inflated in onCreateView, and
 * the image is set later in onActivityCreated, once the host activity's views exist.
 */
package contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.macedonia.R;

import app.config.BundleConfig;

public class FlyerFragment extends Fragment {
    private ImageView flyerImage;
    private boolean landscape;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the layout parameters on its root element are
        // not resolved against a container.
        View v = inflater.inflate(R.layout.fragment_home_screen_flyer, null);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image view is looked up in the host activity's view hierarchy, not in this
        // fragment's own view.
        flyerImage = (ImageView) getActivity().findViewById(R.id.flyer_orientation);
        // The arguments must be present, or this call fails; a missing key reads as false, which
        // means portrait.
        landscape = getArguments().getBoolean("bundle_is_landscape");

        if (!BundleConfig.IS_CITY) {
            if (landscape) {
                flyerImage.setBackgroundResource(R.drawable.flyer_landscape_country);
            } else {
                flyerImage.setBackgroundResource(R.drawable.flyer_potrait_country);
            }
        } else {
            flyerImage.setBackgroundResource(R.drawable.flyer_potrait_city);
        }
    }
}
