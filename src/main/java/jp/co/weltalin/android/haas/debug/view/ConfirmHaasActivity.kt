/*
 * Hosts the debug confirmation screen by inflating activity_confirm_haas, with no further logic.
 */
package jp.co.weltalin.android.haas.debug.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.co.weltalin.android.haas.R

class ConfirmHaasActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_haas)
    }
}
