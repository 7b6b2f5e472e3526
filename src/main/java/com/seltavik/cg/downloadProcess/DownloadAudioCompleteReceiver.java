/*
 * Reacts to DownloadManager completion broadcasts by checking the download whose id is stored
 * under downloadId in myPref. For a successful download, the local path is saved as
 * downloadedFilePath and handed to ZipExtractTask. A failed status, no matching row, or an
 * exception while reading the path each build a download-failed toast coloured for the theme,
 * which one show call at the end displays. The SYSTEMDEFAULT preference picks the theme: DARKMODE
 * or LIGHTMODE forces it, and any other value follows the system night mode.
 */
package com.seltavik.cg.downloadProcess;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.macedonia.R;

import java.io.File;

import app.download.ZipExtractTask;

public class DownloadAudioCompleteReceiver extends BroadcastReceiver
{

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Bundle extras;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without an action is ignored; the check also guards the equalsIgnoreCase
        // call below.
        if (intent.getAction() != null)
        {
            if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {

                // Mode 0 is Context.MODE_PRIVATE.
                prefs = context.getSharedPreferences("myPref", 0);
                extras = intent.getExtras();
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Query query = new DownloadManager.Query();
                // The filter uses the id saved in preferences, not the id carried by the
                // broadcast, so every completion broadcast rechecks that stored download.
                query.setFilterById(prefs.getLong("downloadId", 0));

                Cursor c = downloadManager.query(query);

                int status;
                Toast toast;
                // An empty cursor, meaning no row for the stored id, goes to the last failure
                // branch.
                if (c.moveToFirst())
                {
                    status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status)
                    {
                        try
                        {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            Uri selectedUri = Uri.parse(uriString);
                            File file = new File(selectedUri.getPath());
                            String filepath = file.getAbsolutePath();

                            prefsEditor = prefs.edit();
                            prefsEditor.putString("downloadedFilePath", filepath);
                            prefsEditor.apply();

                            // The path is read back from preferences for the extract task, and the
                            // return skips the toast on success.
                            new ZipExtractTask(context, prefs.getString("downloadedFilePath", "")).execute();
                            return;
                        } catch (Exception e)
                        {
                            e.printStackTrace();

                            // Reached when reading or parsing the local path throws, even though
                            // the download status was successful.
                            toast = Toast.makeText(context, context.getString(R.string.download_failed_msg),

                                    Toast.LENGTH_SHORT);

                            int backGround, textColor;

                            // With no preference stored, the default SYSTEMDEFAULT matches neither
                            // mode, so the night bit of uiMode decides; for example, a
                            // UI_MODE_NIGHT_YES system gives black background and white text.
                            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")

                                    || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)

                                    == Configuration.UI_MODE_NIGHT_YES)))
                            {
                                backGround = context.getResources().getColor(R.color.black);
                                textColor = context.getResources().getColor(R.color.white);
                            } else
                            {
                                backGround = context.getResources().getColor(R.color.white);
                                textColor = context.getResources().getColor(R.color.black);
                            }

                            // If getView or getBackground yields null, the catch below skips all
                            // styling, including the gravity, and the plain toast is still shown.
                            View view = toast.getView();
                            try
                            {
                                view.getBackground().setColorFilter(backGround, PorterDuff.Mode.SRC_IN);
                                TextView text = view.findViewById(android.R.id.message);
                                text.setTextColor(textColor);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                            } catch (NullPointerException e1)
                            {
                                e1.printStackTrace();
                            }

                        }

                    } else
                    {
                        //DOWNLOAD FAILED
                        toast = Toast.makeText(context, context.getString(R.string.download_failed_msg),

                                Toast.LENGTH_SHORT);


                        int backGround, textColor;

                        // Same theme choice as in the catch branch above, here for a download that
                        // finished with a non-successful status.
                        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")

                                || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)

                                == Configuration.UI_MODE_NIGHT_YES)))
                        {
                            backGround = context.getResources().getColor(R.color.black);
                            textColor = context.getResources().getColor(R.color.white);
                        } else
                        {
                            backGround = context.getResources().getColor(R.color.white);
                            textColor = context.getResources().getColor(R.color.black);
                        }

                        View view = toast.getView();
                        try
                        {
                            view.getBackground().setColorFilter(backGround, PorterDuff.Mode.SRC_IN);
                            TextView text = view.findViewById(android.R.id.message);
                            text.setTextColor(textColor);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                        } catch (NullPointerException e1)
                        {
                            e1.printStackTrace();
                        }

                    }
                } else
                {
                    //DOWNLOAD FAILED
                    toast = Toast.makeText(context, context.getString(R.string.download_failed_msg),

                            Toast.LENGTH_SHORT);


                    int backGround, textColor;

                    // Same theme choice again, for a query that found no row.
                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")

                            || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)

                            == Configuration.UI_MODE_NIGHT_YES)))
                    {
                        backGround = context.getResources().getColor(R.color.black);
                        textColor = context.getResources().getColor(R.color.white);
                    } else
                    {
                        backGround = context.getResources().getColor(R.color.white);
                        textColor = context.getResources().getColor(R.color.black);
                    }

                    View view = toast.getView();
                    try
                    {
                        view.getBackground().setColorFilter(backGround, PorterDuff.Mode.SRC_IN);
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(textColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                    } catch (NullPointerException e1)
                    {
                        e1.printStackTrace();
                    }

                }

                // Reached only by the failure paths, since the success path has already returned.
                toast.show();

            }
        }
    }
}
