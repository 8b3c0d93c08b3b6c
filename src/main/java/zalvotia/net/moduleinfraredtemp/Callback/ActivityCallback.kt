package zalvotia.net.moduleinfraredtemp.Callback

/**
 * What a tab asks of the main screen: 1 reload the sessions, 3 refresh the settings, 4 reload the home tab's
 * settings, 5 a one-off reading (the HpInfraredTemp) for the list, 6 empty the lists.
 */
interface ActivityCallback {
    fun onToActivity(event: Int, o: Any?)
}
