// Stand-in for the Places SDK's AutocompleteSupportFragment: a search field that offers the shipped places whose
// name contains the typed text; picking one hands it to the listener.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shipped places are filtered by name in an inline drop-down, whereas the SDK opens its own search
 * screen backed by Google's service; a failed lookup reaches onError as an ERROR status holding
 * the exception text.
 */
public class AutocompleteSupportFragment extends Fragment {
    private AutoCompleteTextView input;
    private ArrayAdapter<Place> suggestions;
    private PlaceSelectionListener listener;
    private List<Place.Field> fields = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext().getApplicationContext();
        Filter byName = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                if (text == null || text.toString().trim().isEmpty()) return results;
                try {
                    results.values = Places.createClient(context).findPlaces(text.toString().trim());
                } catch (RuntimeException e) {
                    results.values = e;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                suggestions.clear();
                if (results.values instanceof List) suggestions.addAll((List<Place>) results.values);
                else if (results.values != null && listener != null) {
                    listener.onError(new Status(CommonStatusCodes.ERROR, String.valueOf(results.values)));
                }
            }

            @Override
            public CharSequence convertResultToString(Object place) {
                return ((Place) place).getName();
            }
        };
        suggestions = new ArrayAdapter<Place>(inflater.getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<>()) {
            @Override
            public Filter getFilter() {
                return byName;
            }
        };
        input = new AutoCompleteTextView(inflater.getContext());
        input.setHint("Search");
        input.setSingleLine(true);
        input.setThreshold(1);
        input.setBackgroundColor(0xFFFFFFFF);
        input.setTextColor(0xFF000000);
        input.setAdapter(suggestions);
        input.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onPlaceSelected(suggestions.getItem(position));
        });
        return input;
    }

    /**
     * The fields are stored and never read: each chosen Place carries id, name and position,
     * whereas the SDK fills only the requested fields.
     */
    public void setPlaceFields(List<Place.Field> placeFields) {
        fields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        if (input != null) input.setText(text);
    }
}
