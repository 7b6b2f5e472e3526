/*
 * Provides one ViewPager page per title. Each page is a vertical RecyclerView of the events that
 * GuideDatabase returns for that title and for the content type fixed at construction. Pages are
 * built on demand in instantiateItem, and the page view itself is the key object that
 * isViewFromObject and destroyItem depend on.
 */
package adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.content.GuideDatabase;
import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

public class EventPagerAdapter extends PagerAdapter {

    private  ArrayList titles;
    private RecyclerView recyclerView;
    Context context;
    private int contentType;

    public EventPagerAdapter(ArrayList titles, int contentTypeVal){
        this.titles=titles;
        this.contentType = contentTypeVal;
    }

    /**
     * Removes the page view from the pager; the ViewGroup overload below reaches this method
     * through the PagerAdapter superclass.
     */
    @Override
    public void destroyItem(View container,int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {

        return titles.size();
    }

    @Override
    public Parcelable saveState() {

        // No state is saved, so pages are rebuilt from the database after a restore.
        return null;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        return (CharSequence) titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without a parent, which is why addView below has to attach it to
        // the pager.
        View page = inflater.inflate(R.layout.event_recycler_view, null);

        context=container.getContext();
        recyclerView = ((RecyclerView) page.findViewById(R.id.event_cardList));

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(page.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        GuideDatabase DB = GuideDatabase.getInstance();
        // The title at this position also serves as the event type passed to the database query.
        ArrayList eventItems = DB.getEventsByType(titles.get(position).toString(), contentType);
        recyclerView.setAdapter(new HistoricalEventAdapter(eventItems));
        ((ViewPager) container).addView(page, 0);

        return page;
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return arg0 == ((View) arg1);
    }

}
