/*
 * Wraps one HpInfraredTemp record with a flag marking it as a date-title row.
 */
package zalvotia.net.moduleinfraredtemp.Bean

import com.normevik.greendaolib.bean.HpInfraredTemp

class HistoryDataBean(var isTitle: Boolean, hpInfraredTemp: HpInfraredTemp) {
    var hpInfraredTemp: HpInfraredTemp? = hpInfraredTemp
}
