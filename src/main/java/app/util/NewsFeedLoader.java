package app.util;

import android.os.AsyncTask;

import com.seltavik.cg.activity.ActivityHomeNew;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import model.NewsItem;

/**
 * Loads the news feed (the RSS that NewsActivityNew reads, one {@code <item>} a line) into
 * ActivityHomeNew.recentItems, the list the flyer picks a headline from.
 */
public class NewsFeedLoader {
    private static final String FEED_URL = "http://feeds.bbci.co.uk/news/world/europe/rss.xml";

    /** Fetches the feed in the background; the shared list is replaced once items were read. */
    public void loadNews() {
        // onPostExecute runs on the main thread, so the shared static list is only replaced there.
        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... voids) {
                ArrayList items = new ArrayList();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(FEED_URL).openConnection();
                    // A non-200 reply returns an empty list, which keeps the previous shared list.
                    if (connection.getResponseCode() != 200) return items;
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        for (String line; (line = in.readLine()) != null; ) {
                            // Only lines holding both <item> and <title> count; an item split over
                            // several lines is skipped.
                            if (line.contains("<item>") && line.contains("<title>")) {
                                // Tags missing from the line become "".
                                items.add(new NewsItem(tagValue(line, "title"), tagValue(line, "description"),
                                        tagValue(line, "pubDate"), tagValue(line, "link")));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After an exception, the items read before it are still returned.
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList items) {
                // An empty result leaves recentItems as it was, which may still be null.
                if (items.size() > 0) ActivityHomeNew.recentItems = items;
            }
        }.execute();
    }

    /** The text between <tag> and </tag> on the line, or "" when the line has none. */
    public static String tagValue(String line, String tag) {
        int start = line.indexOf("<" + tag + ">"), end = line.indexOf("</" + tag + ">");
        // The +2 skips the angle brackets; only the first occurrence counts. For example,
        // "<title>Hi</title>" with "title" starts at 0 + 7 and gives "Hi".
        return start < 0 || end < start ? "" : line.substring(start + tag.length() + 2, end);
    }
}
