/*
 * Holds an image, text and icon name set by the constructor, where the third argument imagen goes
 * to icon; fileIcon and colorIcon are left for later assignment.
 */
package modelo

import java.io.File

class InfoDpto(img: String,texto:String,imagen:String) {
 var img: String = ""
 var texto:String=""
 var icon:String=""
 var fileIcon:File?=null
 var colorIcon:String?=""

 init {
  this.img=img
  this.texto=texto
  this.icon=imagen
 }


}
