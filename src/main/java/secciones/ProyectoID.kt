package secciones

import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/*
Referencias compartidas a las vistas de la sección del proyecto
*/
var nombrePDF = ""
/**
 * Top-level properties shared across the section; reading a lateinit one before it is assigned
 * throws UninitializedPropertyAccessException.
 */
lateinit var btnPresentacion: Button
lateinit var btnBrochure: Button
lateinit var imgPresentacion: ImageView
lateinit var lblPresentacion: TextView
var relaDescripcion: RelativeLayout? = null
lateinit var imgLogo: ImageView
