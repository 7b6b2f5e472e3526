/*
 * Builds one ViewPager page per title, each page being a vertical RecyclerView of facts.
 * instantiateItem inflates the page, loads that title's facts from GuideDatabase and gives them to
 * a new FactsAdapter. It then adds the page to the pager and returns the page view itself as the
 * key, which isViewFromObject compares by identity. Pages are removed through destroyItem, and no
 * pager state is saved.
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

public class FactsPagerAdapter extends PagerAdapter {
    /**
     * Page titles; each must be a String, because getPageTitle and the database lookup cast it.
     * The list size sets the page count.
     */
    private ArrayList titles;
    /**
     * This and currentFacts are overwritten by each instantiateItem call, so they refer only to
     * the page created most recently, not necessarily the page on screen.
     */
    private RecyclerView pagerRecycler;
    private ArrayList currentFacts;

    public FactsPagerAdapter(ArrayList dataList) {
        titles = dataList;
    }

    // Removes the page view from the pager
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // PagerAdapter's default implementation forwards to the View overload above, which does
        // the actual removeView.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View factsView = inflater.inflate(R.layout.facts_recycler_view, null);
        this.pagerRecycler = (RecyclerView) factsView.findViewById(R.id.fact_cardList);
        pagerRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(factsView.getContext());
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        pagerRecycler.setLayoutManager(layoutManager);
        this.currentFacts = GuideDatabase.getInstance().getFacts((String) titles.get(position), true);
        pagerRecycler.setAdapter(new FactsAdapter(currentFacts));
        ((ViewPager) container).addView(factsView, 0);
        return factsView;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view== (View) object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
