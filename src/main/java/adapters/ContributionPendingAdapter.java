/*
 * Lists the contributions stored through GuideDatabase, with a send action and a delete action on
 * each row. The constructor loads the list once and opens the "myPref" preferences. getView then
 * builds a numbered row for each position. Sending needs a network connection: the contribution
 * goes either to the hosting ContributionPendingActivity, which chooses an account, or straight to
 * a ContributionSubmitTask with the stored email. Deleting removes the record by id, reloads the
 * list from the database and calls notifyDataSetChanged so the ListView redraws.
 */
package adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.activity.ContributionPendingActivity;
import com.seltavik.cg.macedonia.R;

import java.util.List;

import app.content.AppUtils;
import app.content.GuideDatabase;
import app.util.ContributionSubmitTask;
import model.Contribution;

public class ContributionPendingAdapter extends BaseAdapter {
    private List pendingList;
    private LayoutInflater inflater;
    private Activity activity;
    private SharedPreferences prefs;

    public ContributionPendingAdapter(Activity activity) {
        this.activity = activity;
        GuideDatabase guideDatabase = new GuideDatabase(true);
        pendingList = guideDatabase.getFirebaseContributions();
        // Mode 0 is MODE_PRIVATE. The send handler reads userEmailId from this same file.
        prefs = activity.getSharedPreferences("myPref", 0);
        try {
            inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pendingList.size();
    }

    @Override
    public Object getItem(int position) {
        return pendingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes after any row above it is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = inflater.inflate(R.layout.contribution_pending_list_item, null, false);
        TextView rowId = view.findViewById(R.id.rowId);
        TextView rowName = view.findViewById(R.id.rowname);
        ImageView rowSend  = view.findViewById(R.id.rowsend);
        ImageView rowDelete = view.findViewById(R.id.rowdelete);

        final Contribution contribution = (Contribution) pendingList.get(position);
        // Row numbers start at 1, so position 0 shows "1.".
        rowId.setText((position + 1) +".");
        rowName.setText(contribution.getPostDetails());

        rowSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.checkNetworkAndToast(activity, true, null)) {
                    // Without an email from the sign-in, the account it is sent under is chosen first.
                    if (!prefs.contains("userEmailId")) {
                        ((ContributionPendingActivity) activity).chooseAccountAndSend(contribution);
                        return;
                    }
                    // The key was checked just above, so the fallback value is not returned on
                    // this path.
                    String userEmailId = prefs.getString("userEmailId", "abcd");
                    new ContributionSubmitTask(activity, contribution, userEmailId, true, false).execute();
                }
            }
        });
        rowDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideDatabase guideDatabase = new GuideDatabase(true);
                guideDatabase.deleteFirebaseContribution(contribution.getId());
                // The list is read again rather than edited in place, so positions and row numbers
                // follow the database after the removal.
                pendingList = new GuideDatabase(true).getFirebaseContributions();
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
