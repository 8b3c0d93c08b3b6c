/*
 * Feeds a FragmentPagerAdapter from a fixed list of InfraredBaseFragment pages, one page per entry
 * in list order.
 */
package zalvotia.net.moduleinfraredtemp.Adapter

import zalvotia.net.moduleinfraredtemp.Fragment.InfraredBaseFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabAdapter(
    fragmentManager: FragmentManager,
    var list: List<InfraredBaseFragment>
) :
    FragmentPagerAdapter(fragmentManager) {
    var titlelist: List<String> = listOf("a", "b")


    override fun getItem(position: Int): Fragment {
        // The pager only asks for positions below getCount, so this index stays inside the list.
        return list.get(position)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titlelist.get(0)
    }
}
