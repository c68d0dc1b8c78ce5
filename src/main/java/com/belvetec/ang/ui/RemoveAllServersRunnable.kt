/*
 * Runnable that clears all stored servers through MmkvManager whenever it runs.
 */
package com.belvetec.ang.ui

import com.belvetec.ang.util.MmkvManager

class RemoveAllServersRunnable : Runnable {
    override fun run() {
        MmkvManager.removeAllServer()
    }
}
