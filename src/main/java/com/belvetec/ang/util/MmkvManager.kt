/*
 * Keeps servers in the multi-process MMKV store "MAIN". Each config is Gson JSON under its own
 * guid, a JSON array of guids under SERVER_LIST keeps their order, and delays sit under "DELAY_"
 * plus the guid. The writers are synchronized so that their read-modify-write of the guid list
 * doesn't interleave within one process.
 */
package com.belvetec.ang.util

import com.belvetec.ang.dto.ServerConfig
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.util.UUID

object MmkvManager {
    const val ID_MAIN = "MAIN"
    const val ID_SETTING = "SETTING"
    const val KEY_SELECTED_SERVER = "SELECTED_SERVER"
    private const val KEY_SERVER_LIST = "SERVER_LIST"
    private const val KEY_DELAY = "DELAY_"

    private fun main() = MMKV.mmkvWithID(ID_MAIN, MMKV.MULTI_PROCESS_MODE)

    fun decodeServerList(): MutableList<String> {
        val json = main().decodeString(KEY_SERVER_LIST) ?: return mutableListOf()
        return Gson().fromJson(json, Array<String>::class.java).toMutableList()
    }

    private fun encodeServerList(list: List<String>) = main().encode(KEY_SERVER_LIST, Gson().toJson(list))

    fun getSelectServer(): String? = main().decodeString(KEY_SELECTED_SERVER)

    @Synchronized
    fun encodeServerConfig(guid: String, config: ServerConfig): String {
        // A blank guid gets a new random UUID without dashes, 32 hex digits; an existing guid is
        // overwritten in place and keeps its position in the list.
        val key = guid.ifBlank { UUID.randomUUID().toString().replace("-", "") }
        main().encode(key, Gson().toJson(config))
        val list = decodeServerList()
        if (!list.contains(key)) {
            list.add(key)
            encodeServerList(list)
        }
        return key
    }

    fun decodeServerConfig(guid: String): ServerConfig? {
        if (guid.isBlank()) return null
        val json = main().decodeString(guid) ?: return null
        return Gson().fromJson(json, ServerConfig::class.java)
    }

    @Synchronized
    fun removeServerViaSubid(subid: String) {
        val list = decodeServerList()
        // Each matching guid loses its config and its delay, and the shortened list is then
        // written once.
        list.filter { decodeServerConfig(it)?.subscriptionId == subid }.forEach {
            removeServer(it)
            list.remove(it)
        }
        encodeServerList(list)
    }

    @Synchronized
    fun removeAllServer() {
        decodeServerList().forEach { removeServer(it) }
        // The selected-server key is left as it was.
        main().removeValueForKey(KEY_SERVER_LIST)
    }

    private fun removeServer(guid: String) {
        main().removeValueForKey(guid)
        main().removeValueForKey(KEY_DELAY + guid)
    }

    fun encodeServerDelay(guid: String, delay: Long) {
        main().encode(KEY_DELAY + guid, delay)
    }

    // null = never measured, -1 = failed
    fun decodeServerDelay(guid: String): Long? =
        if (main().containsKey(KEY_DELAY + guid)) main().decodeLong(KEY_DELAY + guid, -1L) else null
}
