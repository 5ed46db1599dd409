/*
 * Declares an activity with a private helper that starts an activity by its reified type.
 */
package com.torvivio.agricultural.stdlib

import android.content.Intent
import android.support.v7.app.AppCompatActivity

class KYActivity : AppCompatActivity() {

    private inline fun <reified _Tx> startActivity() {
        startActivity(Intent(this, _Tx::class.java))
    }
}
