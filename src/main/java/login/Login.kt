/*
 * Signs users in with Firebase email and password, then reads their Firestore profile at
 * Usuarios/{uid} to choose a corporate and role before opening the app. onCreate wires the login
 * button and a password-reset dialog, and pre-fills the fields from the "cerdencialUser"
 * preferences. After a successful sign-in, loginUser saves or clears those credentials according
 * to the remember switch and fetches the profile. With two or more corporates the user picks one
 * in mostrarListadoDesarrollos; otherwise the single entry is stored directly. Both paths end in
 * abrirApp, and all of them share loadingDialog through startLoadingDialog.
 */
package login

import elvovo.ClickListenerDesarrollo
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.rm.rmswitch.RMSwitch

import prirefen.MenuHomeDesarrollosPhone

import elvovo.Desarrollos

import modelo.Usuario
import modelo.ListaCorporativo

import mx.valrofen.R

import utilerias.Utilerias

/**
 * Login screen activity; every auth and Firestore callback runs on it and reads its fields.
 */
class Login : AppCompatActivity(){

    /**
     * Assigned in onCreate before any listener can fire, so loginUser and the dialogs can use it.
     */
    lateinit var auth: FirebaseAuth
    lateinit var lblError:TextView
    /**
     * Null until the first loginUser call, which stores the dialog that startLoadingDialog builds;
     * later calls show or dismiss that same instance.
     */
    var loadingDialog: Dialog? = null
    /**
     * Read only after a successful sign-in, to decide whether guardarCredencial or
     * borrarCredencial runs.
     */
    lateinit var switchActivo: RMSwitch


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Hides the status bar for the whole login screen.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val btnIniciar:Button = findViewById(R.id.btnLogin)

        val txtCorreo:EditText = findViewById(R.id.txtCorreo)
        val txtPassword:EditText = findViewById(R.id.txtPassword)
        lblError = findViewById(R.id.lblError)
        switchActivo = findViewById(R.id.swRecordar)

//Instancia de firebase
        auth = FirebaseAuth.getInstance()


        btnIniciar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Clears any earlier error text so a new attempt starts blank; on phones the
                // failure message goes to a toast instead.
                lblError.setText("")
                loginUser(txtCorreo.text.toString(), txtPassword.text.toString())
            }
        })

        val lblRecuperar:TextView = findViewById(R.id.lblRecuperar)
        lblRecuperar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Builds the password-reset dialog fresh on every tap, so the email field starts
                // empty each time.
                val palertogoogle = Dialog(this@Login)
                palertogoogle.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Not cancelable, so Back and outside touches do nothing; only imgClose dismisses
                // it.
                palertogoogle.setCancelable(false)
                palertogoogle.setContentView(R.layout.alert_recuperar)
                palertogoogle.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                // A transparent decor background lets the alert_recuperar layout draw its own
                // frame over the full-screen window.
                palertogoogle.window?.getDecorView()?.setBackgroundResource(android.R.color.transparent)
                val lblTitulo:TextView = palertogoogle.findViewById(R.id.alert_recuperar_lblTitulo)
                val imgLogo:ImageView = palertogoogle.findViewById(R.id.alert_recuperar_logo)
                val editCorreo:EditText = palertogoogle.findViewById(R.id.alert_recuperar_editCorreo)
                val btnRecuperar:TextView = palertogoogle.findViewById(R.id.alert_recuperar_btnRecuperar)

                // The font is loaded from assets each time the dialog opens and is applied to the
                // title, field and button.
                val miFuente = Typeface.createFromAsset(getAssets(), "fonts/raleway_regular.ttf")
                lblTitulo.setTypeface(miFuente)
                editCorreo.setTypeface(miFuente)
                btnRecuperar.setTypeface(miFuente)
                if("mx.valrofen.moviliarias" == "mx.valrofen.origina"){
                    imgLogo.setImageResource(R.drawable.logosplashblack)
                }else{
                    imgLogo.setImageResource(R.drawable.logo_mre)
                }


                btnRecuperar.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Only an empty string is rejected; whitespace-only text is still sent to
                        // Firebase.
                        if(editCorreo.text.toString() != ""){
                            auth.sendPasswordResetEmail(editCorreo.text.toString())
                                    .addOnCompleteListener(object :OnCompleteListener<Void>{
                                        // Only success gives feedback; a failed reset request
                                        // shows nothing to the user.
                                        override fun onComplete(p0: Task<Void>) {
                                            if (p0.isSuccessful) {
                                                Log.e("Recuperar", "Email sent.")
                                                Toast.makeText(applicationContext,"Correo enviado", Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    })
                        }
                        else Toast.makeText(applicationContext,"Escriba su email", Toast.LENGTH_SHORT).show()
                    }
                })
                val imgClose:ImageView = palertogoogle.findViewById(R.id.alert_recuperar_imgClose)
                imgClose.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        palertogoogle.dismiss()
                    }
                })

                palertogoogle.show()
            }
        })

        // Runs after the listeners are set, so saved credentials appear in the fields but no login
        // starts until the button is pressed.
        obtenerCredencial(txtCorreo,txtPassword)
    }

    /**
     * Restores email and password that guardarCredencial wrote under the same preference file and
     * keys.
     */
    fun obtenerCredencial( txtCorreo:EditText,txtPassword:EditText){
        val prefs =  getSharedPreferences("cerdencialUser", Context.MODE_PRIVATE)
        Log.e("obtrener","credencial")
        // Needs more than one character, so a stored value like "a" or the empty default leaves
        // both fields untouched.
        if((prefs.getString("usuario","")?:"").length>1){
            txtCorreo.setText(prefs.getString("usuario","")?:"")
            txtPassword.setText(prefs.getString("pwd","")?:"")
        }
    }
    /**
     * Entry point from the login button; everything after sign-in runs in nested async callbacks.
     */
    fun loginUser(email:String,password:String){
        // If either field is empty the method returns silently, with no message and no loading
        // dialog.
        if (!TextUtils.isEmpty(email)){
            if (!TextUtils.isEmpty(password)){
                // On the first call loadingDialog is null, so this builds the dialog and stores it
                // without showing it.
                loadingDialog = startLoadingDialog(true, loadingDialog)

                // Passing the activity ties the listener to its lifecycle, so it is removed if the
                // activity stops before the task completes.
                auth.signInWithEmailAndPassword(email,password).addOnCompleteListener(this as Activity, object :OnCompleteListener<AuthResult> {
                    override fun onComplete(resultTask: Task<AuthResult>) {
                        if (resultTask.isSuccessful){
                            // After a successful sign-in, currentUser is asserted non-null.
                            var usuario = auth.currentUser!!
                            // Credentials are saved or cleared only after the password proved
                            // valid, so a wrong password is never stored.
                            if (switchActivo.isChecked()){
                                guardarCredencial(email,password)
                            }else{
                                borrarCredencial()
                            }
                            Log.e("User:id",usuario.uid)
                            // The profile document id is the Firebase uid, so each account maps to
                            // exactly one Usuarios document.
                            var profileQuery:DocumentReference = FirebaseFirestore.getInstance().collection("Usuarios").document(usuario.uid)
                            profileQuery.get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {


                                override fun onSuccess(usuarioClass: DocumentSnapshot?) {
                                    // toObject maps the snapshot onto Usuario; a missing document
                                    // yields null and only a log line follows.
                                    var perfil = usuarioClass?.toObject(Usuario::class.java)
                                    Log.e("User:id","consulta dentro")
                                    if(perfil != null ){
                                        Log.e("perfil",perfil?.nombre+" "+perfil.rol)
                                        val corporativos = perfil.corporativos
                                        if(corporativos != null){
                                            Log.e("sizze de corp",corporativos.size.toString())
                                            // Two or more entries open the picker; otherwise the
                                            // loop stores the one entry, and an empty map stores
                                            // nothing before abrirApp.
                                            if(corporativos.size>1){
                                                mostrarListadoDesarrollos(corporativos,perfil)
                                            }else{
                                                for (corporativo in corporativos) {
                                                    val nombre = corporativo.key
                                                    val isSelected = corporativo.value
                                                    // Stored before abrirApp, which looks up the role
                                                    // under the value Utilerias().obtenerCorporativo
                                                    // returns.
                                                    Utilerias().guardarCorporativo(nombre,applicationContext)

                                                }
                                                abrirApp(perfil)
                                            }

                                        }else{
                                            Log.e("sin_perfil", "Perfil null")
                                        }
                                    }else{
                                        Log.e("sin_perfil", "Perfil null")
                                    }
                                }
                            }).addOnFailureListener{
                                // A failed profile read shows the exception text in a toast; the
                                // user stays signed in on this screen.
                                Log.e("Error!",it.toString())
                                Toast.makeText(applicationContext,it.toString(), Toast.LENGTH_SHORT).show()
                            }

                        }else{
                            startLoadingDialog(false, loadingDialog)
                            Log.e("Error", "error en login "+resultTask.exception)

                            // Tablets show the error inline in lblError; phones get a custom
                            // centered toast built from toastcustom.
                            if (Utilerias().isTabletDevice(applicationContext)){
                                lblError.setText("Usuario o contraseña incorrectos")
                            }else{
                                //***Creamos un Layout para personalizar la notificacion***
                                var inflater: LayoutInflater = getLayoutInflater()
                                val layout: View = inflater.inflate(R.layout.toastcustom,findViewById<ViewGroup>(R.id.toast_layout_root))
                                //***Obtenemos la referencia del TextView en el Layout creado***
                                val text: TextView = layout.findViewById(R.id.text_toast)
                                text.setGravity(Gravity.CENTER)
                                //***Colocamos el texto en el TextView***
                                text.setText("Correo o contraseña incorrectos")
                                //***Creamos un nuevo Toast
                                val toast = Toast(applicationContext)
                                toast.setDuration(Toast.LENGTH_SHORT)
                                toast.setView(layout)
                                toast.show()
                            }
                            // A failed login clears any saved credentials, so the next launch does
                            // not pre-fill them.
                            borrarCredencial()
                        }
                    }
                })
            }
        }
    }
    /**
     * Final step of both login paths; it stores adviser data, resolves the role and opens the home
     * screen.
     */
    fun abrirApp(perfil :Usuario){
        // Saved only when the profile has infoAsesor; otherwise any earlier "infoAsesor"
        // preferences stay as they were.
        if (perfil.infoAsesor != null){
            val infoGuardar =  getSharedPreferences("infoAsesor", Context.MODE_PRIVATE).edit()
            infoGuardar.putString("callcenter", perfil.infoAsesor!!.callcenter)
            infoGuardar.putString("nombre", perfil.infoAsesor!!.nombre)
            infoGuardar.putString("email", perfil.infoAsesor!!.email)
            infoGuardar.putString("id", perfil.infoAsesor!!.id)
            infoGuardar.putString("celular", perfil.infoAsesor!!.celular)
            // commit writes synchronously, so the values are on disk before the next activity
            // starts.
            infoGuardar.commit()
        }

        val roles = perfil.roles
        // With no roles map the method ends after the adviser step, and no screen is opened.
        if (roles != null){
            for (rol in roles) {
                Log.e("roles",rol.key+" "+rol.value)
            }
            Log.e("obtenerCorporativo"," es : "+Utilerias().obtenerCorporativo(applicationContext))
            // roles is keyed by corporate name; for example, roles {A: "x"} with stored corporate
            // A gives "x", while an unknown name gives null.
            var corporRol = roles.get(Utilerias().obtenerCorporativo(applicationContext))
            if(corporRol != null){
                Log.e("corporol",corporRol)

                Utilerias().guardarRol(corporRol,applicationContext)

                // Tablets open Desarrollos and phones open MenuHomeDesarrollosPhone, both
                // receiving the role as the "rol" extra.
                if (Utilerias().isTabletDevice(applicationContext)){
                    startLoadingDialog(false, loadingDialog)
                    startActivity(Intent(this, Desarrollos::class.java).putExtra("rol", corporRol))
                }else{
                    startLoadingDialog(false, loadingDialog)
                    startActivity(Intent(this, MenuHomeDesarrollosPhone::class.java).putExtra("rol", corporRol))
                }
                // finish removes Login from the back stack, so Back from home does not return
                // here.
                finish()
            }else{
                Log.e("Rol_null", "lalalala")
                // The user stays signed in to Firebase but is told the role is invalid and remains
                // on this screen.
                startLoadingDialog(false, loadingDialog)
                Toast.makeText(applicationContext,"Existe un problema con el Rol asignado", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun  borrarCredencial(){
        val prefs =  getSharedPreferences("cerdencialUser", Context.MODE_PRIVATE)
        // clear wipes both keys in the file, not just the password.
        prefs.edit().clear().commit()
    }

    /**
     * Writes the keys obtenerCredencial reads back on the next launch.
     */
    fun guardarCredencial(usuario: String, pwd: String) {
        val prefs =  getSharedPreferences("cerdencialUser", Context.MODE_PRIVATE).edit()
        prefs.putString("usuario", usuario)
        prefs.putString("pwd", pwd)
        prefs.commit()
        Log.e("guardado","Credencial")
    }
    /**
     * true shows and false dismisses an existing dialog; with a null dialog it only builds one
     * from alert_loading and returns it.
     */
    fun startLoadingDialog(boolean: Boolean, dialog: Dialog?): Dialog? {
        if (dialog != null){
            if (boolean){
                dialog.show()
            }else{
                dialog.dismiss()
            }
        }else{
            var popDialog:AlertDialog.Builder = AlertDialog.Builder(this)
            popDialog.setView(R.layout.alert_loading)
            return popDialog.create()
        }
        return dialog
    }

    /**
     * Shows a full-screen picker of the corporates whose map value is true; choosing one enables
     * Seleccionar, which leads to abrirApp.
     */
    fun mostrarListadoDesarrollos(corporativo: Map<String, Boolean>,perfil :Usuario){
        val alertDialog  = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.lista_corporativos)
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(0))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSeleccionar = alertDialog.findViewById<TextView>(R.id.btnSeleccionar)
        val btnCancelar:TextView = alertDialog.findViewById(R.id.btnCancelar)

        val recyclerComparativos:RecyclerView = alertDialog.findViewById(R.id.recyclerComparativos)
        // Runs for the Cancel button, Back, and outside touches, since cancel-on-touch-outside is
        // on; each signs the user out.
        alertDialog.setOnCancelListener {
            auth.signOut()
            startLoadingDialog(false, loadingDialog)
        }
        btnCancelar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                alertDialog.cancel()
            }
        })
        // Disabled until a row is tapped, so abrirApp cannot run before a corporate has been
        // stored.
        btnSeleccionar.setEnabled(false)
        btnSeleccionar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // dismiss, unlike cancel, does not fire the cancel listener, so the session is
                // kept.
                abrirApp(perfil)
                alertDialog.dismiss()
            }
        })

        val arrayCorporativos:ArrayList<ListaCorporativo> = ArrayList()
        for (corp in corporativo) {
            val nombre = corp.key
            val isSelected = corp.value
            // Entries mapped to false are left out; every listed entry starts unselected.
            if(isSelected){
                arrayCorporativos.add(ListaCorporativo(nombre, false))
            }
        }

        var listAdapter: AdapterCoroprativo? = null

        var layoutManager = LinearLayoutManager(applicationContext)
        listAdapter = AdapterCoroprativo(applicationContext, arrayCorporativos, object :ClickListenerDesarrollo{
            override fun onClick(vista: View, index: Int) {
                Log.e("onClick",index.toString() +"   "+arrayCorporativos.get(index).nombre)
                // Marks only rows whose name equals the tapped one; with [A, B, C] and index 1,
                // only B becomes selected.
                for (i in 0.. arrayCorporativos.size-1) {
                    if (arrayCorporativos.get(index).nombre == arrayCorporativos.get(i).nombre){
                        arrayCorporativos.get(i).seleccionado = true
                    }else{
                        arrayCorporativos.get(i).seleccionado = false
                    }
                }
                // Redraws every row so the earlier selection's highlight clears.
                listAdapter!!.notifyDataSetChanged()
                btnSeleccionar.setEnabled(true)
                // Each tap overwrites the stored corporate, so the last tap before Seleccionar
                // decides the role abrirApp uses.
                Utilerias().guardarCorporativo(arrayCorporativos.get(index).nombre,applicationContext)
            }

        })
        recyclerComparativos.setLayoutManager(layoutManager)
        recyclerComparativos.setAdapter(listAdapter)

        alertDialog.show()
    }
}
