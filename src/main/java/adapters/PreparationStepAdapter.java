/*
 * Binds a list of PreparationStep objects to numbered rows, each with a description and a delete
 * button. The number shown is the position plus one, so it always follows list order. A delete tap
 * passes the position to the hosting ContributionActivity through setRecipeSort, so the Context
 * must be that activity.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.macedonia.R;

import java.util.List;

import model.PreparationStep;

public class PreparationStepAdapter extends BaseAdapter{

    private Context context;
    private StepViewHolder holder;
    /**
     * Kept by reference. Removing a step and rebinding renumbers every later row.
     */
    private List steps;

    public PreparationStepAdapter(Context c, List list)
    {
        context = c;
        steps = list;
    }

    @Override
    public PreparationStep getItem(int position) {
        return (PreparationStep) steps.get(position);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View container, ViewGroup parent) {
        // Replaced by the tagged holder when the row is reused, so the inflated views are looked
        // up only once per row.
        holder = new StepViewHolder();

        if(container == null)
        {
            container = LayoutInflater.from(context).inflate(R.layout.one_item_preparation_step_contribute, null);
            holder.descriptionView = (TextView) container.findViewById(R.id.description);
            holder.deleteButton = (Button) container.findViewById(R.id.delete);
            holder.stepView = (TextView) container.findViewById(R.id.step);


            container.setTag(holder);
        }
        else
        {
            holder = (StepViewHolder) container.getTag();
        }

        holder.descriptionView.setText(((PreparationStep) steps.get(position)).getDescription());
        // position+1 is added before joining with the empty string, so position 0 shows 1, not 01.
        holder.stepView.setText(position+1+"");
        /*
        * on a click of the delete button the position is passed to the activity,
        * which handles the preparation step at that position
        * */
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            // The listener is set again on each bind, so a reused row reports its current
            // position.
            @Override
            public void onClick(View view) {
                ((ContributionActivity)context).setRecipeSort(position);
            }
        });

        return container;
    }
    /**
     * Caches a row's child views as its tag, so reused rows skip findViewById.
     */
    class StepViewHolder
    {
        TextView descriptionView, stepView;
        Button deleteButton;
    }
}
