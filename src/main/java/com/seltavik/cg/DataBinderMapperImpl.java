/*
 * Maps layout resource ids to their generated binding classes for the data binding runtime. A
 * static table turns each of eleven layout ids into a type number from 1 to 11. getDataBinder
 * switches on that number, checks the root view's tag against "layout/<name>_0" and builds the
 * matching binding. getLayoutId walks the same table backwards from a tag, using LAYOUT_NAMES. The
 * type numbers, the order of LAYOUT_NAMES and the switch cases must stay in step, or a tag will
 * resolve to the wrong layout.
 */
package com.seltavik.cg;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.macedonia.R;

import app.binding.EntityDetailBinding;
import app.binding.HomeDrawerBinding;
import app.binding.LogoutDialogBinding;
import app.binding.LoginBinding;
import app.binding.PremiumRestoreBinding;
import app.binding.ProgressBarBinding;
import app.binding.RecipeDetailBinding;
import app.binding.ReviewEditBinding;
import app.binding.SearchToolbarBinding;
import app.binding.SettingsBinding;
import app.binding.UserListBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keyed by layout resource id, with the type number as the value; get() returns 0 for an id that
   * was never put, so 0 means the layout is not one of these eleven.
   */
  private static final SparseIntArray layoutIdToType = new SparseIntArray(11);

  static {
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.activity_global_search_new, 1);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.activity_home_new, 2);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.activity_map_detail_view, 3);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.activity_premium_new, 4);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.activity_recipe_detail, 5);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.activity_user, 6);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.contactus_layout, 7);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.dialog_user_delete_account, 8);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.login_activity, 9);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.splash_screen, 10);
    layoutIdToType.put(com.seltavik.cg.macedonia.R.layout.user_activity_feedback_edit, 11);
  }

  @Override
  public int getLayoutId(String tag) {
    // The reverse of the tag check in getDataBinder: "layout/<name>_0" gives the layout id, else 0.
    for (int i = 0; tag != null && i < layoutIdToType.size(); i++) {
      // valueAt gives a type from 1 to 11, so subtracting 1 indexes LAYOUT_NAMES; for example type
      // 9 gives index 8, "login_activity", and the tag "layout/login_activity_0" returns
      // R.layout.login_activity.
      int layoutId = layoutIdToType.keyAt(i);
      if (tag.equals("layout/" + LAYOUT_NAMES[layoutIdToType.valueAt(i) - 1] + "_0")) {
        return layoutId;
      }
    }
    // Also reached at once for a null tag, because the loop condition fails before the first pass.
    return 0;
  }

  // Names in the order of the type numbers 1 to 11 above.
  private static final String[] LAYOUT_NAMES = {"activity_global_search_new", "activity_home_new",
      "activity_map_detail_view", "activity_premium_new", "activity_recipe_detail", "activity_user",
      "contactus_layout", "dialog_user_delete_account", "login_activity", "splash_screen",
      "user_activity_feedback_edit"};

  @Override
  public String convertBrIdToString(int localId) {
    // The layouts declare no variables, so BR holds only _all (0).
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List collectDependencies() {
    // Capacity 1, since the base adapters mapper is the only entry added.
    ArrayList list = new ArrayList(1);
    // Listing this mapper lets the runtime also ask it about layouts and ids that this class does
    // not know.
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return list;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Yields 0 for a layout id missing from the table, which skips the switch and returns null.
    int id = layoutIdToType.get(layoutId);
    if(id > 0) {
      Object tag = view.getTag();
      // A known layout whose root view has no tag is treated as an error rather than as a null
      // result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(id) {
        case  1: {
          // Only the "_0" suffix is accepted, and calling equals on the string constant also
          // rejects a tag that is not a String.
          if ("layout/activity_global_search_new_0".equals(tag)) {
            return new SearchToolbarBinding(component, view);
          }
          // A known layout whose root carries any other tag fails here, for example the tag of a
          // different layout, so no binding is built for the wrong view tree.
          throw new IllegalArgumentException("The tag for activity_global_search_new is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_home_new_0".equals(tag)) {
            return new HomeDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_new is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_map_detail_view_0".equals(tag)) {
            return new EntityDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_map_detail_view is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_premium_new_0".equals(tag)) {
            return new PremiumRestoreBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_premium_new is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_recipe_detail_0".equals(tag)) {
            return new RecipeDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_recipe_detail is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/activity_user_0".equals(tag)) {
            return new UserListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/contactus_layout_0".equals(tag)) {
            return new SettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for contactus_layout is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_user_delete_account_0".equals(tag)) {
            return new LogoutDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_user_delete_account is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/login_activity_0".equals(tag)) {
            return new LoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for login_activity is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/splash_screen_0".equals(tag)) {
            return new ProgressBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for splash_screen is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/user_activity_feedback_edit_0".equals(tag)) {
            return new ReviewEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_feedback_edit is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int id = layoutIdToType.get(layoutId);
    if(id > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(id) {
      }
    }
    return null;
  }
}
