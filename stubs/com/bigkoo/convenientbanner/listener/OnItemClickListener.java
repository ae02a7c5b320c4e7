/*
 * Stand-in for the page click listener of the banner library com.bigkoo.convenientbanner,
 * which no registry serves: told the position of the page tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
