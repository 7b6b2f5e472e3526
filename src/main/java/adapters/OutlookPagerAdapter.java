/*
 * Builds one ViewPager page per country name. Each page looks the country's details up in
 * GuideDatabase's shared instance, then adds one row per column name, paired with the value and
 * the colour at the same index. A page is built afresh on each instantiateItem and removed in
 * destroyItem, so its rows reflect the database at the moment the pager creates it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.content.GuideDatabase;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

import model.CountryDetails;

/**
 * Pager with one page per country name, where each page lists the country's country_detail fields
 * (label and value) as cards with a colour strip.
 */
public class OutlookPagerAdapter extends PagerAdapter {
    private ArrayList countries;

    public OutlookPagerAdapter(ArrayList countries) {
        this.countries = countries;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each entry of countries is cast to a String; the same string is the lookup key in
        // instantiateItem.
        return (CharSequence) countries.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page = inflater.inflate(R.layout.outlook_page_layout, null);
        LinearLayout list = (LinearLayout) page.findViewById(R.id.outlook_list);
        CountryDetails details = GuideDatabase.getInstance().getCountryDetails((String) countries.get(position));
        ArrayList names = details.getColumnNames();
        // A null column list gives an empty page. Values and colours are read at the same index i
        // as the names, so both lists need at least as many entries as there are names; for
        // example, name 2 pairs with value 2 and colour 2.
        for (int i = 0; names != null && i < names.size(); i++) {
            View row = inflater.inflate(R.layout.outlook_row_layout, list, false);
            ((TextView) row.findViewById(R.id.outlook_label)).setText((String) names.get(i));
            ((TextView) row.findViewById(R.id.outlook_value)).setText((String) details.getColumnValues().get(i));
            // The colour is unboxed from an Integer and passed to setBackgroundColor, so it must
            // be a colour value, not a resource id.
            row.findViewById(R.id.color_strip).setBackgroundColor((Integer) details.getColors().get(i));
            list.addView(row);
        }
        ((ViewPager) container).addView(page, 0);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
