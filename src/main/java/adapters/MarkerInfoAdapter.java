/*
 * Supplies the body of a Google Maps marker info window from one view that is inflated in the
 * constructor and reused for every marker. getInfoWindow returns null, so the map keeps its
 * default frame and asks getInfoContents for the inner view. That method fills the title and
 * snippet from the marker and, when an item list is present, a ListView of titles; otherwise the
 * list is hidden.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.cg.macedonia.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private EntityCardAdapter2.OnItemClickListener listener;
    /**
     * Inflated once with no parent. Each call rewrites its texts, so it holds one marker's
     * contents at a time.
     */
    private final View contents;
    private ArrayList items;
    private Activity activity;

    public MarkerInfoAdapter(Activity a) {
        contents = a.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        activity = a;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Return null here, so that getInfoContents() is called next.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ListView view = (ListView) contents.findViewById(R.id.titleListView);
        // The list is used only for a non-empty item list. In that case it gets a new
        // MarkerTitleListAdapter on each call and forwards a row tap, with its position, to the
        // stored listener.
        if(items != null && items.size()>0) {
            view.setAdapter(new MarkerTitleListAdapter(activity, items));
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onItemClick(view, position);
                }
            });
        }
        else{view.setVisibility(View.GONE);}
        TextView title = ((TextView) contents.findViewById(R.id.title));
        title.setText(marker.getTitle());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.print("");
            }


        });
        TextView snippet = ((TextView) contents.findViewById(R.id.snippet));
        snippet.setText(marker.getSnippet());
        return contents;
    }

}
