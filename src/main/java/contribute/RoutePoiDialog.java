/*
 * A title-less dialog for a point of interest on a route. The name and descriptions come from the
 * arguments and are read in onCreate, and the views are filled in onActivityCreated. A long
 * description containing "<<>>" is rebuilt into capitalized paragraphs before it is shown. When
 * the dialog is dismissed, it tells the host activity to resume, depending on whether that host is
 * a RouteDetailViewActivity or a NearByActivity.
 */
package contribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.activity.RouteDetailViewActivity;
import com.seltavik.cg.macedonia.R;

public class RoutePoiDialog extends DialogFragment {

	/**
	 * The activity is captured in onCreate so that onDismiss can still reach the host after the
	 * dialog closes.
	 */
	private Activity hostActivity;
	String poiName;
    String longDescription;
    String shortDescription;
	private Bundle arguments;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_route_poi_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tv_maintitle=(TextView)getView().findViewById(R.id.tv_maintitle);
		TextView tv_description=(TextView)getView().findViewById(R.id.tv_description);
		
		// Only the long description is displayed; the short one is read but not shown here.
		if(poiName!=null){
			tv_maintitle.setText("You are at " + poiName);
			tv_maintitle.setSelected(true);
			tv_description.setText(longDescription);
		}
		else{
			// Without a name the dialog closes itself; its onDismiss resumes the host route.
			dismiss();
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		arguments = getArguments();
		hostActivity = getActivity();
		
		poiName=arguments.getString("rt_poiName");
		longDescription=arguments.getString("rt_poiLongDesc");
		shortDescription=arguments.getString("rt_poiShortDesc");
		
		// Capitalize each line, then join the "<<>>"-separated parts into paragraphs
		if (longDescription != null && longDescription.contains("<<>>")) {
			// Worked example: "a<<>>b\nc" splits into "A<<>>b" and "C". The marker parts of each
			// line are joined with no separator ("Ab"), ". " plus a blank line is placed between
			// lines, giving "Ab.\n\nC"; the last line gets no period.
			String[] paras = longDescription.split("\n");
			for (int k = 0; k < paras.length; k++) {
				// Empty lines skip capitalization, because charAt(0) would throw on them.
				if (paras[k].isEmpty()) {
					continue;
				}
				paras[k] = String.valueOf(paras[k].charAt(0)).toUpperCase()
						+ paras[k].substring(1);
			}
			String first = null;
			for (int i = 0; i < paras.length; i++) {
				System.out.println("Parsing " + paras[i]);
				String[] sentences = paras[i].split("<<>>");
				for (int j = 0; j < sentences.length; j++) {
					if (first == null) {

						first = sentences[j];
					} else {
						first = first.concat(sentences[j]);
						System.out.println("Parsing" + sentences[j]);
					}
				}
				if (i != paras.length - 1) {
					first = first.concat(".").concat("\n\n");
				}
			}
			longDescription = first;

		}
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be requested before the dialog's content is set, so it is done
		// here, right after the dialog is created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Both checks run independently, so a host that is neither type gets no callback.
		if(hostActivity instanceof RouteDetailViewActivity){
			((RouteDetailViewActivity)hostActivity).resumeRouteIfNeeded();
		}
		
		if(hostActivity instanceof NearByActivity){
			((NearByActivity)hostActivity).resumeRouteIfRunning();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
