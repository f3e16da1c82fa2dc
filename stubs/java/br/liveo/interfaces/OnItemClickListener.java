package br.liveo.interfaces;

/** Stand-in for the navigation drawer library's item listener (its 2.x API is not served here). */
public interface OnItemClickListener {
    void onItemClick(int position);
}
