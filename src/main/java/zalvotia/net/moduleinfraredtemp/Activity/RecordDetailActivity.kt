/*
 * Shows the readings of one recording session. The long extra "recordid" is the session's start
 * time: it titles the toolbar as a time string and is the key passed to getRecordData on the
 * infrared-temperature database helper. The rows that call returns go straight into an XlsAdapter
 * in a vertical list, and the toolbar's back arrow finishes the screen. Without the extra, both
 * the title and the query use -1.
 */
package zalvotia.net.moduleinfraredtemp.Activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.BaseLanguageActivity
import com.normevik.modulebase.utils.TimeUtils
import zalvotia.net.moduleinfraredtemp.Adapter.XlsAdapter
import zalvotia.net.moduleinfraredtemp.R

/**
 * One recording session's readings; "recordid" is its start time.
 */
class RecordDetailActivity : BaseLanguageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infrared_temp_record_detail)
        val start = intent.getLongExtra("recordid", -1)
        findViewById<TextView>(R.id.tv_public_title).text = TimeUtils.getTimeSecondAll(start)
        findViewById<Toolbar>(R.id.tb_public_title).setNavigationIcon(R.drawable.back_white)
        findViewById<Toolbar>(R.id.tb_public_title).setNavigationOnClickListener { finish() }
        val readings = findViewById<RecyclerView>(R.id.rl_history)
        readings.layoutManager = LinearLayoutManager(this)
        readings.adapter = XlsAdapter(this, DBHelper.getDbhpInfraredTempHelper().getRecordData(start))
    }
}
