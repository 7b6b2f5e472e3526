/*
 * A bottom sheet with four rows, each opening a fixed social web page in a Chrome Custom Tab. The
 * toolbar of each tab uses the title_bg color, and its title is shown. Every click first checks
 * for a network connection; without one, a no-internet dialog is shown instead. Attaching requires
 * the host context to implement SocialSheetListener, an interface with no methods.
 */
package contribute;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.macedonia.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.content.AppUtils;

public class SocialBottomSheet extends BottomSheetDialogFragment {
private SocialSheetListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement SocialSheetListener, the cast fails and is rethrown
            // with a message, so the sheet cannot attach.
            listener = (SocialSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        LinearLayout facebook = (LinearLayout) v.findViewById(R.id.fbBtn);
        LinearLayout twitter = (LinearLayout) v.findViewById(R.id.twiterBtn);
        LinearLayout insta = (LinearLayout) v.findViewById(R.id.instaBtn);
        LinearLayout tumblr = (LinearLayout) v.findViewById(R.id.tumblrBtn);

        // All four handlers share the same steps and differ only in the address they open.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked at click time, not when the sheet is created, so a
                // connection that drops later is still caught.
                if (AppUtils.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    // Both the primary and secondary toolbars use title_bg, so the tab matches the
                    // app's title color.
                    intentBuilder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse("https://www.facebook.com/examplepage"));

                } else {


                    // Boolean.TRUE and a null third argument are passed to the shared no-internet
                    // dialog helper, the same as in the other three handlers.
                    AppUtils.showNoInternetDialog(getContext(), Boolean.TRUE, null);
                }
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse("https://twitter.com/example_page"));

                }else {
                    AppUtils.showNoInternetDialog(getContext(), Boolean.TRUE, null);
                }
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse("https://www.instagram.com/example_page"));

                }else {
                    AppUtils.showNoInternetDialog(getContext(), Boolean.TRUE, null);
                }

            }
        });

        tumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(getContext())) {

                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg));
                    intentBuilder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse("https://blog.example"));
                }else{
                    AppUtils.showNoInternetDialog(getContext(), Boolean.TRUE, null);

                }

            }
        });

        return v;
    }

    /**
     * An empty interface; it only marks hosts that are allowed to attach the sheet.
     */
    public interface SocialSheetListener {
    }


}
