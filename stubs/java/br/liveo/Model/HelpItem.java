package br.liveo.Model;

/** Stand-in for one navigation drawer item (the library's 2.x API is not served here). */
public class HelpItem {

    String name;
    int icon;
    boolean hide;

    HelpItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
