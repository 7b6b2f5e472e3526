/*
 * Shows a list of news items read from a fixed RSS feed. onCreate sets up the toolbar, banner ad
 * and a vertical RecyclerView, then starts FetchNewsTask. onPreExecute shows a non-cancelable
 * progress dialog and creates an empty newsItems. doInBackground downloads the feed line by line
 * and adds a NewsItem for each line holding both "<item>" and "<title>". onPostExecute builds the
 * adapter from the list and dismisses the dialog. onStart and onStop open and close an AppUtils
 * session around the page.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import adapters.NewsAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.AppUtils;
import app.util.NewsFeedLoader;
import model.NewsItem;

import com.seltavik.cg.macedonia.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NewsActivityNew extends NavigationDrawerActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Replaced in onPreExecute, filled on the background thread, and read by populateAdapter only
     * after the task finishes.
     */
    private ArrayList newsItems;
    private String title;
    private String catName;
    private ProgressDialog progressDialog4;

    /**
     * Runs after every fetch, including a failed one, which leaves an empty list and so an empty
     * screen.
     */
    private void populateAdapter() {

        NewsAdapter newsAdapter = new NewsAdapter(newsItems, catName);
        recyclerView.setAdapter(newsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeed_recycler_view);

        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        //set a toolbar
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivityNew.this.onBackPressed();
            }
        });
        setupBannerAd();
        // The "catName" extra is both the toolbar title and the category handed to the adapter.
        catName = getIntent().getStringExtra("catName");

        setToolbarTitle(catName);
        flyerEnabled = false;
        if (title == null) {
            title = "";
        }
        recyclerView = (RecyclerView) findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Passes VERTICAL to the layout manager's setOrientation method.
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        new FetchNewsTask().execute();
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).logEvent("News List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logAction("News List Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    class FetchNewsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... strings) {
            try {
                URL url = new URL("http://feeds.bbci.co.uk/news/world/europe/rss.xml");

                // Create connection
                HttpURLConnection myConnection =
                        (HttpURLConnection) url.openConnection();
                myConnection.connect();
                // Only HTTP 200 is parsed; any other code leaves newsItems empty.
                if (myConnection.getResponseCode() == 200) {
                    InputStream responseBody = myConnection.getInputStream();
                    BufferedReader in =
                            new BufferedReader(
                                    new InputStreamReader(
                                            responseBody));

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        String title;
                        // Each item's tags must sit on one line. For example,
                        // "<item><title>A</title>..." is cut from "<title>", the tag is stripped,
                        // and the rest is cut at "</title>", giving "A".
                        if (inputLine.contains("<item>")) {
                            if (inputLine.contains("<title>")) {

                                title = inputLine.substring(inputLine.indexOf("<title>"));
                                title = title.replace("<title>", "");
                                title = title.substring(0, title.indexOf("</title>"));
                                System.out.println("News Parsing : title : " + title);
                                newsItems.add(new NewsItem(title, NewsFeedLoader.tagValue(inputLine, "description"),
                                        NewsFeedLoader.tagValue(inputLine, "pubDate"), NewsFeedLoader.tagValue(inputLine, "link")));
                            }
                        }

                    }
                    in.close();


                }

            } catch (Exception e) {
                // Any exception is printed, and the items added before it are kept.
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads newsItems instead.
            return null;
        }

        @Override
        protected void onPostExecute(String feed) {

            populateAdapter();
            if ((progressDialog4 != null) && progressDialog4.isShowing()) {

                progressDialog4.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown and the list recreated on the main thread before doInBackground
            // starts.
            progressDialog4 = ProgressDialog.show(NewsActivityNew.this, null, "Fetching data", true);
            progressDialog4.setCancelable(false);
            progressDialog4.setCanceledOnTouchOutside(false);

            newsItems = new ArrayList();
            super.onPreExecute();
        }
    }

}
