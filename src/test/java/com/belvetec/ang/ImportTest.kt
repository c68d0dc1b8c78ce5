/*
 * Tests how share links become stored servers through importBatchConfig, and how servers are
 * imported at start. They cover which lines count, how fields and remarks are read, how base64
 * text is handled, and how append false replaces one subscription. stored() reads servers in the
 * stored list's order, so the assertions fix that order too.
 */
package com.belvetec.ang

import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.dto.ServerConfig
import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.MmkvManager
import com.belvetec.ang.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Base64

class ImportTest : AppTest() {
    private fun stored() = MmkvManager.decodeServerList().map { MmkvManager.decodeServerConfig(it)!! }
    private fun import(text: String?, sub: String = "", append: Boolean = true) =
        AngConfigManager.importBatchConfig(text, sub, append)

    @Test
    fun startImportsServersOnceAndSheetSelectsByName() {
        val a = launch()
        val guids = MmkvManager.decodeServerList()
        assertEquals(listOf("Germany 1", "Germany 2", "Germany 3", "Netherlands 1"), stored().map { it.remarks })
        assertEquals(guids, a.mainViewModel.serversCache.map { it.guid })
        val b = launch()
        // A second launch keeps the same guids, so the start-up import does not add the servers
        // again.
        assertEquals(guids, MmkvManager.decodeServerList())
        b.showServers(); idle(100)
        val rv = b.dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The first tap opens the Germany group and the second selects its second row, Germany 2.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle(100)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick(); idle(100)
        assertEquals(guids[1], MmkvManager.getSelectServer())
    }

    @Test
    fun importsEachLinkFormAndSkipsOtherLines() {
        val vmess = "vmess://" + Base64.getEncoder().encodeToString(
            """{"ps":"V 1","add":"v.example","port":"443","id":"u1","aid":"0"}""".toByteArray())
        val vless = "vless://u2@l.example:8443?type=tcp#L%201"
        val trojan = "trojan://pw@t.example:443?security=tls#Caf%C3%A9%20%231"
        // The http line is skipped and the spaces before the trojan link are tolerated, which
        // gives 3.
        assertEquals(3, import("$vmess\nhttp://x.example\n$vless\n  $trojan\n", "s"))
        // The vmess port string "443" becomes 443, and fragments are URL-decoded, so
        // "Caf%C3%A9%20%231" gives "Café #1". Each server keeps its full link.
        assertEquals(listOf(
            ServerConfig("vmess", "V 1", "v.example", 443, "u1", "s", vmess),
            ServerConfig("vless", "L 1", "l.example", 8443, "u2", "s", vless),
            ServerConfig("trojan", "Café #1", "t.example", 443, "pw", "s", trojan)), stored())
    }

    @Test
    fun base64TextImportsAfterDecodeAndTextWithoutLinkGivesNone() {
        val links = "vless://u@a.example:1#A\ntrojan://p@b.example:2#B?"
        val b64 = Base64.getEncoder().encodeToString(links.toByteArray())
        // Import does not decode base64 by itself: the encoded text yields nothing until
        // Utils.decode turns it back into links.
        assertEquals(0, import(b64))
        assertEquals(2, import(Utils.decode(b64)))
        // URL-safe base64 without padding decodes too, and the remark keeps the question marks
        // after #.
        val urlSafe = Base64.getUrlEncoder().withoutPadding().encodeToString("vless://u@c.example:3#C??".toByteArray())
        assertEquals(1, import(Utils.decode(urlSafe)))
        for (t in listOf(null, "", " \n", "hello\nss://abc", "vmess://???", Utils.decode("no base64!"))) {
            // None of these adds a server, and even with append false they remove nothing, since
            // A, B and C remain afterwards.
            assertEquals(0, import(t, "", false))
        }
        assertEquals(listOf("A", "B?", "C??"), stored().map { it.remarks })
    }

    @Test
    fun appendFalseReplacesOnlyThatSubscription() {
        import("vless://u@a.example:1#A\nvless://u@b.example:2#B", "s1")
        import("vless://u@c.example:3#C", "s2")
        // An identical link in the same subscription adds nothing.
        assertEquals(0, import("vless://u@c.example:3#C", "s2"))
        // Replacing s1 drops A and B, keeps C of s2 and appends D.
        assertEquals(1, import("vless://u@d.example:4#D", "s1", false))
        assertEquals(listOf("C" to "s2", "D" to "s1"), stored().map { it.remarks to it.subscriptionId })
    }
}
