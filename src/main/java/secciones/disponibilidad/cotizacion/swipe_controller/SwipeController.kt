/*
 * ItemTouchHelper callback that allows only left swipes and no dragging. While a row moves left,
 * onChildDraw stores the uncovered strip in buttonInstance, and onDraw paints that strip red with
 * centred white text. A finished swipe clears the strip and reports the row position.
 */
package secciones.disponibilidad.cotizacion.swipe_controller

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe left on a row reveals a red "Eliminar" action behind it (drawn by onDraw, which the
 * list's ItemDecoration calls); a swipe carried through deletes the row through onRightClicked.
 */
class SwipeController(private val buttonsActions: SwipeControllerActions) : ItemTouchHelper.Callback() {

    private var buttonInstance: RectF? = null
    private val paint = Paint()

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(0, ItemTouchHelper.LEFT)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Cleared before the callback, so the next onDraw draws nothing for the removed row.
        buttonInstance = null
        if (direction == ItemTouchHelper.LEFT) buttonsActions.onRightClicked(viewHolder.adapterPosition)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val item = viewHolder.itemView
        // Example: a row with right edge 1080 dragged by dX -200 uncovers a strip from 880 to
        // 1080; dragging back to 0 or to the right clears it.
        buttonInstance = if (dX < 0) RectF(item.right + dX, item.top.toFloat(), item.right.toFloat(), item.bottom.toFloat()) else null
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    fun onDraw(c: Canvas) {
        val boton = buttonInstance ?: return
        paint.color = Color.RED
        c.drawRect(boton, paint)
        paint.color = Color.WHITE
        paint.textSize = 40f
        paint.textAlign = Paint.Align.CENTER
        // drawText takes the baseline, so moving it 15 px lower roughly centres 40 px text
        // vertically.
        c.drawText("Eliminar", boton.centerX(), boton.centerY() + 15f, paint)
    }
}
