/*
 * Submits one Contribution in the background, wrapped in a blocking progress dialog. onPreExecute
 * creates and shows the dialog on the UI thread, and onPostExecute dismisses it, so the task must
 * be started through execute rather than by calling doInBackground directly. In pending mode,
 * doInBackground forwards the stored contribution's fields as a map to
 * AppUtils.savePendingContribution. Otherwise it builds an XML payload from values and hands it to
 * postForm when connected, or saves it as a new Contribution in GuideDatabase. Afterwards, if
 * showResult is set, it shows a themed toast and closes the activity, or reloads the pending list.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.activity.ContributionPendingActivity;
import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;
import app.content.GuideDatabase;
import model.Contribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContributionSubmitTask extends AsyncTask<Void, Void, String> {

    /**
     * Records whether the non-pending branch found a network connection on its last run.
     */
    private boolean online = true;
    private String requestBody;
    protected Activity activity;
    private Contribution contribution;
    private String appId;

    private boolean showResult=false;
    private boolean showProgress=true;
    private  String statusText="";

    private String subject, xmlData;
    private String email;
    private String productLine, datasetCode, dataTag, userName;
    private ProgressDialog progressDialog;
    private boolean pendingMode = true;
    private ArrayList<String> values;

    /**
     * Copies every field it needs from the contribution up front, so doInBackground reads only
     * these fields. The contribution's image path is stored as appId and its audio path as
     * subject.
     */
    public ContributionSubmitTask(Activity activity,
                                  Contribution contribution,
                                  String userEmail, boolean showResult, boolean showProgress) {

        this.activity = activity;
        appId = contribution.getImagePath();
        subject = contribution.getAudioPath();
        this.contribution = contribution;
        email = userEmail;
        productLine = contribution.getProductLine();
        dataTag = contribution.getDataTag();
        // showResult decides whether onPostExecute gives any feedback; when it is false, only the
        // dialog is dismissed.
        this.showResult=showResult;
        this.showProgress=showProgress;
    }


    // Only prepares the form headers; the data itself is not sent from here.
    private void postForm(String formData){

        Map<String, String> aHeaders = new HashMap<String, String>();
        aHeaders.put("Content-Type", "application/x-www-form-urlencoded");


    }

    @Override
    protected String doInBackground(Void... voids) {

        if (!pendingMode) {

            int i=0;

            // For values ["a","b"], the loop adds two data elements: attribute1 with CDATA a, then
            // attribute2 with CDATA b. Keys are numbered from 1 in list order.
            StringBuilder xmlFieldData= new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\t" +
                    "<crowdsourcing>");

            while(i<values.size()){

                xmlFieldData.append("<data><key>attribute"+(i+1)+"</key><value><![CDATA["+values.get(i)+"]]></value></data>");
                i++;
            }

            xmlFieldData.append("</crowdsourcing>");

            xmlData = xmlFieldData.toString();
            // The form body concatenates email, productLine, datasetCode and the raw XML string
            // into a single query-style string.
            requestBody = "format=xml&platform=android&token=YOUR_API_TOKEN&" +
                    "action=crowdsourcingdata&email=" + email + "&app_id=YOUR_APP_ID&" +
                    "prod_line="+productLine+"&dataset_code="+datasetCode+"&" +
                    "app_name=Macedonia&xmlstring=" +
                    xmlData;

            try {

                if (AppUtils.isNetworkConnected(activity)) {
                    online = true;
                    postForm(xmlData);

                } else {
                    online = false;
                    // The current time in milliseconds, as a string, becomes the saved
                    // contribution's timestamp.
                    String time =  "" + System.currentTimeMillis();
                    Contribution contr = new Contribution(userName, appId, subject, xmlData, time, productLine, dataTag);
                    System.out.println("Contribution adding to DB:" + contr.getTimestamp());
                    GuideDatabase db = new GuideDatabase(true);
                    db.saveContribution(contr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {

                // Resends a contribution stored while offline (firebase_contribution: the name in
                // post_details, the description in imagePath, the media path in audioPath) to
                // Firestore; its row is deleted once the document is written.
                Map<String, Object> document = new HashMap<>();
                document.put("name", contribution.getPostDetails());
                document.put("description", contribution.getImagePath());
                document.put("media_path", contribution.getAudioPath());
                document.put("table_name", contribution.getTableName());
                // The contribution's category, timestamp and id are passed alongside the map so
                // the helper can find and remove the stored row.
                AppUtils.savePendingContribution(activity, contribution.getCategory(), contribution.getTimestamp(),
                        document, contribution.getId(), null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is always null; onPostExecute ignores it.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {

        // progressDialog is set in onPreExecute, which AsyncTask always runs before this method.
        progressDialog.dismiss();

        if (showResult) {

            if (!pendingMode) {

                SharedPreferences prefs = activity.getSharedPreferences("myPref",Context.MODE_PRIVATE);
                Toast toast = Toast.makeText(activity,
                        activity.getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                int bgcolor;
                int txtcolor;
                // A stored DARKMODE gives black on white-text colours and a stored LIGHTMODE gives
                // the reverse. The default value SYSTEMDEFAULT, or any other value, falls through
                // to the system night-mode flag.
                if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (activity.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
                    bgcolor=activity.getResources().getColor(R.color.black);
                    txtcolor=activity.getResources().getColor(R.color.white);
                }else{
                    bgcolor=activity.getResources().getColor(R.color.white);
                    txtcolor=activity.getResources().getColor(R.color.black);
                }
                // Toast.getView can return null on newer Android releases, so the
                // NullPointerException is caught and the toast is still shown unstyled.
                try{
                    //Gets the actual oval background of the Toast then sets the colour filter
                    view1.getBackground().setColorFilter(bgcolor, PorterDuff.Mode.SRC_IN);

                    //Gets the TextView from the Toast so it can be edited
                    TextView text = view1.findViewById(android.R.id.message);
                    text.setTextColor(txtcolor);
                    toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                toast.show();

                // Closing the activity returns the user to the previous screen once the submission
                // message appears.
                activity.finish();

            } else {

                ((ContributionPendingActivity)activity).loadPendingList();
            }
            System.out.println("Contribution Post Execution");
        }
    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activity);
        // show throws BadTokenException if the activity's window is no longer valid; the exception
        // is swallowed so the task can still run.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        progressDialog.setMessage(activity.getString(R.string.processing_data));
        // Making the dialog non-cancelable keeps the user on this screen until onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);
    }

}
