package zalvotia.net.moduleinfraredtemp.Bean

/**
 * A tab of the main screen: its icon and name.
 */
class TabLayotBean(val icon: Int, val name: String)
