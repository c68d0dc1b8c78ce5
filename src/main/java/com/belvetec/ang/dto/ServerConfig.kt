/*
 * Holds one parsed share link plus the subscription it came from; ServersCache pairs a config with
 * its MMKV key.
 */
package com.belvetec.ang.dto

// One imported share link, stored in MMKV as Gson JSON
data class ServerConfig(
    val protocol: String,
    val remarks: String,
    val address: String,
    val port: Int,
    val id: String,
    var subscriptionId: String = "",
    val link: String
)

data class ServersCache(val guid: String, val config: ServerConfig)
