/*
 * Fills the navigation drawer with one row per category taken from the application's category
 * array. onViewCreated and onCategoriesFetched both call initializeViews, which clears the row
 * container and rebuilds it, so the drawer can be drawn empty before categories arrive and
 * refilled afterwards. Each row gets an icon chosen by category tag, the category title, and a
 * click handler that passes the category to the host GiftyActivity. A missing view, context,
 * inflater, activity or array ends the build early, leaving the container empty or partly filled.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Map;

import lt.solderel.android.gifty.entities.Category;
import lt.solderel.android.gifty.helpers.StringsProvider;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Fixed, immutable map from category tag to drawable; Map.ofEntries throws at class load if a
     * tag is listed twice. For example, "toys" uses ic_menu_7, while a tag with no entry gets no
     * icon set and keeps the layout's default background.
     */
    private static final Map<String, Integer> CATEGORY_ICONS = Map.ofEntries(
            Map.entry("top", R.drawable.ic_menu_1),
            Map.entry("dress", R.drawable.ic_menu_5),
            Map.entry("toys", R.drawable.ic_menu_7),
            Map.entry("perfume", R.drawable.ic_menu_8),
            Map.entry("flowers", R.drawable.ic_menu_9),
            Map.entry("beauty", R.drawable.ic_menu_10),
            Map.entry("tickets", R.drawable.ic_menu_11),
            Map.entry("new", R.drawable.ic_menu_12),
            Map.entry("recommend", R.drawable.ic_menu_13),
            Map.entry("drinks", R.drawable.ic_menu_14),
            Map.entry("food", R.drawable.ic_menu_15),
            Map.entry("books", R.drawable.ic_action_androidmenu),
            Map.entry("gift_cards", R.drawable.ic_gift_cards));


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
    }

    private void initializeViews() {
        final View view = getView();
        if (view == null) {
            return;
        }

        TextView tvHeader = view.findViewById(R.id.f_navigation_drawer_tv_header);
        if (tvHeader != null) {
            tvHeader.setText(StringsProvider.getInstance().getString(R.string.menu_categories));
        }

        final LinearLayout container = view.findViewById(R.id.fragment_navigation_drawer_ll_container);
        if (container == null) {
            return;
        }
        // Clearing first makes a rebuild replace earlier rows instead of appending a second copy.
        container.removeAllViews();

        final Context context = getContext();
        if (context == null) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        // The host must be a GiftyActivity; any other host makes this cast throw.
        final GiftyActivity activity = (GiftyActivity) getActivity();
        if (activity == null) {
            return;
        }

        final Category[] categories = activity.getApp().getCategories();
        if (categories == null) {
            return;
        }

        for (final Category category : categories) {
            // Null array slots are skipped rather than ending the build.
            if (category == null) {
                continue;
            }
            final View item = inflater.inflate(R.layout.fragment_navigation_drawer_list_item, container, false);
            if (item == null) {
                continue;
            }

            final LinearLayout llRoot = item.findViewById(R.id.f_navigation_drawer_list_item_ll_root);
            if (llRoot != null) {
                // The activity is looked up again at click time, so a click after the fragment is
                // detached does nothing; the category comes from the loop variable captured by the
                // lambda.
                llRoot.setOnClickListener(view1 -> {
                    final GiftyActivity activityOnClick = (GiftyActivity) getActivity();
                    if (activityOnClick != null) {
                        activityOnClick.onCategorySelected(category);
                    }
                });
            }

            final Integer drawableIcon = CATEGORY_ICONS.get(category.tag);
            if (drawableIcon != null) {
                final View icon = item.findViewById(R.id.category_icon);
                if (icon != null) {
                    icon.setBackgroundResource(drawableIcon);
                }
            }

            final TextView title = item.findViewById(R.id.category_title);
            if (title != null) {
                title.setText(category.title);
            }

            container.addView(item);
        }
    }

    /**
     * Call this when fetching is done to fill the navigation drawer.
     */
    public void onCategoriesFetched() {
        initializeViews();
    }
}
