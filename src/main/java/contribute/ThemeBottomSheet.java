/*
 * A bottom sheet for picking system default, light or dark theme. It keeps two preference entries
 * in "myPref" in step: the boolean "is_theme_system_default" and the string "SYSTEMDEFAULT", which
 * holds "SYSTEMDEFAULT", "LIGHTMODE" or "DARKMODE". When built, it checks the radio button that
 * matches the stored state and rewrites the string to match it. Each button's click updates both
 * entries and calls applyThemeMode with the preferences. Light and dark also set
 * GlobalApplication's dark-mode flag.
 */
package contribute;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.macedonia.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ThemeBottomSheet extends BottomSheetDialogFragment {
    private ThemeSheetListener listener;
    private NavigationDrawerActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ThemeSheetListener, attaching fails with a
            // ClassCastException.
            listener = (ThemeSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bottom_sheet_display_theme_layout, container, false);
        SharedPreferences prefs = getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This instance is the one on which every button later calls applyThemeMode.
        activity = new NavigationDrawerActivity();

        RadioGroup group = (RadioGroup) v.findViewById(R.id.theme_radio_group);
        RadioButton systemDefault = (RadioButton) v.findViewById(R.id.theme_system_default);
        RadioButton lightMode = (RadioButton) v.findViewById(R.id.theme_lite);
        RadioButton darkMode = (RadioButton) v.findViewById(R.id.theme_dark);
        // With no stored value, system default counts as on. Dark mode is only considered when
        // system default is off, and then a missing dark flag means light mode.
        if (prefs.getBoolean("is_theme_system_default", true)) {
            editor.putString("SYSTEMDEFAULT", "SYSTEMDEFAULT");
            editor.apply();
            systemDefault.setChecked(true);
        } else {
            if (prefs.getBoolean("is_dark_mode_enabled", false)) {
                editor.putString("SYSTEMDEFAULT", "DARKMODE");
                editor.apply();
                darkMode.setChecked(true);
            } else {
                editor.putString("SYSTEMDEFAULT", "LIGHTMODE");
                editor.apply();
                lightMode.setChecked(true);
            }
        }
        // The change listener is attached after the initial setChecked calls, so restoring the
        // saved choice does not fire it. Afterwards, it forwards every change to a performClick on
        // the newly checked button, so changing the selection runs the same handler as a direct
        // click.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r = (RadioButton) group.findViewById(checkedId);
                r.performClick();
                System.out.println("Theme : CheckedId : " + checkedId);
            }
        });
        systemDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // System default does not touch GlobalApplication's dark-mode flag; it only sets
                // the boolean and the string.
                editor.putBoolean("is_theme_system_default", true);
                editor.putString("SYSTEMDEFAULT", "SYSTEMDEFAULT");
                editor.apply();
                activity.applyThemeMode(prefs);
            }
        });
        lightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putBoolean("is_theme_system_default", false);
                editor.putString("SYSTEMDEFAULT", "LIGHTMODE");
                editor.apply();
                // The string is written and applied before applyThemeMode is called, so that call
                // reads the new preference values.
                GlobalApplication.getInstance().setDarkMode(false);
                activity.applyThemeMode(prefs);
            }
        });
        darkMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putBoolean("is_theme_system_default", false);
                editor.putString("SYSTEMDEFAULT", "DARKMODE");
                editor.apply();
                GlobalApplication.getInstance().setDarkMode(true);
                activity.applyThemeMode(prefs);
            }
        });
        return v;
    }

    public interface ThemeSheetListener {
    }


}
