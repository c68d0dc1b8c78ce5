package com.belvetec.ang

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The device's part: establish() hands back a descriptor of its own and keeps what the service asked for. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun establish(): ParcelFileDescriptor {
        config = ReflectionHelpers.getField(builder, "mConfig")
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /** the VpnConfig of the last establish(): addresses, routes, allowedApplications, disallowedApplications, session */
        var config: Any? = null
        fun <T> field(name: String): T = ReflectionHelpers.getField(config, name)
    }
}
