/*
 * Backs an expandable list of an entity's fields: group i is a field name, and its only child is
 * the value at the same index of childValues. The constructor uses the launch extras to decide
 * whether the screen was opened the standard way. When BundleConfig.SECONDARY_FLAG is false, it
 * also drops every field whose name contains "type". getChildView renders each value by that flag,
 * the open mode and the field name: as a tappable underlined link that starts a grid activity with
 * the shared extras, as formatted Description text, or as plain text with web, phone or email
 * links.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.config.BundleConfig;
import app.content.GuideDatabase;

import com.seltavik.cg.activity.EntityGridViewActivity;
import com.seltavik.cg.activity.SubCatGridViewActivity;

import java.util.ArrayList;

public class TermDetailMapAdapter extends BaseExpandableListAdapter {
    /**
     * Kept by reference, so the constructor's removals also change the caller's lists. parentNames
     * and childValues must stay parallel by index.
     */
    private final ArrayList parentNames;
    private final ArrayList childValues;
    /**
     * The launch extras. The click handlers write into this same Bundle before passing it on, so
     * the keys they set remain in it after the click.
     */
    private Bundle extras;
    private String tableName;

    private LayoutInflater inflater;
    /**
     * True only when none of the six source flags below is set in extras. It is fixed once in the
     * constructor, so flags a click later puts into extras do not change it.
     */
    private boolean isStandardOpen = false;

    private Activity activity;

    public TermDetailMapAdapter(Activity activity, ArrayList parentNames, ArrayList childValues,
                                String tableName, Bundle extras) {
        this.parentNames = parentNames;
        this.childValues = childValues;
        this.extras = extras;
        this.tableName = tableName;
        this.activity = activity;

        // getBoolean gives false for an absent key, so a Bundle with none of these keys counts as
        // a standard open.
        if(extras.getBoolean("intent_from_clickability")
                || extras.getBoolean("fromfavorites")
                || extras.getBoolean("intentFromGcm")
                || extras.getBoolean("intent_from_termofday")
                || extras.getBoolean("intentFromNearby")
                || extras.getBoolean("intent_from_search")){
            isStandardOpen = false;
        }else{
            isStandardOpen = true;
        }


        inflater = activity.getLayoutInflater();
        if(!BundleConfig.SECONDARY_FLAG){
            // Removes matching entries from both lists in step, then moves i back so the element
            // that slid into slot i is also checked. For names [Type, City], removing index 0
            // moves City to index 0, and i returns to 0 to test it.
            for(int i=0;i<parentNames.size();i++){
                if(((String)parentNames.get(i)).toLowerCase().contains("type")){
                    parentNames.remove(i);
                    childValues.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childValues.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // This is the value of the group's one child, so groupPosition indexes childValues
        // directly.
        final String fieldValue = (String) childValues.get(groupPosition);

        final View view;
        if (convertView == null) {
            view = inflater.inflate(com.seltavik.cg.macedonia.R.layout.term_detail_child_map_view, parent, false);
        } else {
            view = convertView;
        }
        TextView title = view.findViewById(com.seltavik.cg.macedonia.R.id.text_label);
        // The listener and text color are reset first because convertView may be a recycled row
        // that was made a link for another field.
        title.setOnClickListener(null);
        title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_black_lightGrey));
        // With SECONDARY_FLAG set, links appear only in standard open mode. A Category value
        // becomes a link when extras has fromCities, and a City value when it does not; both open
        // EntityGridViewActivity. Every other field is plain text, with web, phone or email
        // linkifying chosen by field name.
        if(BundleConfig.SECONDARY_FLAG){

            if(isStandardOpen && ((((String)parentNames.get(groupPosition)).equalsIgnoreCase("city")) ||
                    ((String)parentNames.get(groupPosition)).equalsIgnoreCase("category"))){

                // When the entity grid is opened from standard section, this is done
                if(((String)parentNames.get(groupPosition)).equalsIgnoreCase("category") && extras.getBoolean("fromCities")){
                    // The underline span covers the whole value, LinkMovementMethod lets the
                    // TextView handle the tap, and the link color marks the value as tappable.
                    SpannableString content = new SpannableString(fieldValue);
                    content.setSpan(new UnderlineSpan(), 0, fieldValue.length(), 0);
                    title.setText(content);
                    title.setMovementMethod(LinkMovementMethod.getInstance());
                    title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));

                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("Parent Name : "+((String)parentNames.get(groupPosition)));
                            System.out.println("Group Position : "+groupPosition+" - "+((String)parentNames.get(groupPosition)));
                            Intent in = new Intent(inflater.getContext(), EntityGridViewActivity.class);
                            // The next screen receives every original extra plus the click flag
                            // and the tapped value, here a category name.
                            extras.putBoolean("intent_from_clickability", true);
                            extras.putString("intent_click_data", fieldValue);
                            in.putExtras(extras);
                            inflater.getContext().startActivity(in);
                        }
                    });

                } else if (((String)parentNames.get(groupPosition)).equalsIgnoreCase("city") && !extras.getBoolean("fromCities")) {
                    SpannableString content = new SpannableString(fieldValue);
                    content.setSpan(new UnderlineSpan(), 0, fieldValue.length(), 0);
                    title.setText(content);
                    title.setMovementMethod(LinkMovementMethod.getInstance());
                    title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));

                    // Same navigation as the Category link above, done through startEntityGrid.
                    title.setOnClickListener(view1 -> {
                        startEntityGrid(groupPosition, fieldValue, view1);
                    });
                } else {
                    title.setText(fieldValue);
                }
            }else {
                title.setText(fieldValue);
                title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_black_lightGrey));
                if (((String) parentNames.get(groupPosition)).toLowerCase().contains("facebook")
                        || ((String) parentNames.get(groupPosition)).toLowerCase().contains("twitter")
                        || ((String) parentNames.get(groupPosition)).toLowerCase().contains("website")
                ) {
                    Linkify.addLinks(title, Linkify.WEB_URLS);
                    title.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                } else if (((String) parentNames.get(groupPosition)).toLowerCase().contains("phone number")) {
                    Linkify.addLinks(title, Linkify.PHONE_NUMBERS);
                    title.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                } else {
                    if (((String) parentNames.get(groupPosition)).toLowerCase().contains("email address")) {
                        Linkify.addLinks(title, Linkify.EMAIL_ADDRESSES);
                        title.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                    } else {
                        title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_black_lightGrey));
                    }
                }
            }
            // In this branch every child ends up selected, whatever kind it is.
            title.setSelected(true);
        }else{
            // Without SECONDARY_FLAG, standard-mode City and Category fields open
            // SubCatGridViewActivity instead, with tableName added to the extras under table_name.
            if(isStandardOpen && ((((String)parentNames.get(groupPosition)).equalsIgnoreCase("city")) ||
                    ((String)parentNames.get(groupPosition)).equalsIgnoreCase("category"))){
                // When the screen was opened from cities, only the Category value is linked; City
                // stays plain text with its selection cleared.
                if(extras.getBoolean("fromCities")) {
                    if (((String) parentNames.get(groupPosition)).equalsIgnoreCase("category")) {
                        title.setSelected(true);
                        SpannableString content = new SpannableString(fieldValue);
                        content.setSpan(new UnderlineSpan(), 0, fieldValue.length(), 0);
                        title.setText(content);
                        title.setMovementMethod(LinkMovementMethod.getInstance());
                        title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(inflater.getContext(), SubCatGridViewActivity.class);
                                extras.putBoolean("intent_from_clickability", true);
                                extras.putString("intent_click_data", fieldValue);
                                extras.putString("table_name", tableName);
                                in.putExtras(extras);
                                inflater.getContext().startActivity(in);
                            }
                        });
                    } else {
                        title.setSelected(false);
                        title.setText(fieldValue);
                    }
                }else{
                    // The query runs for both City and Category rows, but only a City value with
                    // more than one item becomes a link. With one item or fewer, or for Category,
                    // the value is shown as plain text.
                    ArrayList sublist = GuideDatabase.getInstance().getCategoryItems(tableName, fieldValue);
                    if (((String) parentNames.get(groupPosition)).equalsIgnoreCase("city") && sublist.size() > 1) {
                        title.setSelected(true);
                        SpannableString content = new SpannableString(fieldValue);
                        content.setSpan(new UnderlineSpan(), 0, fieldValue.length(), 0);
                        title.setText(content);
                        title.setMovementMethod(LinkMovementMethod.getInstance());
                        title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(inflater.getContext(), SubCatGridViewActivity.class);
                                extras.putBoolean("intent_from_clickability", true);
                                extras.putString("intent_click_data", fieldValue);
                                extras.putString("table_name", tableName);
                                in.putExtras(extras);
                                inflater.getContext().startActivity(in);
                            }
                        });
                    } else {
                        title.setSelected(false);
                        title.setText(fieldValue);
                    }
                }
            }else{

                // A Description value containing the <<>> marker is rebuilt as styled text. Any
                // other field, or a Description without the marker, is shown as it is.
                if (((String) parentNames.get(groupPosition)).equalsIgnoreCase("Description") && fieldValue.contains("<<>>")) {

                    SpannableStringBuilder ssb = null;


                    // Example: the two lines hours<<>>9-5 and closed<<>>sun are first capitalised
                    // to Hours<<>>9-5 and Closed<<>>sun.
                    String lines[] = fieldValue.split("\n");

                    for (int k = 0; k < lines.length; k++) {

                        // Each line's first letter is upper-cased; an empty line, as from "\n\n",
                        // is left as it is.
                        if (!lines[k].isEmpty()) {
                            // toUpperCase here uses the default locale and changes only the first
                            // character.
                            lines[k] = String.valueOf(lines[k].charAt(0)).toUpperCase() + lines[k].substring(1);
                        }

                    }


                    for (int l = 0; l < lines.length; l++) {
                        System.out.println("Parsing " + lines[l]);
                        // Within a line, the text before the first marker (part 0) is bold and the
                        // remaining parts are appended plain, with nothing inserted between them.
                        // Every line except the last is followed by a period and a blank line. The
                        // example above becomes bold Hours, then 9-5., a blank line, bold Closed,
                        // then sun.
                        String parts[] = lines[l].split("<<>>");
                        for (int m = 0; m < parts.length; m++) {
                            if (ssb == null) {
                                if (m == 0) {
                                    ssb = new SpannableStringBuilder(parts[m]);
                                    final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                                    ssb.setSpan(bss, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {

                                    ssb = new SpannableStringBuilder(parts[m]);
                                }
                            } else {

                                SpannableStringBuilder part;
                                if (m == 0) {
                                    part = new SpannableStringBuilder(parts[m]);
                                    final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                                    part.setSpan(bss, 0, part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {

                                    part = new SpannableStringBuilder(parts[m]);
                                }

                                ssb = ssb.append(part);

                                System.out.println("Parsing" + parts[m]);
                            }
                        }
                        if (l != lines.length - 1) {
                            ssb = ssb.append(".").append("\n\n");

                        }
                    }


                    // Selection is cleared here, and because Description matches no link keyword,
                    // the method returns below before it could be set again.
                    title.setSelected(false);
                    title.setText(ssb);

                } else {

                    title.setText(fieldValue);
                }

                title.setTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_black_lightGrey));
                // The same name-based linkifying as the SECONDARY_FLAG branch. A field matching no
                // keyword returns early and keeps its plain color and current selection state.
                if (((String) parentNames.get(groupPosition)).toLowerCase().contains("facebook")
                        || ((String) parentNames.get(groupPosition)).toLowerCase().contains("twitter")
                        || ((String) parentNames.get(groupPosition)).toLowerCase().contains("website")
                ) {
                    Linkify.addLinks(title, Linkify.WEB_URLS);
                    title.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                } else if (((String) parentNames.get(groupPosition)).toLowerCase().contains("phone number")) {
                    Linkify.addLinks(title, Linkify.PHONE_NUMBERS);
                    title.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                } else {
                    if (((String) parentNames.get(groupPosition)).toLowerCase().contains("email address")) {
                        Linkify.addLinks(title, Linkify.EMAIL_ADDRESSES);
                        title.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), com.seltavik.cg.macedonia.R.color.text_color_darkBlue_lightBlue));
                    } else {
                        return view;
                    }
                }

                // Reached only for linked fields, which are marked selected.
                title.setSelected(true);
            }
        }

        return view;
    }

    /**
     * Used by the City link listener. It writes the click flag and the value into extras and
     * starts EntityGridViewActivity from the inflater's context with them.
     */
    private void startEntityGrid(int groupPosition, final String fieldValue, View view1) {
        System.out.println("Parent Name : "+((String)parentNames.get(groupPosition)));
        System.out.println("Group Position : "+groupPosition);
        Intent in = new Intent(inflater.getContext(), EntityGridViewActivity.class);
        extras.putBoolean("intent_from_clickability", true);
        extras.putString("intent_click_data", fieldValue);
        in.putExtras(extras);
        inflater.getContext().startActivity(in);
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // One child per group: the field's value.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parentNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(com.seltavik.cg.macedonia.R.layout.term_detail_group_map_view, null);
        }
        // The divider is hidden for the first group only and shown for every other group.
        convertView.findViewById(com.seltavik.cg.macedonia.R.id.divider).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        TextView textView = (TextView) convertView.findViewById(com.seltavik.cg.macedonia.R.id.text_label);
        textView.setText((String) parentNames.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only City and Category children are reported as selectable, the fields that may be turned
     * into links. The result does not depend on whether a link was actually set for the row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return ((String)parentNames.get(groupPosition)).equalsIgnoreCase("category") ||
                ((String)parentNames.get(groupPosition)).equalsIgnoreCase("city");
    }
}
