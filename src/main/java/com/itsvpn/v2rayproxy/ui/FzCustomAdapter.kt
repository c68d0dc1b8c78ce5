/*
 * Binds ObjServer rows into the server list: images through Glide, then the name, city, load
 * percentage and a pro badge. It also shows the delay that MmkvManager stored for the row, found
 * through listServerGID by name. Taps go to the callback set with setOnArticleClick.
 */
package com.itsvpn.v2rayproxy.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.R
import com.belvetec.ang.ui.ObjServer
import com.belvetec.ang.ui.ObjServerGuid
import com.belvetec.ang.util.MmkvManager
import com.bumptech.glide.Glide

class FzCustomAdapter(
    private val items: ArrayList<ObjServer>,
    private val context: Context,
    private val listServerGID: ArrayList<ObjServerGuid>
) : RecyclerView.Adapter<FzCustomAdapter.Holder>() {
    private var onArticleClick: ((ObjServer) -> Unit)? = null

    fun setOnArticleClick(listener: (ObjServer) -> Unit) {
        onArticleClick = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! make a layout that lacks one of these ids fail as soon as the holder is created.
         */
        val image = view.findViewById<ImageView>(R.id.itemServerImage)!!
        val name = view.findViewById<TextView>(R.id.itemServerName)!!
        val city = view.findViewById<TextView>(R.id.itemServerCity)!!
        val network = view.findViewById<ImageView>(R.id.itemServerNetwork)!!
        val load = view.findViewById<TextView>(R.id.itemServerLoad)!!
        val pro = view.findViewById<TextView>(R.id.itemServerPro)!!
        val delay = view.findViewById<TextView>(R.id.itemServerDelay)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.fz_item_server, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(context).load(item.image).into(holder.image)
        Glide.with(context).load(item.networkImg).into(holder.network)
        holder.name.text = item.name
        holder.city.text = item.city
        // An empty city hides its view instead of leaving a blank line.
        holder.city.visibility = if (item.city.isEmpty()) View.GONE else View.VISIBLE
        holder.load.text = "${item.pressure}%"
        // Only pro == 1 shows the badge.
        holder.pro.visibility = if (item.pro == 1) View.VISIBLE else View.GONE
        // delay stored by the list's delay test, found by name -> guid
        val delay = listServerGID.firstOrNull { it.name == item.name }?.let { MmkvManager.decodeServerDelay(it.id) }
        // A stored 150 shows "150 ms" and -1 shows "timeout"; no entry, no stored delay or another
        // negative value shows nothing.
        holder.delay.text = when {
            delay != null && delay >= 0 -> "$delay ms"
            delay == -1L -> "timeout"
            else -> ""
        }
        // The listener is read at tap time, so one set after binding still applies; with none set,
        // a tap does nothing.
        holder.itemView.setOnClickListener { onArticleClick?.invoke(item) }
    }
}
