/*
 * Checks the rotating model section. On first open it downloads and unzips the frames into the
 * app's files and shows progress until that is done. It then shows the first frame, and horizontal
 * drags step through the frames. A second open with the frames present shows them at once, while
 * deleting the frames makes the next open download them again. The frame shown is identified by
 * the colour of its top-left pixel.
 */
package secciones

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class MaquetaIDTest {

    /**
     * Where the unzipped frames land; the second test deletes this folder to force a new download.
     */
    private val frames = File(RuntimeEnvironment.getApplication().filesDir, "torreNorte_maqueta/frames")

    @Before
    fun preparar() {
        SeccionSuelta.preparar()
    }

    /** The colour of the frame shown: the sample frames are red, green, blue and yellow. */
    private fun color(maqueta: MaquetaID) =
        ((maqueta.view!!.findViewById<ImageView>(R.id.imgMaqueta).drawable as BitmapDrawable).bitmap.getPixel(0, 0) and 0xFFFFFF)

    /**
     * A down and then a move at the same instant and at a fixed height, so only the horizontal
     * distance varies.
     */
    private fun arrastrar(vista: View, desde: Float, hasta: Float) {
        val t = SystemClock.uptimeMillis()
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desde, 10f, 0))
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, hasta, 10f, 0))
    }

    @Test
    fun laPrimeraVezDescargaYDescomprimeLaMaquetaYArrastrarLaGira() {
        val maqueta = SeccionSuelta.abrir<MaquetaID>("MaquetaID")
        val barra = maqueta.view!!.findViewById<ProgressBar>(R.id.progressBarMaqueta)
        // Nothing is shown before pending work runs.
        assertNull(maqueta.view!!.findViewById<ImageView>(R.id.imgMaqueta).drawable)
        DatosPrueba.procesar()

        assertEquals(listOf("maqueta_01.png", "maqueta_02.png", "maqueta_03.png", "maqueta_04.png"), frames.list()!!.sorted())
        assertEquals(100, barra.progress)
        assertEquals(View.GONE, barra.visibility)
        assertEquals(View.GONE, maqueta.view!!.findViewById<View>(R.id.progressBar3).visibility)
        // The mask drops alpha, so an opaque pixel 0xFFFF0000 compares as 0xFF0000, the first
        // frame.
        assertEquals(0xFF0000, color(maqueta))

        val imagen = maqueta.view!!.findViewById<ImageView>(R.id.imgMaqueta)
        // A move of a few pixels keeps the frame.
        arrastrar(imagen, 300f, 295f)
        assertEquals(0xFF0000, color(maqueta))
        // Two 100 px drags together step to another frame.
        arrastrar(imagen, 300f, 200f)
        arrastrar(imagen, 300f, 200f)
        assertEquals(0x00FF00, color(maqueta))
    }

    @Test
    fun yaDescomprimidaSeMuestraSinDescargarYSinSusCuadrosSeDescargaDeNuevo() {
        SeccionSuelta.abrir<MaquetaID>("MaquetaID")
        DatosPrueba.procesar()

        val otraVez = SeccionSuelta.abrir<MaquetaID>("MaquetaID")
        // Once the frames are unzipped, the progress bar is hidden and a frame is shown without
        // running pending work.
        assertEquals(View.GONE, otraVez.view!!.findViewById<View>(R.id.progressBarMaqueta).visibility)
        assertEquals(0xFF0000, color(otraVez))

        assertTrue(frames.deleteRecursively())
        val sinCuadros = SeccionSuelta.abrir<MaquetaID>("MaquetaID")
        assertEquals(View.VISIBLE, sinCuadros.view!!.findViewById<View>(R.id.progressBarMaqueta).visibility)
        DatosPrueba.procesar()
        assertEquals(0xFF0000, color(sinCuadros))
    }
}
