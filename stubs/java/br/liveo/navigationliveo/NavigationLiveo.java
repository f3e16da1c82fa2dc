package br.liveo.navigationliveo;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.liveo.Model.HelpItem;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.interfaces.OnPrepareOptionsMenuLiveo;

/**
 * Stand-in for the navigation drawer library's activity (its 2.x API is not served here): a
 * toolbar as the support action bar, a content frame "container" and a drawer "relativeDrawer2"
 * with the user header and the visible items. A tap on an item reports its position in the full
 * list, hidden items counted.
 */
public abstract class NavigationLiveo extends AppCompatActivity {

    public TextView userName;
    public TextView userEmail;
    public ImageView userPhoto;

    private DrawerLayout drawerLayout;
    private View drawer;
    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private ListView list;
    private OnItemClickListener onItemClickListener;
    private OnPrepareOptionsMenuLiveo onPrepareOptionsMenu;
    private List<HelpItem> help = new ArrayList<HelpItem>();
    private final List<Integer> shown = new ArrayList<Integer>();
    private int startingPosition;
    private int currentPosition;
    private Bundle savedInstanceState;

    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.navigation_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer = findViewById(R.id.relativeDrawer2);
        userName = (TextView) findViewById(R.id.userName);
        userEmail = (TextView) findViewById(R.id.userEmail);
        userPhoto = (ImageView) findViewById(R.id.userPhoto);
        list = (ListView) findViewById(R.id.drawerList);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        onInt(savedInstanceState);
    }

    public NavigationLiveo with(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public NavigationLiveo startingPosition(int position) {
        startingPosition = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> items) {
        help = items;
        return this;
    }

    public NavigationLiveo setOnClickUser(View.OnClickListener listener) {
        userPhoto.setOnClickListener(listener);
        return this;
    }

    public NavigationLiveo setOnPrepareOptionsMenu(OnPrepareOptionsMenuLiveo listener) {
        onPrepareOptionsMenu = listener;
        return this;
    }

    /** Shows the items that are not hidden and, on a first start, selects the starting one. */
    public NavigationLiveo build() {
        shown.clear();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < help.size(); i++) {
            if (!help.get(i).isHide()) {
                shown.add(i);
                names.add(help.get(i).getName());
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int row, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(row, convertView, parent);
                item.setCompoundDrawablesWithIntrinsicBounds(help.get(shown.get(row)).getIcon(), 0, 0, 0);
                return item;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                select(shown.get(row));
                closeDrawer();
            }
        });
        if (savedInstanceState == null) {
            select(startingPosition);
        }
        return this;
    }

    private void select(int position) {
        currentPosition = position;
        onItemClickListener.onItemClick(position);
        supportInvalidateOptionsMenu();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void setElevationToolBar(float elevation) {
        ViewCompat.setElevation(toolbar, elevation * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (onPrepareOptionsMenu != null) {
            onPrepareOptionsMenu.onPrepareOptionsMenu(menu, currentPosition, !drawerLayout.isDrawerOpen(drawer));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
