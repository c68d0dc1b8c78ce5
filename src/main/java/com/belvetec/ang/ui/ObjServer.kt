/*
 * Plain mutable records for server rows: ObjServer carries what FzCustomAdapter shows, and
 * ObjServerGuid links a row's name to the MMKV guid that holds its stored delay.
 */
package com.belvetec.ang.ui

class ObjServer {
    var name = ""
    var image = ""
    var token = ""
    var protocol = ""
    var pro = 0
    var pressure = 0
    var grp = ""
    var city = ""
    var config_1 = ""
    var config_2 = ""
    var config_3 = ""
    var networkImg = ""
    var isConnection = false
    var only_name = false
    var opratorSelect = ""
    var opratorShowHide = false
}

class ObjServerGuid {
    var id = ""
    var name = ""
}
