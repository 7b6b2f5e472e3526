/*
 * Backs an expandable list where each group is a field label holding exactly one child: the
 * field's text at the same index. getGroupView shows the label in bold. getChildView shows the
 * value and, depending on words in the group label, turns web addresses, phone numbers or email
 * addresses in it into links. Both views reuse convertView when the list offers one.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TermDetailAdapter extends BaseExpandableListAdapter {
    /**
     * groupNames is a fresh copy of the given list, while childNames is kept by reference. The two
     * lists are parallel: entry i of childNames is the only child of group i.
     */
    private final ArrayList groupNames;
    private final ArrayList childNames;

    public LayoutInflater inflater;

    public TermDetailAdapter(Activity activity, ArrayList groupNames, ArrayList childNames) {
        this.groupNames = new ArrayList();
        // The cast to ArrayList<String> means a non-String element throws ClassCastException here.
        for(String group:(ArrayList<String>)groupNames){
            this.groupNames.add(group);
        }
        this.childNames = childNames;
        inflater = activity.getLayoutInflater();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has exactly one child, as getChildrenCount
        // reports.
        return childNames.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String child = (String) childNames.get(groupPosition);
        View view;
        if (convertView == null) {
            view = inflater.inflate(com.seltavik.cg.macedonia.R.layout.term_detail_child_view, null);
        } else {
            view = convertView;
        }

        TextView childTextView = (TextView) view.findViewById(com.seltavik.cg.macedonia.R.id.text_label);

        childTextView.setText(child);
        childTextView.setSelected(true);

        // Background and text color are reset on every bind because a recycled convertView may
        // still carry values from another row.
        view.setBackgroundResource(0);
        childTextView.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_black_lightGrey));

        // The link type is chosen by a case-insensitive substring match on the group label,
        // checked in this order. For example, Website gets web links, Phone number gets phone
        // links and Email address gets email links. Any other label returns early without a link
        // color.
        if (((String) groupNames.get(groupPosition)).toLowerCase().contains("facebook")
                || ((String) groupNames.get(groupPosition)).toLowerCase().contains("twitter")
                || ((String) groupNames.get(groupPosition)).toLowerCase().contains("website")
        ) {
            Linkify.addLinks(childTextView, Linkify.WEB_URLS);
        } else if (((String) groupNames.get(groupPosition)).toLowerCase().contains("phone number")) {
            Linkify.addLinks(childTextView, Linkify.PHONE_NUMBERS);
        } else {
            if (((String) groupNames.get(groupPosition)).toLowerCase().contains("email address")) {
                Linkify.addLinks(childTextView, Linkify.EMAIL_ADDRESSES);
            } else {
                return view;
            }
        }

        childTextView.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(com.seltavik.cg.macedonia.R.layout.term_detail_group_view, null);
        } else {
            view = convertView;
        }
        TextView textView = (TextView) view.findViewById(com.seltavik.cg.macedonia.R.id.text_label);
        textView.setText((String) groupNames.get(groupPosition));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
