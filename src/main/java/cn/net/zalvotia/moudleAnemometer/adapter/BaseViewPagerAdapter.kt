/*
 * Serves a fixed set of fragments, with optional titles, as pages of a ViewPager, and only the
 * visible page is resumed.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class BaseViewPagerAdapter(
        fm: FragmentManager,
        fragmentList: List<Fragment>,
        titleList: List<String>?
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mFragmentList: MutableList<Fragment>
    private val mTitleList: MutableList<String>

    constructor(fm: FragmentManager, fragmentList: List<Fragment>) : this(fm, fragmentList, null) {}

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // With three fragments and two titles, page 2 falls through to super, which returns null.
        // The one-argument constructor passes null, so every page gets a null title.
        return if (mTitleList.size > position) {
            mTitleList[position]
        } else {
            super.getPageTitle(position)
        }
    }

    init {
        // Both lists are copies made here, so later changes to the caller's lists do not alter the
        // pages or titles.
        mFragmentList = ArrayList()
        mFragmentList.clear()
        mFragmentList.addAll(fragmentList)
        mTitleList = ArrayList()
        mTitleList.clear()
        if (titleList != null) {
            mTitleList.addAll(titleList)
        }
    }
}
