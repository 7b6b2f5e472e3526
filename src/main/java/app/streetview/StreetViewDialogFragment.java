/*
 * Shows a Google Street View panorama inside a dialog and moves it to positions pushed in from
 * outside. onCreateDialog styles the window, onStart sizes it, and onViewCreated nests a panorama
 * fragment that later hands the panorama back through onStreetViewPanoramaReady. updateUI stores
 * the latest accepted position, which the ready callback applies if it arrives before the panorama
 * exists. setListener has to be called before the panorama becomes ready, because the ready
 * callback forwards to the listener.
 */
package app.streetview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.cg.macedonia.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.Objects;

public class StreetViewDialogFragment extends DialogFragment implements
		OnStreetViewPanoramaReadyCallback {
	private SupportStreetViewPanoramaFragment streetViewFragment;
	private StreetViewPanorama streetViewPanorama;
	private SharedPreferences prefs;
	private Dialog dialog;
	/**
	 * Last accepted position; updateUI measures new positions against it.
	 */
	private LatLng position;
	/**
	 * Metres between the incoming and last accepted position, as computed by updateUI.
	 */
	private float distance;
	private StreetViewCallback listener;
	private Boolean updateFlag = Boolean.FALSE;

	public StreetViewDialogFragment() {

	}
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept in a field so onStart and onDestroyView can reach the same dialog window.
		dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before the dialog's content is set, so this runs
		// before any view is attached.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams passedlp = dialog.getWindow().getAttributes();
		// A value of 1 overrides the system brightness to full for this window while it shows.
		passedlp.screenBrightness = 1;
		dialog.getWindow().setAttributes(passedlp);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.street_view_fragment_background);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.streetview_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Street View Check : StreetViewFragment : ondestroy()");
		// Clearing the listener stops later callbacks from reaching a destroyed host.
		listener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("Street View Check : StreetViewFragment : onDestroyView()");
		listener = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("Street View Check : StreetViewFragment : ondismiss");
		// The listener hears of the dismissal before the base class finishes it.
		if (listener != null) {
			listener.onDismiss(dialog);
		}
		dialog.dismiss();
		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Street View Check : StreetViewFragment : onresume");
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Street View Check : StreetViewFragment : onstart");
		prefs = getActivity().getSharedPreferences("myPref", 0);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		// Defaults to 0 when never stored, which takes the narrow branch below.
		int screenWidth = prefs.getInt("screenWidth", 0);

		// Example: a 1080 px display with a stored screenWidth of 400 gives a dialog 1026 px wide;
		// 600 or more fills the parent width instead.
		if (screenWidth < 600) {
			dialog.getWindow().setLayout((int) (width * 0.95),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {

		System.out.println("Street View Check : StreetViewFragment : ready");
		listener.onStreetViewPanoramaReady(panorama);
		streetViewPanorama = panorama;

		// Applies a position that an earlier updateUI call stored before the panorama was ready.
		if (position != null) {
			streetViewPanorama.setPosition(position);
		}

	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		streetViewFragment = SupportStreetViewPanoramaFragment.newInstance();

		FragmentTransaction fragmentTx = getChildFragmentManager().beginTransaction();
		fragmentTx.add(R.id.streetview_container, streetViewFragment);
		fragmentTx.commit();
		// This dialog receives the panorama in onStreetViewPanoramaReady once the child fragment
		// has it.
		streetViewFragment.getStreetViewPanoramaAsync(this);

	}
	
	public void updateUI(final LatLng pos, float heading, float pitch,
			Boolean flag) {
		System.out.println("Street View Check : StreetViewFragment : updateUI");
		updateFlag = flag;
		boolean valid = false;
		// Example: a new point 10 m from the last accepted one is ignored, one 20 m away is
		// accepted; the first call is always accepted.
		if (position != null) {
			float[] results = new float[1];
			Location.distanceBetween(pos.latitude, pos.longitude,
					position.latitude, position.longitude, results);
			distance = results[0];
			if (distance > 15) {
				valid = true;
			}
		} else {
			valid = true;
		}
		if (valid) {
			// Stored even when the panorama is still null, so the ready callback can apply it
			// later.
			position = pos;
			System.out.println("Street View Check : StreetViewFragment : panorma check null or not : " + streetViewPanorama);
			if(streetViewPanorama != null) {

				if(getActivity() != null) {
					// setPosition is posted to the UI thread, while the camera animation below
					// runs on the calling thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Street View Check : StreetViewFragment : run()");
							streetViewPanorama.setPosition(position);
							System.out.println("st view paramStreetViewPanorama.setPosition"+position);
						}
					});
				}

				StreetViewPanoramaCamera cam = null;
				try {
					System.out.println("Street View Check : StreetViewFragment : camera builder");
					cam = new StreetViewPanoramaCamera.Builder()
							.bearing(heading)
							.build();
				}catch (Exception e) {
					System.out.println("Street View Check : StreetViewFragment : camera builder : catch");
					e.printStackTrace();
				}
				Objects.requireNonNull(cam);
				// Turns the camera to the given heading as its bearing over 1000 ms.
				streetViewPanorama.animateTo(cam, 1000);
				streetViewPanorama.setStreetNamesEnabled(false);
				// With navigation off, the user cannot walk away from the position set here.
				streetViewPanorama.setUserNavigationEnabled(false);
			}

		}

	}
	
	public void setListener(StreetViewCallback fragment) {
		listener = fragment;
	}
}
