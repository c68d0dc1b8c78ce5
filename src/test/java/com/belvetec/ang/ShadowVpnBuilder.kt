/*
 * A Robolectric shadow of VpnService.Builder. establish() copies the builder's address and route
 * lists into its config, keeps that config in the companion for tests to read through field(), and
 * returns a descriptor. The app-list methods check the package with the package manager and append
 * it to a list in the same config. config holds only the last establish() and is null before the
 * first one.
 */
package com.belvetec.ang

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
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
        // as the real establish() does
        ReflectionHelpers.setField(config, "addresses", ReflectionHelpers.getField(builder, "mAddresses"))
        ReflectionHelpers.setField(config, "routes", ReflectionHelpers.getField(builder, "mRoutes"))
        // Each call opens a new temp file read-write, so the service gets a real descriptor.
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    // Android checks the package with the system's package service, which Robolectric lacks
    @Implementation
    fun addAllowedApplication(pkg: String) = addApp(pkg, "allowedApplications")

    @Implementation
    fun addDisallowedApplication(pkg: String) = addApp(pkg, "disallowedApplications")

    private fun addApp(pkg: String, name: String): VpnService.Builder {
        // An unknown package makes this throw NameNotFoundException before anything is added.
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(pkg, 0)
        val c: Any = ReflectionHelpers.getField(builder, "mConfig")
        // The list is created on first use and stored back into the config.
        val list = ReflectionHelpers.getField<MutableList<String>?>(c, name) ?: ArrayList<String>().also { ReflectionHelpers.setField(c, name, it) }
        list.add(pkg)
        return builder
    }

    companion object {
        /** the VpnConfig of the last establish(): addresses, routes, allowedApplications, disallowedApplications, session */
        var config: Any? = null
        fun <T> field(name: String): T = ReflectionHelpers.getField(config, name)
    }
}
