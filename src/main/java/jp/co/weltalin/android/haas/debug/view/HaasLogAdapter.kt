/*
 * A ListView adapter that keeps log lines in memory and draws each one as a simple_list_item_1
 * row. Each row's text and background colours depend on substrings found in the line. add appends
 * to the backing list, and getView reads it by position. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. Both colours are reassigned on every bind, so a reused row
 * never keeps the previous line's colours.
 */
package jp.co.weltalin.android.haas.debug.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.util.ServiceType

class HaasLogAdapter(val context: Context) : BaseAdapter() {
    /**
     * One log line as displayed; only its text is used for rendering and colouring.
     */
    data class HaasLogData(val text: String)

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    class ViewHolder {
        lateinit var textView: TextView
    }

    private var layoutInflater: LayoutInflater

    /**
     * Rows appear in the order add was called. position indexes this list directly.
     */
    private var haasLogDataList: MutableList<HaasLogData> = mutableListOf()

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    fun add(haasLogData: HaasLogData) {
        haasLogDataList.add(haasLogData)
    }

    override fun getCount(): Int {
        return haasLogDataList.size
    }

    override fun getItem(position: Int): Any {
        // A position outside 0 until size throws IndexOutOfBoundsException.
        return haasLogDataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SetTextI18n", "ResourceAsColor")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: HaasLogAdapter.ViewHolder
        // A new row is inflated only when no recycled view is offered. Its holder is stored in the
        // tag for later reuse.
        if (convertView == null) {
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
            holder = HaasLogAdapter.ViewHolder()
            holder.textView = view.findViewById<TextView>(android.R.id.text1)!!
            view.tag = holder
        } else {
            view = convertView
            // Recycled views can only come from the branch above, so their tag is always a
            // ViewHolder.
            holder = convertView.tag as HaasLogAdapter.ViewHolder
        }

        val textView = holder.textView
        textView.text = haasLogDataList[position].text

        textView.text.let { text ->
            // テキストカラー指定
            // FF0000 = Error = 赤
            // 0000FF = EventSaved / EventSent = 青
            // 000000 = Default = 黒
            val textColor = if (
                text.contains(SvSaveStatusType.EventSaved.value) ||
                text.contains(SvSendStatusType.EventSent.value)
            ) {
                Color.BLUE
            } else if (text.contains("Error")) {
                Color.RED
            } else {
                Color.BLACK
            }

            // Set on every bind, so a recycled row that was red or blue is reset to black when the
            // new line has no marker.
            textView.setTextColor(textColor)

            // 背景カラー指定
            val backgroundColor = if (
                text.contains(ServiceType.SavePointJobService.value) ||
                text.contains(ServiceType.SendPointJobService.value)
            ) {
                "#EAFFF0" // グリーン
            } else if (
                text.contains(ServiceType.SavePointBackgroundService.value)
            ) {
                "#EAF6F0" // 濃いグリーン
            } else if (
                text.contains(ServiceType.SaveLocationJobService.value) ||
                text.contains(ServiceType.SendLocationJobService.value)
            ) {
                "#EAF0FF" // ブルー
            } else if (
                text.contains(ServiceType.SaveLocationBackgroundService.value)
            ) {
                "#EAF0F6" // 濃いブルー
            } else if (
                text.contains(ServiceType.SaveSensorEventJobService.value) ||
                text.contains(ServiceType.SendLastLocationJobService.value)
            ) {
                "#F0EAFF" // パープル
            } else if (
                text.contains(ServiceType.PredictPolygonJobService.value) ||
                text.contains(ServiceType.PredictPolygonBackgroundService.value)) {
                "#EAFDFF" // 水色
            } else if (
                text.contains(ServiceType.UserBasicInfoJobService.value)
            ) {
                "#F0EAFF" // 紫
            } else if (
                text.contains(ServiceType.LorraraJobIntentService.value) ||
                text.contains(ServiceType.HaasNetworkLogging.value)
            ) {
                "#FFFFEA" // 黄
            } else if (
                text.contains(ServiceType.SetSchedule.value)
            ) {
                "#FFF6F6" // ピンク
            } else if (
                text.contains(ServiceType.Unknown.value)
            ) {
                "#FFF0F0" // 濃いピンク
            } else {
                // Lines matching no service value get null, which becomes transparent below.
                null
            }

            // Always called, so a reused row loses its previous background. parseColor only ever
            // receives the fixed hex literals above.
            textView.setBackgroundColor(backgroundColor?.let { Color.parseColor(it) } ?: Color.TRANSPARENT)

        }

        return view
    }
}
