/*
 * Shows a recipe's method text, taken from the fragment arguments, in a scroll view, and scrolls
 * it to the top each time the fragment resumes. On creation it reads the shared preferences file
 * "myPref". For users without the "is_premium_ad" flag, it increments a fact counter until that
 * counter reaches NavigationDrawerActivity.factInterval. The fact layout is always hidden here.
 */
package contribute;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.macedonia.R;

public class RecipeMethodFragment extends Fragment {
    private String method;
    private TextView methodText;
    private ScrollView scrollView;
    int recipeId;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    /**
     * Set from the "is_premium_ad" preference; when true, the fact counter is left untouched.
     */
    private boolean premiumAd =false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs=getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        editor= prefs.edit();
        premiumAd = prefs.getBoolean("is_premium_ad",false);
        recipeId = getArguments().getInt("recipeId",0);
        // A missing "recipeMethod" argument becomes an empty string, so the text view is never set
        // to null.
        method=getArguments().getString("recipeMethod","");
        methodText=(TextView)getView().findViewById(R.id.tv_method);
        scrollView=(ScrollView)getView().findViewById(R.id.scrollView1);
        methodText.setText("" +method);

        factLayout=(RelativeLayout)getView().findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage=(ImageView)getView().findViewById(R.id.fact_image);
        if(!premiumAd){
            // The counter rises by one per view and stops at the interval. For example, with an
            // interval of 3 it goes 0, 1, 2, 3 and then stays at 3.
            if(prefs.getInt("sp_app_fact_counter",0) < NavigationDrawerActivity.factInterval){
                System.out.println("Fact interval below");
                editor.putInt("sp_app_fact_counter",prefs.getInt("sp_app_fact_counter",0)+1).apply();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        return inflater.inflate(R.layout.recipe_preparation_fragment, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll is posted so that it runs after layout, when the scroll view knows its
        // content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }
}
