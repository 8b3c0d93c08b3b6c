/*
 * Shows a framed-less dialog that lists users by nickname and reports which row was tapped. The
 * caller must set userList and the callback via setSelectAction before the view is created, since
 * onViewCreated reads both. A tap dismisses the dialog and passes the row position, which is the
 * index into userList.
 */
package com.normevik.sphygmometer.test.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.normevik.greendaolib.bean.User
import com.normevik.sphygmometer.R

class SelectTesterDialog : DialogFragment() {
    //选中回调
    private var selectAction:( (Int)->Unit )?=null

    var userList: ArrayList<User>? = null

    /**
     * Returns this so the callback can be chained onto construction; the Int it receives is a
     * userList index.
     */
    fun setSelectAction(action:((Int)->Unit )):SelectTesterDialog{
        selectAction=action
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Called here because onAttach runs before onCreate, so the style is in place when the
        // dialog is built.
        setStyle(STYLE_NO_FRAME,R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.dialog_select_tester,container,false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With a null or empty list, the ListView gets no adapter and no click listener, so the
        // dialog shows the bare layout.
        if(userList==null||userList!!.isEmpty()){
            return
        }
        val resources = view.context.resources
        val itemHeight = resources.getDimensionPixelOffset(R.dimen.public_item_height)
        val grayColor = resources.getColor(R.color.grayTextColor)

        requireView().findViewById<ListView>(R.id.listView).setOnItemClickListener{ _, _, position, _ ->
            dismiss()
            selectAction?.invoke(position)
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                // Reads userList on each call, so the count follows any later reassignment of the
                // field.
                return userList?.size?:0
            }

            override fun getItem(position: Int): User? {
                return userList?.get(position)
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A new TextView is built for every row and convertView is ignored; each row is
                // itemHeight pixels tall with centred gray text.
                val textView = TextView(parent.context)
                textView.layoutParams = AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,itemHeight)
                textView.gravity = Gravity.CENTER
                textView.setTextColor(grayColor)
                textView.text = getItem(position)?.nickname
                return textView
            }
        }
    }
}
