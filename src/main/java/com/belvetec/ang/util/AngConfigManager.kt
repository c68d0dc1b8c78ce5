/*
 * Turns pasted or fetched text into stored ServerConfigs: each line is parsed as a vmess, vless or
 * trojan link, and new links are saved through MmkvManager under the given subscription id.
 */
package com.belvetec.ang.util

import com.belvetec.ang.dto.ServerConfig
import com.google.gson.JsonParser
import java.net.URI
import java.net.URLDecoder

object AngConfigManager {

    // Imports the vmess/vless/trojan links of the text; a link already stored under subid is skipped.
    @Synchronized
    fun importBatchConfig(server: String?, subid: String, append: Boolean): Int {
        if (server.isNullOrBlank()) return 0
        val configs = server.lines().mapNotNull { parse(it.trim(), subid) }
        // Text without a single valid link leaves the stored servers untouched, even when append
        // is false.
        if (configs.isEmpty()) return 0
        if (!append) MmkvManager.removeServerViaSubid(subid)
        val stored = MmkvManager.decodeServerList().mapNotNull { MmkvManager.decodeServerConfig(it) }
            .filter { it.subscriptionId == subid }.map { it.link }.toMutableSet()
        var count = 0
        for (config in configs) {
            // The set holds both the links already stored and those added in this batch, so a link
            // repeated in the text is saved once: for links A, B, A with B already stored, only A
            // is saved and 1 is returned.
            if (!stored.add(config.link)) continue
            MmkvManager.encodeServerConfig("", config)
            count++
        }
        return count
    }

    private fun parse(link: String, subid: String): ServerConfig? = try {
        when {
            link.startsWith("vmess://") -> {
                // Bad base64 decodes to "", whose parse throws; a missing "add", "port" or "id"
                // throws too, and the catch turns every such case into null.
                val json = JsonParser.parseString(Utils.decode(link.substring(8))).asJsonObject
                ServerConfig("vmess", json.get("ps")?.asString ?: "", json.get("add").asString,
                    json.get("port").asString.toInt(), json.get("id").asString, subid, link)
            }
            link.startsWith("vless://") || link.startsWith("trojan://") -> {
                // the remarks may hold characters URI rejects: split them off first
                val hash = link.indexOf('#')
                val uri = URI(if (hash < 0) link else link.substring(0, hash))
                val raw = if (hash < 0) "" else link.substring(hash + 1)
                val remarks = try { URLDecoder.decode(raw, "UTF-8") } catch (e: IllegalArgumentException) { raw }
                ServerConfig(uri.scheme, remarks, uri.host, uri.port, uri.userInfo, subid, link)
            }
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
