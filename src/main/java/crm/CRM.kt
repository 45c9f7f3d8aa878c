/*
 * Activity whose onCreate only calls the superclass and sets no layout.
 */
package crm

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class CRM : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
    }

}
