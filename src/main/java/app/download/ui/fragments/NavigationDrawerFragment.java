/*
 * Fills the drawer's ListView with menu rows and relays drawer events to the hosting activity.
 * onAttach keeps the activity as the callbacks, and onCreateView inflates the ListView. setUp,
 * which must follow onCreateView, installs the row adapter, the click handler and a drawer
 * listener. Every callback checks for null, so events after onDetach are dropped. openDrawer,
 * closeDrawer and isDrawerOpen act on the container view found in setUp and do nothing before it.
 */
package app.download.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.download.R;
import app.download.model.MenuItem;

import java.util.List;

/**
 * The drawer's menu: one row (icon and title) per menu item, with the hosting activity's own row
 * marked. The hosting activity must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {

        void onNavigationStateChanged();

        void onNavigationDrawerItemSelected(int position);

        void onMenuClosed();

        void onMenuOpened();
    }

    private NavigationDrawerCallbacks mCallbacks;

    private DrawerLayout mDrawerLayout;

    private View mFragmentContainerView;

    private ListView mDrawerListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, which setUp later fills.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        return mDrawerListView;
    }

    /**
     * @param fragmentId        id of this fragment's view inside the drawer layout
     * @param selectedPosition  position of the hosting activity's row, shown as selected
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, List<MenuItem> menuItems, final int selectedPosition) {
        // Needs the fragment attached and its view created, since it uses getActivity and
        // mDrawerListView.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerListView.setAdapter(new ArrayAdapter<MenuItem>(getActivity(), R.layout.navigation_drawer_item, menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, so every property below is set on each call; otherwise
                // a row would keep the bold or colour of the position it showed before.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.navigation_drawer_item, parent, false);
                MenuItem menuItem = getItem(position);
                // Fixed when setUp runs; clicking another row does not move the mark.
                boolean selected = position == selectedPosition;
                TextView tvTitle = (TextView) row.findViewById(R.id.tv_drawer_item_title);
                tvTitle.setText(menuItem.getTitle());
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.mainTextColor));
                tvTitle.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                ((ImageView) row.findViewById(R.id.iv_drawer_item_icon)).setImageResource(menuItem.getImageRes());
                return row;
            }
        });
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer starts closing before the host is told of the choice.
                closeDrawer();
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });

        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (mCallbacks != null) {
                    mCallbacks.onMenuOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mCallbacks != null) {
                    mCallbacks.onMenuClosed();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Called for each change between idle, dragging and settling, so one open or close
                // can produce several calls.
                if (mCallbacks != null) {
                    mCallbacks.onNavigationStateChanged();
                }
            }
        });
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no drawer layout yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
}
