/*
 * Lists in-app image packs whose type is not "free" in a dialog, lets the user toggle packs not
 * yet downloaded into a selection, and starts DownloadService for the first selected pack.
 * onCreateView removes the title, makes the dialog non-cancelable and inflates the layout.
 * onActivityCreated does all the wiring because it needs the inflated view and the activity.
 * Messages are shown as toasts recolored by the stored theme choice, and every dismissal notifies
 * the optional dismiss listener.
 */
package contribute;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.macedonia.R;

import adapters.DownloadPackAdapter;

import app.config.BundleConfig;

import app.content.GuideDatabase;

import app.content.AppUtils;

import callback.DialogDismissListener;

import java.io.File;
import java.util.ArrayList;

import model.InAppPackage;

public class ImagePackDownloadDialog extends DialogFragment {
	private DownloadPackAdapter adapter;
	private ArrayList<InAppPackage> items;
	private TextView titleView;
	private ListView listView;
	/**
	 * Static, so it is shared by all instances; it is recreated each time a non-empty list is
	 * shown and holds the same pack objects as items.
	 */
	public static ArrayList<InAppPackage> selectedItems;
	private Button downloadButton, laterButton;
	private Bundle arguments;
	private DialogDismissListener dismissListener;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	public ImagePackDownloadDialog() {
		super();
	}

	public void setDismissListener(DialogDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Height comes from a dimension resource while width fills the parent.
		int dialogHeight = (int) getActivity().getResources().getDimension(
				R.dimen.inapp_package_download_main_size);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				dialogHeight);
 	    	// The same "myPref" store supplies the last downloaded file path and the theme choice
 	    	// read below.
 	    	prefs = this.getActivity().getSharedPreferences("myPref", 0);
			prefsEditor = prefs.edit();

		downloadButton = (Button) getView().findViewById(R.id.btn_download);
		laterButton = (Button) getView().findViewById(R.id.btn_later);
		arguments = getArguments();

		// The download button is shown only when the database reports a package still to download
		// and the flag is off; the later button stays so the dialog can be closed. The list itself
		// is still built either way.
		if (!BundleConfig.FALSE_FLAG
				&& GuideDatabase.getInstance().hasInappPackageToDownload()) {
			downloadButton.setVisibility(View.VISIBLE);
		} else {
			downloadButton.setVisibility(View.GONE);
		}
		laterButton.setVisibility(View.VISIBLE);

		items = GuideDatabase.getInstance().getInAppPackages();
		System.out.print(items);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType().equalsIgnoreCase("free")) {
					// The index steps back after a removal so the element that shifted into this
					// slot is checked too; for [free, free, paid] both free entries go and the
					// paid one stays at index 0.
					items.remove(i);
					i--;
				}
			}
		}
		if (items != null && items.size() > 0) {
			selectedItems = new ArrayList<>();
			titleView = (TextView) getView().findViewById(R.id.tv_title);
			listView = (ListView) getView().findViewById(R.id.list_view);

			titleView.setText(getResources().getString(R.string.title_image_pack_download_fragment));

			adapter = new DownloadPackAdapter(getActivity(), items);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Packs already downloaded are never toggled; tapping them only shows a
					// message.
					if (!items.get(position).isDownloaded()) {
						if (items.get(position).isSelected()) {
							items.get(position).setSelected(false);
							// Removes the first element of the selection equal to this pack.
							selectedItems.remove(items.get(position));
						} else {
							items.get(position).setSelected(true);
							selectedItems.add(items.get(position));
						}

						// Tells the adapter to redraw this row's check state.
						adapter.setItemChecked(position,
								items.get(position).isSelected());
					} else {
						if (items.get(position).isDownloaded()) {
							AppUtils.showToast(getActivity(),getActivity().getResources().getString(R.string.msg_image_pack_already_downloaded), Toast.LENGTH_LONG);
						}
					}

				}
			});

			// for download button
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					File zipFile = null;
					// A zip left at the stored path from an earlier download is deleted before
					// another download starts.
					String newFilePath = prefs.getString("downloadedFilePath", "");
					if(newFilePath != null) {
						zipFile = new File(newFilePath);
						if(zipFile.exists()) {
							System.out.println("ZipFile:-"+zipFile);
							zipFile.delete();
						}

					}

					if (selectedItems != null && selectedItems.size() > 0) {

						// The download path continues only when this returns true.
						boolean isOnline = AppUtils.checkNetworkAndToast(
								getActivity(), Boolean.TRUE, null);

						if (isOnline) {

							// A new download starts only when no download or extraction is already
							// running; otherwise the user gets a themed toast.
							if (!(AppUtils.isDownloadInProgress(getActivity()) || AppUtils
									.isExtracting(getActivity()))) {
								Intent downloadIntent = new Intent(getActivity()
										.getBaseContext(), DownloadService.class);
								// Only the first selected pack's database name and id are passed
								// to the service, even when several are selected.
								downloadIntent.putExtra("downloadingItemDbName",
										selectedItems.get(0).getDbName());
								downloadIntent.putExtra("downloadingItemId",
										selectedItems.get(0).getId());
								// These extras mark the request as an image download rather than a
								// package download.
								downloadIntent.putExtra("isPackage", false);
								downloadIntent.putExtra("isImage", true);
								getActivity().startService(downloadIntent);
							}else {
								Toast toast = Toast.makeText(getActivity(),getActivity().getString(R.string.download_in_progress_msg),Toast.LENGTH_SHORT);
								int backgroundColor,textColor;
								// Dark colors are used when the preference is DARKMODE, or when it
								// is not LIGHTMODE and the system is in night mode; with the
								// default SYSTEMDEFAULT, a night-mode device gets black background
								// and white text.
								if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
										(!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
									backgroundColor = getActivity().getResources().getColor(R.color.black);
									textColor =getActivity().getResources().getColor(R.color.white);
								}else {
									backgroundColor = getActivity().getResources().getColor(R.color.white);
									textColor=getActivity().getResources().getColor(R.color.black);
								}
								View toastView = toast.getView();
								// Text toasts on newer Android versions return no custom view, so
								// the recoloring throws and is skipped, and the toast still shows
								// with default styling.
								try {
									toastView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
									TextView text = (TextView) toastView.findViewById(android.R.id.message);
									text.setTextColor(textColor);
									toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								toast.show();
							}
						}
						// Runs after any attempt with a non-empty selection, so the dialog also
						// closes when offline or busy.
						dismiss();
					} else {
						// An empty selection keeps the dialog open and only prompts the user.
						Toast toast = Toast.makeText(getActivity(),"Select item(s) to download.",Toast.LENGTH_SHORT);
						int backgroundColor,textColor;
						if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
								(!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
							backgroundColor = getActivity().getResources().getColor(R.color.black);
							textColor =getActivity().getResources().getColor(R.color.white);
						}else {
							backgroundColor = getActivity().getResources().getColor(R.color.white);
							textColor=getActivity().getResources().getColor(R.color.black);
						}
						View toastView = toast.getView();
						try {
							toastView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
							TextView text = (TextView) toastView.findViewById(android.R.id.message);
							text.setTextColor(textColor);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						toast.show();
					}
				}
			});

			// for later button
			laterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes without downloading; onDismiss still notifies the listener.
					dismiss();
				}
			});
		} else {
			// Reached when the database returns no packs at all, or when every pack was free and
			// the list ends up empty.
			Toast toast = Toast.makeText(getActivity(),"Nothing to download!! You might already downloaded all packages.", Toast.LENGTH_SHORT);
			int backgroundColor,textColor;
			// Same theme choice as on the download path.
			if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
					(!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
				backgroundColor = getActivity().getResources().getColor(R.color.black);
				textColor =getActivity().getResources().getColor(R.color.white);
			}else {
				backgroundColor = getActivity().getResources().getColor(R.color.white);
				textColor=getActivity().getResources().getColor(R.color.black);
			}
			View toastView = toast.getView();
			try {
				toastView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
				TextView text = (TextView) toastView.findViewById(android.R.id.message);
				text.setTextColor(textColor);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			toast.show();
			// Closes right away, since there is nothing to choose.
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches no longer close the dialog, so only the buttons or the
		// empty-list path call dismiss.
		getDialog().setCancelable(false);
		// Inflated without a parent; the window size is set later in onActivityCreated.
		return inflater.inflate(R.layout.fragment_pack_download_list, null);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			// The listener receives null rather than the dialog instance.
			dismissListener.onDismiss(null);
		}
	}
}
