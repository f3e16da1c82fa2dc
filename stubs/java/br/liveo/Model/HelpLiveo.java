package br.liveo.Model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the navigation drawer library's item list (its 2.x API is not served here). */
public class HelpLiveo {

    private final List<HelpItem> help = new ArrayList<HelpItem>();

    public void add(String name, int icon) {
        help.add(new HelpItem(name, icon));
    }

    public HelpItem get(int position) {
        return help.get(position);
    }

    public int getCount() {
        return help.size();
    }

    public List<HelpItem> getHelp() {
        return help;
    }
}
