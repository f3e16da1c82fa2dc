package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialTabs' tab strip (the library is not served here): the tabs side by side on
 * the primary colour, the selected one in the accent colour. A tap selects a tab and tells its
 * listener.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int accentColor = Color.WHITE;
    private int selected = 0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        showSelection();
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab.position == selected) {
                    tab.listener.onTabReselected(tab);
                    return;
                }
                MaterialTab previous = tabs.get(selected);
                setSelectedNavigationItem(tab.position);
                previous.listener.onTabUnselected(previous);
                tab.listener.onTabSelected(tab);
            }
        });
        showSelection();
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        showSelection();
    }

    /**
     * In this stub the selection shows only as text colour: the accent colour for the selected tab
     * and light grey for the rest. MaterialTabs instead marks the selected tab with an
     * accent-coloured line beneath it.
     */
    private void showSelection() {
        for (MaterialTab tab : tabs) {
            tab.view.setTextColor(tab.position == selected ? accentColor : Color.LTGRAY);
        }
    }
}
