/*
 * Stand-in for the holder factory of the banner library com.bigkoo.convenientbanner, which no
 * registry serves: ConvenientBanner asks it for a new Holder for each page it builds.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
